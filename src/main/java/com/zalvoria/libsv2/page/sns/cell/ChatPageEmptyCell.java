/*
 * Empty-state cell for the chat page: it keeps MessageListEmptyCell's binding, then centers the
 * text with 10dp margins, hides the button and shows the data list's message, or a fixed prompt
 * when that message is empty.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.device.DeviceUtil;

public class ChatPageEmptyCell  extends MessageListEmptyCell {
  
  public ChatPageEmptyCell() {
  }
  
  @Override
public void bindData() {
	// The parent binds first, so the layout, button and text set below override whatever it
	// applied.
	super.bindData();
	LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	textParams.gravity=Gravity.CENTER;
	
	textParams.setMargins(DeviceUtil.dip2px(10), DeviceUtil.dip2px(10), DeviceUtil.dip2px(10), DeviceUtil.dip2px(10));
	mTextView.setLayoutParams(textParams);
	mButton.setVisibility(View.GONE);
	if( TextUtils.isEmpty(mAdapter.getDataList().message) ){
		mTextView.setText("没有消息记录，开始聊天吧。");
	}else {
		mTextView.setText(mAdapter.getDataList().message);
	}
  }
}
