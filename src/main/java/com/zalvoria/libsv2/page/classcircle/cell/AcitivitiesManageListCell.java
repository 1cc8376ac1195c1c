/*
 * Row cell that inflates the activity-manage list layout; its bindView and bindData are empty, so
 * it sets no views and no data.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class AcitivitiesManageListCell  extends DataCell {

	@Override
	public int getCellViewLayoutID() {
		return R.layout.classcircle_activities_manage_list_cell;
	}

	@Override
	public void bindView() {

	}

	@Override
	public void bindData() {
	}
}
