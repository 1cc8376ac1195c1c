/*
 * A LinearLayout chat screen that combines a message list with text input, hold-to-talk voice
 * recording and photo, photo-set and short-video sending. Every send or fetch works the same way:
 * a caller sets mCurrentGetMessageType and calls mWechatView.refreshData(), the DataLoader's
 * fetchData reads that mode to pick the ApiSns call and merges the reply into mChatResult, and
 * onRefreshed reads the same mode to choose the scroll position. UI changes decided inside
 * fetchData are routed through MyHander or View.post. The host must call showChatView before
 * anything else, and then forward onResume, onPause, onStop, onActivityResult, onSaveInstanceState
 * and onDestroy to this view.
 */
package com.zalvoria.libsv2.page.sns;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSns;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.page.sns.cell.ChatCellSelector;
import com.zalvoria.libsv2.page.sns.cell.ChatPageEmptyCell;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mp3.Main;

import org.tecunhuman.ExtAudioRecorder;

/**
 * @describe 包含A语音B视频C列表D输入框聊天界面
 */

public class ChatView extends LinearLayout implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, View.OnTouchListener {
	/**
	 * Filter modes for the list. setChatPageRefreshStatus also passes them to MyHander as message
	 * codes, where 1 to 3 stay apart from its codes 4, 5 and 6.
	 */
	public static final int ONLY_SEE_ALL = 1;
	public static final int ONLY_SEE_TEACHER = 2;
	public static final int ONLY_SEE_SOMEONE = 3;
	private Context mContext;
	private TopTitleView mTopView;
	private Button mRightButton;

	private LinearLayout mInputLayout;
	private LinearLayout mRecordLayout;
	private RecordCoveredView mRecordingLayout;
	private PhotoPicker mPhotoPicker;

	private EditText mChatEditText;
	private TextView mSendButton;
	private ImageView mChangeInput;
	private ImageView mChangeRecord;
	private Button mCilckToRecord;
	private ImageView mAddButton;
	private SwipeRefreshLayout mSwipeContainer;

	private DataListView mWechatView;
	private int mCurrentMsgType = ONLY_SEE_ALL;//看全部 1只看老师 2
	/**
	 * Static, so it is shared by every ChatView. setDataNeedRefresh sets it and the next onResume
	 * consumes it.
	 */
	private static boolean mDataNeedRefresh = false;
	/**
	 * mSeeUserId and mType are the filter parameters passed to every ApiSns call. Only
	 * setChatPageRefreshStatus sets them.
	 */
	private String mSeeUserId;
	private String mType;
	/**
	 * mFirstId is the cursor for older history (OLD_MESSAGE). mLastId is the cursor for newer
	 * messages and sends. clearMessageList resets both to null, so the next history load starts
	 * from the newest page.
	 */
	private String mFirstId;
	private String mLastId;
	/**
	 * The single list that fetchData returns on every path. Older pages go on the front and new or
	 * sent messages go on the end.
	 */
	private final DataResult mChatResult = new DataResult();
	/**
	 * Item count taken before a load, used by onRefreshed as selection = total − mCrrentCount.
	 * Example: with 20 items shown, loading 15 older ones gives 35, and the selection is 35 − 20 =
	 * 15, the row that was at the top.
	 */
	private int mCrrentCount = 1;
	private String mObjectName;
	private String mObjectId;
	private Boolean mIsGroup;
	/**
	 * Uploaded image URL or video thumbnail path that goes with the next send. Handler case 4
	 * clears it after a successful send.
	 */
	private String mChatImagePath;

	/**
	 * Mode codes for mCurrentGetMessageType. Both fetchData and onRefreshed branch on them.
	 */
	public final int SEND_MESSAGE = 520;
	public final int PUSH_MESSAGE = 521;
	public final int OLD_MESSAGE = 522;
	public final int SEND_VIDEO = 523;
	public final int SEND_VIOCE = 525;
	public final int LOCAL_REFRESH = 524;
	/**
	 * Starts at OLD_MESSAGE so the first refresh loads history.
	 */
	private int mCurrentGetMessageType = OLD_MESSAGE;
	/**
	 * True while the last history reply carried a firstId. Pull-to-refresh only fetches when it is
	 * true.
	 */
	private boolean mHadOldNews;

	private ChatBroadCastReciever mReceiverMessage = new ChatBroadCastReciever();
	private IntentFilter mReceiverFilterMessage;

	private DownLoadBroadCastReciever mReceiverDownload = new DownLoadBroadCastReciever();
	private IntentFilter mReceiverFilterDownLoad;

	private Handler mHander = new MyHander();
	private OnClickDoneListener mOnClickDoneListener;
	private RecordShortVideoListener mRecordShortVideoListener;
	private RecordVoiceUploadListener mRecordVoiceUploadListener;
	public Boolean mVideoIsPause = false;

	/**
	 * First visible row, saved before a LOCAL_REFRESH so the list can return to it.
	 */
	public int mPositon = 0;
	/**
	 * Video views that are paused and resumed together by startOrPauseAllVideoView.
	 * clearMessageList empties it.
	 */
	public List<ScalableVideoView> mList = new ArrayList<>();
	/**
	 * Video URLs still waiting for their local file, polled by the timer task.
	 */
	public List<String> mLoadingTasks = new ArrayList<>();
	public Timer timer = new Timer();

	/**
	 * Every 200 ms, after a 200 ms delay and on the Timer's own thread, checks each pending URL
	 * for its downloaded mp4. It drops the URLs whose file exists and refreshes the list if at
	 * least one was found. The task cancels itself only after a tick that empties the list; while
	 * the list is empty from the start, it keeps polling.
	 */
	public void initTimerTask() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mLoadingTasks.size() > 0) {
					int mNum = 0;
					for (int i = 0; i < mLoadingTasks.size(); i++) {
						String fileUrl = mLoadingTasks.get(i);
						// The expected path is external files dir/video/ plus the URL passed
						// through FileUtils.deleteSpecialChar, plus ".mp4".
						File file = new File(AppMain.getApp().getExternalFilesDir("") + File.separator +
								"video" + File.separator + FileUtils.deleteSpecialChar(fileUrl) + ".mp4");

						if (file.exists()) {
							mNum++;
							mLoadingTasks.remove(i);
						}
					}

					if (mNum > 0) {
						// Refreshes in whatever mode mCurrentGetMessageType holds at that moment.
						mWechatView.refreshData();
					}

					if (mLoadingTasks.size() == 0) {
						cancel();
					}
				}


			}
		}, 200, 200);

	}

	/**
	 * The constructors only keep the context. Nothing is inflated until showChatView.
	 */
	public ChatView(Context context) {
		super(context);
		this.mContext = context;
	}

	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
	}

	/**
	 * True from ACTION_DOWN until the first UP or CANCEL, so stopRecording runs once per press.
	 */
	private boolean mIsRecord = false;
	private int mStartRecordTime;
	private int mStopRecordTime;

	/**
	 * Press starts recording and shows the overlay. Cancel stops and hides it. Release stops
	 * recording, which also converts the file to mp3, then either cancels or sends depending on
	 * how high the finger was lifted. Returning false lets the button keep its normal touch
	 * handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.chat_page_press_to_talk) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {//按住说话

				mRecordingLayout.setVisibility(VISIBLE);
				mRecordingLayout.setRecording(true);
				mIsRecord = true;
				// Whole seconds, so durations are rounded to second boundaries.
				mStartRecordTime = (int) (System.currentTimeMillis() / 1000);
				Log.e("ChatView", event.toString());
				startRecording();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (mIsRecord) {
					stopRecording();
					mIsRecord = false;
					mRecordingLayout.setRecording(false);
					mRecordingLayout.setVisibility(GONE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {//放开发送
				if (mIsRecord) {
					stopRecording();
					mIsRecord = false;
					mStopRecordTime = (int) (System.currentTimeMillis() / 1000);
					float curY = event.getRawY();
					Log.e("ChatView", event.toString());
					// The finger must be released inside the bottom 35dp of the screen to send.
					// Example: a 1920px screen at density 3 gives 1920 − 105 = 1815, so a release
					// at Y 1815 or lower on screen sends, and anything higher cancels.
					if (curY < DeviceUtil.getScreenPixelsHeight() - DeviceUtil.dip2px(35)) {//取消录音
						Log.e("ChatView", "取消录音");
						mRecordingLayout.setRecording(false);
						// On cancel the overlay stays visible for 2 seconds before it hides.
						mCilckToRecord.postDelayed(new Runnable() {
							@Override
							public void run() {
								mRecordingLayout.setVisibility(GONE);
							}
						}, 2000);
					} else {//发送语音

						Log.e("ChatView", "发送录音");
						mRecordingLayout.setVisibility(GONE);

						if (mRecordVoiceUploadListener != null) {
							int second = mStopRecordTime - mStartRecordTime;
							// At least a 2-second difference is required. Example: start 100 and
							// stop 101 gives 1, which counts as too short.
							if (second <= 1) {
								Tips.showTips("录音太短，请重录");
							} else if (new File(recorderSourcePath + ".mp3").length() == 0) {
								Tips.showTips("语音发送失败");
							} else {
								// The mp3 path and the duration as a decimal string go to the
								// host's listener.
								mRecordVoiceUploadListener.startRecordUpload(recorderSourcePath + ".mp3", String.valueOf(second));
							}

						}

					}
				}
			}

		}
		return false;
	}

	/**
	 * Created lazily in startRecording, then released and set to null by stopRecording and
	 * onDestroy.
	 */
	ExtAudioRecorder extAudioRecorder = null;
	/**
	 * Base path without an extension: ".wav" holds the raw recording and ".mp3" the converted one.
	 * It is computed once when the class loads. initView also creates a directory at this exact
	 * path.
	 */
	static final String recorderSourcePath = AppMain.getApp().getExternalFilesDir("") + File.separator + "record";

	/**
	 * @describe 开启录音
	 */
	private void startRecording() {
		if (extAudioRecorder == null) {
			extAudioRecorder = ExtAudioRecorder.getInstanse(false);
		}

		extAudioRecorder.setOutputFile(recorderSourcePath + ".wav");
		extAudioRecorder.prepare();
		extAudioRecorder.start();
	}

	/**
	 * @describe 关闭录音
	 */
	private void stopRecording() {
		extAudioRecorder.stop();
		extAudioRecorder.release();
		extAudioRecorder = null;
		// Removes the previous mp3 so the size check in onTouch reflects only this recording.
		new File(recorderSourcePath + ".mp3").delete();
		Main main = new Main();
		try {
			main.convertWAVToMP3(recorderSourcePath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		File mp3File = new File(recorderSourcePath + ".mp3");
		//使用wav转换成MP3的方法有延後性。要检查文件存不存在。
		if (mp3File.length() == 0) {
			int retryTimes = 0;
			File target = null;
			while (true) {
				target = new File(recorderSourcePath + ".mp3");
				if (target.length() > 0 || retryTimes == 50) {
					break;
				}
				retryTimes++;
			}

			if (target.length() == 0) {
				return;
			}
		}

	}


	/**
	 * Only the first successful reply decides, through its "flag" field, whether the filter button
	 * is shown. clearMessageList does not reset it.
	 */
	private boolean mIsFirstRequestResult = true;

	/**
	 * @describe 返回及发送组图事件
	 */
	public interface OnClickDoneListener {
		/**
		 * Called by the top bar's back button.
		 */
		void doneFinish();
		/**
		 * Called from the photo-set item of the add popup with the current chat id and name.
		 */
		void sendMutilPhoto(String objectId, String objectName);
	}

	/**
	 * @describe 录制短视频事件
	 */
	public interface RecordShortVideoListener {
		/**
		 * Called from the short-video item of the add popup. Any Throwable it raises is swallowed.
		 */
		void startRecord();
	}

	/**
	 * @describe 录制语音事件
	 */
	public interface RecordVoiceUploadListener {
		/**
		 * Called only after the duration and mp3 size checks in onTouch pass.
		 */
		void startRecordUpload(String recordPath, String recordTimes);
	}

	/**
	 * @describe 完成返回动作监听
	 * @param startClickDoneListener 返回监听
	 */
	public void setOnClickDoneListener(OnClickDoneListener startClickDoneListener) {
		mOnClickDoneListener = startClickDoneListener;
	}

	/**
	 * @describe 录制短视频监听
	 * @param recordShortVideoListener 录制短视频监听
	 */
	public void setRecordShortVideoListener(RecordShortVideoListener recordShortVideoListener) {
		mRecordShortVideoListener = recordShortVideoListener;
	}

	/**
	 * @describe 录制语音监听
	 * @param l 录制语音完成后回调
	 */
	public void setRecordVoiceUploadListener(RecordVoiceUploadListener l) {
		mRecordVoiceUploadListener = l;
	}

	/**
	 * @describe 显示聊天界面
	 * @param objectId  对方用户id
	 * @param objectName 对方用户名称
	 * @param isgroup 是否是群组？是为true 否为false
	 */
	public void showChatView(String objectId, String objectName, boolean isgroup, Bundle savedInstanceState) {
		mObjectName = objectName;
		mObjectId = objectId;
		mIsGroup = isgroup;
		initView(savedInstanceState);
	}

	public int getCurrentMsgListType() {
		return mCurrentMsgType;
	}

	/**
	 * @describe 重置聊天信息
	 */
	public void clearMessageList() {
		mCrrentCount = 1;
		mChatResult.clear();
		mList.clear();
		mFirstId = null;
		mLastId = null;
	}

	/**
	 * @describe 屏幕恢复监听
	 */
	public void onResume() {
		if (mVideoIsPause) {
			mVideoIsPause = false;
			startOrPauseAllVideoView(true);
		}

		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			mCurrentGetMessageType = PUSH_MESSAGE;
			mWechatView.refreshData();
		}
	}

	/**
	 * @describe 重置页面含刷新状态
	 */
	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
		MessageHomeView.setDataNeedRefresh();
	}

	/**
	 * @describe 屏幕休眠时间监听
	 */
	public void onStop() {
		mVideoIsPause = true;
	}

	/**
	 * @describe 屏幕暂停时间监听
	 */
	public void onPause() {
		mVideoIsPause = true;
		startOrPauseAllVideoView(false);
	}

	/**
	 * @describe 暂停或恢复所有视频
	 */
	public void startOrPauseAllVideoView(Boolean start) {
		if (mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				ScalableVideoView view = mList.get(i);
				if (view != null) {
					if (start) {
						view.start();
					} else {
						view.pause();
					}
				}
			}
		}

	}

	/**
	 * @describe 设置聊天页面刷新状态
	 */
	public void setChatPageRefreshStatus(int type, String userid) {
		switch (type) {
			case ONLY_SEE_ALL:
				mSeeUserId = null;
				mType = null;
				mCurrentMsgType = ONLY_SEE_ALL;
				break;
			case ONLY_SEE_TEACHER:
				mSeeUserId = null;
				// mType "1" is the filter value sent for teacher-only mode.
				mType = "1";
				mCurrentMsgType = ONLY_SEE_TEACHER;
				break;
			case ONLY_SEE_SOMEONE:
				mSeeUserId = userid;
				mType = null;
				mCurrentMsgType = ONLY_SEE_SOMEONE;
				break;
		}

		// Routed through the handler so the reload and button text change run on the looper the
		// view was created on.
		mHander.sendEmptyMessage(type);

	}

	/**
	 * @describe 页面数据初始化
	 */
	protected void initView(Bundle savedInstanceState) {
		initBasicView();

		File f = new File(recorderSourcePath);
		if (!f.exists()) {
			f.mkdirs();
		}

		if (mReceiverFilterMessage == null) {
			mReceiverFilterMessage = new IntentFilter();
			mReceiverFilterMessage.addAction("action.refresh.new_message");
			AppMain.getApp().registerReceiver(mReceiverMessage, mReceiverFilterMessage);

			mReceiverFilterDownLoad = new IntentFilter();
			mReceiverFilterDownLoad.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			AppMain.getApp().registerReceiver(mReceiverDownload, mReceiverFilterDownLoad);

			// mContext must be an Activity here.
			mPhotoPicker = new PhotoPicker((Activity) mContext);
			mPhotoPicker.setMinImageSize(1, 1);
			mPhotoPicker.onRestoreInstanceState(savedInstanceState);

			mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-down loads older history. It records the current count so the view can
					// keep the user's place after the prepend.
					mCurrentGetMessageType = OLD_MESSAGE;
					mCrrentCount = mWechatView.getDataCount();
					if (mHadOldNews) {
						mWechatView.refreshData();
					} else {
						// With no older history, the swipe is switched off until a scroll back to
						// the top enables it again.
						Tips.showTips("没有消息记录了");
						mSwipeContainer.setRefreshing(false);
						mSwipeContainer.setEnabled(false);
					}
				}
			});

			// Swipe-to-refresh is enabled only while the first row is visible, so pulling in
			// mid-list does not fetch history.
			mWechatView.setDataListViewOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (firstVisibleItem == 0) {
						mSwipeContainer.setEnabled(true);
					} else {
						mSwipeContainer.setEnabled(false);
					}
				}
			});

			mWechatView.setDataLoader(new DataLoader() {
				@Override
				public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
					DataResult result;
					if (mCurrentGetMessageType == SEND_MESSAGE) {
						String content = mChatEditText.getText().toString().trim();
						result = ApiSns.sendMsg(mObjectId, content, mLastId, mType, mSeeUserId, mChatImagePath, 1, null);
					} else if (mCurrentGetMessageType == SEND_VIDEO) {
						result = ApiSns.sendMsg(mObjectId, mVideoNetPath, mLastId, mType, mSeeUserId, mChatImagePath, 3, null);
					} else if (mCurrentGetMessageType == SEND_VIOCE) {
						result = ApiSns.sendMsg(mObjectId, mVideoNetPath, mLastId, mType, mSeeUserId, mChatImagePath, 4, mRecordSeconds);
					} else if (mCurrentGetMessageType == OLD_MESSAGE) {
						result = ApiSns.getMsgList(mObjectId, mFirstId, mIsGroup, mSeeUserId, mType);
					} else if (mCurrentGetMessageType == LOCAL_REFRESH) {
						// Re-renders the cached list with no network call.
						return mChatResult;
					} else {
						// PUSH_MESSAGE, and any other mode, fetches messages after mLastId.
						result = ApiSns.getNewMsg(mObjectId, mLastId, mType, mSeeUserId);
					}

					if (!result.hasError) {
						if (mIsFirstRequestResult) {
							mIsFirstRequestResult = false;
							// Handler code 5 shows the filter button and code 6 hides it.
							if (result.detailinfo.getBool("flag")) {
								mHander.sendEmptyMessage(5);
							} else {
								mHander.sendEmptyMessage(6);
							}
						}
						// mLastId only advances when the reply carries one.
						if (!TextUtils.isEmpty(result.detailinfo.getString("lastId"))) {
							mLastId = result.detailinfo.getString("lastId");
						}
						if (!TextUtils.isEmpty(result.detailinfo.getString("groupName"))) {
							mObjectName = result.detailinfo.getString("groupName");
							// Posted so the title change happens on the view's thread.
							mTopView.post(new Runnable() {
								@Override
								public void run() {
									mTopView.setTitle(mObjectName);
								}
							});
						}

						if (mCurrentGetMessageType == OLD_MESSAGE) {
							// An empty firstId means there is no older history. The reply is
							// copied into a fresh DataResult before it is put in front of the
							// cache.
							if (TextUtils.isEmpty(result.detailinfo.getString("firstId"))) {
								mHadOldNews = false;
							} else {
								mFirstId = result.detailinfo.getString("firstId");
								mHadOldNews = true;
							}

							// The server can turn the chat into a group chat by returning a group
							// id, which later calls then use.
							if (!TextUtils.isEmpty(result.detailinfo.getString("userGroupId"))) {
								mObjectId = result.detailinfo.getString("userGroupId");
								mIsGroup = true;
							}

							DataResult result1 = new DataResult();
							result1.append(result);
							mChatResult.appendFront(result1);
						} else if (mCurrentGetMessageType == SEND_MESSAGE || mCurrentGetMessageType == SEND_VIDEO || mCurrentGetMessageType == SEND_VIOCE) {
							// Handler code 4 clears the draft state after a successful send. The
							// home list is also marked stale.
							mHander.sendEmptyMessage(4);
							mChatResult.append(result);
							MessageHomeView.setDataNeedRefresh();
						} else if (mCurrentGetMessageType == PUSH_MESSAGE) {
							mChatResult.append(result);
						}

					} else {
						// On error only the message is shown. The cache comes back unchanged, so
						// the list keeps its items.
						Tips.showTips(result.message);
					}
					return mChatResult;
				}
			}, false);

			mWechatView.setOnRefreshedListener(new OnDataRefreshedListener() {
				@Override
				public void onRefreshed(DataAdapter adapter) {
					// Send modes jump to the last item and LOCAL_REFRESH returns to the saved row.
					// PUSH and OLD use total − mCrrentCount, so PUSH reuses whatever count the
					// last history load stored.
					mSwipeContainer.setRefreshing(false);
					if (mCurrentGetMessageType == SEND_MESSAGE || mCurrentGetMessageType == SEND_VIDEO || mCurrentGetMessageType == SEND_VIOCE) {
						mWechatView.setSelection(mChatResult.getItemsCount() - 1);
					} else if (mCurrentGetMessageType == LOCAL_REFRESH) {
						mWechatView.setSelection(mPositon);
					} else if (mCurrentGetMessageType == PUSH_MESSAGE || mCurrentGetMessageType == OLD_MESSAGE) {
						mWechatView.setSelection(mChatResult.getItemsCount() - mCrrentCount);
					}

				}
			});

			// Starts the first load: the handler clears the list and fetches OLD_MESSAGE.
			setChatPageRefreshStatus(ONLY_SEE_ALL, null);
			initTimerTask();
		}
	}

	/**
	 * Holds the video URL or the voice URL for the next send. mRecordSeconds is used for voice
	 * only.
	 */
	private String mVideoNetPath = null;
	private String mRecordSeconds = null;

	/**
	 * @describe 发送短视频
	 * @param videoNetPath 服务器短视频路径
	 * @param thumPath 缩略图路径
	 */
	public void sendShortVideo(String videoNetPath, String thumPath) {
		mVideoNetPath = videoNetPath;
		mChatImagePath = thumPath;
		mCurrentGetMessageType = SEND_VIDEO;
		mWechatView.refreshData();
	}

	/**
	 * @describe 发送voice
	 * @param voiceNetPath  voice网络地址
	 * @param second        voice 录音时间
	 */
	public void sendVoice(String voiceNetPath, String second) {
		mVideoNetPath = voiceNetPath ;
		mRecordSeconds = second;
		mCurrentGetMessageType = SEND_VIOCE;
		mWechatView.refreshData();
	}

	/**
	 * @describe 保存图片路径
	 */
	public void onSaveInstanceState(@NonNull Bundle outState) {
		mPhotoPicker.onSaveInstanceState(outState);
	}

	/**
	 * @describe 页面基础组件初始化
	 */
	private void initBasicView() {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.chat_view, this, true);
		mTopView = (TopTitleView) layout.findViewById(R.id.top_title_view);

		if (!TextUtils.isEmpty(mObjectName)) {
			mTopView.setTitle(mObjectName);
		} else {
			mTopView.setTitle("消息详情");
		}


		mTopView.getGoBackButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnClickDoneListener != null) {
					mOnClickDoneListener.doneFinish();
				}
			}
		});

		// Puts a selector drawable at the end of the title, with 60dp side margins and 8dp
		// drawable padding.
		mTopView.getAppTitle().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.index_location_name_white_selector, 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DeviceUtil.dip2px(60), 0, DeviceUtil.dip2px(60), 0);
		mTopView.getAppTitle().setLayoutParams(layoutParams);
		mTopView.getAppTitle().setCompoundDrawablePadding(DeviceUtil.dip2px(8));
		mTopView.getAppTitle().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupManageAvtivity.showGroupManageAvtivity((Activity) mContext, mObjectId, mObjectName, false);
			}
		});

		mRightButton = mTopView.getRightButton();

		mSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mSwipeContainer.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_blue_light, android.R.color.holo_green_light);

		mChatEditText = (EditText) findViewById(R.id.chat_page_chat_send_edittext);
		mChatEditText.addTextChangedListener(this);

		mChangeRecord = (ImageView) findViewById(R.id.chat_record_button);
		mChangeRecord.setOnClickListener(this);
		mChangeInput = (ImageView) findViewById(R.id.chat_input_button);
		mChangeInput.setOnClickListener(this);

		mCilckToRecord = (Button) findViewById(R.id.chat_page_press_to_talk);
		mCilckToRecord.setOnClickListener(this);
		mCilckToRecord.setOnTouchListener(this);

		mRecordingLayout = (RecordCoveredView) findViewById(R.id.record_layout);
		mRecordingLayout.setVisibility(GONE);


		mRecordLayout = (LinearLayout) findViewById(R.id.chat_page_record_layout);
		mRecordLayout.setVisibility(GONE);

		mInputLayout = (LinearLayout) findViewById(R.id.chat_page_input_layout);
		mInputLayout.setVisibility(VISIBLE);

		mSendButton = (TextView) findViewById(R.id.chat_page_chat_send_button);
		mSendButton.setOnClickListener(this);
		// The send button stays hidden until onTextChanged sees text.
		mSendButton.setVisibility(GONE);

		mAddButton = (ImageView) findViewById(R.id.chat_page_chat_add_button);
		mAddButton.setOnClickListener(this);
		mAddButton.setVisibility(VISIBLE);

		mWechatView = (DataListView) findViewById(R.id.wechat_listview);
		mWechatView.setSelector(new ColorDrawable(0));
		mWechatView.setDivider(null);
        mWechatView.setEmptyCellClass(ChatPageEmptyCell.class);
        // The cell selector receives this ChatView.
        mWechatView.setDataCellSelector(new ChatCellSelector(), this);
	}


	/**
	 * @describe 各视图点击事件
	 */
	public void onClick(View v) {
		ButtonBlockUtil.block300ms(v);
		int i = v.getId();
		if (i == R.id.chat_page_chat_send_button) {
			mCurrentGetMessageType = SEND_MESSAGE;
			mWechatView.refreshData();
		} else if (i == R.id.base_top_right_button) {
			if (mCurrentMsgType == ONLY_SEE_ALL) {
				setChatPageRefreshStatus(ONLY_SEE_TEACHER, null);
			} else {
				setChatPageRefreshStatus(ONLY_SEE_ALL, null);
			}
		} else if (i == R.id.chat_page_chat_add_button) {
			initPhotoPicker();
		} else if (i == R.id.chat_record_button) {
			hideKeyboard();
			mRecordLayout.setVisibility(VISIBLE);
			mInputLayout.setVisibility(GONE);
		} else if (i == R.id.chat_input_button) {
			mRecordLayout.setVisibility(GONE);
			mInputLayout.setVisibility(VISIBLE);
		}
	}

	/**
	 * @describe 隐藏键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mChatEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mChatEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * @describe 点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * @describe 图片选取及群名更新
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)) {
			String picturePath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
			if (picturePath != null) {
				new ImageAddTask(picturePath).execute();
			}
		}
		if (data != null) {
			if (resultCode == GroupManageView.RESULT_CODE_GROUP_INFO_CHANGED) {
				if (!TextUtils.isEmpty(data.getStringExtra("groupName")) && mTopView != null) {
					mObjectName = data.getStringExtra("groupName");
					mTopView.setTitle(data.getStringExtra("groupName"));
				}
			}
		}
	}

	/**
	 * @content  拍照、相册、多发组图、视频发送选择
	 */
	private void initPhotoPicker() {

		DataPopupWindow popup = FormPopupPicker.build();
		// Item positions follow the addAction order: camera, gallery, photo set, short video.
		popup.addAction("拍照").addAction("选择手机中的照片").addAction("发送组图").addAction("录制短视频");
		popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
			public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
				if (position == 0) {
					mPhotoPicker.takePhotoFromCamera();
				} else if (1 == position) {
					mPhotoPicker.pickPhotoFromGallery();
				} else if (2 == position) {
					if (mOnClickDoneListener != null) {
						mOnClickDoneListener.sendMutilPhoto(mObjectId, mObjectName);
					}
				} else if (3 == position) {
					if (mRecordShortVideoListener != null) {
						try {
							mRecordShortVideoListener.startRecord();
						} catch (Throwable e) {
						}
					}
				}
			}
		});
		// The popup is shown over the Activity's decor view.
		popup.showInView(((Activity) getContext()).getWindow().getDecorView());
	}

	/**
	 * @describe 页面销毁
	 */
	public void onDestroy() {
		AppMain.getApp().unregisterReceiver(mReceiverMessage);
		mReceiverFilterMessage = null;

		AppMain.getApp().unregisterReceiver(mReceiverDownload);
		mReceiverFilterDownLoad = null;

		if (extAudioRecorder != null) {
			extAudioRecorder.release();
			extAudioRecorder = null;
		}
		timer.cancel();

	}

	/**
	 * Reacts to every ACTION_DOWNLOAD_COMPLETE broadcast the app receives. It saves the first
	 * visible row and re-renders the cached list in LOCAL_REFRESH mode.
	 */
	private class DownLoadBroadCastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long reference = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			mCurrentGetMessageType = LOCAL_REFRESH;
			mPositon = mWechatView.getFirstVisiblePosition();
			// Posted so the refresh runs on the list's thread after the receiver returns.
			mWechatView.post(new Runnable() {
				@Override
				public void run() {
					mWechatView.refreshData();
				}
			});
		}
	}

	/**
	 * @describe 广播接收器 接收新消息及群名信息
	 */
	private class ChatBroadCastReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				DataItemArray groupId = intent.getParcelableExtra("groupId");
				if (groupId.size() > 0) {
					for (int i = 0; i < groupId.size(); i++) {
						if (mObjectId.equals(groupId.getString(i))) {
							if (intent.getBooleanExtra("isNewMessage", false)) {
								mCurrentGetMessageType = PUSH_MESSAGE;
								mWechatView.refreshData();
							}

							if (intent.getBooleanExtra("isUpdateGroupName", false)) {
								String groupName = intent.getStringExtra("name");
								if (!TextUtils.isEmpty(groupName)) {
									mObjectName = groupName;
									mTopView.setTitle(groupName);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @describe 新消息刷新管理
	 */
	private class MyHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case ONLY_SEE_ALL:
					mRightButton.setText("只看老师");
					clearMessageList();
					mCurrentGetMessageType = OLD_MESSAGE;
					mWechatView.refreshData();
					break;
				case ONLY_SEE_SOMEONE:
					mRightButton.setText("看全部");
					clearMessageList();
					mCurrentGetMessageType = OLD_MESSAGE;
					mWechatView.refreshData();
					break;
				case ONLY_SEE_TEACHER:
					mRightButton.setText("看全部");
					clearMessageList();
					mCurrentGetMessageType = OLD_MESSAGE;
					mWechatView.refreshData();
					break;
				// Clearing the text also fires onTextChanged, which hides send and shows add
				// again.
				case 4:
					mChatImagePath = null;
					mVideoNetPath = null;
					mRecordSeconds = null;
					mChatEditText.setText("");
					break;
				case 5:
					mTopView.setRightButtonText("只看老师");
					// The right button's clicks go to onClick, which toggles the filter.
					mTopView.getRightButton().setOnClickListener(ChatView.this);
					ViewUtil.width(mTopView.getRightButton()).setWidthDp(80);
					mTopView.getRightButton().setEnabled(true);
					break;
				case 6:
					mTopView.getRightButton().setVisibility(GONE);
					mTopView.getRightButton().setEnabled(false);
					break;
			}
		}
	}

	/**
	 * @describe 输入框可变成发送键监听
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Any non-empty text shows the send button, even whitespace only; trimming happens in
	 * fetchData.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s)) {
			mSendButton.setVisibility(VISIBLE);
			mAddButton.setVisibility(GONE);
		} else {
			mSendButton.setVisibility(GONE);
			mAddButton.setVisibility(VISIBLE);
		}
	}

	public void afterTextChanged(Editable s) {
	}

	/**
	 * Uploads a local image in the background. The tip is shown whether or not the upload fails.
	 * On success the image URL is sent in SEND_MESSAGE mode together with whatever text is in the
	 * box at that moment.
	 */
	private class ImageAddTask extends ProgressTipsTask {
		private String mAddLocalPath;

		public ImageAddTask(String addLocalPath) {
			mAddLocalPath = addLocalPath;
		}

		protected DataResult doInBackground(String... params) {
			return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_MESSAGE, mAddLocalPath, true);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				mChatImagePath = result.detailinfo.getString("imgUrl");
				mCurrentGetMessageType = SEND_MESSAGE;
				mWechatView.refreshData();
			}
		}
	}
}
