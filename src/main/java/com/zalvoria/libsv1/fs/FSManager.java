/*
 * Holds file helpers: an existence test, writing bytes, recursive deletion and mapping a uri to a
 * path, plus the package-private readAll and closeQuietly that AssetsLoader also uses. Failures
 * are logged with AppUtil.print and reported as false or null rather than thrown. readAll is the
 * exception: it throws IOException to its caller and leaves closing the stream to that caller.
 */
package com.zalvoria.libsv1.fs;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FSManager {

	public static boolean isFile(String path) {
		// A null or empty path gives false without touching the disk, and so does a path to a
		// folder.
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	/**
	 * Writes the bytes, making the parent folders; false on failure.
	 */
	public static boolean putFileContents(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null) {
				// The mkdirs result is ignored; if the folders cannot be made, the
				// FileOutputStream constructor throws and the method returns false.
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (Throwable e) {
			AppUtil.print(e);
		} finally {
			// The stream is closed on success and on failure, and an error while closing is
			// swallowed.
			closeQuietly(out);
		}
		return false;
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		// listFiles gives null for a plain file or an unreadable folder, so the loop is skipped.
		// Otherwise children go first, because delete fails on a folder that still holds anything.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// A failed delete is ignored, so the caller gets no signal.
		file.delete();
	}

	/**
	 * The file path behind a file:// or content:// uri; null when there is none.
	 */
	public static String getRealFilePath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A uri with no scheme, such as one parsed from "/sdcard/a.jpg", is taken to be a plain
		// path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			try {
				// Only the MediaStore DATA column is asked for; a provider without it gives index
				// -1, and then null.
				cursor = AppMain.getApp().getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (Throwable e) {
				AppUtil.print(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// The read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				// Only IOException is swallowed; any other exception still propagates.
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
