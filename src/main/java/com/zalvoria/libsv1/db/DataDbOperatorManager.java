/*
 * Hands out cached DataDbType and DataDbOperator instances for one key-value database, with three
 * shared managers for the core, cache and dictionary databases. Each type name maps to one
 * DataDbType, and each type-and-key pair maps to one DataDbOperator. Both are created on first
 * request and kept for the manager's lifetime, so repeated lookups return the same objects.
 */
package com.zalvoria.libsv1.db;

import com.zalvoria.libsv1.app.AppCoreInfo;

import java.util.HashMap;
import java.util.Map;

public class DataDbOperatorManager {

    /**
     * The databases are fetched from AppCoreInfo when this class is initialized, so whatever those
     * getters return at that moment stays in mDB for good.
     */
    public static final DataDbOperatorManager CORE = new DataDbOperatorManager(
            AppCoreInfo.getCoreDB());
    public static final DataDbOperatorManager CACHE = new DataDbOperatorManager(
            AppCoreInfo.getCacheDB());
    public static final DataDbOperatorManager DICT = new DataDbOperatorManager(AppCoreInfo.getDictDB());

    private final Map<String, DataDbType> mTypeSource = new HashMap<String, DataDbType>();
    private final Map<String, Map<String, DataDbOperator>> mTypeKeySource = new HashMap<String, Map<String, DataDbOperator>>();
    /**
     * Read directly by DataDbType, which sends every read and write made through this manager to
     * it.
     */
    protected DataKvPairDB mDB;

    private DataDbOperatorManager(DataKvPairDB db) {
        mDB = db;
    }

    /**
     * Synchronized on the manager. The nested getDbType call takes the same lock again, which
     * Java's reentrant locks allow.
     */
    public synchronized DataDbOperator getOperator(String dataType, String dataKey) {

        Map<String, DataDbOperator> keySource;

        if (!mTypeKeySource.containsKey(dataType)) {
            keySource = new HashMap<String, DataDbOperator>();
            mTypeKeySource.put(dataType, keySource);
        } else {
            keySource = mTypeKeySource.get(dataType);
        }

        DataDbOperator fetcher;

        if (!keySource.containsKey(dataKey)) {
            fetcher = new DataDbOperator(getDbType(dataType), dataKey);
            keySource.put(dataKey, fetcher);
        } else {
            fetcher = keySource.get(dataKey);
        }

        return fetcher;
    }

    public synchronized DataDbType getDbType(String dataType) {
        DataDbType fetcher;

        if (!mTypeSource.containsKey(dataType)) {
            fetcher = new DataDbType(this, dataType);
            mTypeSource.put(dataType, fetcher);
        } else {
            fetcher = mTypeSource.get(dataType);
        }

        return fetcher;
    }
}
