/*
 * Shows one form row with a title and a value, read from the row's title and value keys, and
 * always hides the required marker.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class ClassCircleCommonArrowCell extends DataCell {
	
	private TextView mTitle;
	private TextView mValue;
	private ImageView mRequireIcon;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.form_text_arrow_item;
	}

	@Override
	public void bindView() {
		mTitle = (TextView)findViewById(R.id.item_title);
		mValue = (TextView)findViewById(R.id.item_value);
		mRequireIcon = (ImageView)findViewById(R.id.item_required_icon);
		mRequireIcon.setVisibility(View.GONE);
		// The title and value are null-checked, so a layout without either one still binds. The
		// required icon is used without a check.
		if(mTitle!=null)mTitle.setVisibility(View.VISIBLE);
		if(mValue!=null)mValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindData() {
		if(mTitle!=null)mTitle.setText(mDetail.getString("title"));
		if(mValue!=null)mValue.setText(mDetail.getString("value"));
	}

}
