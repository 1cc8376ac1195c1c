/*
 * Gives app-wide access to three key/value databases, each created on first request and then
 * reused. It also gives resource strings and the build channel through the running AppMain.
 */
package com.zalvoria.libsv1.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalvoria.libsv1.db.DataAppCacheDB;
import com.zalvoria.libsv1.db.DataAppCoreDB;
import com.zalvoria.libsv1.db.DataKvPairDB;

/**
 * The app's key/value databases and a few app-wide values.
 */
public class AppCoreInfo {

	private static DataAppCoreDB mCoreDB;
	private static DataAppCacheDB mCacheDB;
	private static DataKvPairDB mDictDB;

	/**
	 * Being synchronized, concurrent first calls still create a single instance; the same holds
	 * for the two getters below.
	 */
	public static synchronized DataAppCoreDB getCoreDB() {
		if (mCoreDB == null) {
			mCoreDB = new DataAppCoreDB();
		}
		return mCoreDB;
	}

	public static synchronized DataAppCacheDB getCacheDB() {
		if (mCacheDB == null) {
			mCacheDB = new DataAppCacheDB();
		}
		return mCacheDB;
	}

	public static synchronized DataKvPairDB getDictDB() {
		if (mDictDB == null) {
			// The dictionary store lives in its own file, dict.db.
			mDictDB = new DataKvPairDB("dict.db");
		}
		return mDictDB;
	}

	public static String getString(int resId) {
		return AppMain.getApp().getString(resId);
	}

	/**
	 * The channel the package was built for (meta-data UMENG_CHANNEL), "" when none.
	 */
	public static String getPartner() {
		// Any failure, including a missing package entry, is printed and gives the same "" as an
		// absent key.
		try {
			AppMain app = AppMain.getApp();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				// String.valueOf keeps a channel written as a number in the manifest usable as
				// text.
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (Throwable e) {
			AppUtil.print(e);
		}
		return "";
	}

	public static long getCacheDbLongSize() {
		return getCacheDB().getFileSize();
	}

	public static void cleanDbCache() {
		getCacheDB().clearAll();
	}
}
