/*
 * Shows the current volume as a progress bar in a popup centred over the activity window. The
 * popup hides once show has not been called for HIDE_DELAY_MS. Each show call cancels the pending
 * hide on the root view and posts a new one, so repeated calls keep the popup open. The popup only
 * appears when the context is an Activity that is not finishing.
 */
package com.zalvoria.libsv1.video;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppUtil;

/**
 * 视频播放时调节音量的浮层：show(百分比)显示当前音量，停止调节1秒后自动隐藏
 */
public class BaseVideoVolumnController
{
	private static final int	HIDE_DELAY_MS	= 1000;

	private final Context		mContext;
	private final View			mRootView;
	private final ProgressBar	mVolumnView;
	private final PopupWindow	mPopupWindow;
	private final Runnable		mHideRunnable	= new Runnable()
												{
													@Override
													public void run()
													{
														hide();
													}
												};

	public BaseVideoVolumnController(Context context)
	{
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(R.layout.base_video_volumn_control_layout, null);
		mVolumnView = (ProgressBar) mRootView.findViewById(R.id.volumnView);
		mVolumnView.setMax(100);
		mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** 显示音量，percent为0～100 */
	public void show(int percent)
	{
		// Values are clamped, so 130 shows 100 and -5 shows 0.
		mVolumnView.setProgress(Math.max(0, Math.min(100, percent)));
		if (!mPopupWindow.isShowing() && mContext instanceof Activity)
		{
			Activity activity = (Activity) mContext;
			if (activity.isFinishing() || activity.getWindow() == null)
			{
				return;
			}
			View anchor = activity.getWindow().getDecorView();
			try
			{
				mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			}
			catch (Throwable e)
			{
				// The window is not attached yet.
				AppUtil.print(e);
				// When showing fails, no hide is scheduled, since nothing was shown.
				return;
			}
		}
		// Removing the pending hide first makes the delay restart from the latest call, e.g. calls
		// 600 ms apart hide 1000 ms after the last one.
		mRootView.removeCallbacks(mHideRunnable);
		mRootView.postDelayed(mHideRunnable, HIDE_DELAY_MS);
	}

	private void hide()
	{
		if (mPopupWindow.isShowing())
		{
			try
			{
				mPopupWindow.dismiss();
			}
			catch (Throwable e)
			{
				AppUtil.print(e);
			}
		}
	}
}
