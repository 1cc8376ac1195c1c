/*
 * Row shown when the message list is empty. Its text and button label come from the data list and
 * the product name; the button's click handling is not set here.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.R;

/**
 * 列表为空时显示的cell
 *
 */
public class MessageListEmptyCell extends DataCell {
	protected TextView mTextView;// 提示
	protected Button mButton;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.insurance_list_empty_item;
	}

	@Override
	public void bindView() {
		mTextView = (TextView) findViewById(R.id.item_text);
		mButton = (Button) findViewById(R.id.item_button);
	}

	@Override
	public void bindData() {
		// For products other than "appteacher", the text comes from the data list's message and
		// the label from detailinfo's type: "1" gives the send-message label and any other value
		// gives the invite label. The appteacher branch sets only the add-course label.
		if(!"appteacher".equals(LocalSettings.getProductName())){
			mTextView.setText(mAdapter.getDataList().message);
			if("1".equals(mAdapter.getDataList().detailinfo.getString("type"))){
				mButton.setText("发送消息");
			}else{
				mButton.setText("邀请好友");
			}
		}else{
			mButton.setText("添加课程");
		}
	}
}
