/*
 * Shows a form item's sub-item array as a non-interactive grid of titles, or shows its hint when
 * there are no sub-items. bindView configures the DataGridView with FormSubItemsGridCell as its
 * cell class. bindData wraps the array in a DataResult, sizes the grid from the item count and
 * hands the data over. Each grid cell shows the "value" string of its own entry.
 */
package com.zalvoria.libsv2.form.cells;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class FormSubItemsCell extends FormBasicCell {
	protected TextView mHint;
	protected DataGridView mGridView;
	
	public FormSubItemsCell(){
		super();
	}
	
	@Override
    public int getCellViewLayoutID(){
        return R.layout.form_sub_items_item;
    }
	
	public void bindView(){
		super.bindView();
		mHint = (TextView)this.findViewById(R.id.item_hint);
		mGridView = (DataGridView)this.findViewById(R.id.item_grid_view);
		if( mGridView != null ){
			mGridView.setDataCellClass(FormSubItemsGridCell.class);
			mGridView.setHorizontalSpacing(DeviceUtil.dip2px(5.0F));
			mGridView.setVerticalSpacing(DeviceUtil.dip2px(5.0F));
			// The grid has a transparent selector and is disabled, unfocusable and unclickable, so
			// taps show no highlight and it serves only for display.
			mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mGridView.setEnabled(false);
			mGridView.setFocusable(false);
			mGridView.setClickable(false);
		}
	}
	
	public void bindData(){
		super.bindData();
		if( mGridView != null ){
			DataItemArray dia = mFormItem.itemArray();
			// A null or empty array hides the grid and lets the hint show instead.
			boolean noSubItems = (dia == null || dia.size()<1);
			if( noSubItems ) {
				mGridView.setVisibility(View.GONE);
			}else {
				DataResult data = new DataResult();
				data.append(dia);
				int width = 0;
				// Width in dp is 56 per column plus 5 per gap, counting both edges, with at most
				// three columns. Two items give 56*2+5*3=127, and three or more items give 188,
				// the same as 56*3+5*4.
				if( dia.size()>3 ){
					width = 56*3+4*5;
					mGridView.setNumColumns(3);
				}else {
					width = 56*dia.size()+5*(dia.size()+1);
					mGridView.setNumColumns(dia.size());
				}
				// dip2px converts the dp width to pixels before it is applied.
				ViewUtil.width(mGridView).setWidth(DeviceUtil.dip2px(width));
				mGridView.setupData(data);
				mGridView.setVisibility(View.VISIBLE);
			}
			// The hint appears only when there are no sub-items and the item has hint text.
			if( mHint != null ){
				if( noSubItems ){
					if( TextUtils.isEmpty(mFormItem.hint()) ) {
						mHint.setVisibility(View.GONE);
					}else {
						mHint.setVisibility(View.VISIBLE);
						mHint.setText(mFormItem.hint());
					}
				}else{
					mHint.setVisibility(View.GONE);
				}
			}
		}

	}
	
	
	/**
	 * Grid cell that binds each sub-item entry to a single title TextView.
	 */
	public static class FormSubItemsGridCell extends DataCell {
		protected TextView mTitleView;
		@Override
		public int getCellViewLayoutID() {
			return R.layout.form_sub_items_item_grid_item;
		}
		
		@Override
		public void bindView(){
			mTitleView = (TextView) this.findViewById(R.id.item_title);
		}
		
		@Override
		public void bindData() {
			mTitleView.setText(mDetail.getString("value"));
		}
	}

}
