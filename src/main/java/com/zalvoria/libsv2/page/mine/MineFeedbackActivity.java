/*
 * Shows a class's feedback feed: a paged list loaded from ApiUser.getFeedbackList inside a
 * pull-to-refresh wrapper, a hidden comment bar, and a button that opens a popup for posting a
 * photo or video. The comment bar is opened by setCommentLayout, by the list's back-action
 * listener, or by a broadcast carrying a nickname. mIsCommon then decides whether the send button
 * uses ReplyClassCircleCommon or CommentClassCircleTask, and mRelatedId, mType, mReplyUserId and
 * replyName carry the target between these steps. Lifecycle methods pause and resume the
 * registered video views, relaunch the page when the static refresh flag is set, and register the
 * receiver in setupViews and unregister it in onDestroy.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnBackActionListener;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.classcircle.ClassCircleIssuePicActivity;
import com.zalvoria.libsv2.page.classcircle.util.CallBackInterface;
import com.zalvoria.libsv2.page.classcircle.util.CommentClassCircleTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.cells.MineFeedBackListCell;
import com.zalvoria.libsv2.page.mine.view.MineFeedBackListView;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the list view's new-message callback so the banner header can open the message page;
 * the activity's own buttons and the popup items all come to onClick.
 */
public class MineFeedbackActivity extends KwbBaseActivity implements View.OnClickListener,
        MineFeedBackListView.OnClassCircleNewMessageViewCilckListener {
    /**
     * Intent extra key written by showFeedbackActivity and read by onInitParams; both must use the
     * same key.
     */
    private static final String EXTRA_CLASS_ID = "classId";

    private MineFeedBackListView mMineFeedBackListView;
    private  String replyName;
    public String mClassId;
    /**
     * Read by the back-action listener: when true, the keyboard is hidden instead of scheduling
     * the delayed comment start.
     */
    private boolean mIsInputBroadShow = false;
    /**
     * One-shot timer used for the 200 ms delayed focus and keyboard opening after a list back
     * action.
     */
    private Timer mTimer = new Timer();
    private LinearLayout mCommentEditLayout;
    private TextView mSendButton;
    private String mRelatedId;
    private IntentFilter mReceiverFilter;
    private MineFeedBackNewMessageBroadCastReciever mReceiver= new MineFeedBackNewMessageBroadCastReciever();
    /**
     * Static so other screens can request a reload through setPageNeedRefresh without holding this
     * instance; it is consumed once, in onResume.
     */
    private static boolean mNeedRefresh = false;
    private SwipeRefreshLayout mSwipeLayout;
    private String mReplyUserId;
    private PopupWindow mPopupWindow;
    private EditText mInputEditText;
    public Boolean mVideoIsPause = false;
    private ImageButton mButton;
    /**
     * Set to true only by a broadcast with a nickname. It routes the next send to
     * ReplyClassCircleCommon, and it is reset by setCommentLayout and after the reply task
     * finishes.
     */
    private boolean mIsCommon = false;
    private CallBackInterface mCallBack;
    /**
     * Comment type passed to CommentClassCircleTask or ReplyClassCircleCommon; setCommentLayout
     * replaces it with its type argument.
     */
    private String mType = "9";
    /**
     * startOrPauseAllVideoView skips null entries in this list.
     */
    public List<ScalableVideoView> mList = new ArrayList<ScalableVideoView>(); //视频view的列表,暂停播放时使用

    @Override
    protected void onResume() {
        super.onResume();
        if(mVideoIsPause) {//重新开启播放视频
            mVideoIsPause = false;
            startOrPauseAllVideoView(true);//开始播放视频
        }
        // When a refresh was requested, the page relaunches itself with the same class id and
        // finishes this instance instead of reloading in place. The flag is cleared first so the
        // new instance does not relaunch again.
        if (mMineFeedBackListView != null && mNeedRefresh) {
            mNeedRefresh = false;
            showFeedbackActivity(this,mClassId);
            this.finish();
        }
        if (mMineFeedBackListView != null) {
            if("appteacher".equals(LocalSettings.getProductName())){//老师端不按学生查询未读消息
                mMineFeedBackListView.refreshUnreadMsgCount(mClassId, null);
            }else {
                // Any other product filters the unread count by the logged-in student id.
                mMineFeedBackListView.refreshUnreadMsgCount(mClassId, UserInfo.getStudentId());
            }

        }
    }

    /**
     * Sets a static flag that the next onResume of any instance reads; it is not tied to one page.
     */
    public static void setPageNeedRefresh() {
        mNeedRefresh = true;
    }

    /**
     * A null or empty classId makes onInitParams fall back to the user's own class.
     */
    public static void showFeedbackActivity(Activity activity, String classId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CLASS_ID, classId);
        intent.setClass(activity, MineFeedbackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(Bundle bundle) {
        // Example: an empty extra yields mClassId from UserInfo.getClassId(), while a value such
        // as "42" is used as is.
        String classId = bundle.getString(EXTRA_CLASS_ID);
        if (!TextUtils.isEmpty(classId)) {
            mClassId = bundle.getString(EXTRA_CLASS_ID);
        } else {
            mClassId = UserInfo.getClassId();
        }
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.mine_feedback_activity);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The receiver is registered on the application context, so onDestroy must unregister it
        // or it stays attached after the activity is gone.
        mReceiverFilter = new IntentFilter();
        mReceiverFilter.addAction("action.refresh.mine_feed_back_new_message");
        // Only senders holding the app's own signature permission, the app itself, reach it.
        AppMain.getApp().registerReceiver(mReceiver, mReceiverFilter, AppMain.getApp().getPackageName() + ".permission.MIPUSH_RECEIVE", null);

        TopTitleView mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle(R.string.Feed_Back);
        mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineFeedbackActivity.this.finish();
            }
        });
        // The right title button opens MyFeekBackActivity.
        mTopView.setRightButtonText(R.string.feed_back_activity_title_right);
        mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFeekBackActivity.showMyFeekBackActivity(MineFeedbackActivity.this);
            }
        });

        mMineFeedBackListView = (MineFeedBackListView) findViewById(R.id.mineFeedBackListView_listview);
        mMineFeedBackListView.setVisibility(View.VISIBLE);
        // A transparent ColorDrawable (color 0) removes the pressed highlight on rows.
        mMineFeedBackListView.setSelector(new ColorDrawable(0));
        mMineFeedBackListView.setDataCellClass(MineFeedBackListCell.class);
        mMineFeedBackListView.setmNewMessageClickListener(this);
        // When a list cell finishes its back action, the keyboard is hidden if mIsInputBroadShow
        // is set. Otherwise the input gets focus and the keyboard opens after 200 ms.
        mMineFeedBackListView.setBackActionListener(new OnBackActionListener() {
            @Override
            public void onBackActionFinished(DataResult action) {
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's thread, so the focus changes are posted to
                        // the UI thread, while startComment is called directly from the timer
                        // thread.
                        MineFeedbackActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mInputEditText.setFocusable(true);
                                mInputEditText.setFocusableInTouchMode(true);
                                mInputEditText.requestFocus();
                                mInputEditText.findFocus();
                            }
                        });
                        startComment();
                    }
                };

                if (mIsInputBroadShow) {
                    hideKeyboard();
                }else {
                    mTimer.schedule(timerTask, 200);
                }

            }
        });
        // The list supplies the page number and page size for each request.
        mMineFeedBackListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int page, int count) {
                return ApiUser.getFeedbackList(page, count);
            }
        }, true);

        mCommentEditLayout = (LinearLayout) findViewById(R.id.comment_input_layout);
        // The comment bar starts hidden; only setCommentLayout or a reply broadcast shows it.
        mCommentEditLayout.setVisibility(View.GONE);
        mInputEditText = (EditText) findViewById(R.id.chat_page_chat_send_edittext);
        mSendButton = (TextView) findViewById(R.id.chat_page_chat_send_button);
        mSendButton.setOnClickListener(this);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
        initSwipeRefreshLayout();
        mSwipeLayout.setVisibility(View.VISIBLE);
        mButton = (ImageButton) findViewById(R.id.button_postMessage);
        mButton.setOnClickListener(this);
    }
    /**
     * Opens the message page for this class and removes the banner header from the list.
     */
    @Override
    public void onNewMsgClick() {
       MineFeedbackNewMessageActivity.show(this, mClassId);//开启消息页
       mMineFeedBackListView.removeHeadNewMessageView();
    }

    //显示评论输入框,评论成功后回调
    public void setCommentLayout(String siteYxbdId,String type, CallBackInterface callBack) {
        // Stores the target id, type and callback used by the next send, and clears mIsCommon so
        // onClick routes to CommentClassCircleTask. Only focus is requested here; the keyboard is
        // not toggled.
        mCommentEditLayout.setVisibility(View.VISIBLE);
        mInputEditText.setHint("");
        mInputEditText.setFocusable(true);
        mInputEditText.setFocusableInTouchMode(true);
        mInputEditText.requestFocus();
        mInputEditText.findFocus();
        mRelatedId = siteYxbdId;
        mType = type;
        mIsCommon = false;
        mCallBack = callBack;
    }

    /**
     * Pull-to-refresh reloads the list, and the spinner stops when the list reports the refresh
     * done. The scroll listener enables swiping only at the very top, so scrolling up inside the
     * list is not taken as a refresh.
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mMineFeedBackListView.refreshData();
            }
        });
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // getChildAt takes an index among attached children; this matches the adapter
                // position only when firstVisibleItem is 0, which is the only case the check
                // relies on.
                View firstview = view.getChildAt(firstVisibleItem);
                // Example: with the first row's top at 0 px, swipe is enabled; scrolled 10 px down
                // (top -10), it is disabled. A null child, as in an empty list, also enables it.
                if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        };

        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter dataAdapter) {
                mSwipeLayout.setRefreshing(false);
            }
        };
        mMineFeedBackListView.setDataListViewOnScrollListener(mOnScrollListener);
        mMineFeedBackListView.setOnRefreshedListener(onDataRefreshedListener);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in setupViews and cancels the download polling timer.
        AppMain.getApp().unregisterReceiver(mReceiver);
        mReceiverFilter = null;
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        int id = v.getId();
        if (id == R.id.chat_page_chat_send_button) {//主页评论
            final String comment = mInputEditText.getText().toString().trim();
            // The text is trimmed first, so whitespace-only input is dropped silently.
            if (TextUtils.isEmpty(comment)) {
                return;
            }
            if (mIsCommon) {//回复公共朋友圈
                // The reply target comes from the last reply broadcast.
                new ReplyClassCircleCommon(mType, mRelatedId, comment, mReplyUserId ,replyName).execute();
            } else {//评论
                new CommentClassCircleTask(mRelatedId, mType, comment, new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult result) {
                        mCommentEditLayout.setVisibility(View.GONE);
                        mInputEditText.setText("");
                        hideKeyboard();
                        // Only on success does the callback get the comment text and the new
                        // comment's id from the result details. On error the bar is still closed
                        // and the text cleared.
                        if (mCallBack != null && !result.hasError) {
                            mCallBack.callback(comment,result.detailinfo.getString("id"));
                        }
                    }
                }).execute();
            }
        } else if (id == R.id.button_postMessage) {// 点击发布照片和视频

            // A new popup is built on each tap. Its two items are routed back to this onClick by
            // view id, so mPopupWindow must refer to the shown popup when they are clicked.
            View popWndView = LayoutInflater.from(this).inflate(R.layout.activity_post_message, null);
            mPopupWindow = new PopupWindow(popWndView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.leave_popupwindow_style));
            // Dims the activity window until the popup is dismissed.
            DarkenBackground(mPopupWindow);
            TextView vedioTextView = (TextView) popWndView.findViewById(R.id.textView_vedio);
            vedioTextView.setOnClickListener(this);//视频点击事件
            TextView photoTextView = (TextView) popWndView.findViewById(R.id.textView_photo);
            photoTextView.setOnClickListener(this);
            mPopupWindow.showAtLocation((View) findViewById(R.id.feedView_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.textView_vedio) {
            // Opens the issue screen in video mode for this class. Dismissing the popup then
            // restores the window brightness through its dismiss listener.
            ClassCircleIssuePicActivity.showVideo(this, mClassId, null, false, true);
            mPopupWindow.dismiss();
        } else if (id == R.id.textView_photo) {
            // Same as the video item, but opens the picture mode.
            ClassCircleIssuePicActivity.showPic(this, mClassId, null, false, true);
            mPopupWindow.dismiss();
        }
    }
    //回复公共朋友圈
    private class ReplyClassCircleCommon extends SilentTask {
        /**
         * Copies of the reply target taken when the task is created, so a later broadcast that
         * changes the outer fields does not alter a running request.
         */
        private String mType;
        private String mRelatedId;
        private String mContent;
        private String mReplyUserId;
        private String mReplyName;

        public ReplyClassCircleCommon(String type, String relatedId, String content,String replyUserId,String replyName) {
            mType = type;
            mRelatedId = relatedId;
            mContent = content;
            mReplyUserId = replyUserId;
            mReplyName = replyName;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Posts the reply with the reply user's id and name, so the comment is addressed to
            // that user.
            return ApiCommon.addComment(mType, mRelatedId, mContent, mReplyUserId ,mReplyName);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On failure the bar and its text stay so the user can retry. In both cases mIsCommon
            // is reset afterwards, so the next send without a new broadcast takes the plain
            // comment path.
            if (result.hasError) {
                Tips.showTips("评论失败!");
            } else {
                Tips.showTips("评论成功!");
                hideKeyboard();
                mCommentEditLayout.setVisibility(View.GONE);
                mInputEditText.setText("");
                mMineFeedBackListView.refreshData();
            }
            mIsCommon = false;
        }
    }
    //向发布消息发表评论时开启软键盘
    private void startComment() {
        ((InputMethodManager) mInputEditText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    //隐藏键盘,设置评论View不可见
    public void hideKeyboard() {
        // Besides hiding the keyboard, it closes and empties the comment bar, so any caller
        // discards unsent text.
        InputMethodManager imm = ((InputMethodManager) mInputEditText.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mCommentEditLayout.setVisibility(View.GONE);
        mInputEditText.setText("");
    }

    /**
     * Sets the window alpha to 0.5 while the popup is open and back to 1 on dismiss. The dismiss
     * listener set here replaces any earlier one on that popup.
     */
    private void DarkenBackground(PopupWindow mPopupWindow) {
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * true starts and false pauses every non-null view in mList, in list order; an empty list does
     * nothing.
     */
    public void startOrPauseAllVideoView (Boolean start){//暂停或开始播放视频
        if (mList.size() >0) {
            for (int i=0;i<mList.size();i++) {
                ScalableVideoView scalableVideoView =mList.get(i);
                if (scalableVideoView !=null) {
                    if (start) {
                        scalableVideoView.start();
                    }else {
                        scalableVideoView.pause();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Marks the pause so the next onResume restarts the videos exactly once.
        super.onPause();
        this.mVideoIsPause = true;
        startOrPauseAllVideoView(false);//暂停播放视频
    }

    public List<String> mLoadingTasks = new ArrayList<String>(); //正在下载的视频，用于下载完成提醒
    public Timer timer = new Timer();

    /**
     * Polls every 200 ms, starting after 200 ms, checking whether each URL in mLoadingTasks has
     * its mp4 file yet. Entries whose file exists are removed, and the list is refreshed once per
     * tick if any were found. The task cancels itself only on a tick that starts with pending
     * entries and ends with none.
     */
    public void initTimerTask (){
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(MineFeedbackActivity.this.mLoadingTasks.size()>0) {
                    int mNum =0;
                    for(int i =0;i<MineFeedbackActivity.this.mLoadingTasks.size();i++) {
                        String fileUrl = MineFeedbackActivity.this.mLoadingTasks.get(i);
                        // The path is the app's external files dir, then "video", then the URL
                        // after FileUtils.deleteSpecialChar plus ".mp4"; for example, a cleaned
                        // name X gives …/video/X.mp4.
                        File file = new File(AppMain.getApp().getExternalFilesDir("") + File.separator + "video" + File.separator + FileUtils.deleteSpecialChar(fileUrl) + ".mp4");
                        if (file.exists()) {//正在下载的视频下载完成
                            mNum++;
                            MineFeedbackActivity.this.mLoadingTasks.remove(i);
                        }
                    }
                    if (mNum > 0) {
                        MineFeedbackActivity.this.mMineFeedBackListView.refreshData();
                    }
                    if (MineFeedbackActivity.this.mLoadingTasks.size() ==0) {//没有正在下载的视频，停止轮询任务
                        cancel();
                    }
                }
            }
        },200,200);
    }


    //主页新消息内容
    private class MineFeedBackNewMessageBroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without nickName shows the new-message banner with its content and
            // avatar URL. One with nickName switches the bar into reply mode for that user and
            // opens the keyboard.
            if(intent!=null){
                Bundle extras = intent.getExtras();
                if(extras!=null){
                    String nickname = extras.getString("nickName") ;
                    if(TextUtils.isEmpty(nickname)){
                        String content = extras.getString("content");
                        String headImgUrl = extras.getString("headImgUrl");
                        if (mMineFeedBackListView != null) {
                            mMineFeedBackListView.addHeadNewMessageView(headImgUrl,content);
                        }
                    }else{
                        // These fields feed the ReplyClassCircleCommon created on the next send.
                        mIsCommon = true;
                        replyName = extras.getString("nickName");
                        mRelatedId = extras.getString("relatedId");
                        mReplyUserId = extras.getString("userId");
                        mCommentEditLayout.setVisibility(View.VISIBLE);
                        String replyStr = "回复:"+extras.getString("nickName");
                        mInputEditText.setHint(replyStr);
                        mInputEditText.setFocusable(true);
                        mInputEditText.setFocusableInTouchMode(true);
                        mInputEditText.requestFocus();
                        mInputEditText.findFocus();
                        startComment();
                    }
                }
            }

        }
    }


}
