// Stand-in for the Baidu cyberplayer SDK's BVideoView (not served here): a plain video
// stand-in. It decodes nothing and shows a black area. start() on a path prepares it (the
// prepared callback), then the clip "plays" for a fixed CLIP_SECONDS of SystemClock time and the
// completion callback follows; an empty path reports an error instead. Positions and duration
// are in seconds. Callbacks come on the main thread.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class BVideoView extends View {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	static final int CLIP_SECONDS = 10;
	private static final int ERROR_NO_SOURCE = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnErrorListener mErrorListener;
	private OnInfoListener mInfoListener;

	private String mPath;
	private boolean mPrepared;
	private boolean mPlaying;
	// Position in ms when paused; while playing, the SystemClock time that position 0 had.
	private long mPositionMs;
	private long mStartedAt;

	private final Runnable mCompletion = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mPositionMs = 0;
			if (mCompletionListener != null) {
				mCompletionListener.onCompletion();
			}
		}
	};

	public BVideoView(Context context) {
		this(context, null);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public static void setAK(String ak) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mErrorListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mInfoListener = listener;
	}

	public void setDecodeMode(int mode) {
	}

	public void showCacheInfo(boolean show) {
	}

	public void setVideoPath(String path) {
		stopPlayback();
		mPath = path;
	}

	public void start() {
		if (TextUtils.isEmpty(mPath)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mErrorListener != null) {
						mErrorListener.onError(ERROR_NO_SOURCE, 0);
					}
				}
			});
			return;
		}
		if (!mPrepared) {
			mPrepared = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mPreparedListener != null) {
						mPreparedListener.onPrepared();
					}
				}
			});
		}
		play();
	}

	public void resume() {
		if (mPrepared) {
			play();
		}
	}

	public void pause() {
		if (mPlaying) {
			mPositionMs = positionMs();
			mPlaying = false;
			mHandler.removeCallbacks(mCompletion);
		}
	}

	public void stopPlayback() {
		mHandler.removeCallbacks(mCompletion);
		mPlaying = false;
		mPrepared = false;
		mPositionMs = 0;
	}

	public void seekTo(int seconds) {
		long ms = Math.max(0, Math.min(CLIP_SECONDS, seconds)) * 1000L;
		if (mPlaying) {
			mStartedAt = SystemClock.uptimeMillis() - ms;
			mHandler.removeCallbacks(mCompletion);
			mHandler.postAtTime(mCompletion, mStartedAt + CLIP_SECONDS * 1000L);
		} else {
			mPositionMs = ms;
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public int getCurrentPosition() {
		return (int) (positionMs() / 1000);
	}

	public int getDuration() {
		return mPrepared ? CLIP_SECONDS : 0;
	}

	private void play() {
		if (mPlaying) {
			return;
		}
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis() - mPositionMs;
		mHandler.postAtTime(mCompletion, mStartedAt + CLIP_SECONDS * 1000L);
	}

	private long positionMs() {
		if (!mPlaying) {
			return mPositionMs;
		}
		return Math.min(CLIP_SECONDS * 1000L, SystemClock.uptimeMillis() - mStartedAt);
	}
}
