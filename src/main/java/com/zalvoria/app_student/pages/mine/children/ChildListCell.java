/*
 * Binds one school or agency row with its name, class and date range, using mPosition, mAdapter
 * and mDetail from DataCell. Divider lines depend on position, so the whole list gets one solid
 * top and bottom border.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class ChildListCell extends DataCell {
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.mine_children_school_list_item;
	}
	
	private TextView mName;
	private TextView mClass;
	private TextView mDate;
	private View mTopLine;
	private View mBottomLine;
	
	@Override
	public void bindView() {
		mName=(TextView) findViewById(R.id.item_name);
		mClass=(TextView) findViewById(R.id.item_class);
		mDate=(TextView) findViewById(R.id.item_date);
		mTopLine=findViewById(R.id.item_top_line);
		mBottomLine=findViewById(R.id.item_bottom_line);
	}

	@Override
	public void bindData() {
		// Only the first row draws a top line; the rows below rely on the previous row's bottom
		// line.
		if(mPosition==0){
			mTopLine.setVisibility(View.VISIBLE);
			mTopLine.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{
			mTopLine.setVisibility(View.GONE);
		}
		// Only the last row gets the solid bottom colour. With 3 items, position 2 matches 3-1,
		// while positions 0 and 1 use the split-line drawable.
		if(mPosition==mAdapter.getDataCount()-1){
			mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
		}else{
			mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
		}
		mName.setText(mDetail.getString("name"));
		mClass.setText(mDetail.getString("className"));
		// Dates are shown if either end is set, so one missing side prints as an empty string
		// beside " - ". If both are empty, mDate is cleared.
		if(!TextUtils.isEmpty(mDetail.getString("startDateStr"))|| !TextUtils.isEmpty(mDetail.getString("endDateStr"))){
			mDate.setText(mDetail.getString("startDateStr")+" - "+mDetail.getString("endDateStr"));
		}else{
			mDate.setText("");
		}
	}
}
