package com.zalvoria.libsv1.misc.repeater;

/**
 * Called on the UI thread after each load of a list or grid has been shown, with or without error.
 */
public interface OnDataRefreshedListener {
	/**
	 * Runs on the UI thread, so views may be updated directly.
	 */
	void onRefreshed(DataAdapter adapter);
}
