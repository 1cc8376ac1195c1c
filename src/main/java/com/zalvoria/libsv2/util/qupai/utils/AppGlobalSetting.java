/*
 * Reads and writes boolean flags in one private preferences file, which every instance shares.
 * Writes use apply, so they show at once in memory and reach disk asynchronously.
 */
package com.zalvoria.libsv2.util.qupai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in the app's shared preferences.
 */
public class AppGlobalSetting {
	private static final String		PREFS_NAME	= "app_global_setting";
	private final SharedPreferences	mPrefs;

	public AppGlobalSetting(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBooleanGlobalItem(String key, boolean defaultValue) {
		return mPrefs.getBoolean(key, defaultValue);
	}

	public void saveGlobalConfigItem(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}
}
