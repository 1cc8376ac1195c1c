/*
 * Plays a live video stream together with its detail header and a paged comment list, and handles
 * comment, praise and share actions. setupViews binds the views and the player, then GetDataTask
 * fetches the detail record; on success setupData fills the header, stores the stream URL and
 * posts EVENT_INIT_PLAY so that mHandler calls playVideo on the main thread. The player callbacks,
 * the activity lifecycle, the play button and the touch gestures all share mPlayStatus, mLastPos
 * and the play-button icon. Vertical drags on the video change brightness or volume, and a tap
 * toggles the control bars, which mHandler hides after HIDE_TIME.
 */
package com.zalvoria.libsv2.page.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.cyberplayer.core.BVideoView;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.device.ScreenBrightnessUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.video.BaseVideoVolumnController;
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

import java.util.Timer;
import java.util.TimerTask;

public class VedioLiveDetailActivity extends KwbBaseActivity implements BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener, View.OnClickListener {

    /**
     * Message codes for mHandler; only EVENT_INIT_PLAY and EVENT_HIDE_CONTROLER have their own
     * case in handleMessage.
     */
    private final int EVENT_INIT_PLAY = 0x120;
    private final int EVENT_HIDE_CONTROLER = 0x121;
    private final int EVENT_PLAY = 0x122;
    private LinearLayout mTopLayout = null;// 上层所有布局
    private ImageView mBackImg = null;
    private EditText mEvaEditText = null;// 评论编辑框
    private ImageButton mPlaybtn = null;// 播放按钮
    private RelativeLayout mVideoLayout = null;// 视频上方布局
    private LinearLayout mController = null;// 底部控制布局
    /**
     * Delay in milliseconds before a posted EVENT_HIDE_CONTROLER hides the top and bottom bars.
     */
    private static final long HIDE_TIME = 5000;// 控制器隐藏时间
    /**
     * Set from the detail record's "rtmpUrl" in setupData; playback is only started when this is
     * non-empty.
     */
    private String mSourceUrl = "";
    private String mId;// 视频ID
    private ImageView mDefaultImg = null;
    private ImageView mFullScreen = null;
    /**
     * Kept in step with the real orientation by onConfigurationChanged, so the full-screen button
     * switches to whichever orientation is not current.
     */
    private Boolean mIsFullScreen = false;
    private Button mSendBtn = null;
    private VideoHeadListView mEvaList = null;// 评论列表
    private SwipeRefreshLayout mRefreashLayout = null;
    private LinearLayout mChatLayout = null;
    private ImageView mPraiseBtn = null;
    private ImageView mShareBtn = null;
    /**
     * Position saved by onPause while playing; playVideo seeks here when it is greater than zero.
     */
    private int mLastPos = 0;
    /**
     * Distinguishes a player that must be started fresh (IDLE, after an error or completion) from
     * one that can be resumed (PREPARED).
     */
    private PLAYER_STATUS mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
    private BVideoView mVideoView = null;
    // 硬解码
    private boolean mIsHwDecode = false;
    /**
     * Repeating timer created in onPrepared and cancelled in onDestroy or when a later prepare
     * replaces it.
     */
    private Timer mTimer = null;

    /**
     * The id is stored under "id", the same key onInitParams reads back.
     */
    public static void showActivity(Activity activity, String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        intent.putExtras(bundle);
        intent.setClass(activity, VedioLiveDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mId = bundle.getString("id");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.video_live_detail_activity);
        // Must be read before initUI, because initUI passes it to setDecodeMode.
        mIsHwDecode = getIntent().getBooleanExtra("isHW", false);
        initUI();
        initLiveSwipeRefreshLayout();
        // Without an id there is nothing to fetch, so the screen stays with only the bound views
        // and no playback.
        if (!TextUtils.isEmpty(mId)) {
            new GetDataTask().execute();
        }
    }

    /**
     * Set in onPause so that onResume only resumes playback that was running when the user left.
     */
    private Boolean mBeforeLeaveIsPlaying = false;
    private AudioManager mAudioManager;
    private BaseVideoVolumnController mVolumnController;
    /**
     * Movement in pixels (18dp converted) that a drag must exceed on an axis before it counts as a
     * slide or stops being a tap.
     */
    private int mThresHold;// 最小滑动距离默认18dp
    /**
     * Divisor for gesture scaling; changed in onConfigurationChanged so a full-length drag maps to
     * the same range in either orientation.
     */
    private float mScreenHeight;
    private float mLastMotionY;
    private float mLastMotionX;
    private int mStartX;
    private int mStartY;

    /**
     * Runs on the main thread, so player calls and view changes can be posted here from timer
     * threads or callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_INIT_PLAY://播放视频

                    playVideo();
                    break;
                case EVENT_HIDE_CONTROLER:
                    updateControlBar(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds views and listeners and configures the player; it must finish before
     * initLiveSwipeRefreshLayout and GetDataTask touch mEvaList and mVideoView.
     */
    private void initUI() {
        mTopLayout = (LinearLayout) findViewById(R.id.back_layout);
        mBackImg = (ImageView) findViewById(R.id.back_btn);
        mEvaEditText = (EditText) findViewById(R.id.eva_edittext);
        mPlaybtn = (ImageButton) findViewById(R.id.pause_btn);
        mController = (LinearLayout) findViewById(R.id.controlbar);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mChatLayout = (LinearLayout) findViewById(R.id.chat_page_list_bottom);
        mDefaultImg = (ImageView) findViewById(R.id.default_img);
        mFullScreen = (ImageView) findViewById(R.id.full_screen);
        mSendBtn = (Button) findViewById(R.id.send_button);
        mEvaList = (VideoHeadListView) findViewById(R.id.evaluate_list);
        mRefreashLayout = (SwipeRefreshLayout) findViewById(R.id.detail_page_content);
        mBackImg.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mPlaybtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);

        // The access key is set before the player view is looked up and configured.
        BVideoView.setAK(VideoUtil.BVideoKey);

        mVideoView = (BVideoView) findViewById(R.id.video_view);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mVolumnController = new BaseVideoVolumnController(this);
        mThresHold = DeviceUtil.dip2px(18);
        mScreenHeight = DeviceUtil.getScreenPixelsHeight();

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);

        // 0 为硬解码，1 为软解码
        mVideoView.setDecodeMode(mIsHwDecode ? 0 : 1);
        mVideoView.setOnTouchListener(mTouchListener);

    }

    /**
     * Called through EVENT_INIT_PLAY once setupData has a stream URL; it starts playback, seeks to
     * any saved position, shows the pause icon and schedules the bars to hide.
     */
    private void playVideo() {
        mVideoView.setVideoPath(mSourceUrl);
        if (mLastPos > 0) {
            mVideoView.seekTo(mLastPos);
        }
        mVideoView.showCacheInfo(true);
        mVideoView.start();
        setmPlayStatus(false);
        mHandler.sendEmptyMessageDelayed(EVENT_HIDE_CONTROLER, HIDE_TIME);

    }

    /**
     * Configures the comment list with a transparent selector, no divider and the cell classes,
     * then installs a loader that fetches comments page by page for this video before filling the
     * header.
     */
    private void initListView(DataItem detailInfo) {
        mEvaList.setSelector(new ColorDrawable(0x00000000));
        mEvaList.setDivider(null);
        mEvaList.setEmptyCellClass(ListViewClearEmptyCell.class);
        mEvaList.setDataCellClass(VideoCommentCell.class);
        mEvaList.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                return ApiCommon.getCommentList("6", mId, pageAt, pageSize);
            }
        }, true);
        setupData(detailInfo);
    }

    /**
     * The play button pauses when playing; otherwise an IDLE player is started from scratch and a
     * paused one is resumed, and the icon is switched to match.
     */
    @Override
    public void onClick(View v) {
        if (v == mPlaybtn) {
            if (mVideoView.isPlaying()) {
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
        } else if (v == mBackImg) {
            // Back first returns a landscape screen to portrait and only finishes the activity
            // once it is already portrait; onKeyDown follows the same rule.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.finish();
            }

        } else if (v == mFullScreen) {
            if (mIsFullScreen) {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (v == mSendBtn) {
            // Input is trimmed, so a comment made only of spaces is rejected like an empty one.
            String eva = mEvaEditText.getText().toString().trim();
            if (TextUtils.isEmpty(eva)) {
                Tips.showTips("评论内容不能为空");
            } else {
                if (UserInfo.hasLogined()) {
                    // On success the input is cleared, the home list is flagged for refresh and
                    // the comment list is reloaded so the new comment appears.
                    new CommitContentTask(new TaskCallBack() {
                        @Override
                        public void onTaskFinished(DataResult result) {
                            endComment();
                            VideoHomeListActvity.setDataNeedRefresh();
                            setRefresh();
                        }
                    }).execute("6", mId, eva);
                } else {
                    // Users who are not logged in are sent to login, and the typed text is left in
                    // the box.
                    UserLoginRegisterEvents.showRequiredLoginActivity(this);
                }
            }
        }
    }

    /**
     * Only requests a change when the requested orientation differs, which avoids a redundant
     * request.
     */
    private void setScreenOrientation(int orientation) {
        if (getRequestedOrientation() != orientation) {
            this.setRequestedOrientation(orientation);
        }
    }

    /**
     * Resizes the video area on rotation: in landscape it hides the comment bar and sets the video
     * height to the screen width value, and in portrait it restores the comment bar and a 210dp
     * height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScreenHeight = DeviceUtil.getScreenPixelsWidth();
            mChatLayout.setVisibility(View.GONE);
            ViewUtil.width(mVideoLayout).setHeight((int) mScreenHeight);
            mIsFullScreen = true;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mScreenHeight = DeviceUtil.getScreenPixelsHeight();
            mChatLayout.setVisibility(View.VISIBLE);
            ViewUtil.width(mVideoLayout).setHeight(DeviceUtil.dip2px(210));
            mIsFullScreen = false;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Scales the drag to the stream range: a full-height drag equals three times the maximum. With
     * max 15, height 1920 and a 64px drag: 64/1920*15*3 = 1.5, truncated to 1, so volume 7 becomes
     * 6 and the controller shows 6*100/15 = 40 percent.
     */
    private void volumeDown(float delatY) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int down = (int) (delatY / mScreenHeight * max * 3);
        // Clamped at zero so a long drag cannot request a negative volume.
        int volume = Math.max(current - down, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        int transformatVolume = volume * 100 / max;
        mVolumnController.show(transformatVolume);
    }

    /**
     * Mirror of volumeDown, clamped at the stream maximum; the percentage shown uses the same
     * integer math.
     */
    private void volumeUp(float delatY) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int up = (int) (delatY / mScreenHeight * max * 3);
        int volume = Math.min(current + up, max);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        int transformatVolume = volume * 100 / max;
        mVolumnController.show(transformatVolume);
    }

    /**
     * A full-height drag equals three times 255 brightness steps; with height 1920 a 64px drag
     * gives 64/1920*255*3 = 25.5, truncated to 25. The result is not clamped here and goes
     * straight to ScreenBrightnessUtil.
     */
    private void lightDown(float delatY) {
        int down = (int) (delatY / mScreenHeight * 255 * 3);
        int transformatLight = ScreenBrightnessUtil.getLightness() - down;
        ScreenBrightnessUtil.setLightness(transformatLight);
    }

    /**
     * Same scaling as lightDown, added to the current brightness instead of subtracted.
     */
    private void lightUp(float delatY) {
        int up = (int) (delatY / mScreenHeight * 255 * 3);
        int transformatLight = ScreenBrightnessUtil.getLightness() + up;
        ScreenBrightnessUtil.setLightness(transformatLight);
    }
    /**
     * Reset to true after every ACTION_UP, so each gesture starts out as a possible tap.
     */
    private boolean mIsClick = true;
    /**
     * Turns drags on the video into brightness or volume changes and taps into showing or hiding
     * the bars; it returns true so the view keeps getting the whole gesture.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The last point is the base for each step's delta, while the start point is
                    // kept to decide at ACTION_UP whether the gesture was a tap.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mStartX = (int) x;
                    mStartY = (int) y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean isSlide = false;
                    float deltaX = x - mLastMotionX;
                    float deltaY = y - mLastMotionY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // 斜向滑动，纵向为主时按上下滑动处理
                    if (absDeltaX > mThresHold && absDeltaY > mThresHold) {
                        if (absDeltaX < absDeltaY) {
                            isSlide = true;
                        }
                        // 只有上下滑动
                    } else if (absDeltaX < mThresHold && absDeltaY > mThresHold) {
                        isSlide = true;
                        // 只有左右滑动
                    } else if (absDeltaX > mThresHold && absDeltaY < mThresHold) {
                        isSlide = false;
                    } else {
                        // 移动距离未达到阈值，保留起点继续累计
                        break;
                    }
                    if (isSlide) {// 如果是上下滑动
                        // 判断是左边还是右边
                        if (x < mVideoView.getWidth() / 2) {
                            if (deltaY > 0) {
                                lightDown(absDeltaY);
                            } else if (deltaY < 0) {
                                lightUp(absDeltaY);
                            }
                        } else {
                            if (deltaY > 0) {
                                volumeDown(absDeltaY);
                            } else if (deltaY < 0) {
                                volumeUp(absDeltaY);
                            }
                        }
                    }
                    // The base moves only after a step is handled, so each threshold-sized
                    // movement is applied once.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Any movement past the threshold from the down point means the gesture was a
                    // drag, so the bars are not toggled.
                    if (Math.abs(x - mStartX) > mThresHold || Math.abs(y - mStartY) > mThresHold) {
                        mIsClick = false;
                    }

                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    mStartX = 0;
                    if (mIsClick) {
                        updateControlBar(!barShow);
                    }
                    mIsClick = true;
                // ACTION_UP falls through to default, which only breaks.
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView.isPlaying()) {
            mPlayStatus = PLAYER_STATUS.PLAYER_PREPARED;
            mLastPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
            setmPlayStatus(true);
            mBeforeLeaveIsPlaying = true;
            mHandler.removeMessages(EVENT_PLAY);
        } else {
            mBeforeLeaveIsPlaying = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && mBeforeLeaveIsPlaying) {
            setmPlayStatus(false);
            mVideoView.resume();
        }
        mHandler.sendEmptyMessage(EVENT_PLAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        System.gc();
    }
    /**
     * Current visibility of the bars, read by the tap gesture to toggle them.
     */
    private boolean barShow = true;

    /**
     * Showing the bars also schedules EVENT_HIDE_CONTROLER, so they disappear again after
     * HIDE_TIME; INVISIBLE keeps their layout space.
     */
    public void updateControlBar(boolean show) {
        if (show) {
            mTopLayout.setVisibility(View.VISIBLE);
            mController.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(EVENT_HIDE_CONTROLER, HIDE_TIME);
        } else {
            mTopLayout.setVisibility(View.INVISIBLE);
            mController.setVisibility(View.INVISIBLE);
        }
        barShow = show;
    }

    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            default:
                break;

        }
        return true;
    }

    @Override
    public void onPlayingBufferCache(int stats) {

    }

    /**
     * Resets to IDLE so the next press of the play button calls start rather than resume.
     */
    @Override
    public boolean onError(int what, int extra) {
        mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
        setmPlayStatus(true);
        Tips.showTips("当前播放出错，请稍后再试");
        return true;
    }

    @Override
    public void onCompletion() {
        mPlayStatus = PLAYER_STATUS.PLAYER_IDLE;
        setmPlayStatus(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateControlBar(true);
            }
        });
    }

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

    /**
     * Used from the comment task callback; it clears the input and hides the keyboard on the main
     * thread.
     */
    public void endComment() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mEvaEditText.setText("");
                InputMethodManager imm = (InputMethodManager) mEvaEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.RESULT_UNCHANGED_SHOWN);
                imm.hideSoftInputFromWindow(mEvaEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        });
    }

    /**
     * true shows the play icon for a paused or stopped player and false shows the pause icon; the
     * work is posted to the main thread so player callbacks can call it.
     */
    private void setmPlayStatus(boolean isPlay) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isPlay) {
                    mPlaybtn.setImageResource(R.drawable.play_btn_style);
                } else {
                    mPlaybtn.setImageResource(R.drawable.pause_btn_style);
                }
            }
        });
    }

    /**
     * Fetches the video detail in the background; only a result without error goes on to build the
     * list and start playback.
     */
    private class GetDataTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            DataResult result = ApiVideo.getLssVideoinfo(mId);
            return result;
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                VideoHomeListActvity.setDataNeedRefresh();
                if (!TextUtils.isEmpty(mId)) {
                    // initListView also runs setupData, so the header, cover image and playback
                    // all depend on this fetch succeeding.
                    initListView(result.detailinfo);
                }
            } else {
                // On failure the server message is shown and no playback starts.
                Tips.showTips(result.message);
            }

        }
    }

    /**
     * Reloads the comment list through its DataLoader; used by pull-to-refresh and after a comment
     * is sent.
     */
    public void setRefresh() {
        if (mEvaList != null) {
            mEvaList.refreshData();
        }
    }

    /**
     * Wires pull-to-refresh to the comment list, so a pull reloads the comments and the spinner
     * stops once the list reports it has refreshed.
     */
    private void initLiveSwipeRefreshLayout() {
        mRefreashLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);
        SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }
        };
        mRefreashLayout.setOnRefreshListener(mOnRefreshListener);

        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is visible and at the top
                // edge, so pulling down mid-list scrolls the list instead of refreshing.
                View firstview = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
                    mRefreashLayout.setEnabled(true);
                } else {
                    mRefreashLayout.setEnabled(false);
                }
            }
        };
        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter adapter) {
                mRefreashLayout.setRefreshing(false);
            }
        };
        mEvaList.setDataListViewOnScrollListener(mOnScrollListener);
        mEvaList.setOnRefreshedListener(onDataRefreshedListener);
    }

    /**
     * Fills the list header from the detail record, loads the cover image, starts playback when a
     * stream URL is present and attaches the praise and share actions; keys missing from the
     * record leave the defaults.
     */
    private void setupData(final DataItem mDetail) {
        if (!TextUtils.isEmpty(mDetail.getString("title"))) {
            mEvaList.getmTitle().setText(mDetail.getString("title"));
        }
        if (!TextUtils.isEmpty(mDetail.getString("visitCount"))) {
            mEvaList.getmVisitCount().setText(mDetail.getString("visitCount") + "次播放");
        }
        if (!TextUtils.isEmpty(mDetail.getString("rtmpUrl"))) {
            mSourceUrl = mDetail.getString("rtmpUrl");
        }
        if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
            // Loads the cover at screen width by 210dp, matching the portrait video height set in
            // onConfigurationChanged.
            Picasso.with(this).load(mDetail.getString("imgUrl")).resize(DeviceUtil.getScreenPixelsWidth(), DeviceUtil.dip2px(210)).centerCrop()
                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.common_image_rectangle_placeholder_error).into(mDefaultImg);
            mDefaultImg.setVisibility(View.VISIBLE);
        } else {
            Picasso.with(this).load(R.drawable.common_image_rectangle_placeholder_error).into(mDefaultImg);
            mDefaultImg.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mSourceUrl)) {
            // Playback is posted through mHandler rather than called directly, so it runs after
            // the rest of this setup.
            mHandler.sendEmptyMessage(EVENT_INIT_PLAY);
        }
        mPraiseBtn = mEvaList.getmPraise();
        if (mPraiseBtn != null) {
            if (mDetail.getBool("praiseStatus")) {
                mPraiseBtn.setSelected(true);
            } else {
                mPraiseBtn.setSelected(false);
            }
            mPraiseBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The check reads praiseStatus from the fetched record, which this code never
                    // updates; after a successful praise the button is disabled, so further taps
                    // do nothing.
                    if (!mDetail.getBool("praiseStatus")) {
                        new ClickPraiseTask(mId, "6", new TaskCallBack() {
                            @Override
                            public void onTaskFinished(DataResult result) {
                                // The button is selected and disabled only when the task reports
                                // back.
                                mPraiseBtn.setSelected(true);
                                mPraiseBtn.setEnabled(false);
                                VideoHomeListActvity.setDataNeedRefresh();
                            }
                        }).execute();
                    }
                }
            });
        }
        mShareBtn = mEvaList.getmShare();
        if (mShareBtn != null) {
            mShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareActivity.showShare(VedioLiveDetailActivity.this, mDetail);
                }
            });
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Player state values; the shown code only ever assigns PLAYER_IDLE and PLAYER_PREPARED.
     */
    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    }
}
