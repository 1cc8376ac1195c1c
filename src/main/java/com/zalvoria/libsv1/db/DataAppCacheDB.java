package com.zalvoria.libsv1.db;

import com.zalvoria.libsv1.app.AppMain;

/**
 * Cached data that may be thrown away at any time.
 */
public class DataAppCacheDB extends DataKvPairDB {

	public DataAppCacheDB() {
		super("cache.db");
	}

	/**
	 * The database file's size in bytes.
	 */
	public long getFileSize() {
		return AppMain.getApp().getDatabasePath(getName()).length();
	}

	public void clearAll() {
		db().delete("kv", null, null);
	}
}
