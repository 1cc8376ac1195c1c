package com.zalvoria.libsv1.list;

/**
 * Holds the app-wide provider of the rows a list shows besides its data: loading, empty, error
 * (tap to retry) and "more" (tap for the next page). Without a provider no such rows are shown,
 * except an empty row set on the list itself with setEmptyCellClass.
 */
public class DataListCellCenter {
	/**
	 * Returns DataCell classes. The list gives each such cell an mDetail whose "message" holds the
	 * text to show (the loader's message when it has one); mAdapter.getDataList().message is the
	 * message of the last load. A null class means no row of that kind.
	 */
	public interface DefaultCellProvider {
		Class<?> getLoadingCellClass();

		Class<?> getEmptyCellClass();

		Class<?> getErrorCellClass();

		Class<?> getMoreCellClass();
	}

	private static DefaultCellProvider sDefaultCellProvider;

	public static void setDefaultCellProvider(DefaultCellProvider provider) {
		sDefaultCellProvider = provider;
	}

	public static DefaultCellProvider getDefaultCellProvider() {
		return sDefaultCellProvider;
	}
}
