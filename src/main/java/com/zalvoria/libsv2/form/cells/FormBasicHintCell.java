/*
 * Adds a hint view to the basic form row; it shows only while the item's value is empty and its
 * hint is not, so a filled value or an empty hint hides it.
 */
package com.zalvoria.libsv2.form.cells;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv2.R;

/**
 * 基本Hint
 */
public abstract class FormBasicHintCell extends FormBasicCell{
	//提示
	protected TextView mHint;
	
	@Override
	public void bindView() {
		super.bindView();

		mHint = (TextView)findViewById(R.id.item_hint);
	}

	@Override
	public void bindData() {
		super.bindData();
		
		if(mHint != null){
			if(TextUtils.isEmpty(mFormItem.value())){
				if(TextUtils.isEmpty(mFormItem.hint())){
					mHint.setVisibility(View.GONE);
				}else{
					mHint.setVisibility(View.VISIBLE);
					mHint.setText(mFormItem.hint());
				}
			}else{
				mHint.setVisibility(View.GONE);
			}
		}
	}

}
