/*
 * Wraps the Bundle stored under RESULT_KEY in a returned Intent and reads a path and a thumbnail
 * array from it. The bundle is read once in the constructor, so if the Intent has none, either
 * getter throws NullPointerException.
 */
package com.zalvoria.libsv2.util.qupai.result;

import android.content.Intent;
import android.os.Bundle;

public class RecordResult {

	public static final String RESULT_KEY = "qupai.edit.result";
	public static final String XTRA_PATH = "path";
	public static final String XTRA_THUMBNAIL = "thumbnail";
	
	private final Bundle _Bundle;

	public RecordResult(Intent data) {
		_Bundle = data.getBundleExtra(RESULT_KEY);
	}

	public String getPath() {
		return _Bundle.getString(XTRA_PATH);
	}
	public String[] getThumbnail() {
		return _Bundle.getStringArray(XTRA_THUMBNAIL);
	}
}
