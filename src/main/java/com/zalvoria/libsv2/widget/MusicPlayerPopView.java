/*
 * Shows a popup-sized activity that plays audio from a URL and lets the user pause, resume and
 * seek it. show() passes the URL in the extras, onInitParams reads it back, and setupViews builds
 * the views and a Player tied to the seek bar. Each onResume starts playback on a background task.
 * onStop stops the player and drops it, and onResume rebuilds it before playing again. The play
 * icon follows the player's prepared and completed callbacks and each tap on the button.
 */
package com.zalvoria.libsv2.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.Player;

public class MusicPlayerPopView extends KwbBaseActivity implements View.OnClickListener {

    private RelativeLayout mLayout;
    private RelativeLayout mPlayOrStopLayout;
    private ImageView mPlayButton;
    private SeekBar mMusicProgress;
    private String mUrl;
    private Player mPlayer;
    protected Context mContext;

    /**
     * The extra key "url" must match the key that onInitParams reads.
     */
    public static void show(Activity activity, String url) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        intent.setClass(activity, MusicPlayerPopView.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mUrl = params.getString("url");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.music_play_popupwindow_layout);
        Window window = getWindow();
        // Full width and content height let the activity sit like a panel over the screen below
        // it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mLayout = (RelativeLayout) findViewById(R.id.layout);
        mLayout.setOnClickListener(this);
        mPlayOrStopLayout = (RelativeLayout) findViewById(R.id.play_or_stop_layout);
        mPlayOrStopLayout.setOnClickListener(this);
        mPlayButton = (ImageView) findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(this);
        mPlayButton.setImageResource(R.drawable.courseware_play_icon);
        // The seek bar must be found before createPlayer, because the Player is built with it.
        mMusicProgress = (SeekBar) mLayout.findViewById(R.id.music_progress);
        // The player is created before the seek listener is set, and the listener reads mPlayer
        // from the activity, so it uses whichever player exists at that moment.
        createPlayer();
        mMusicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
    }

    private void createPlayer() {
        mPlayer = new Player(mMusicProgress);
        mPlayer.setmOnPreparedListener(new Player.OnPreparedListener() {
            @Override
            public void onPrepared() {
                mPlayButton.setImageResource(R.drawable.courseware_stop_status_icon);
            }
        });
        mPlayer.setmOnPlayCompletedListener(new Player.OnPlayCompletedListener() {
            @Override
            public void onPlayCompleted() {
                mPlayButton.setImageResource(R.drawable.courseware_play_icon);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the player already exists from setupViews. After onStop has cleared
        // it, a new one is built here so that playback can restart.
        if (mPlayer == null) {
            createPlayer();
        }
        // playUrl runs in doInBackground, off the main thread, and the task's result is unused.
        new ProgressTipsTask("加载音频...") {

            @Override
            protected DataResult doInBackground(String... params) {
                mPlayer.playUrl(mUrl);
                return null;
            }

            @Override
            protected void onTaskFinished(DataResult result) {
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the outer layout closes the popup.
        if (id == R.id.layout) {
            finish();
        } else if (id == R.id.play_button) {
            mPlayer.playOrPause();
            // The icon is chosen from the playing state after the toggle: playing shows the stop
            // icon, paused shows the play icon.
            if (mPlayer.mediaPlayer.isPlaying()) {
                mPlayButton.setImageResource(R.drawable.courseware_stop_status_icon);
            } else {
                mPlayButton.setImageResource(R.drawable.courseware_play_icon);
            }
        } else if (id == R.id.play_or_stop_layout) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer = null;
        }
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The bar position is scaled to milliseconds, so with max 100, duration 200000 and
            // progress 25 this gives 25*200000/100 = 50000.
            this.progress = progress * mPlayer.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens only when the touch ends, and it uses the last value stored by
            // onProgressChanged.
            mPlayer.mediaPlayer.seekTo(progress);
        }
    }
}
