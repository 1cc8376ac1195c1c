/*
 * Binds one row of a simple menu list: title text, an optional icon, an optional top spacer and an
 * optional bottom divider, each driven by a key in mDetail on every bind.
 */
package com.zalvoria.libsv2.page.mine.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class MineFragmentListCell extends DataCell {

	private TextView mTextView;
	private View mBottomLine;
	private ImageView mIcon;
	private View mMarginTop10;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.mine_home_list_item;
	}

	@Override
	public void bindView() {
		mTextView = (TextView) findViewById(R.id.item_title);
		mBottomLine = findViewById(R.id.item_bottom_line);
		mIcon = (ImageView) findViewById(R.id.item_icon);
		mMarginTop10 = findViewById(R.id.item_margin_top_10);
	}

	@Override
	public void bindData() {
		mTextView.setText(mDetail.getString("title"));
		// The icon is set only for a nonzero resource id.
		if (mDetail.getInt("resId") != 0) {
			mIcon.setImageResource(mDetail.getInt("resId"));
		}
		
		// The marginTop10 flag toggles the spacer view, which separates groups of rows.
		if (mDetail.getBool("marginTop10")) {
			mMarginTop10.setVisibility(View.VISIBLE);
		} else {
			mMarginTop10.setVisibility(View.GONE);
		}
		
		// The divider's background drawable is set again each time it is shown.
		if (mDetail.getBool("BottomLine")) {
			mBottomLine.setVisibility(View.VISIBLE);
			mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
		} else {
			mBottomLine.setVisibility(View.GONE);
		}
	}

}
