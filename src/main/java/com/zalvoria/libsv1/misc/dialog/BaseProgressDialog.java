/*
 * Builds a loading dialog entirely in code: a centered panel holding a spinner and a one-line
 * white label. The static factory is the only way to create it. Construction lays out the views,
 * shows the dialog and then installs them as content, so callers get a dialog that is already
 * visible. After that, callers use setMessage to change the label and dismiss to close it.
 */
package com.zalvoria.libsv1.misc.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.device.DeviceUtil;

public class BaseProgressDialog extends AlertDialog {
	private TextView			mContentView;

	private int					mViewHeight			= DeviceUtil.dip2px(34);
	private int					mPaddingH			= DeviceUtil.dip2px(24);
	private int					mPaddingV			= DeviceUtil.dip2px(10);
	private int 				mProgressSize		= DeviceUtil.dip2px(26);
	private int					mLayoutMargins		= DeviceUtil.dip2px(26);							// 左右布局边距

	private BaseProgressDialog(Activity activity, int theme) {
		super(activity, theme);
		setOwnerActivity(activity);
		initView(activity);
	}

	/**
	 * Returns null for a null activity, so callers must null-check the result.
	 */
	public static BaseProgressDialog build(Activity activity) {
		return activity == null ? null : new BaseProgressDialog(activity, R.style.base_progress_dialog);
	}

	private void initView(Activity activity) {
		// 根背景
		LinearLayout root = new LinearLayout(activity);
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(param);
		root.setGravity(Gravity.CENTER);
		root.setMinimumHeight(mViewHeight);
		// 内容背景
		LinearLayout content = new LinearLayout(activity);
		param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(param);
		content.setBackgroundResource(R.drawable.base_progress_dialog_bg);
		content.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
		content.setGravity(Gravity.CENTER);
		root.addView(content);

		// 大转轮
		ProgressBar mBar = new ProgressBar(activity);
		// The spinner is a fixed square mProgressSize pixels wide and uses a custom indeterminate
		// drawable instead of the platform one.
		ViewGroup.LayoutParams l1 = new ViewGroup.LayoutParams(mProgressSize, mProgressSize);
		mBar.setLayoutParams(l1);
		mBar.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.base_progress_dialog_progressbar));
		content.addView(mBar);

		// 文字内容
		mContentView = new TextView(activity);
		param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContentView.setLayoutParams(param);
		mContentView.setGravity(Gravity.CENTER);
		// Left padding only, separating the text from the spinner by the panel's horizontal
		// padding.
		mContentView.setPadding(mPaddingH, 0, 0, 0);
		mContentView.setTextColor(Color.WHITE);
		mContentView.setTextSize(14);
		mContentView.setSingleLine(true);
		mContentView.setText("数据加载中…");
		content.addView(mContentView);

		// show runs before setContentView, so the dialog window already exists when the custom
		// root is installed. A finishing activity skips show, but the content is still set on the
		// unshown dialog.
		if (!activity.isFinishing()) {
			show();
		}

		// The width leaves mLayoutMargins on each side of the screen; for example, a 1080 px
		// screen with a 78 px margin gives 1080 - 156 = 924 px.
		int width = DeviceUtil.getScreenPixelsWidth() - mLayoutMargins * 2;
		param = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(root, param);

		// Only touches outside the dialog are blocked here; the cancelable setting is left
		// unchanged.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		if (mContentView != null) {
			mContentView.setText(message);
		}
	}
}
