package com.zalvoria.app_student.pages.index.cell;

import android.graphics.Color;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;

/**
 * Left list cell of the category pick page: shows "value", white and green while "item-selected".
 */
public class IndexCategoryPickListCell extends DataCell {
	private TextView mTitle = null;
	public static final String ITEM_SELECTED_KEY = "item-selected";

	@Override
	public int getCellViewLayoutID() {
		return R.layout.filter_single_text_item;
	}

	@Override
	public void bindView() {
		mTitle = (TextView)findViewById(R.id.item_title);
	}

	@Override
	public void bindData() {
		mTitle.setText(mDetail.getString("value"));
		if (mDetail.getBool(ITEM_SELECTED_KEY)) {
			mTitle.setBackgroundColor(Color.parseColor("#ffffffff"));
			mTitle.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		}else{
			mTitle.setBackgroundColor(Color.parseColor("#ffedf0f0"));
			mTitle.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_title_text_color));
		}
	}
}
