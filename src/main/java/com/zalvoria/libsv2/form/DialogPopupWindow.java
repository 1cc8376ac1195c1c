/*
 * Message dialog built on DialogPopupAbstract with a fixed layout; it adds a message text view and
 * gives both buttons pressed-state text colors. Unlike the base class, it needs the layout to
 * contain both buttons, since setTextColor is called on them with no null check.
 */
package com.zalvoria.libsv2.form;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv2.R;

/**
 * 显示在手机中间的弹出窗口，用于显示消息信息或确认提示
 * 
 */
public class DialogPopupWindow extends DialogPopupAbstract {
	private TextView mMessageContent;

	public DialogPopupWindow() {
		super(R.layout.libsv2_dialog_popup_message_window);

		mMessageContent = (TextView) mLayout.findViewById(R.id.popup_message);

		mButtonCancel.setTextColor(ViewUtil.buildPressedListColor(Color.parseColor("#ff6600"), Color.parseColor("#333333")));
		mButtonOk.setTextColor(ViewUtil.buildPressedListColor(Color.parseColor("#0000ff"), Color.parseColor("#ff0000")));
	}

	/**
	 * 设置消息内容
	 * 
	 */
	public DialogPopupWindow message(int strResId) {
		mMessageContent.setText(AppCoreInfo.getString(strResId));
		return this;
	}

	/**
	 * 设置消息内容，为空时清空
	 * 
	 */
	public DialogPopupWindow message(String str) {
		// A null or empty string clears the text instead of passing null to setText.
		if (TextUtils.isEmpty(str)) {
			mMessageContent.setText("");
		}
		else {
			mMessageContent.setText(str);
		}
		return this;
	}

	/**
	 * 获取消息内容
	 * 
	 */
	public String message() {
		// Returns the trimmed text, or "" when ViewUtil.notEmptyTextView reports the view as
		// empty.
		return ViewUtil.notEmptyTextView(mMessageContent) ? mMessageContent.getText().toString().trim() : "";
	}
}
