package com.zalvoria.libsv1.db;

import android.database.DatabaseUtils;

/**
 * Cached data that may be thrown away at any time.
 */
public class DataAppCacheDB extends DataKvPairDB {

	public DataAppCacheDB() {
		super("cache.db");
	}

	/**
	 * The size in bytes of the values stored (the database file doesn't shrink when they go).
	 */
	public long getFileSize() {
		// The cast to BLOB counts text values in bytes, not characters; an empty table gives 0.
		return DatabaseUtils.longForQuery(db(), "SELECT IFNULL(SUM(LENGTH(CAST(value AS BLOB))), 0) FROM kv", null);
	}

	public void clearAll() {
		db().delete("kv", null, null);
	}
}
