package com.zalvoria.libsv1.misc.repeater;

import com.zalvoria.libsv1.data.model.DataResult;

/**
 * Source of a list's rows. fetchData runs on a background thread; pageAt starts at 1 and pageSize
 * is the number of rows a full page holds. A null result is taken as an empty page.
 */
public abstract class DataLoader {
	/**
	 * Runs off the UI thread, so it must not touch views.
	 */
	public abstract DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize);
}
