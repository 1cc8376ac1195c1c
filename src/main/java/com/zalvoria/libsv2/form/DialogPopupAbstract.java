/*
 * Base for centered modal popups. The constructor makes a focusable, full-screen PopupWindow,
 * inflates the given layout with the application context and then calls setupViews to find the
 * title, OK and cancel views and wire their clicks. The fluent setters change text or store
 * listeners and return this, so calls can be chained before showInView displays the window
 * centered over a parent. The button handlers read the listener fields at click time, so a
 * listener set after construction still takes effect.
 */
package com.zalvoria.libsv2.form;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv2.R;

/**
 * 显示在手机中间的弹出窗口，用于显示消息信息或确认提示
 * 
 */
public class DialogPopupAbstract extends PopupWindow {
	protected TextView mButtonOk;
	protected TextView mButtonCancel;
	protected TextView mTitleView;
	protected OnClickListener mOkListener;
	protected OnClickListener mCancelListener;
	protected View mLayout = null;

	public DialogPopupAbstract(int layoutID) {
		super();

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0));

		// Inflating with the application context and a null parent means building the views needs
		// no Activity.
		mLayout = LayoutInflater.from(AppMain.getApp()).inflate(layoutID, null);
		setContentView(mLayout);

		// This runs inside the constructor, so a subclass override runs before that subclass's own
		// field initializers and constructor body. It can use mLayout but not the subclass's
		// fields.
		setupViews();
	}

	protected void setupViews() {
		mTitleView = (TextView) mLayout.findViewById(R.id.popup_title);
		mButtonCancel = (TextView) mLayout.findViewById(R.id.popup_cancel);
		mButtonOk = (TextView) mLayout.findViewById(R.id.popup_ok);

		// The layout must contain popup_layout, because unlike the title and buttons this view is
		// used without a null check.
		View bg = mLayout.findViewById(R.id.popup_layout);// 点击背景关闭弹出层
		bg.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		// The title and buttons are optional in the layout; a missing one stays null and its
		// setters then do nothing.
		if (mButtonOk != null) {
			mButtonOk.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// A custom listener replaces the default dismiss, so it must call dismiss
					// itself if the window should close.
					if (mOkListener != null) {
						mOkListener.onClick(v);
					}
					else {
						dismiss();
					}
				}
			});
		}
		if (mButtonCancel != null) {
			mButtonCancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (mCancelListener != null) {
						mCancelListener.onClick(v);
					}
					else {
						dismiss();
					}
				}
			});
		}
	}

	/**
	 * 设置取消按钮的点击事件，未设置时点击关闭窗口
	 * 
	 */
	public DialogPopupAbstract onCancel(OnClickListener mListener) {
		mCancelListener = mListener;
		return this;
	}

	/**
	 * 设置确定按钮的点击事件，未设置时点击关闭窗口
	 * 
	 */
	public DialogPopupAbstract onOK(OnClickListener mListener) {
		mOkListener = mListener;
		return this;
	}

	/**
	 * 设置确定按钮的文字
	 * 
	 */
	public DialogPopupAbstract ok(int strResId) {
		if (mButtonOk != null) {
			mButtonOk.setText(strResId);
		}
		return this;
	}

	/**
	 * 设置确定按钮的文字
	 * 
	 */
	public DialogPopupAbstract ok(String str) {
		if (mButtonOk != null) {
			mButtonOk.setText(str);
		}
		return this;
	}

	/**
	 * 设置取消按钮的文字
	 * 
	 */
	public DialogPopupAbstract cancel(int strResId) {
		if (mButtonCancel != null) {
			mButtonCancel.setText(strResId);
		}
		return this;
	}

	/**
	 * 设置取消按钮的文字
	 * 
	 */
	public DialogPopupAbstract cancel(String str) {
		if (mButtonCancel != null) {
			mButtonCancel.setText(str);
		}
		return this;
	}

	/**
	 * 设置标题
	 * 
	 */
	public DialogPopupAbstract title(int strResId) {
		if (mTitleView != null) {
			mTitleView.setText(strResId);
		}
		return this;
	}

	/**
	 * 设置标题
	 * 
	 */
	public DialogPopupAbstract title(String str) {
		if (mTitleView != null) {
			mTitleView.setText(str);
		}
		return this;
	}

	/**
	 * 标题控件
	 * 
	 */
	public TextView titleView() {
		// Returns null when the layout has no popup_title view.
		return mTitleView;
	}

	/**
	 * 确定按钮
	 * 
	 */
	public TextView okButton() {
		return mButtonOk;
	}

	/**
	 * 取消按钮
	 * 
	 */
	public TextView cancelButton() {
		return mButtonCancel;
	}

	/**
	 * 显示在父容器
	 * 
	 */
	public void showInView(View parent) {
		// Zero offsets with both center flags place the window in the middle of the parent's
		// window.
		showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}
}
