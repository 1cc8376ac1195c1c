/*
 * Shows the details of one courseware item whose id arrives in the launch extras, and plays its
 * attached video inline. setupViews inflates the layout and starts a background fetch; only a
 * successful fetch calls initView, which binds the views, fills the text fields and sorts
 * attachments into one video slot, two text slots and two audio slots. Video playback runs through
 * the video view's callbacks, a repeating Timer that posts progress messages to mHandler, and the
 * seek bar. Turning to landscape hides everything except the video, and turning back to portrait
 * restores the views and the scroll position. The lifecycle methods pause and resume playback, and
 * a static flag forces a reload on the next resume.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.EventScrollView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.cell.CourseWareDetailsCell;
import com.zalvoria.libsv2.page.classcircle.cell.KwbStarView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.video.util.VideoUtil;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.zalvoria.libsv2.widget.MusicPlayerPopView;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every clickable view here, dispatching on view id, and as the
 * video view's info, error and completion listener.
 */
public class ClassCircleCoursewareDetailsActivity extends KwbBaseActivity implements View.OnClickListener, BVideoView.OnInfoListener, BVideoView.OnErrorListener, BVideoView.OnCompletionListener {
    /**
     * Public and static, so all instances share it; onInitParams overwrites it from the
     * "classcircle" extra, and Bundle.getBoolean gives false when that extra is absent.
     */
    public static Boolean mIsFromClassCircle = false;
    /**
     * Static so any caller can set it through setDataNeedRefresh; the next onResume of an instance
     * clears it and reloads once.
     */
    private static boolean mDataNeedRefresh = false;
    private String mCourseWareId;
    /**
     * Starts empty and is replaced by each successful fetch result; initView reads its detailinfo
     * item.
     */
    private DataResult mCourseWareDetail = new DataResult();
    private LoadingTextView mLoadingView;
    private EventScrollView mScrollView;
    private ImageView mPraise;
    private LinearLayout mTitleLinearLayout;
    private LinearLayout mCoursepreview;
    private LinearLayout mLinearAbout;
    private TextView mTextViewAbout;
    private LinearLayout mLinearLayoutMusic;
    private LinearLayout mLinearLayoutVideo;
    private LinearLayout mLinearLayoutText;
    private LinearLayout mCourseWareDetails;
    private TextView mTextViewTitle;
    private KwbStarView mKwbStarView;
    private TextView mTextViewSchoolName;
    private TextView mTextViewPro;
    private TextView mTextViewRange;
    private DataListMeasuredView mDataListView;
    private TextView mTextViewFileName;
    private TextView mTextViewTextNameLeft;
    private TextView mTextViewTextNameRight;
    private TextView mTextViewTextMusicLeft;
    private TextView mTextViewTextMusicRight;
    private TextView mTextViewIntegral;
    private ImageView mImageViewTextLeft;
    private ImageView mImageViewTextRight;
    private ImageView mImageViewMusicLeft;
    private ImageView mImageViewMusicRight;
    private RelativeLayout mTextRelativeLeft;
    private RelativeLayout mTextRelativeRight;
    private LinearLayout mVedioLinearLayoutHeight;
    private RelativeLayout mVedioRelativeLeft;
    private RelativeLayout mVedioRelativeRight;
    private ImageView mTopImageView;
    //视频播放
    private BVideoView mVideoView = null;
    private ImageButton mPlaybtn = null;
    private TextView mPlayTime;
    private ImageView mFullScreen = null;
    /**
     * Set only in onConfigurationChanged; the full-screen button, the scroll listener and the
     * focus handler read it.
     */
    private Boolean mIsFullScreen = false;
    private SeekBar mSeekBar;
    private LinearLayout mController = null;
    private ImageView mStartVedio;
    /**
     * Becomes PREPARED in onPrepared and when onPause pauses a playing video, and goes back to
     * IDLE after an error or completion; the play buttons pick start or resume from it.
     */
    private PLAYER_STATUS mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
    private final int EVENT_INIT_PLAY = 0x120;
    private final int EVENT_HIDE_CONTROLER = 0x121;
    private final int EVENT_PLAY = 0x122;
    private RelativeLayout mVideoLayout = null;
    private float mScreenWidth;
    /**
     * Height given to the video area in landscape; computed in onWindowFocusChanged while in
     * portrait.
     */
    private float mScreenHeight;
    private boolean isPlayVedio = false;
    private boolean mp3LeftIsPlay = false;
    private boolean mp3RightIsPlay = false;
    /**
     * Playback position captured in onPause; playVideo seeks to it when it is above zero.
     */
    private int mLastPos = 0;
    /**
     * Set while the player reports buffering; the progress handler leaves the seek bar alone while
     * it is true.
     */
    private Boolean mIsCaching = false;
    /**
     * Tells onResume whether to resume the video, that is, whether it was playing when onPause
     * ran.
     */
    private Boolean mVideoBeforeLeaveIsPlaying = false;
    private Boolean mMusicLeftBeforeLeaveIsPlaying = false;
    private String mVedioUrl;
    private String mUrlVedioOne;
    private String mUrlVedioTwo;
    private String mTextUrlOne;
    private String mTextNameOne;
    private String mTextUrlTwo;
    private String mTextNameTwo;
    /**
     * Current visibility of the control bar, so a tap on the video area can toggle it.
     */
    private boolean barShow = true;
    /**
     * Last portrait scroll offset, restored when the screen returns to portrait.
     */
    private int mScrollToY = 0;
    private boolean isDownSucceed = false;
    /**
     * Repeating progress timer; a new one is created each time the video prepares, and the old one
     * is cancelled first.
     */
    private Timer mTimer;
    /**
     * Runs on the main thread, so the timer thread and the click handlers can post EVENT_PLAY,
     * EVENT_INIT_PLAY and EVENT_HIDE_CONTROLER here and the views are updated on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_INIT_PLAY:
                    playVideo();
                    break;
                case EVENT_HIDE_CONTROLER:
                    updateControlBar(false);
                    break;
                case EVENT_PLAY:
                    // Refreshes the time label and the seek bar's range on each tick of about one
                    // second, even while paused.
                    int currPosition = mVideoView.getCurrentPosition();
                    int duration = mVideoView.getDuration();
                    updateTextViewWithTimeFormat(mPlayTime, currPosition, duration);
                    mSeekBar.setMax(duration);
                    // The thumb moves only while playback is running, not buffering and with a
                    // known positive duration; this stops it jumping back while the user drags it.
                    if (mVideoView.isPlaying() && mIsCaching == false && mVideoView.getDuration() > 0)
                        mSeekBar.setProgress(currPosition);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The size is measured only when the window gains focus in portrait, so a landscape
        // measurement never replaces it.
        if (hasFocus) {
            if (!mIsFullScreen) {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // In portrait the visible width becomes the landscape height; the height of the
                // bars outside the visible frame is subtracted. For example, a 1080x1776 frame on
                // a 1920-pixel screen gives 1080 - (1920 - 1776) = 936.
                mScreenHeight = rect.width() - (DeviceUtil.getScreenPixelsHeight() - rect.height());
            }
        }
    }


    /**
     * Puts the id under "coursewareId", the key onInitParams reads; the "classcircle" flag is not
     * set here, so it reads as false.
     */
    public static void showCoursewareDetailsActivity(Activity context, String id) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("coursewareId", id);
        intent.putExtras(b);
        intent.setClass(context, ClassCircleCoursewareDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the reload starts, so one request to refresh causes exactly
        // one fetch.
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            setRefresh();
        }
        // IDLE means the video never started or has already ended, so there is nothing to resume;
        // otherwise a progress message refreshes the time label at once instead of waiting for the
        // next timer tick.
        if (mPlayStatus != PLAYER_STATUS.PLAYER_IDLE) {
            if (mVideoView != null && mVideoBeforeLeaveIsPlaying) {
                // Shows the pause icon, since playback is about to continue.
                setmPlayStatus(false);
                mVideoView.resume();
            }
            mHandler.sendEmptyMessage(EVENT_PLAY);
        }
    }

    @Override
    protected void onInitParams(@NonNull Bundle b) {
        mCourseWareId = b.getString("coursewareId");
        mIsFromClassCircle = b.getBoolean("classcircle");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Only the layout and the fetch happen here; the views are bound later, in initView, after
        // the data arrives.
        setContentView(R.layout.courseware_details_activity);
        //开始加载网络数据
        loadQuan();
    }

    /**
     * Called on every successful fetch, including retries and refreshes; it binds the views and
     * listeners, sets the player key and fills the page from mCourseWareDetail.detailinfo.
     */
    private void initView() {
        mTextViewIntegral = (TextView) findViewById(R.id.textview_integral);
        mLinearAbout = (LinearLayout) findViewById(R.id.detailinfo_about_courseware);
        mTextViewAbout = (TextView) findViewById(R.id.course_about_textview);
        mTopImageView = (ImageView) findViewById(R.id.course_detail_imageview);
        mTitleLinearLayout = (LinearLayout) findViewById(R.id.detailinfo_top_layout);
        mCourseWareDetails = (LinearLayout) findViewById(R.id.detailinfo_contain_layout);
        mCoursepreview = (LinearLayout) findViewById(R.id.detailinfo_preview);
        mVedioLinearLayoutHeight = (LinearLayout) findViewById(R.id.linear_vedio_height);
        mStartVedio = (ImageView) findViewById(R.id.play_btn);
        mStartVedio.setOnClickListener(this);
        mTextViewTitle = (TextView) findViewById(R.id.text_courseware_title);
        mKwbStarView = (KwbStarView) findViewById(R.id.couseware_star);
        mTextViewSchoolName = (TextView) findViewById(R.id.textview_kindergarten);
        mTextViewPro = (TextView) findViewById(R.id.textview_producer);
        mTextViewRange = (TextView) findViewById(R.id.textview_range);
        mDataListView = (DataListMeasuredView) findViewById(R.id.datalistview_detail);
        mTextViewFileName = (TextView) findViewById(R.id.text_screen);
        mLinearLayoutVideo = (LinearLayout) findViewById(R.id.LinearLayout_video);
        mLinearLayoutText = (LinearLayout) findViewById(R.id.LinearLayout_text);
        mLinearLayoutMusic = (LinearLayout) findViewById(R.id.LinearLayout_music);
        mTextViewTextNameLeft = (TextView) findViewById(R.id.linearlayout_textview_text_left);
        mTextViewTextNameRight = (TextView) findViewById(R.id.linearlayout_textview_text_right);
        mTextViewTextMusicLeft = (TextView) findViewById(R.id.textview_music_left);
        mTextViewTextMusicRight = (TextView) findViewById(R.id.textview_music_right);
        mImageViewTextLeft = (ImageView) findViewById(R.id.text_imageview_left);
        mImageViewTextRight = (ImageView) findViewById(R.id.text_imageview_right);
        mImageViewMusicLeft = (ImageView) findViewById(R.id.voice_left);
        mImageViewMusicRight = (ImageView) findViewById(R.id.voice_right);
        mTextRelativeLeft = (RelativeLayout) findViewById(R.id.relativelayout_text_one);
        mTextRelativeLeft.setOnClickListener(this);
        mTextRelativeRight = (RelativeLayout) findViewById(R.id.relativelayout_text_two);
        mTextRelativeRight.setOnClickListener(this);
        mVedioRelativeLeft = (RelativeLayout) findViewById(R.id.relative_video_left);
        mVedioRelativeLeft.setOnClickListener(this);
        mVedioRelativeRight = (RelativeLayout) findViewById(R.id.relative_video_right);
        mVedioRelativeRight.setOnClickListener(this);
        // 全屏，暂停
        mController = (LinearLayout) findViewById(R.id.controlbar);
        mFullScreen = (ImageView) findViewById(R.id.full_screen);
        mFullScreen.setOnClickListener(this);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoLayout.setOnClickListener(this);
        mPlaybtn = (ImageButton) findViewById(R.id.pause_btn);
        mPlaybtn.setOnClickListener(this);
        mSeekBar = (SeekBar) findViewById(R.id.media_progress);
        // While the user drags, progress updates stop so the handler does not fight the thumb; on
        // release the video seeks to the chosen progress and updates resume.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeMessages(EVENT_PLAY);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int iseekPos = seekBar.getProgress();

                mVideoView.seekTo(iseekPos);
                mHandler.sendEmptyMessage(EVENT_PLAY);
            }
        };
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mPlayTime = (TextView) findViewById(R.id.time_current);
        mVideoView = (BVideoView) findViewById(R.id.video_view);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        // When the source is ready, marks it PREPARED and starts a timer that posts EVENT_PLAY
        // right away and then every 1000 ms; cancelling any older timer first keeps two timers
        // from posting together.
        mVideoView.setOnPreparedListener(new BVideoView.OnPreparedListener() {

            @Override
            public void onPrepared() {
                mPlayStatus = PLAYER_STATUS.PLAYER_PREPARED;
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(EVENT_PLAY);
                    }
                }, 0, 1000);
            }
        });
        BVideoView.setAK(VideoUtil.BVideoKey);
        if (mCourseWareDetail.getItemsCount() > 0) {
            if (mCourseWareDetail.getItemsCount() > 0) {
                DataItem detailInfo = mCourseWareDetail.detailinfo;
                if (detailInfo != null) {
                    // Each text field is set only when its value is non-empty, so the layout's
                    // default text stays otherwise.
                    if (!TextUtils.isEmpty(detailInfo.getString("point"))) {
                        mTextViewIntegral.setText(detailInfo.getString("point"));
                    }
                    // The description block is hidden completely, not just emptied, when there is
                    // no description.
                    if (!TextUtils.isEmpty(detailInfo.getString("description"))) {
                        mTextViewAbout.setText(detailInfo.getString("description"));
                        mLinearAbout.setVisibility(View.VISIBLE);
                    } else {
                        mLinearAbout.setVisibility(View.GONE);
                    }
                    detailInfo.getInt("praiseStatus");
                    String title = detailInfo.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        mTextViewTitle.setText(title);
                    }
                    // The emptiness check uses the string form; the star view is then given the
                    // integer value.
                    if (!TextUtils.isEmpty(detailInfo.getString("star"))) {
                        mKwbStarView.showProgress(detailInfo.getInt("star"));
                    }
                    String schoolName = detailInfo.getString("schoolName");
                    if (!TextUtils.isEmpty(schoolName)) {
                        mTextViewSchoolName.setText(schoolName);
                    }
                    String people = detailInfo.getString("userName");
                    if (!TextUtils.isEmpty(people)) {
                        mTextViewPro.setText(people);
                    }
                    String rangeStr = detailInfo.getString("rangeStr");
                    if (!TextUtils.isEmpty(rangeStr)) {
                        mTextViewRange.setText(rangeStr);
                    }
                    detailInfo.getInt("praiseCount");
                    DataItemArray attachsDataItemArray = detailInfo.getDataItemArray("attachs");
                    DataResult result = new DataResult();
                    // Each non-null attachment gets a "pos" label taken from its index in the raw
                    // array, so [a, null, c] are labelled "1、" and "3、".
                    for (int i = 0; i < attachsDataItemArray.size(); i++) {
                        DataItem dataItem = attachsDataItemArray.getItem(i);
                        if (dataItem != null) {
                            dataItem.setString("pos", (i + 1) + "、");
                            result.addItem(dataItem);
                        }
                    }
                    if (attachsDataItemArray.size() > 0) {
                        //附件信息
                        for (int i = 0; i < attachsDataItemArray.size(); i++) {
                            DataItem attacheDataItem = attachsDataItemArray.getItem(i);
                            if (attacheDataItem != null) {
                                String textName = attacheDataItem.getString("fileName");
                                int textType = attacheDataItem.getInt("fileType");
                                // fileType 2 shows the video section; with several such
                                // attachments, each one overwrites the name and URL, so the last
                                // one is used.
                                if (textType == 2) {
                                    mLinearLayoutVideo.setVisibility(View.VISIBLE);
                                    mTextViewFileName.setText(textName);

                                    mVedioUrl = attacheDataItem.getString("fileUrl");
                                }
                                // fileType 1 fills the left text slot first and then the right
                                // one; a third text attachment gets no slot for its name or URL.
                                if (textType == 1) {
                                    mLinearLayoutText.setVisibility(View.VISIBLE);
                                    if (mTextViewTextNameLeft.getText().toString().isEmpty()) {
                                        mTextViewTextNameLeft.setText(textName);

                                        mTextUrlOne = attacheDataItem.getString("fileUrl");
                                        mTextNameOne = attacheDataItem.getString("fileName");
                                    } else if (mTextViewTextNameRight.getText().toString().isEmpty()) {
                                        mTextViewTextNameRight.setText(textName);
                                        mTextUrlTwo = attacheDataItem.getString("fileUrl");
                                        mTextNameTwo = attacheDataItem.getString("fileName");
                                    }

                                    // The first text attachment gives the left icon; each later
                                    // one sets the right icon.
                                    if (mImageViewTextLeft.getDrawable() == null) {
                                        mImageViewTextLeft.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_txt));
                                    } else {
                                        mImageViewTextRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_txt));
                                    }
                                }
                                // fileType 3: the first URL goes to mUrlVedioOne, and every later
                                // one overwrites mUrlVedioTwo; the names fill the left and then
                                // the right audio label, the same way the text slots do.
                                if (textType == 3) {
                                    if (TextUtils.isEmpty(mUrlVedioOne)) {
                                        mUrlVedioOne = attacheDataItem.getString("fileUrl");
                                    } else {
                                        mUrlVedioTwo = attacheDataItem.getString("fileUrl");
                                    }

                                    mLinearLayoutMusic.setVisibility(View.VISIBLE);
                                    if (mTextViewTextMusicLeft.getText().toString().isEmpty()) {
                                        mTextViewTextMusicLeft.setText(textName);
                                    } else if (mTextViewTextMusicRight.getText().toString().isEmpty()) {
                                        mTextViewTextMusicRight.setText(textName);
                                    }

                                    if (mImageViewMusicLeft.getDrawable() == null) {
                                        mImageViewMusicLeft.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_music));
                                    } else {
                                        mImageViewMusicRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_music));
                                    }
                                }
                            }
                        }
                        // The list shows all numbered attachments through CourseWareDetailsCell,
                        // with a fully transparent selector so rows show no highlight.
                        mDataListView.setDataCellClass(CourseWareDetailsCell.class);
                        mDataListView.setSelector(new ColorDrawable(0));
                        mDataListView.setupData(result);
                        DataResult planResult = new DataResult();
                        DataItemArray dataItemArray = mCourseWareDetail.items;
                        for (int i = 0; i < dataItemArray.size(); i++) {
                            DataItem dataItem = dataItemArray.getItem(i);
                            planResult.addItem(dataItem);
                        }
                    }
                    // The cover is resized to the screen width by 250dp and centre-cropped; with
                    // no URL, the error drawable is shown.
                    if (!TextUtils.isEmpty(detailInfo.getString("imgUrl"))) {
                        Picasso.with(this).load(detailInfo.getString("imgUrl")).resize(DeviceUtil.getScreenPixelsWidth(), DeviceUtil.dip2px(250)).centerCrop()
                                .placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error).into(mTopImageView);
                    } else {
                        Picasso.with(this).load(R.drawable.common_image_rectangle_placeholder_error).into(mTopImageView);
                    }
                }
            }

            // A right text slot with neither an icon nor a name is made INVISIBLE rather than
            // GONE, so it keeps its space and the left slot stays in place.
            if ((mImageViewTextRight.getDrawable() == null) && (mTextViewTextNameRight.getText().toString().isEmpty())) {
                mTextRelativeRight.setVisibility(View.INVISIBLE);
            } else {
                mImageViewTextRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_txt));
            }
            // Same rule for the right audio slot, whose container is mVedioRelativeRight.
            if ((mImageViewMusicRight.getDrawable() == null) && mTextViewTextMusicRight.getText().toString().isEmpty()) {
                mVedioRelativeRight.setVisibility(View.INVISIBLE);
            } else {
                mImageViewMusicRight.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.courseware_icon_music));
            }
        }
    }

    private void setScreenOrientation(
            int screenOrientation
    ) {
        // Requests the orientation only when it differs from the current request, so repeated taps
        // cause no extra configuration change.
        if (getRequestedOrientation() != screenOrientation) {
            setRequestedOrientation(screenOrientation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves landscape (full screen) and finishes only from portrait; the
                // key is consumed in both cases.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // Only these two codes are handled; they switch mIsCaching on and off, and all other
            // codes are ignored.
            case 701: // 开始缓冲
                mIsCaching = true;
                break;
            case 702: // 缓冲结束
                mIsCaching = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onError(int what, int extra) {
        // Back to IDLE, so the next play tap calls start instead of resume.
        mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
        setmPlayStatus(true);
        Tips.showTips("当前播放出错，请稍后再试");
        return true;
    }

    @Override
    public void onCompletion() {
        mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
        setmPlayStatus(true);
        // The view updates run through runOnUiThread, so they happen on the UI thread whatever
        // thread delivers the callback; the bar is shown, which also schedules its auto-hide, and
        // the label resets to zeros.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateControlBar(true);
                mPlayTime.setText("00:00" + "/" + "00:00");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video that is actually playing is paused and its position saved; otherwise the
        // flag is cleared so onResume leaves the player paused.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPlayStatus = PLAYER_STATUS.PLAYER_PREPARED;
            mLastPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
            setmPlayStatus(true);
            mVideoBeforeLeaveIsPlaying = true;
            // Drops a queued progress update so the label does not change while paused.
            mHandler.removeMessages(EVENT_PLAY);
        } else {
            mVideoBeforeLeaveIsPlaying = false;
        }


    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // 保存播放状态
            if (mPlayStatus == PLAYER_STATUS.PLAYER_PREPARED) {
                outState.putBoolean("playStatus", true);
            } else {
                outState.putBoolean("playStatus", false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the progress timer cancelled at destroy time.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the audio pop-up with the first audio URL; nothing happens when no audio
        // attachment supplied one.
        if (id == R.id.relative_video_left) {//我要看这个mp3的点击事件
            mp3RightIsPlay = false;
            if (!TextUtils.isEmpty(mUrlVedioOne)) {
                MusicPlayerPopView.show(this, mUrlVedioOne);
            }
        } else if (id == R.id.relative_video_right) {
            mp3LeftIsPlay = false;
            if (!TextUtils.isEmpty(mUrlVedioTwo)) {
                MusicPlayerPopView.show(this, mUrlVedioTwo);
            }
        } else if (id == R.id.relativelayout_text_one) {
            // A text slot opens its page only when both its name and URL were filled from an
            // attachment.
            if (!TextUtils.isEmpty(this.mTextNameOne) && !TextUtils.isEmpty(mTextUrlOne)) {
                ShowWebPageActivity.systemShowWebPage(this, mTextUrlOne);
            }
        } else if (id == R.id.relativelayout_text_two) {
            if (!TextUtils.isEmpty(this.mTextNameTwo) && !TextUtils.isEmpty(mTextUrlTwo)) {
                ShowWebPageActivity.systemShowWebPage(this, mTextUrlTwo);
            }
        } else if (id == R.id.pause_btn) {
            // The first press sets isPlayVedio and loads the video through the handler; later
            // presses toggle between pause and resume.
            if (!isPlayVedio) {
                isPlayVedio = true;
                if (!TextUtils.isEmpty(mVedioUrl)) {
                    //开始播放视频
                    mHandler.sendEmptyMessage(EVENT_INIT_PLAY);
                }
            } else if (mVideoView.isPlaying()) {
                mPlaybtn.setImageResource(R.drawable.play_btn_style);
                mVideoView.pause();
            } else {
                // After completion or an error the state is IDLE and the player is started again;
                // a PREPARED player is resumed instead.
                if (mPlayStatus == PLAYER_STATUS.PLAYER_IDLE) {
                    mVideoView.start();
                } else {
                    mVideoView.resume();
                }
                mPlaybtn.setImageResource(R.drawable.pause_btn_style);
            }
        } else if (id == R.id.full_screen) {
            // Only the orientation is requested here; the layout switch and mIsFullScreen follow
            // in onConfigurationChanged.
            if (mIsFullScreen) {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (id == R.id.video_layout) {
            // Tapping the video area toggles the control bar.
            updateControlBar(barShow ? false : true);
        } else if (id == R.id.play_btn) {
            // The large overlay play button also reveals the controls and then hides itself;
            // otherwise it toggles playback the same way as the pause button.
            mController.setVisibility(View.VISIBLE);
            if (!isPlayVedio) {
                isPlayVedio = true;
                if (!TextUtils.isEmpty(mVedioUrl)) {
                    mHandler.sendEmptyMessage(EVENT_INIT_PLAY);
                }
            } else if (mVideoView.isPlaying()) {
                mPlaybtn.setImageResource(R.drawable.play_btn_style);
                mVideoView.pause();
            } else {
                if (mPlayStatus == PLAYER_STATUS.PLAYER_IDLE) {
                    mVideoView.start();
                } else {
                    mVideoView.resume();
                }
                mPlaybtn.setImageResource(R.drawable.pause_btn_style);
            }
            mStartVedio.setVisibility(View.GONE);
        } else if (id == R.id.video_layout) {
            updateControlBar(barShow ? false : true);
        }


    }

    /**
     * Player lifecycle states used to choose between start and resume and to decide what onResume
     * and onSaveInstanceState do.
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE, // 播放器未开始
        PLAYER_PREPARING, // 播放器正在准备
        PLAYER_PREPARED,// 播放器准备完成
    }

    //播放视频
    private void playVideo() {
        // The source is set before seeking, so a position saved in onPause is applied to the
        // freshly loaded stream.
        mVideoView.setVideoPath(mVedioUrl);
        if (mLastPos > 0) {
            mVideoView.seekTo(mLastPos);
            mSeekBar.setProgress(mVideoView.getCurrentPosition());
        }
        mVideoView.showCacheInfo(true);
        mVideoView.start();
        // Shows the pause icon and schedules the control bar to hide after HIDE_TIME.
        setmPlayStatus(false);
        mHandler.sendEmptyMessageDelayed(EVENT_HIDE_CONTROLER, HIDE_TIME);
    }

    /**
     * true shows the play icon (paused look) and false the pause icon; the change is posted to the
     * UI thread because player callbacks also call this.
     */
    private void setmPlayStatus(final boolean isPlay) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isPlay && mPlaybtn != null) {
                    mPlaybtn.setImageResource(R.drawable.play_btn_style);
                } else {
                    mPlaybtn.setImageResource(R.drawable.pause_btn_style);
                }
            }
        });

    }

    /**
     * Showing the bar schedules its own hide after HIDE_TIME; hiding uses INVISIBLE so the video
     * area keeps its size.
     */
    private void updateControlBar(boolean show) {
        if (show) {
            mController.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(EVENT_HIDE_CONTROLER, HIDE_TIME);
        } else {
            mController.setVisibility(View.INVISIBLE);
        }
        barShow = show;
    }

    /**
     * Splits both values with divisor 3600 and 60: 3725 gives 01:02:05 and 125 gives 02:05, with
     * hours shown only when non-zero. The label is written only when 0 < playtime <= duration, so
     * a zero or out-of-range position leaves the old text in place.
     */
    private void updateTextViewWithTimeFormat(TextView view, int playtime, int duration) {
        int hh = playtime / 3600;
        int mm = playtime % 3600 / 60;
        int ss = playtime % 60;
        int hhDuration = duration / 3600;
        int mmDuration = duration % 3600 / 60;
        int ssDuration = duration % 60;
        String strTemp = null;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        String strDurationTemp = null;
        if (0 != hhDuration) {
            strDurationTemp = String.format("%02d:%02d:%02d", hhDuration, mmDuration, ssDuration);
        } else {
            strDurationTemp = String.format("%02d:%02d", mmDuration, ssDuration);
        }
        if (playtime > 0 && duration > 0 && (playtime < duration || playtime == duration)) {
            view.setText(strTemp + "/" + strDurationTemp);
        }
    }

    /**
     * Delay in milliseconds before the control bar hides itself.
     */
    private static final long HIDE_TIME = 5000;

    /**
     * Reads the orientation from the current resources and sets mIsFullScreen to match, which the
     * other handlers depend on.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // 横屏时只显示视频区域，竖屏时恢复其余内容
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTopTitleView.setVisibility(View.GONE);
            int measureHeight = mLinearAbout.getHeight() + mTopImageView.getHeight() + mCoursepreview.getHeight() + mCourseWareDetails.getHeight() + mTitleLinearLayout.
                    getHeight() + mVedioLinearLayoutHeight.getHeight() + 52 + mVedioLinearLayoutHeight.getHeight();
            // The landscape height is the value measured in onWindowFocusChanged while in
            // portrait.
            ViewUtil.width(mVideoLayout).setHeight((int) mScreenHeight);
            mLinearAbout.setVisibility(View.GONE);
            mTopImageView.setVisibility(View.GONE);
            mCoursepreview.setVisibility(View.GONE);
            mCourseWareDetails.setVisibility(View.GONE);
            mTitleLinearLayout.setVisibility(View.GONE);
            mVedioLinearLayoutHeight.setVisibility(View.GONE);
            // Scrolling to the top while full screen does not overwrite mScrollToY, because the
            // scroll listener records offsets only when not full screen.
            mScrollView.scrollTo(0, 0);
            mIsFullScreen = true;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 切换到竖屏
            mTopTitleView.setVisibility(View.VISIBLE);
            // Portrait restores a fixed 210dp video height.
            ViewUtil.width(mVideoLayout).setHeight(DeviceUtil.dip2px(210));
            mIsFullScreen = false;
            mLinearAbout.setVisibility(View.VISIBLE);
            mTopImageView.setVisibility(View.VISIBLE);
            mCoursepreview.setVisibility(View.VISIBLE);
            mCourseWareDetails.setVisibility(View.VISIBLE);
            mTitleLinearLayout.setVisibility(View.VISIBLE);
            mVedioLinearLayoutHeight.setVisibility(View.VISIBLE);
            // Returns to the offset recorded before going full screen.
            mScrollView.scrollTo(0, mScrollToY);
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Sets up the title bar, the retry action, the scroll tracking and the first fetch; it runs
     * once from setupViews, before any data exists.
     */
    private void loadQuan() {
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("课件详情");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingView = (LoadingTextView) findViewById(R.id.loading_textview);
        // Tapping the error text retries the same fetch.
        mLoadingView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetDownDataTask().execute();
            }
        });
        mScrollView = (EventScrollView) findViewById(R.id.scrollView);
        mScrollView.setOnScrollListener(new EventScrollView.OnScrollListener() {

            @Override
            public void onScroll(EventScrollView scrollView, int scrollY) {
                if (!mIsFullScreen) {
                    mScrollToY = scrollY;
                }
            }
        });

        new GetDownDataTask().execute();

    }

    /**
     * 标记下次回到页面时重新加载数据
     */
    public static void setDataNeedRefresh() {
        // Consumed once by the next onResume.
        mDataNeedRefresh = true;
    }

    /**
     * Public entry for a reload; on success initView fills the page again with the new result.
     */
    public void setRefresh() {
        new GetDownDataTask().execute();
    }

    /**
     * Fetches the details for mCourseWareId in the background and hands the result to
     * onTaskFinished.
     */
    private class GetDownDataTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiCourseware.getCoursewareInfo(mCourseWareId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On error the loading view shows the message, which also acts as the retry button,
            // and a tip appears; on success the page is filled, and initView runs only after the
            // result has been stored.
            if (result.hasError) {
                mLoadingView.showErrorText(result.message);
                mLoadingView.setVisibility(View.VISIBLE);
                Tips.showTips(result.message);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mCourseWareDetail = result;
                mScrollView.setVisibility(View.VISIBLE);
                initView();
            }
        }
    }
}
