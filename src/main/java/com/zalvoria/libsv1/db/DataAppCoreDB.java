package com.zalvoria.libsv1.db;

/**
 * The app's lasting settings and records.
 */
public class DataAppCoreDB extends DataKvPairDB {

	public DataAppCoreDB() {
		// A file apart from cache.db, so clearing the cache leaves these values.
		super("core.db");
	}
}
