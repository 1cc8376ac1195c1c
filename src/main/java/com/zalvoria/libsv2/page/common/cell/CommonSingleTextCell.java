package com.zalvoria.libsv2.page.common.cell;

import android.view.View;

import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.cells.ListBasicCell;

/**
 * One-line list row: "title", an optional "value" and an arrow when "isArrow" is set.
 */
public class CommonSingleTextCell extends ListBasicCell {

	@Override
	public int getCellViewLayoutID() {
		return R.layout.common_single_text_cell;
	}

	@Override
	public void bindData() {
		super.bindData();
		// Never hides the arrow: without "isArrow" it keeps its current visibility; a layout
		// without an arrow view skips this.
		if (mArrow != null && mDetail.getBool("isArrow")) {
			mArrow.setVisibility(View.VISIBLE);
		}
	}
}
