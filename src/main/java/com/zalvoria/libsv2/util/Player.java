/*
 * Wraps one MediaPlayer for network audio. playUrl resets, loads, prepares and starts it on the
 * caller's thread, then posts either the prepared callback or, on any failure, the completion
 * callback to the main thread. When a SeekBar was given, a Timer started after playback ticks once
 * a second and posts a bar refresh to the main thread. stop, onCompletion and a failed playUrl all
 * cancel that Timer. The Player registers itself as the MediaPlayer's completion listener, so a
 * track that ends fills the bar and reports completion.
 */
package com.zalvoria.libsv2.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.zalvoria.libsv1.app.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays one audio URL at a time and, when given a SeekBar, moves it with the playback. The
 * listeners are called on the main thread.
 */
public class Player implements MediaPlayer.OnCompletionListener {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnPlayCompletedListener {
		void onPlayCompleted();
	}

	/**
	 * Created once in the constructor and reused for every URL, because playUrl and stop reset it
	 * rather than replacing it.
	 */
	public MediaPlayer					mediaPlayer;
	private SeekBar						mSeekBar;
	/**
	 * Non-null only while progress ticks are running. It is created and cancelled only inside the
	 * two synchronized methods, so calls from the playUrl thread and the main thread see one timer
	 * at a time.
	 */
	private Timer						mTimer;
	private final Handler				mMainHandler	= new Handler(Looper.getMainLooper());
	private OnPreparedListener			mOnPreparedListener;
	private OnPlayCompletedListener		mOnPlayCompletedListener;

	public Player() {
		this(null);
	}

	public Player(SeekBar seekBar) {
		mSeekBar = seekBar;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Routes the end of each track to onCompletion below.
		mediaPlayer.setOnCompletionListener(this);
	}

	public void setmOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setmOnPlayCompletedListener(OnPlayCompletedListener listener) {
		mOnPlayCompletedListener = listener;
	}

	/**
	 * Loads and starts the URL; it blocks while the stream is prepared, so call it off the main
	 * thread.
	 */
	public void playUrl(String url) {
		try {
			// Reset first, so a player that already holds a track, or is in an error state,
			// accepts a new data source; setDataSource on a non-idle MediaPlayer throws
			// IllegalStateException.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();
			startProgressTimer();
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mOnPreparedListener != null) {
						mOnPreparedListener.onPrepared();
					}
				}
			});
		} catch (Throwable e) {
			// Any failure here, including a bad URL, a network error or a wrong player state, is
			// logged and reported as a completed play, so a listener waiting for the end is still
			// released.
			AppUtil.print(e);
			stopProgressTimer();
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mOnPlayCompletedListener != null) {
						mOnPlayCompletedListener.onPlayCompleted();
					}
				}
			});
		}
	}

	public void playOrPause() {
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
			}
		} catch (IllegalStateException e) {
			AppUtil.print(e);
		}
	}

	/**
	 * Stops playback; the player can play another URL afterwards.
	 */
	public void stop() {
		// The timer is stopped before the reset, so no tick reads a position from a player that is
		// being reset.
		stopProgressTimer();
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Reset returns the player to the idle state that playUrl's setDataSource needs.
			mediaPlayer.reset();
		} catch (IllegalStateException e) {
			AppUtil.print(e);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopProgressTimer();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mSeekBar != null) {
					// Sets the bar to full, since the last one-second tick can leave it short of
					// the end.
					mSeekBar.setProgress(mSeekBar.getMax());
				}
				if (mOnPlayCompletedListener != null) {
					mOnPlayCompletedListener.onPlayCompleted();
				}
			}
		});
	}

	private synchronized void startProgressTimer() {
		// Without a bar no timer is made at all, so updateSeekBar never runs for a bar-less
		// player.
		if (mSeekBar == null) {
			return;
		}
		// Cancels an earlier timer, so back-to-back playUrl calls do not leave two tickers
		// running.
		stopProgressTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so it only posts; the SeekBar is
				// touched on the main thread.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						updateSeekBar();
					}
				});
			}
		}, 0, 1000);
	}

	private synchronized void stopProgressTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void updateSeekBar() {
		try {
			// The bar is left alone while the user drags it.
			if (mSeekBar != null && mediaPlayer.isPlaying() && !mSeekBar.isPressed()) {
				int duration = mediaPlayer.getDuration();
				// A non-positive duration (unknown length) leaves the bar alone, which also keeps
				// the division below from dividing by zero.
				if (duration > 0) {
					// Multiplying before dividing keeps integer precision; for example, max 100,
					// position 30000 ms and duration 120000 ms give 100 * 30000 / 120000 = 25.
					mSeekBar.setProgress(mSeekBar.getMax() * mediaPlayer.getCurrentPosition() / duration);
				}
			}
		} catch (IllegalStateException e) {
			AppUtil.print(e);
		}
	}
}
