/*
 * Shows the class circle feed for the class id passed in the launch extras: a paged list loaded
 * through ApiClassGroup, pull-to-refresh, a camera popup for posting a video or photos, and module
 * shortcuts that open teacher or parent screens depending on the product name. A bottom comment
 * box is opened either through setCommentLayoutVisible or by a broadcast carrying a nickname, and
 * the mIsCommon flag those paths set decides which request the send button runs. While
 * mIsInputBroadShow is true, taps on modules and list items only hide the keyboard. Videos
 * registered in mList pause in onPause and resume in onResume, and a repeating timer polls for
 * downloaded video files and refreshes the list when they appear.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv1.view.ResizeRelativeLayout;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.page.classcircle.cell.HomeListCell;
import com.zalvoria.libsv2.page.classcircle.chat.ClassCircleChatObjectsActivity;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsListActivity;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsListParentsActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskManageListActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTasksStudentListActivtiy;
import com.zalvoria.libsv2.page.classcircle.util.CallBackInterface;
import com.zalvoria.libsv2.page.classcircle.util.CommentClassCircleTask;
import com.zalvoria.libsv2.page.classcircle.view.ClassCircleHomeCameraPop;
import com.zalvoria.libsv2.page.classcircle.view.ClassCircleHomeListView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.util.LocalSchemeActivityUtil;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//班级圈列表页面
public class ClassCircleHomeActivity extends KwbBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ClassCircleHomeListView.OnClassCircleModuleViewCilckListener, ClassCircleHomeListView.OnClassCircleNewMessageViewCilckListener {
    /**
     * Feed list; its data loader is attached in setupViews, and it also hosts the header for
     * new-message notices and the unread count.
     */
    private ClassCircleHomeListView mListView;
    /**
     * Static, so it is shared by every instance; setPageNeedRefresh can set it from anywhere, and
     * the next onResume consumes it by relaunching the page.
     */
    private static boolean mNeedRefresh = false;
    /**
     * Read from the "classId" extra in onInitParams and passed to every API call and every screen
     * started from here.
     */
    public String mClassId;
    public String getmClassId() {
        return mClassId;
    }

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Height of the root layout with the keyboard closed, captured from the first resize callback
     * and used as the reference for detecting that the keyboard has closed.
     */
    private int mHeight = 0;
    private EditText mInputEditText;
    private TextView mSendButton;
    private LinearLayout mCommentEditLayout;
    /**
     * Set by the resize listener in checkInputBroad; while true, module and item taps only hide
     * the keyboard.
     */
    private boolean mIsInputBroadShow = false;
    /**
     * Used only for the delayed keyboard show after a list back action; it is a separate Timer
     * from the polling one below, which is the one cancelled in onDestroy.
     */
    private Timer mTimer = new Timer();

    /**
     * Set in onPause so that onResume restarts videos only after a real pause.
     */
    public Boolean mVideoIsPause = false;
    public Timer timer = new Timer();
    /**
     * Video views that are started or paused together; null entries are skipped.
     */
    public List<ScalableVideoView> mList = new ArrayList<>();
    /**
     * Video URLs whose local .mp4 file initTimerTask is waiting for.
     */
    public List<String> mLoadingTasks = new ArrayList<>();


    /**
     * Puts the class id under "classId", the key onInitParams reads back; onResume also uses this
     * to relaunch the page.
     */
    public static void show(Activity activity, String classId) {
        Intent okIntent = new Intent();
        Bundle basic = new Bundle();
        basic.putString("classId", classId);
        okIntent.putExtras(basic);
        okIntent.setClass(activity, ClassCircleHomeActivity.class);
        activity.startActivity(okIntent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.class_circle_home_activity);
    }


    /**
     * Target of the next comment or reply; set either by setCommentLayoutVisible or by the
     * broadcast receiver.
     */
    private String mRelatedId;
    private CallBackInterface mCallBack;
    private ClassCircleHomeNewMessageBroadCastReciever mReceiver = new ClassCircleHomeNewMessageBroadCastReciever();
    private IntentFilter mReceiverFilter;
    /**
     * The reply path never assigns this, so a reply uses "8" unless setCommentLayoutVisible has
     * set another type earlier.
     */
    private String mType = "8";
    /**
     * False means the send button runs CommentClassCircleTask, true means it runs
     * ReplyClassCircleCommon.
     */
    private boolean mIsCommon = false;
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mReceiverFilter = new IntentFilter();
        // Broadcasts must use exactly this action string to reach the receiver.
        mReceiverFilter.addAction("action.refresh.class_circle_new_message");
        // Only senders holding the app's own signature permission, the app itself, reach it.
        AppMain.getApp().registerReceiver(mReceiver, mReceiverFilter, AppMain.getApp().getPackageName() + ".permission.MIPUSH_RECEIVE", null);
        mCommentEditLayout = (LinearLayout) findViewById(R.id.comment_input_layout);
        // Kept hidden until a comment or reply target is chosen.
        mCommentEditLayout.setVisibility(View.GONE);
        mInputEditText = (EditText)findViewById(R.id.chat_page_chat_send_edittext);
        mSendButton = (TextView)findViewById(R.id.chat_page_chat_send_button);
        mSendButton.setOnClickListener(this);
        mTopTitleView.setTitle("班级圈");
        mTopTitleView.setRightImageResource(R.drawable.classring_home_camera_icon);
        // Camera button opens a popup for choosing between a video post and a photo post.
        mTopTitleView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassCircleHomeCameraPop popupWindow = ClassCircleHomeCameraPop.build();
                popupWindow.addAction("小视频").addAction("照片");
                popupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
                        // Positions follow the addAction order, so 0 is "小视频" and opens the video
                        // issue page; any other position opens the photo page. Reordering the
                        // addAction calls swaps the branches.
                        if (position == 0) {
                            ClassCircleIssuePicActivity.showVideo(ClassCircleHomeActivity.this, mClassId, null, true);
                        } else {
                            ClassCircleIssuePicActivity.showPic(ClassCircleHomeActivity.this, mClassId, null, true);
                        }


                    }
                });
                popupWindow.showInView(getWindow().getDecorView());
            }
        });

        // Must run before setDataLoader because it assigns mListView.
        initListView();

        // The list asks for pages by index and size; each page comes from ApiClassGroup for the
        // current class id.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                return ApiClassGroup.getClassMsgList(mClassId, pageAt, pageSize);
            }
        }, true);



    }

    /**
     * Infers keyboard visibility from size changes of the root layout.
     */
    private void checkInputBroad() {

        ResizeRelativeLayout layout = (ResizeRelativeLayout) findViewById(R.id.main_layout);
        layout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // The first callback with an old height of 0 is the initial layout, so its height
                // becomes the keyboard-closed reference; for example h=1800 and oldh=0 store 1800.
                if (oldh == 0 && mHeight == 0) {
                    mHeight = h;
                }
                // A shrink, for example from 1800 to 1000, is read as the keyboard opening.
                if (h < oldh) {
                    mIsInputBroadShow = true;
                } else if (oldh != 0) {
                    // Growing back to exactly the stored height, for example from 1000 to 1800,
                    // counts as closed: the comment box hides and its text is cleared. A growth to
                    // any other height leaves the state unchanged.
                    if (h == mHeight) {
                        mIsInputBroadShow = false;
                        mCommentEditLayout.setVisibility(View.GONE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mInputEditText.setText("");
                            }
                        });

                    }
                }
            }
        });
    }


    private void initListView() {

        mListView = (ClassCircleHomeListView) findViewById(R.id.class_circle_listview);
        mListView.setDataCellClass(HomeListCell.class);
        // 设置点击时的背影
        mListView.setSelector(new ColorDrawable(0));
        // 可以滑动
        mListView.setScrollEnable(true);
        mListView.setOnItemClickListener(this);

        mListView.setmClickListener(this);
        mListView.setmNewMessageClickListener(this);
        mListView.setVisibility(View.VISIBLE);
        // When the list reports a finished back action, an open keyboard is only hidden;
        // otherwise, after 200 ms, the input takes focus and the keyboard is toggled.
        mListView.setBackActionListener(new OnBackActionListener() {

            @Override
            public void onBackActionFinished(DataResult back) {
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the focus changes are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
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
                } else {
                    mTimer.schedule(task, 200);
                }


            }

        });


        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
        // Sets up the refresh colours, the pull listener, the scroll gating and the spinner stop.
        initSwipeRefreshLayout();
        mSwipeLayout.setVisibility(View.VISIBLE);



    }


    @Override
    protected void onResume() {
        super.onResume();

        // Restarts videos only when onPause has paused them.
        if (mVideoIsPause) {
            mVideoIsPause = false;
            startOrPauseAllVideoView(true);

        }


        // Rather than refreshing in place, a new instance is started with the same class id and
        // this one finishes. The flag is cleared first so that the new instance does not relaunch
        // again.
        if (mListView != null && mNeedRefresh) {
            mNeedRefresh = false;
            show(ClassCircleHomeActivity.this, mClassId);
            finish();
        }

        if (mListView != null) {
            // The teacher product asks for unread counts without a student id; other products pass
            // the signed-in student's id.
            if ("appteacher".equals(LocalSettings.getProductName())) {
                mListView.refreshUnreadMsgCount(mClassId, null);
            } else {
                mListView.refreshUnreadMsgCount(mClassId, UserInfo.getStudentId());
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing also stops every registered video, and the flag tells onResume to restart them.
        super.onPause();
        mVideoIsPause = true;
        startOrPauseAllVideoView(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered on the application context, so it stays registered after the
        // activity ends unless this call runs.
        AppMain.getApp().unregisterReceiver(mReceiver);
        mReceiverFilter = null;
        // Stops the file-polling timer; after this, initTimerTask must not be called, because
        // Timer.schedule throws IllegalStateException on a cancelled timer.
        timer.cancel();
    }

    @Override
    public void onNewMsgClick() {
        ClassCircleNewMessageActivity.show(ClassCircleHomeActivity.this, mClassId);
        mListView.removeHeadNewMessageView();
    }

    public static void setPageNeedRefresh() {
        // Takes effect only at the next onResume of a page whose list exists.
        mNeedRefresh = true;

    }

    @Override
    public void onClick(int id) {

        // While the keyboard is showing, the tap only dismisses it and no module opens.
        if (mIsInputBroadShow) {
            hideKeyboard();
        } else {
            //id 1:发起聊天  2：请假 3：活动 4：新闻 5：通知管理 6：任务 7：授权管理
            if (id == 1) {
                ClassCircleChatObjectsActivity.show(ClassCircleHomeActivity.this, mClassId);
            } else if (id == 2) {
                // For modules 2 to 6 the teacher product opens the management screen and other
                // products open the parent or student screen; modules 1 and 7 are the same for
                // both, and any other id does nothing.
                if ("appteacher".equals(LocalSettings.getProductName())) {
                    LocalSchemeActivityUtil.showClassAskForLeaveManageActivity(ClassCircleHomeActivity.this);
                } else {
                    LocalSchemeActivityUtil.showNewAskLeaveActivity(ClassCircleHomeActivity.this);
                }
            } else if (id == 3) {
                if ("appteacher".equals(LocalSettings.getProductName())) {
                    ClassCircleActivitiesManageListActivity.showActivity(ClassCircleHomeActivity.this, mClassId);
                } else {
                    ClassCircleActivitiesListParentsActivity.showActivity(ClassCircleHomeActivity.this, mClassId);
                }
            } else if (id == 4) {
                if ("appteacher".equals(LocalSettings.getProductName())) {
                    ClassCircleNewsListActivity.showActivity(ClassCircleHomeActivity.this, mClassId);
                } else {
                    ClassCircleNewsListParentsActivity.showClassCircleNewsListParentsActivity(ClassCircleHomeActivity.this, mClassId);
                }
            } else if (id == 5) {
                if ("appteacher".equals(LocalSettings.getProductName())) {
                    ClassCircleNotificationListActivity.showActivity(ClassCircleHomeActivity.this, mClassId);
                } else {
                    ClassCircleNofiticationStudentListActivtiy.showActivity(ClassCircleHomeActivity.this, mClassId);
                }
            } else if (id == 6) {
                if ("appteacher".equals(LocalSettings.getProductName())) {
                    ClassCircleTaskManageListActivity.showActivity(ClassCircleHomeActivity.this, mClassId);
                } else {
                    ClassCircleTasksStudentListActivtiy.showActivity(ClassCircleHomeActivity.this, mClassId);
                }
            } else if (id == 7) {
                LocalSchemeActivityUtil.showGivePowerActivity(ClassCircleHomeActivity.this, mClassId);
            }
        }



    }

    private void initSwipeRefreshLayout() {
        // Set a listener to be invoked when the list should be refreshed.
        //设置进度动画颜色
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        // A pull reloads the list; the spinner stops in the onRefreshed listener set below.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mListView.refreshData();

            }

        });


        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstview = view.getChildAt(firstVisibleItem);

                // Pull-to-refresh is enabled only when the first adapter item is visible and its
                // view is missing or sits at top 0; otherwise a downward drag scrolls the list
                // instead of refreshing it.
                if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        };

        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter data) {
                // Stops the spinner after each list refresh, whether or not the user started it by
                // pulling.
                mSwipeLayout.setRefreshing(false);
            }
        };
        mListView.setDataListViewOnScrollListener(mOnScrollListener);
        mListView.setOnRefreshedListener(onDataRefreshedListener);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item taps only dismiss the keyboard; they never navigate.
        if (mIsInputBroadShow) {
            hideKeyboard();
        }
    }

    /**
     * true starts every registered video and false pauses every one; an empty list does nothing.
     */
    public void startOrPauseAllVideoView(Boolean start) {
        if (mList.size() > 0) {//有视频时统一恢复或暂停播放
            for (int i = 0; i < mList.size(); i++) {
                ScalableVideoView scalableVideoView = mList.get(i);
                if (scalableVideoView != null) {
                    if (start) {
                        scalableVideoView.start();
                    } else {
                        scalableVideoView.pause();
                    }

                }

            }

        }

    }

    /**
     * Polls every 200 ms, after a first delay of 200 ms. Each call schedules one more task on the
     * same shared timer.
     */
    public void initTimerTask() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the list is empty when a run starts, nothing happens and the task stays
                // scheduled; it cancels itself only after a run that leaves the list empty.
                if (mLoadingTasks.size() > 0) {
                    int mNum = 0;
                    for (int i = 0; i < mLoadingTasks.size(); i++) {
                        String fileUrl = mLoadingTasks.get(i);
                        // The expected file is <external files dir>/video/<URL with
                        // FileUtils.deleteSpecialChar applied>.mp4, so downloads must be saved
                        // under that same name for the check to find them.
                        File file = new File(AppMain.getApp().getExternalFilesDir("") + File.separator + "video" + File.separator + FileUtils.deleteSpecialChar(fileUrl) + ".mp4");
                        if (file.exists()) {
                            mNum++;
                            mLoadingTasks.remove(i);
                        }

                    }

                    // The list reloads once per run if at least one awaited file was found.
                    if (mNum > 0) {
                        mListView.refreshData();
                    }

                    if (mLoadingTasks.size() == 0) {
                        cancel();
                    }

                }
            }
        }, 200, 200);
    }

    @Override
    public void onClick(View v) {
        // ButtonBlockUtil.block300ms runs on every click before the id check.
        ButtonBlockUtil.block300ms(v);
        if (v.getId() == R.id.chat_page_chat_send_button) {
            final String content = mInputEditText.getText().toString().trim();
            // Input that is empty after trimming is ignored, and the box stays open.
            if (!TextUtils.isEmpty(content)) {
                // A reply opened by the broadcast receiver goes through ReplyClassCircleCommon;
                // otherwise a plain comment is posted with a callback.
                if (mIsCommon) {
                    new ReplyClassCircleCommon(mType, mRelatedId, content, mReplyUserId, replyName).execute();
                } else {
                    new CommentClassCircleTask(mRelatedId, mType, content, new TaskCallBack() {
                        @Override
                        public void onTaskFinished(DataResult result) {
                            // The box closes and its text clears whether or not the request
                            // failed. The callback runs only on success and receives the text and
                            // the new comment id from detailinfo.
                            mCommentEditLayout.setVisibility(View.GONE);
                            mInputEditText.setText("");
                            hideKeyboard();
                            if (mCallBack != null && !result.hasError) {
                                mCallBack.callback(content, result.detailinfo.getString("id"));
                            }
                        }
                    }).execute();
                }

            }
        }
    }




    /**
     * Shows the comment box without a reply hint and focuses it, but does not toggle the keyboard.
     * It stores the target and type and resets mIsCommon so that the next send posts a plain
     * comment.
     */
    public void setCommentLayoutVisible(String RelatedId, String type, CallBackInterface callBack) {
        mCommentEditLayout.setVisibility(View.VISIBLE);
        mInputEditText.setHint("");
        mInputEditText.setFocusable(true);
        mInputEditText.setFocusableInTouchMode(true);
        mInputEditText.requestFocus();
        mInputEditText.findFocus();
        mRelatedId = RelatedId;
        mType = type;
        mIsCommon = false;
        mCallBack = callBack;
    }


    private void startComment() {

        InputMethodManager inputManager = (InputMethodManager) mInputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard rather than forcing it open, so calling this while the
        // keyboard is already showing can close it.
        inputManager.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);

    }



    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mInputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so it closes the keyboard even when another view
        // has focus.
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down events are checked, and the event is always passed on, so a tap that
        // hides the keyboard also reaches its target view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; any other focus, or none, returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Window coordinates with strict comparisons, so a touch exactly on an edge counts as
            // outside. For example, with left=0, top=1700, width 900 and height 100, a touch at
            // (450, 1750) returns false and one at (450, 1600) returns true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the new-message action: without a nickname the extras become a header notice, and
     * with one the comment box switches to reply mode.
     */
    private class ClassCircleHomeNewMessageBroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // An empty or absent "nickName" means a plain new-message notice built from
                    // the "headImgUrl" and "content" extras.
                    if (TextUtils.isEmpty(bundle.getString("nickName"))) {
                        String content = bundle.getString("content");
                        String headImgUrl = bundle.getString("headImgUrl");
                        if (mListView != null) {
                            mListView.addHeadNewMessageView(headImgUrl, content);
                        }
                    } else {
                        // Stores the reply target that the send button later reads; mType is left
                        // as it was.
                        mIsCommon = true;
                        replyName = bundle.getString("nickName");
                        mRelatedId = bundle.getString("relatedId");
                        mReplyUserId = bundle.getString("userId");
                        mCommentEditLayout.setVisibility(View.VISIBLE);
                        String replyStr = "回复:" + bundle.getString("nickName");
                        mInputEditText.setHint(replyStr);
                        mInputEditText.setFocusable(true);
                        mInputEditText.setFocusableInTouchMode(true);
                        mInputEditText.requestFocus();
                        mInputEditText.findFocus();
                        // Opens the keyboard for the reply, unlike setCommentLayoutVisible, which
                        // only focuses the field.
                        startComment();

                    }
                }
            }
        }


    }

    /**
     * Reply recipient's user id and nickname, set by the receiver and passed into
     * ReplyClassCircleCommon.
     */
    private String mReplyUserId;
    private String replyName;

    /**
     * Copies the reply fields at construction, so changes to the activity's fields after execute()
     * do not affect the request in flight.
     */
    private class ReplyClassCircleCommon extends SilentTask {
        private String mType;
        private String mRelatedId;
        private String mContent;
        private String mReplyUserId;
        private String mReplyName;

        public ReplyClassCircleCommon(String type, String relatedId, String content, String replyUserId, String replyName) {
            mType = type;
            mRelatedId = relatedId;
            mContent = content;
            mReplyUserId = replyUserId;
            mReplyName = replyName;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiCommon.addComment(mType, mRelatedId, mContent, mReplyUserId, mReplyName);
        }

        @Override
        protected void onTaskFinished(DataResult data) {
            // On failure the box and its text stay so the user can retry; on success the box
            // closes, the text clears and the list reloads.
            if (data.hasError) {
                Tips.showTips("评论失败!");
            } else {
                Tips.showTips("评论成功!");
                hideKeyboard();
                mCommentEditLayout.setVisibility(View.GONE);
                mInputEditText.setText("");
                mListView.refreshData();
            }
            // Reset on either outcome, so the next send uses the plain comment path unless another
            // broadcast sets reply mode again.
            mIsCommon = false;
        }
    }
}
