/*
 * Shows the signed-in user's feedback list with pull-to-refresh and a bottom input bar for sending
 * comments or replies. The list view pages data through a DataLoader backed by ApiUser, and swipe
 * gestures, onResume and replies all funnel into refreshData. The target of the next send (related
 * id, type, reply user and name, and the mIsCommon mode flag) is shared state that
 * setCommentLayout or the broadcast receiver sets and onClick reads. The receiver registered in
 * setupViews is unregistered in onDestroy, and a static flag lets other code request a reload on
 * the next resume.
 */
package com.zalvoria.libsv2.page.mine;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.classcircle.util.CallBackInterface;
import com.zalvoria.libsv2.page.classcircle.util.CommentClassCircleTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.cells.MyFeedBackListCell;
import com.zalvoria.libsv2.page.mine.view.MineFeedBackListView;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * <br>类描述: 我的反馈界面
 *
 */

public class MyFeekBackActivity extends KwbBaseActivity implements View.OnClickListener{

	private ImageButton mButton;

	private MineFeedBackListView mMyFeedBackListView;

	private SwipeRefreshLayout mSwipeLayout;

	private LinearLayout mCommentEditLayout;

	private EditText mInputEditText;

	/**
	 * Drives the polling in initTimerTask and is cancelled in onDestroy; it is separate from
	 * mTimer.
	 */
	public Timer timer =new Timer();
	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {

	}

	@Override
	protected void setContentLayout() {
		super.setContentLayout();
	}

	private String mRelatedId;

	private boolean mIsInputBroadShow = false;

	private TextView mSendButton;

	private CallBackInterface mCallBack;

	/**
	 * Static, so the request survives between instances; setPageNeedRefresh sets it and onResume
	 * consumes it.
	 */
	private  static boolean mNeedRefresh = false;

	public static void setPageNeedRefresh(){
		mNeedRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Videos restart only if something set mVideoIsPause, and clearing it first keeps a later
		// resume from restarting them again.
		if(mVideoIsPause){
			mVideoIsPause = false;
			startOrPauseAllVideoView(true);
		}

		// The flag is cleared before reloading, so one request gives exactly one refresh; while
		// the list view is still null the request waits.
		if (mMyFeedBackListView!=null&&mNeedRefresh){
			mNeedRefresh = false;
			mMyFeedBackListView.refreshData();
		}
	}

	public static void showMyFeekBackActivity(Activity mContext){
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, MyFeekBackActivity.class);
		mContext.startActivity(mIntent);
	}

	private MyFeedBackNewMessageBroadCastReciever mReceiver = new MyFeedBackNewMessageBroadCastReciever();


	/**
	 * Used only for the delayed focus-and-keyboard task after a list back action.
	 */
	private Timer mTimer = new Timer();
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.my_feed_back_activity);
		mReceiverFilter = new IntentFilter();
		// The action becomes "action.refresh.my_feed_back_new_message", and senders must use that
		// exact string.
		mReceiverFilter.addAction("action.refresh" + "." +"my_feed_back_new_message");
		// Only senders holding the app's own signature permission, the app itself, reach it.
		AppMain.getApp().registerReceiver(mReceiver,mReceiverFilter, AppMain.getApp().getPackageName() + ".permission.MIPUSH_RECEIVE", null);
		// initView looks views up by id, so it must run after setContentView.
		initView();

	}

	void initView(){

		TopTitleView mMyFeedBacktopTitleView = (TopTitleView) findViewById(R.id.my_feedback_activity_title);
		mMyFeedBacktopTitleView.setTitle(R.string.feed_back_activity_title_right);
		mMyFeedBacktopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MineFeedbackActivity.setPageNeedRefresh();
			}
		});
		//设置列表与数据加载
		mMyFeedBackListView = (MineFeedBackListView)findViewById(R.id.my_feedback_dataListView);
		mMyFeedBackListView.setDataCellClass(MyFeedBackListCell.class);
		mMyFeedBackListView.setSelector(new ColorDrawable(0));
		mMyFeedBackListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				return ApiUser.getMyFeedbackList(pageAt, pageSize);
			}
		}, true);
		// If the keyboard flag is set, the keyboard and input bar are hidden; otherwise the input
		// gets focus and the keyboard opens 200 ms later.
		mMyFeedBackListView.setBackActionListener(new OnBackActionListener() {
			@Override
			public void onBackActionFinished(DataResult result) {

				TimerTask mTimerTask = new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the Timer's own thread, so the focus changes are
						// posted to the UI thread, while startComment runs directly on the timer
						// thread.
						MyFeekBackActivity.this.runOnUiThread(new Runnable() {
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
				if (mIsInputBroadShow ){
					hideKeyboard();
				} else {
					mTimer.schedule(mTimerTask,200);
				}
			}
		});


		mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.live_swipe_container);
		initSwipeRefreshLayout();
		mSwipeLayout.setVisibility(View.VISIBLE);

		mCommentEditLayout = (LinearLayout)findViewById(R.id.comment_input_layout);
		mCommentEditLayout.setVisibility(View.GONE);
		mInputEditText = (EditText)findViewById(R.id.chat_page_chat_send_edittext);
		mSendButton = (TextView)findViewById(R.id.chat_page_chat_send_button);
		mSendButton.setOnClickListener(this);
	}



	/**
	 * When true, the next onResume starts every video in mList and resets this flag.
	 */
	public Boolean mVideoIsPause = false;

	/**
	 * Null entries are skipped, and an empty list does nothing.
	 */
	public void startOrPauseAllVideoView(Boolean start){
		if(mList.size()>0){
			for(int i = 0; i < mList.size(); i++){
				ScalableVideoView videoView = mList.get(i);
				if(videoView != null ){
					if(start){
						videoView.start();
					} else {
						videoView.pause();
					}

				}
			}
		}
	}

	private void initSwipeRefreshLayout(){
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_blue_light,
				android.R.color.holo_green_light);

		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//开始刷新
				mMyFeedBackListView.refreshData();
			}
		});
		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				View firstview = view.getChildAt(firstVisibleItem);
				// Pull-to-refresh is enabled only at the very top: for example, item 0 with its
				// top at -12 px disables it, so dragging scrolls the list instead of refreshing.
				if (firstVisibleItem==0 && (firstview == null || firstview.getTop() == 0)) {
					mSwipeLayout.setEnabled(true);
				} else {
					mSwipeLayout.setEnabled(false);
				}
			}
		};
		//监听刷新结果
		OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {

			// Runs after every refresh, including ones started by onResume, a reply or the
			// download poll, so the spinner never stays on.
			@Override
			public void onRefreshed(DataAdapter adapter) {
				//刷新结束，设置UI
				mSwipeLayout.setRefreshing(false);
			}
		};

		mMyFeedBackListView.setDataListViewOnScrollListener(mOnScrollListener);
		mMyFeedBackListView.setOnRefreshedListener(onDataRefreshedListener);
	}

	/**
	 * Puts the bar into plain-comment mode: mIsCommon false makes onClick use
	 * CommentClassCircleTask, and the callback gets the text and the new comment id on success.
	 */
	public void setCommentLayout(String id, String type, CallBackInterface callBack){
		mCommentEditLayout.setVisibility(View.VISIBLE);
		mInputEditText.setHint("");
		mInputEditText.setFocusable(true);
		mInputEditText.setFocusableInTouchMode(true);
		mInputEditText.requestFocus();
		mInputEditText.findFocus();
		mRelatedId = id;
		mType = type;
		mIsCommon = false;
		mCallBack = callBack;
	}


	private boolean mIsCommon = false;

	/**
	 * "9" is used until setCommentLayout replaces it; the broadcast reply path leaves it
	 * unchanged.
	 */
	private String mType = "9";
	@Override
	public void onClick(View view) {
		ButtonBlockUtil.block300ms(view);
		int id = view.getId();
		if (id==R.id.chat_page_chat_send_button){
			// Input is trimmed, so whitespace alone sends nothing.
			final String userInput = mInputEditText.getText().toString().trim();
			if(!TextUtils.isEmpty(userInput)){

				// Reply mode is set only by the broadcast receiver; otherwise a plain comment is
				// posted with the fields from setCommentLayout.
				if (mIsCommon){
					new  ReplyClassCircleCommon(mType, mRelatedId, userInput, mReplyUserId, replyName).execute();
				}  else {
					//否则发表评论
					CommentClassCircleTask mReplyClassCircleTask = new CommentClassCircleTask(mRelatedId, mType, userInput, new TaskCallBack() {
						@Override
						public void onTaskFinished(DataResult dataResult) {
							// The bar is hidden and cleared whether or not the request failed.
							mCommentEditLayout.setVisibility(View.GONE);
							mInputEditText.setText("");
							hideKeyboard();
							// The callback runs only on success, taking the new comment's "id"
							// from detailinfo.
							if(mCallBack!=null && !dataResult.hasError){
								mCallBack.callback(userInput, dataResult.detailinfo.getString("id"));
							}
						}
					});
					mReplyClassCircleTask.execute();
				}
			}
		}
	}

	private void startComment(){
		InputMethodManager inputManager = (InputMethodManager) mInputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput opens the keyboard if it is hidden and closes it if it is shown.
		inputManager.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Also hides the input bar and discards any unsent text.
	 */
	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)mInputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( mInputEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		mCommentEditLayout.setVisibility(View.GONE);
		mInputEditText.setText("");
	}


	/**
	 * Copies its arguments at construction, so later changes to the activity's reply fields don't
	 * alter a request in flight; its fields shadow the activity's mType and mRelatedId.
	 */
	private class ReplyClassCircleCommon extends SilentTask {

		public ReplyClassCircleCommon(String type, String relatedId, String content, String replyUserId, String replayName) {
			mType = type;
			mRelatedId = relatedId;
			mContent = content;
			mReplyUserId = replyUserId;
			mReplyName = replayName;

		}

		private String mType;
		private String mRelatedId;
		private String mContent;
		private String mReplyUserId;
		private String mReplyName;

		@Override
		protected DataResult doInBackground(String... paramFactory) {
			return ApiCommon.addComment(mType, mRelatedId, mContent, mReplyUserId, mReplyName);
		}

		@Override
		protected void onTaskFinished(DataResult data) {
			// On failure the typed text stays in place for another try.
			if(data.hasError){
				Tips.showTips("评论失败!");
			} else {
				Tips.showTips("评论成功!");
				hideKeyboard();
				mCommentEditLayout.setVisibility(View.GONE);
				mInputEditText.setText("");
				mMyFeedBackListView.refreshData();
			}
			// Reset in both outcomes, so the next send is a plain comment unless another broadcast
			// switches to reply mode.
			mIsCommon = false;
		}
	}
	private String mReplyUserId;

	private String replyName;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setupViews.
		AppMain.getApp().unregisterReceiver(mReceiver);
		mReceiverFilter = null;
		timer.cancel();
	}

	private IntentFilter mReceiverFilter ;

	public List<ScalableVideoView> mList = new ArrayList<ScalableVideoView>();

	/**
	 * Names of videos being waited on; the poll in initTimerTask removes each one whose file has
	 * appeared.
	 */
	public List<String> mLoadingTasks = new ArrayList<>();
	/**
	 * After 200 ms, and then every 200 ms, each name is checked for an .mp4 under the app's
	 * external "video" directory; any match triggers one list refresh per tick. The task cancels
	 * itself once the list empties, but if it is already empty at a tick, that tick does nothing
	 * and the task keeps running.
	 */
	public void initTimerTask () {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mLoadingTasks.size() > 0) {
					int mNum = 0;
					for (int i = 0; i < mLoadingTasks.size(); i++) {
						String item = mLoadingTasks.get(i);
						File mFile = new File(AppMain.getApp().getExternalFilesDir("") +
								File.separator +"video" + File.separator + FileUtils.deleteSpecialChar(item) + ".mp4");
						if (mFile.exists()) {
							mNum ++ ;
							mLoadingTasks.remove(i);
						}
					}

					if (mNum > 0){
						mMyFeedBackListView.refreshData();
					}

					if (mLoadingTasks.size() == 0) {
						cancel();
					}
				}
			}
		},200,200);
	}
	private class MyFeedBackNewMessageBroadCastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no intent or no extras is ignored.
			if (intent == null) {
				return;
			}
			Bundle mBundle = intent.getExtras();
			if (mBundle == null){
				return;
			} else {

				// A missing or empty nickName means a new message, which is added at the head of
				// the list with its avatar URL and content; otherwise the broadcast opens a reply
				// to that user.
				if (TextUtils.isEmpty(mBundle.getString("nickName"))){
					String content = mBundle.getString("content");
					String headImgUrl = mBundle.getString("headImgUrl");
					if (mMyFeedBackListView != null ){
						mMyFeedBackListView.addHeadNewMessageView( headImgUrl, content);
					}
				} else {
					// Sets the reply target that onClick sends through ReplyClassCircleCommon;
					// mType keeps its current value.
					mIsCommon = true;
					replyName =mBundle.getString("nickName");
					mRelatedId =  mBundle.getString("relatedId");
					mReplyUserId =  mBundle.getString("userId");
					String theHint;
					mCommentEditLayout.setVisibility(View.VISIBLE);
					// The hint shows "回复:" followed by the nickname being replied to.
					theHint = "回复:" + mBundle.getString("nickName");
					mInputEditText.setHint(theHint);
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
