/*
 * A TextView that counts down once per second after start(). While counting it is disabled and
 * shows the remaining seconds followed by the time_second string. At zero it restores its original
 * text, enables itself again and calls the listener. The timer callback runs on the Timer's own
 * thread and hands each UI change to the view's thread through post.
 */
package com.zalvoria.libsv1.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvoria.libsv1.R;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends TextView {
	/**
	 * Defaults to 5; the task copies the value when start runs, so set it before starting.
	 */
	private int countDownSeconds = 5;
	private String mText ;
    private OnTimeOverListener mOnTimeOverLister;
    private boolean isStart = false;
	public interface OnTimeOverListener {
		void onTimeOver();
	}
	public CountDownView(Context context) {
		super(context);
		init();
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init(){
		// Captures the text present at construction, usually the one from the layout;
		// onCountDownStop puts this text back.
		mText = getText().toString();
		setTextColor(getResources().getColor(R.color.white));
	}

	public void setTimeOverListener(OnTimeOverListener l) {
		mOnTimeOverLister = l;
	}

	public void setCountDownSeconds(int seconds) {
		countDownSeconds = seconds;
	}

	public void start() {
		startCountDown();
		setEnabled(false);
		isStart = true;
	}
	public void reset(){
		// Runs the same stop path as a finished countdown, including the listener callback.
		onCountDownStop();
	}
	private void startCountDown() {
		Timer t = new Timer();
		final CountDownTask task = new CountDownTask(countDownSeconds);
		// Zero delay makes the first tick fire at once, so with 5 seconds the view shows 4, 3, 2,
		// 1, 0 and then restores its text about four seconds later.
		t.schedule(task, 0, 1 * 1000);
	}

	private class CountDownTask extends TimerTask {
		private int seconds = 0;

		public CountDownTask(int seconds) {
			this.seconds = seconds;
		}

		public void run() {
			seconds--;
			// TimerTask.run executes on the Timer thread, and views may only be changed from their
			// own thread, hence post.
			CountDownView.this.post(new Runnable() {
				@Override
				public void run() {
					CountDownView.this.setText(seconds+getResources().getString(R.string.time_second));
				}
			});
			// Also ends at once for a start value of 0 or less, since the first decrement already
			// drops it below 1.
			if (seconds <= 0) {
				this.cancel();
				CountDownView.this.post(new Runnable() {
					@Override
					public void run() {
						onCountDownStop();
					}
				});
			}
		}
	}

	private void onCountDownStop() {
		setEnabled(true);
		setText(mText);
		isStart =false;
		if (null != mOnTimeOverLister) {
			mOnTimeOverLister.onTimeOver();
		}
	}
}
