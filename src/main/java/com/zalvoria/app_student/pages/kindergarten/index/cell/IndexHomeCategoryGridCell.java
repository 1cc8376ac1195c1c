/*
 * Renders one home-page category grid item: bindView looks up the icon and label once, then
 * bindData fills them from the row's detail, taking the text from "title" and the image from the
 * "resId" drawable.
 */
package com.zalvoria.app_student.pages.kindergarten.index.cell;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class IndexHomeCategoryGridCell extends DataCell {
	private ImageView mGridIcon;
	private TextView mTextView;
	@Override
	public int getCellViewLayoutID() {
		return R.layout.index_home_grid_item;
	}

	@Override
	public void bindView() {
		mGridIcon = (ImageView) findViewById(R.id.home_page_gridview_imageview);
		mTextView = (TextView) findViewById(R.id.home_page_gridview_textview);
	}

	@Override
	public void bindData() {
		mTextView.setText(mDetail.getString("title"));
		// A resId of 0 means no icon and shows the error placeholder; any nonzero value is passed
		// straight to getDrawable.
		if (mDetail.getInt("resId") != 0) {
			mGridIcon.setImageDrawable(AppMain.getApp().getResources().getDrawable(mDetail.getInt("resId")));
		} else {
			mGridIcon.setImageDrawable(AppMain.getApp().getResources().getDrawable(R.drawable.common_image_circle_placeholder_error));
		}
	}
}
