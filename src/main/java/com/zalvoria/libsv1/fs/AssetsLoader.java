package com.zalvoria.libsv1.fs;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;

import java.io.InputStream;

public class AssetsLoader {

	/**
	 * The asset's bytes, or null when it cannot be read.
	 */
	public static byte[] loadFileBytes(String assetPath) {
		InputStream in = null;
		try {
			in = AppMain.getApp().getAssets().open(assetPath);
			return FSManager.readAll(in);
		} catch (Throwable e) {
			AppUtil.print(e);
		} finally {
			// Runs on every path, including when open fails and the stream is still null.
			FSManager.closeQuietly(in);
		}
		return null;
	}
}
