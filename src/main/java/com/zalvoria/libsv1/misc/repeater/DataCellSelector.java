package com.zalvoria.libsv1.misc.repeater;

/**
 * Picks the cell class of each row. getCellClasses lists the classes the selector returns, so a
 * list can keep their recycled views apart.
 */
public abstract class DataCellSelector {
	public abstract Class<?> getCellClass(DataAdapter adapter, int position);

	/**
	 * Classes listed here get their view types before any class met later.
	 */
	protected abstract Class<?>[] getCellClasses();
}
