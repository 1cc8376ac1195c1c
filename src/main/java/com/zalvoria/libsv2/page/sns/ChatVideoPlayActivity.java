/*
 * Plays a chat video in a square view sized to the screen width, either straight from a local file
 * or after fetching it from a network path with the system DownloadManager. setupViews registers a
 * download-complete receiver, sizes the view, and then either starts playback or enqueues the
 * download. The receiver checks the broadcast's id against the stored download id and then plays
 * the saved file. Tapping the overlay closes the screen, and onDestroy unregisters the receiver.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;

public class ChatVideoPlayActivity extends KwbBaseActivity {

    private VideoView mVideoView;
    private String mLocalPath;
    private String mNetPath;

    private ProgressBar mProgressBar;

    /**
     * Created with the activity so the same instance is registered in setupViews and unregistered
     * in onDestroy.
     */
    private DownLoadBroadCastReciever mReceiverDownload = new DownLoadBroadCastReciever();
    private IntentFilter mReceiverFilterDownLoad;
    /**
     * -1 means nothing was enqueued, and the receiver ignores every broadcast while it holds this
     * value, for example when playing from a local file or when enqueue throws.
     */
    private long mDownloadId = -1L;

    public static void showChatVideoPlayActivity(Activity activity, String localPath, String netPath) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("localPath", localPath);
        bundle.putString("netPath", netPath);
        intent.putExtras(bundle);
        intent.setClass(activity, ChatVideoPlayActivity.class);
        // Both paths travel as extras under the keys that onInitParams reads back, with request
        // code 0.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {
        mLocalPath = extras.getString("localPath");
        mNetPath = extras.getString("netPath");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.chat_video_play_activity);
        mReceiverFilterDownLoad = new IntentFilter();
        mReceiverFilterDownLoad.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context, so completion broadcasts from the system download
        // service reach this screen until onDestroy.
        AppMain.getApp().registerReceiver(mReceiverDownload, mReceiverFilterDownLoad);

        mProgressBar = findViewById(R.id.video_play_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        mVideoView = findViewById(R.id.chat_video_play_detail);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the video loop.
                mVideoView.start();
            }
        });

        findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Width and height both take the screen width, giving a square view.
        ViewUtil.width(mVideoView).setWidth(DeviceUtil.getScreenPixelsWidth())
                .setHeight(DeviceUtil.getScreenPixelsWidth());

        if(TextUtils.isEmpty(mLocalPath) == false) {
            File file = new File(mLocalPath);
            // A local path that names a missing file starts neither playback nor a download, so
            // the progress bar stays shown.
            if(file.exists()) {
                mVideoView.setVideoPath(mLocalPath);
                mProgressBar.setVisibility(View.GONE);
                mVideoView.start();
            }
        } else {
            try {
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mNetPath));
                // The file name is mNetPath with special characters removed, plus .mp4, and
                // onReceive rebuilds the path with the same rule, so both must change together.
                request.setDestinationInExternalFilesDir(this, "video", FileUtils.deleteSpecialChar(mNetPath) + ".mp4");
                mDownloadId = downloadManager.enqueue(request);
            } catch(Throwable e) {

            }
        }
    }

    /**
     * Reacts only to the completion broadcast of the download this screen started, and
     * plays the file derived from mNetPath.
     */
    private class DownLoadBroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The download id is compared with the enqueued one.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            // Downloads started elsewhere carry other ids and are skipped here.
            if(mDownloadId == -1L || id != mDownloadId) {
                return;
            }

            mVideoView.setVideoPath(AppMain.getApp().getExternalFilesDir("") + File.separator + "video" + File.separator + FileUtils.deleteSpecialChar(mNetPath) + ".mp4");
            mProgressBar.setVisibility(View.GONE);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppMain.getApp().unregisterReceiver(mReceiverDownload);
        mReceiverFilterDownLoad = null;
    }
}
