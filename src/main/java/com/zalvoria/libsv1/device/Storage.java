package com.zalvoria.libsv1.device;

import com.zalvoria.libsv1.app.AppMain;

import java.io.File;

/**
 * The app's folders, made when asked for; paths carry no trailing separator.
 */
public class Storage {

	public static String getAppCoreDataDir() {
		return makeDir(new File(appRoot(), "core"));
	}

	public static String getAppImageCacheDir(String sub) {
		File dir = new File(appRoot(), "images");
		if (sub != null && sub.length() > 0) {
			dir = new File(dir, sub);
		}
		return makeDir(dir);
	}

	/**
	 * External app storage when mounted, else internal.
	 */
	private static File appRoot() {
		// This is null when external storage is not mounted.
		File root = AppMain.getApp().getExternalFilesDir(null);
		if (root == null) {
			root = AppMain.getApp().getFilesDir();
		}
		return root;
	}

	private static String makeDir(File dir) {
		// The result of mkdirs is not checked: the path comes back even when the folder already
		// existed or could not be made.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
