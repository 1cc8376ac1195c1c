package com.zalvoria.libsv2.setting.cells;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/**
 * Empty-list row that shows nothing, for lists that simply stay blank without data.
 */
public class ListViewClearEmptyCell extends DataCell {

	@Override
	public int getCellViewLayoutID() {
		return R.layout.list_view_clear_empty_cell;
	}

	/**
	 * Nothing to find or fill: the row is meant to show nothing.
	 */
	@Override
	public void bindView() {
	}

	@Override
	public void bindData() {
	}
}
