/*
 * Shows text as a centered toast whose view is built in code with the same panel background as the
 * progress dialog. The constructor builds the view once and keeps a reference to the label. Each
 * showLong or showShort call replaces the label text, sets the duration and shows the same toast
 * instance again.
 */
package com.zalvoria.libsv1.misc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.device.DeviceUtil;

public class BaseToast extends android.widget.Toast {

	private TextView	mContentTextView;

	public BaseToast(Context context) {
		super(context);

		setupView();
	}

	private void setupView() {
		int layoutHeight = DeviceUtil.dip2px(34);
		int mPadding = DeviceUtil.dip2px(10);
		int mLayoutMargins = DeviceUtil.dip2px(26);
		// 根背景
		LinearLayout root = new LinearLayout(AppMain.getApp());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(param);
		root.setGravity(Gravity.CENTER);
		root.setMinimumHeight(layoutHeight);
		// 内容背景
		LinearLayout content = new LinearLayout(AppMain.getApp());
		param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Side margins keep the panel away from the screen edges when the text is wide.
		param.setMargins(mLayoutMargins, 0, mLayoutMargins, 0);
		content.setLayoutParams(param);
		content.setBackgroundResource(R.drawable.base_progress_dialog_bg);
		content.setPadding(mPadding, mPadding, mPadding, mPadding);
		content.setGravity(Gravity.CENTER);

		root.addView(content);
		// 文字内容
		mContentTextView = new TextView(AppMain.getApp());
		ViewGroup.LayoutParams textParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContentTextView.setLayoutParams(textParam);
		mContentTextView.setTextColor(Color.WHITE);
		mContentTextView.setTextSize(14);
		// Height is capped at 200 dp, and the scrolling movement method lets longer text scroll
		// inside the label instead of enlarging the toast.
		mContentTextView.setMaxHeight(DeviceUtil.dip2px(200));
		mContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		content.addView(mContentTextView);

		// Zero offsets place the toast at the exact center of the screen.
		setGravity(Gravity.CENTER, 0, 0);
		setView(root);
	}

	public void showLong(String content) {
		mContentTextView.setText(content);
		setDuration(Toast.LENGTH_LONG);
		show();
	}

	public void showShort(String content) {
		mContentTextView.setText(content);
		setDuration(Toast.LENGTH_SHORT);
		show();
	}
}
