package com.zalvoria.libsv2.util.qupai.utils;

import com.zalvoria.libsv1.app.AppMain;

import java.io.File;

/**
 * File names for recorded and downloaded videos, and phone numbers cleaned for comparison.
 */
public class FileUtils {

	/**
	 * A URL made into a file name: only letters, digits, '.', '_' and '-' are kept.
	 */
	public static String deleteSpecialChar(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("[^A-Za-z0-9._-]", "");
	}

	/**
	 * A phone number with only its digits, so "138 0000-0000" matches "13800000000".
	 */
	public static String deleteSpecialCharForPhone(String phone) {
		if (phone == null) {
			return "";
		}
		return phone.replaceAll("[^0-9]", "");
	}

	/**
	 * Path for a new recorded video under the app's files, its folder made if missing.
	 */
	public static String newOutgoingFilePath() {
		// The folder is under the app's external files, so it goes when the app is removed.
		File dir = new File(AppMain.getApp().getExternalFilesDir(""), "video");
		dir.mkdirs();
		return new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}
}
