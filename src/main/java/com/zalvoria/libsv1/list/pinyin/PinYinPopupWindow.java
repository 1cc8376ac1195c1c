/*
 * Shows a short text in a popup centered over a parent view and hides it one second after the most
 * recent text. Callers get an instance through `with`, set a parent view, and then call
 * `showPopUpText` as often as needed. Each call updates the text and restarts a single shared
 * `Timer`. The caller's methods and the timer thread both synchronize on the window, and the
 * dismissal is posted back to the text view's thread.
 */
package com.zalvoria.libsv1.list.pinyin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PinYinPopupWindow extends PopupWindow {
	private TextView mTextView;
	private Timer mPopupWindowTimer;
	private View mParentView;

	private PinYinPopupWindow(Context context, int width, int height) {
		super(width, height);
		initSubView(context);
	}

	public static PinYinPopupWindow with(Context context) {
		return with(context, null);
	}
	/**
	 * A non-null window is returned unchanged, so callers can pass back the same instance to reuse
	 * it instead of building a new wrap-content window.
	 */
	public static PinYinPopupWindow with(Context context, PinYinPopupWindow popupWindow) {
		return popupWindow == null ? new PinYinPopupWindow(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : popupWindow;
	}

	private void initSubView(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ViewUtil.width(ll).setBackground(R.drawable.base_pinyin_popup_window_bg);
		ll.setGravity(Gravity.CENTER);
		mTextView = new TextView(context);
		mTextView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.dip2px(85f), DeviceUtil.dip2px(53f)));
		mTextView.setTextColor(Color.WHITE);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextSize(35f);
		ll.addView(mTextView);
		setContentView(ll);
		setFocusable(true);
		setOutsideTouchable(true);
		// Together with focusable and outside-touchable, a non-null background drawable lets a
		// touch outside the popup close it.
		setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * A null argument keeps the earlier parent rather than clearing it.
	 */
	public synchronized PinYinPopupWindow setParentView(View parentView) {
		if (parentView != null)
			mParentView = parentView;
		return this;
	}

	public synchronized PinYinPopupWindow showPopUpText(String text) {
		// Nothing happens when no parent has been set or the text is null or empty.
		if (mParentView != null && !TextUtils.isEmpty(text)) {
			mTextView.setText(text);
			// If the popup is already showing, only its text changes, so rapid calls do not
			// re-show it.
			if (!this.isShowing()) {
				int[] location = new int[2];
				mParentView.getLocationOnScreen(location);
				showAtLocation(mParentView, Gravity.CENTER, 0, 0);
			}
			// Cancelling the previous timer keeps only one pending dismissal.
			if (mPopupWindowTimer != null) {
				mPopupWindowTimer.cancel();
				mPopupWindowTimer = null;
			}
			mPopupWindowTimer = new Timer();
			// The task keeps this reference so it can tell whether it still belongs to the latest
			// call.
			final Timer timer = mPopupWindowTimer;
			// dismiss after one second unless a newer text has restarted the timer
			mPopupWindowTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (PinYinPopupWindow.this) {
						if (timer == mPopupWindowTimer) {
							mPopupWindowTimer = null;
							// The `Timer` task runs on its own thread, so `dismiss` is posted to
							// the text view's thread.
							mTextView.post(new Runnable() {
								@Override
								public void run() {
									dismiss();
								}
							});
						}
					}
				}
			}, 1000);
		}
		return this;
	}
}
