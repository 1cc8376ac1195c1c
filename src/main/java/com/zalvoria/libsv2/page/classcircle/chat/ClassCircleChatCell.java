/*
 * Extends the shared message row cell with an unread badge taken from the row's count key. An
 * empty count hides the badge, a value of 99 or more shows as 99, and any other value is shown as
 * given.
 */
package com.zalvoria.libsv2.page.classcircle.chat;

import android.text.TextUtils;
import android.view.View;

import com.zalvoria.libsv2.page.sns.cell.MessageHomeListBaseCell;

public class ClassCircleChatCell extends MessageHomeListBaseCell {
	@Override
	public void bindView() {
		super.bindView();
	}

	@Override
	public void bindData() {
		super.bindData();
		if(!TextUtils.isEmpty(mDetail.getString("count"))){
			if(mDetail.getInt("count")>=99){
				mRedPoint.setText("99");
			}else{
				mRedPoint.setText(mDetail.getString("count"));
			}
			mRedPoint.setVisibility(View.VISIBLE);
		}else{
			mRedPoint.setVisibility(View.GONE);
		}
	}

}
