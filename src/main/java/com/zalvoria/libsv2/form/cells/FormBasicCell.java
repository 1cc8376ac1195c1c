/*
 * Base row for form lists that binds the views shared by every form row to the FormItem wrapped
 * around the row's data. The shared views are the arrow, the required mark, the title, the
 * description and the top and bottom separator lines. Subclasses call super.bindView to look these
 * views up and then super.bindData to set their visibility, text and separator styling. Separator
 * styling depends on the row's position and on the next item in the adapter. A subclass layout may
 * lack any of these views, so each is null-checked before use.
 */
package com.zalvoria.libsv2.form.cells;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;

public abstract class FormBasicCell extends DataCell {
	protected FormItem mFormItem = null;
	
	protected ImageView mArrow;
	protected View mTopLine;
	protected View mBottomLine;
	
	//必填
	protected ImageView mReauired;
	
	protected TextView mTitle;
	protected TextView mDesc;

	@Override
	public void bindView() {
		mFormItem = FormItemUtil.with(mDetail);
		
		mArrow = (ImageView)findViewById(R.id.item_arrow);
		
		mTopLine = findViewById(R.id.item_top_line);
		mBottomLine = findViewById(R.id.item_bottom_line);
		
		mReauired = (ImageView)findViewById(R.id.item_required_icon);
		
		mTitle = (TextView)findViewById(R.id.item_title);
		mDesc = (TextView)findViewById(R.id.item_desc);
	}

	@Override
	public void bindData() {
		// Rebuilt on every bind, since a reused cell may now hold a different item.
		mFormItem = FormItemUtil.with(mDetail);
		
		// A row with a 10dp gap above it shows its top line below the gap; without the gap only
		// the first row (position 0) shows a top line, in a fixed color.
		if(mTopLine != null){
			if(mFormItem.top10Dp()){
				ViewUtil.width(mTopLine).setMarginTopDp(10);
				mTopLine.setVisibility(View.VISIBLE);
			}else{
				ViewUtil.width(mTopLine).setMarginTopDp(0);
				if(mPosition == 0){
					mTopLine.setVisibility(View.VISIBLE);
					mTopLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
				}else{
					mTopLine.setVisibility(View.GONE);
				}
			}
		}
		
		if(mBottomLine != null){
			// The bottom line gets the fixed color where it closes a block, on the last row or
			// when the next item opens with a 10dp gap; otherwise it uses the shared split-line
			// drawable.
			if(mPosition == mAdapter.getDataCount() - 1){
				mBottomLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
			}else{
				FormItem nextItem = FormItemUtil.with(mAdapter.getDataItem(mPosition + 1));
				if(nextItem.top10Dp()){
					mBottomLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
				}else{
					mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
				}
			}
		}
		if(mArrow != null){
			if(mFormItem.hasArrow()){
				mArrow.setVisibility(View.VISIBLE);
			}else{
				mArrow.setVisibility(View.GONE);
			}
		}
		
		if(mReauired != null){
			if(mFormItem.required()){
				mReauired.setVisibility(View.VISIBLE);
			}else{
				mReauired.setVisibility(View.GONE);
			}
		}
		
		if(mTitle != null){
			mTitle.setText(mFormItem.title());
		}
		
		if(mDesc != null){
			String desc = mFormItem.desc();
			if(TextUtils.isEmpty(desc)){
				mDesc.setVisibility(View.GONE);
			}else{
				mDesc.setVisibility(View.VISIBLE);
				mDesc.setText(desc);
			}
		}
		// A positive lineView is a drawable resource that replaces the bottom line and sizes it to
		// wrap content; otherwise the height is set back to 1, so a reused cell drops a size set
		// for an earlier item.
		if(mFormItem.lineView()>0){
			ViewGroup.LayoutParams params= mBottomLine.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mBottomLine.setLayoutParams(params);
			mBottomLine.setVisibility(View.VISIBLE);
			mBottomLine.setBackgroundResource(mFormItem.lineView());
		}else{
			ViewUtil.width(mBottomLine).setHeight(1);
		}
	}

}
