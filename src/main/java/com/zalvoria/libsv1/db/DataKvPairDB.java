/*
 * Persists typed values in one SQLite table, kv, whose rows are identified by a kind tag, a data
 * type and a key. Each public getter and setter fixes the kind, so one type and key can hold a
 * string, an integer, a blob, a DataItem and a DataResult side by side without clashing. Writes go
 * through put, which stamps the current time and replaces any row with the same three columns; the
 * clear...DataType methods compare against that time. Records and results are stored as JSON text.
 * Database errors are logged and turn into -1, 0, "" or null rather than exceptions.
 */
package com.zalvoria.libsv1.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A SQLite key/value store. Each value is filed under a data type and a key, apart for each kind
 * of value (string, integer, binary, record, result), with the time it was written.
 */
public class DataKvPairDB {

	private static final String KIND_STR = "str";
	private static final String KIND_INT = "int";
	private static final String KIND_BIN = "bin";
	private static final String KIND_ITEM = "item";
	private static final String KIND_ITEMS = "items";

	/**
	 * Every read, write and delete picks out exactly one row through the table's primary key.
	 */
	private static final String WHERE = "kind=? AND type=? AND key=?";

	private final String mName;
	/**
	 * The context the current helper was built with, compared on each db() call.
	 */
	private Context mContext;
	private SQLiteOpenHelper mHelper;

	public DataKvPairDB(String name) {
		mName = name;
	}

	/**
	 * One helper per application instance, opened on first use.
	 */
	protected synchronized SQLiteDatabase db() {
		Context context = AppMain.getApp();
		// A helper is built on first use and again whenever getApp() returns a different object
		// than before.
		if (mHelper == null || mContext != context) {
			mContext = context;
			// Version 1 with an empty onUpgrade: the table is created only when the file is first
			// made.
			mHelper = new SQLiteOpenHelper(context, mName, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE kv (kind TEXT NOT NULL, type TEXT NOT NULL, key TEXT NOT NULL,"
							+ " value, time INTEGER NOT NULL, PRIMARY KEY (kind, type, key))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// The helper keeps the opened database, so later calls reuse it; db() is synchronized so
		// two threads cannot build helpers at once.
		return mHelper.getWritableDatabase();
	}

	protected String getName() {
		return mName;
	}

	private long put(String kind, String type, String key, ContentValues values) {
		values.put("kind", kind);
		values.put("type", type);
		values.put("key", key);
		values.put("time", System.currentTimeMillis());
		try {
			// CONFLICT_REPLACE makes a write to an existing kind, type and key replace that row
			// and reset its time; the result is the row id, or -1 when the insert fails.
			return db().insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Throwable e) {
			AppUtil.print(e);
			return -1;
		}
	}

	private Cursor query(String kind, String type, String key) {
		return db().query("kv", new String[] { "value" }, WHERE, new String[] { kind, type, key }, null, null, null);
	}

	private int delete(String kind, String type, String key) {
		try {
			return db().delete("kv", WHERE, new String[] { kind, type, key });
		} catch (Throwable e) {
			AppUtil.print(e);
			return 0;
		}
	}

	/**
	 * Deletes the value if it was written more than expiresSeconds ago.
	 */
	private void clearExpired(String kind, String type, String key, int expiresSeconds) {
		// 1000L keeps the multiplication in long: 30 days is 2,592,000 seconds, and times 1000
		// that is beyond the int range. With 3600, a row written one hour ago or earlier is
		// deleted.
		long before = System.currentTimeMillis() - expiresSeconds * 1000L;
		try {
			db().delete("kv", WHERE + " AND time<=?", new String[] { kind, type, key, String.valueOf(before) });
		} catch (Throwable e) {
			AppUtil.print(e);
		}
	}

	private String getText(String kind, String type, String key) {
		Cursor cursor = null;
		try {
			cursor = query(kind, type, key);
			// No row and a SQL NULL value both give null.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {
			AppUtil.print(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * "" when nothing is stored.
	 */
	public String getStrValue(String type, String key) {
		String value = getText(KIND_STR, type, key);
		return value == null ? "" : value;
	}

	/**
	 * The row id (> 0) on success, -1 on failure.
	 */
	public int setStrValue(String type, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		// The long row id is narrowed to int.
		return (int) put(KIND_STR, type, key, values);
	}

	public void removeStrItem(String type, String key) {
		delete(KIND_STR, type, key);
	}

	/**
	 * 0 when nothing is stored.
	 */
	public int getIntValue(String type, String key) {
		Cursor cursor = null;
		try {
			cursor = query(KIND_INT, type, key);
			if (cursor.moveToFirst()) {
				return (int) cursor.getLong(0);
			}
		} catch (Throwable e) {
			AppUtil.print(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public void setIntValue(String type, String key, long value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		put(KIND_INT, type, key, values);
	}

	public void clearIntDataType(String type, String key, int expiresSeconds) {
		clearExpired(KIND_INT, type, key, expiresSeconds);
	}

	/**
	 * Null when nothing is stored.
	 */
	public byte[] getBinValue(String type, String key) {
		Cursor cursor = null;
		try {
			cursor = query(KIND_BIN, type, key);
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getBlob(0);
			}
		} catch (Throwable e) {
			AppUtil.print(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * A null value removes the stored one.
	 */
	public void setBinValue(String type, String key, byte[] value) {
		if (value == null) {
			delete(KIND_BIN, type, key);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("value", value);
		put(KIND_BIN, type, key, values);
	}

	public void clearBinDataType(String type, String key, int expiresSeconds) {
		clearExpired(KIND_BIN, type, key, expiresSeconds);
	}

	/**
	 * Null when nothing is stored.
	 */
	public DataItem getItemCache(String type, String key) {
		String json = getText(KIND_ITEM, type, key);
		// Stored text that is not a JSON object comes back as an empty item, not null.
		return json == null ? null : DataItem.fromJSONString(json);
	}

	public boolean saveItemCache(String type, String key, DataItem item) {
		if (item == null) {
			// Saving null deletes the row, and true then means a row was removed.
			return delete(KIND_ITEM, type, key) > 0;
		}
		ContentValues values = new ContentValues();
		values.put("value", item.toString());
		// True when put returned a row id.
		return put(KIND_ITEM, type, key, values) > 0;
	}

	public int removeItemCache(String type, String key) {
		return delete(KIND_ITEM, type, key);
	}

	/**
	 * Null when nothing is stored.
	 */
	public DataResult getItemsCache(String type, String key) {
		String text = getText(KIND_ITEMS, type, key);
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			DataResult result = new DataResult();
			// appendJSONObject sets hasError from status != 1, so the saved flags are read after
			// it to restore the values the result had when it was saved.
			result.appendJSONObject(json);
			result.hasError = json.optBoolean("hasError");
			result.localError = json.optBoolean("localError");
			return result;
		} catch (Throwable e) {
			AppUtil.print(e);
			return null;
		}
	}

	public void saveItemsCache(String type, String key, DataResult result) {
		if (result == null) {
			// A null result removes the cached one.
			delete(KIND_ITEMS, type, key);
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("status", result.statusCode);
			json.put("message", result.message);
			json.put("hasError", result.hasError);
			json.put("localError", result.localError);
			// Both go through their JSON text and back, so they are stored as nested JSON rather
			// than as quoted strings.
			json.put("detailinfo", new JSONObject(result.detailinfo.toString()));
			json.put("items", new JSONArray(result.items.toString()));
			ContentValues values = new ContentValues();
			// Only status, message, both error flags, detailinfo and items are kept; the error
			// stack is not.
			values.put("value", json.toString());
			put(KIND_ITEMS, type, key, values);
		} catch (Throwable e) {
			AppUtil.print(e);
		}
	}

	public void clearItemsDataType(String type, String key, int expiresSeconds) {
		clearExpired(KIND_ITEMS, type, key, expiresSeconds);
	}
}
