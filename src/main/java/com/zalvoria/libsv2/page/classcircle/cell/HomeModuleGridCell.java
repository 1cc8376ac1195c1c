/*
 * Binds one home module grid item: its title, an icon from a resource id in the row data, and a
 * red count badge.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class HomeModuleGridCell extends DataCell {

	private ImageView mGridIcon;
	private TextView mTextView;
	private TextView mRedPoint;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_home_module_grid_item;
	}

	@Override
	public void bindView() {
		mGridIcon = (ImageView) findViewById(R.id.home_page_gridview_imageview);
		mTextView = (TextView) findViewById(R.id.home_page_gridview_textview);
		mRedPoint = (TextView) findViewById(R.id.item_red_point);
	}

	@Override
	public void bindData() {
		mTextView.setText(mDetail.getString("title"));
		// A resId of 0 is never a valid resource, so the circle error placeholder is shown
		// instead.
		if (mDetail.getInt("resId") != 0) {
			mGridIcon.setImageDrawable(AppMain.getApp().getResources().getDrawable(mDetail.getInt("resId")));
		} else {
			mGridIcon.setImageDrawable(AppMain.getApp().getResources().getDrawable(R.drawable.common_image_circle_placeholder_error));
		}

		// Counts of 0 or less hide the badge. Counts of 99 or more show "99", so 150 shows 99.
		// Smaller counts are read back as a string, so 7 shows 7.
		if (mDetail.getInt("point") > 0) {
			mRedPoint.setVisibility(View.VISIBLE);
			if (mDetail.getInt("point") >= 99) {
				mRedPoint.setText("99");
			} else {
				mRedPoint.setText(mDetail.getString("point"));
			}
		} else
			mRedPoint.setVisibility(View.GONE);
	}
}
