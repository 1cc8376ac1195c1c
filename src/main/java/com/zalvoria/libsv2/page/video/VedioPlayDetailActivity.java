/*
 * Shows one recorded video by id. setupViews binds the views and, when an id was passed, starts
 * GetDataTask; on success that task fills the header, cover and comment list through initListView
 * and stores the play URL. The play button moves through three states using mStarted and the
 * player's isPlaying: start from the URL, pause, or resume. Completion and errors reset it so the
 * next press starts over. Comments and praise go through CommitContentTask and ClickPraiseTask
 * with type "6", and each success marks the home list for a reload.
 */
package com.zalvoria.libsv2.page.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiVideo;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.page.video.cell.VideoCommentCell;
import com.zalvoria.libsv2.page.video.cell.VideoHeadListView;
import com.zalvoria.libsv2.page.video.util.ClickPraiseTask;
import com.zalvoria.libsv2.page.video.util.CommitContentTask;
import com.zalvoria.libsv2.page.video.util.VideoUtil;
import com.zalvoria.libsv2.setting.cells.ListViewClearEmptyCell;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * Recorded video detail page: the cover with a play button over the player, then the same header
 * (title, plays, share, praise) and comments as the live page. The video is the detail's "rtmpUrl"
 * and starts when the play button is pressed.
 */
public class VedioPlayDetailActivity extends KwbBaseActivity implements BVideoView.OnCompletionListener,
        BVideoView.OnErrorListener, View.OnClickListener {

    private String mId;// 视频ID
    /**
     * Stays empty until the detail loads, which keeps the play button inert before then.
     */
    private String mSourceUrl = "";
    private BVideoView mVideoView = null;
    private ImageView mDefaultImg = null;
    private ImageButton mPlayBtn = null;
    private ImageView mBackImg = null;
    private VideoHeadListView mEvaList = null;// 评论列表
    private EditText mEvaEditText = null;
    private Button mSendBtn = null;
    /**
     * True from start until completion or error; a pause keeps it, so the next press resumes.
     */
    private boolean mStarted = false;
    /**
     * Records whether the video was playing when the activity paused, so onResume only resumes
     * what onPause stopped.
     */
    private boolean mBeforeLeaveIsPlaying = false;

    public static void showActivity(Activity activity, String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        intent.putExtras(bundle);
        intent.setClass(activity, VedioPlayDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mId = bundle.getString("id");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.video_play_detail_activity);
        mVideoView = (BVideoView) findViewById(R.id.video_view);
        mDefaultImg = (ImageView) findViewById(R.id.default_img);
        mPlayBtn = (ImageButton) findViewById(R.id.pause_btn);
        mBackImg = (ImageView) findViewById(R.id.back_btn);
        mEvaList = (VideoHeadListView) findViewById(R.id.evaluate_list);
        mEvaEditText = (EditText) findViewById(R.id.eva_edittext);
        mSendBtn = (Button) findViewById(R.id.send_button);
        mPlayBtn.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        // The player key is set before any video path reaches a player.
        BVideoView.setAK(VideoUtil.BVideoKey);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);

        // Without an id nothing loads, so the header stays empty and the play button does nothing.
        if (!TextUtils.isEmpty(mId)) {
            new GetDataTask().execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPlayBtn) {
            // Order matters here. A playing video is paused first, and a paused one (mStarted
            // still true) resumes. Only otherwise is a new start made from mSourceUrl, which also
            // hides the cover.
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mPlayBtn.setImageResource(R.drawable.play_btn_style);
            } else if (mStarted) {
                mVideoView.resume();
                mPlayBtn.setImageResource(R.drawable.pause_btn_style);
            } else if (!TextUtils.isEmpty(mSourceUrl)) {
                mStarted = true;
                mDefaultImg.setVisibility(View.GONE);
                mVideoView.setVideoPath(mSourceUrl);
                mVideoView.start();
                mPlayBtn.setImageResource(R.drawable.pause_btn_style);
            }
        } else if (v == mBackImg) {
            finish();
        } else if (v == mSendBtn) {
            // The text is trimmed, so whitespace-only input counts as empty.
            String eva = mEvaEditText.getText().toString().trim();
            if (TextUtils.isEmpty(eva)) {
                Tips.showTips("评论内容不能为空");
            } else if (UserInfo.hasLogined()) {
                // The arguments are type, related id and text. On success the box clears, the home
                // list is marked stale and the comments reload to show the new one.
                new CommitContentTask(new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult result) {
                        mEvaEditText.setText("");
                        VideoHomeListActvity.setDataNeedRefresh();
                        mEvaList.refreshData();
                    }
                }).execute("6", mId, eva);
            } else {
                // When the user is not signed in, the text stays in the box while the login page
                // opens.
                UserLoginRegisterEvents.showRequiredLoginActivity(this);
            }
        }
    }

    @Override
    public void onCompletion() {
        // Cleared so the next press starts again from the path rather than calling resume.
        mStarted = false;
        mPlayBtn.setImageResource(R.drawable.play_btn_style);
    }

    @Override
    public boolean onError(int what, int extra) {
        mStarted = false;
        mPlayBtn.setImageResource(R.drawable.play_btn_style);
        Tips.showTips("当前播放出错，请稍后再试");
        // Returning true marks the error as handled by this listener.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the user had paused the video, this is false and onResume leaves it paused.
        mBeforeLeaveIsPlaying = mVideoView.isPlaying();
        if (mBeforeLeaveIsPlaying) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && mBeforeLeaveIsPlaying) {
            // Reset first, so a later onResume without a matching pause does nothing.
            mBeforeLeaveIsPlaying = false;
            mVideoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Stops playback when the page goes, after the base class's own teardown has run.
            mVideoView.stopPlayback();
        }
    }

    private void initListView(final DataItem detail) {
        // A transparent selector and no divider keep rows free of a press highlight and separator
        // lines.
        mEvaList.setSelector(new ColorDrawable(0x00000000));
        mEvaList.setDivider(null);
        mEvaList.setEmptyCellClass(ListViewClearEmptyCell.class);
        mEvaList.setDataCellClass(VideoCommentCell.class);
        // The loader fetches comments of type "6" for this video id, page by page as the list
        // asks.
        mEvaList.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                return ApiCommon.getCommentList("6", mId, pageAt, pageSize);
            }
        }, true);

        mEvaList.getmTitle().setText(detail.getString("title"));
        // For example, a visitCount of 12 shows "12次播放".
        mEvaList.getmVisitCount().setText(detail.getInt("visitCount") + "次播放");
        mSourceUrl = detail.getString("rtmpUrl");
        if (!TextUtils.isEmpty(detail.getString("imgUrl"))) {
            // The cover is cropped to fill the screen width and 210 dp of height; with no imgUrl
            // the view keeps what the layout gave it.
            Picasso.with(this).load(detail.getString("imgUrl")).resize(DeviceUtil.getScreenPixelsWidth(), DeviceUtil.dip2px(210)).centerCrop()
                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.common_image_rectangle_placeholder_error).into(mDefaultImg);
        }
        final ImageView praiseBtn = mEvaList.getmPraise();
        // The button starts in the server's praise state, which the listener below reads from the
        // same detail.
        praiseBtn.setSelected(detail.getBool("praiseStatus"));
        praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent only while not praised; after success the button stays selected and off.
                if (!detail.getBool("praiseStatus")) {
                    new ClickPraiseTask(mId, "6", new TaskCallBack() {
                        @Override
                        public void onTaskFinished(DataResult result) {
                            // Writing into detail makes later taps skip the request, even if the
                            // button were enabled again.
                            detail.setBool("praiseStatus", true);
                            praiseBtn.setSelected(true);
                            praiseBtn.setEnabled(false);
                            VideoHomeListActvity.setDataNeedRefresh();
                        }
                    }).execute();
                }
            }
        });
        mEvaList.getmShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole detail item is passed to the share page.
                ShareActivity.showShare(VedioPlayDetailActivity.this, detail);
            }
        });
    }

    private class GetDataTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiVideo.getVideoinfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On failure only a tip shows and initListView never runs, so the URL stays empty and
            // play stays inert.
            if (!result.hasError) {
                // The play count went up on the server, so the home list reloads on return.
                VideoHomeListActvity.setDataNeedRefresh();
                initListView(result.detailinfo);
            } else {
                Tips.showTips(result.message);
            }
        }
    }
}
