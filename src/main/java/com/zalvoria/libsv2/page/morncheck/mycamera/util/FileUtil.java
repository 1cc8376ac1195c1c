package com.zalvoria.libsv2.page.morncheck.mycamera.util;

import android.graphics.Bitmap;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves camera shots as JPEG files in the "dose" folder of the app's external files, the folder
 * DoseTakePhotoActivity clears when it closes.
 */
public class FileUtil {

	/**
	 * Returns the saved file's path, or null when it could not be written.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = new File(AppMain.getApp().getExternalFilesDir(""), "dose");
		// An existing folder is reused; if it cannot be created, null is returned before any file
		// is opened.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// Named by the current time in milliseconds.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90 on the 0 to 100 scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			AppUtil.print(e);
			return null;
		} finally {
			// Closed on every path; a failed close is ignored and does not change the result.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
