/*
 * Hosts one ChatView conversation and supplies what it needs from outside. The extras choose the
 * person or group. The view's callbacks start the multi-photo page, the short-video recorder and
 * the voice upload, and finished uploads come back to the view as messages. A recorded video
 * returns through onActivityResult and is uploaded to the media service; its thumbnail then goes
 * through ApiUpload before sendShortVideo. Every other activity result and each lifecycle call is
 * forwarded to the view.
 */
package com.zalvoria.app_student.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.ChatView;
import com.zalvoria.libsv2.util.AppMainForBoth;
import com.zalvoria.libsv2.util.qupai.common.Contant;
import com.zalvoria.libsv2.util.qupai.common.RequestCode;
import com.zalvoria.libsv2.util.qupai.result.RecordResult;
import com.zalvoria.libsv2.util.qupai.utils.AppConfig;
import com.zalvoria.libsv2.util.qupai.utils.AppGlobalSetting;

import java.io.File;

/**
 * Hosts ChatView for one person or group; objectId, objectName and isgroup come from the extras
 * (LocalSchemeActivityUtil and UserLoginRegisterEvents start it with the same keys).
 */
public class ChatAvtivity extends KwbBaseActivity {

	private ChatView mChatView;
	private String mObjectId;
	private String mObjectName;
	private boolean mIsGroup;
	/**
	 * Set from the recorder's result before uploadVideo starts, and read when the video upload
	 * completes; only its first path is used.
	 */
	private String[] mVideoThumbnail;

	/**
	 * The extras keys here must match those read in onInitParams.
	 */
	public static void showChatActivity(Activity act, String objectId, String objectName, boolean isgroup) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("objectId", objectId);
		bundle.putString("objectName", objectName);
		bundle.putBoolean("isgroup", isgroup);
		intent.putExtras(bundle);
		intent.setClass(act, ChatAvtivity.class);
		act.startActivity(intent);
	}

	/**
	 * Every caller passes false as the last flag and the chat reads nothing from it.
	 */
	public static void showChatActivity(Activity act, String objectId, String objectName, boolean isgroup, boolean flag) {
		showChatActivity(act, objectId, objectName, isgroup);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// A missing isgroup extra reads as false, so the chat then opens as a one-person chat.
		mObjectId = bundle.getString("objectId");
		mObjectName = bundle.getString("objectName");
		mIsGroup = bundle.getBoolean("isgroup");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.chat_activity);
		mChatView = (ChatView) findViewById(R.id.chat_view);
		mChatView.setOnClickDoneListener(new ChatView.OnClickDoneListener() {
			@Override
			public void doneFinish() {
				finish();
			}

			@Override
			public void sendMutilPhoto(String objectId, String objectName) {
				SendMultiPhotoActivity.showSendMultiPhotoActivity(ChatAvtivity.this, objectId, objectName);
			}
		});
		mChatView.setRecordShortVideoListener(new ChatView.RecordShortVideoListener() {
			@Override
			public void startRecord() {
				startRecordShortVideo();
			}
		});
		mChatView.setRecordVoiceUploadListener(new ChatView.RecordVoiceUploadListener() {
			@Override
			public void startRecordUpload(String recordPath, String recordTimes) {
				uploadVoice(recordPath, recordTimes);
			}
		});
		// Passes savedInstanceState so the view can restore what it wrote in onSaveInstanceState.
		mChatView.showChatView(mObjectId, mObjectName, mIsGroup, savedInstanceState);
	}

	private void startRecordShortVideo() {
		QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
		// Without the plugin's service the recorder cannot start, so the user is told and nothing
		// else runs.
		if (qupaiService == null) {
			Toast.makeText(this, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
			return;
		}
		VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
				.setOutputDurationLimit(Contant.DEFAULT_DURATION_LIMIT)
				.setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
				.setHasImporter(true)
				.setWaterMarkPath(Contant.WATER_MARK_PATH)
				.setWaterMarkPosition(-1)
				.setHasEditorPage(true)
				.build();
		// The session settings go to initRecord before showRecordPage opens the recorder.
		qupaiService.initRecord(info);
		AppGlobalSetting setting = new AppGlobalSetting(getApplicationContext());
		// The stored flag defaults to true and is cleared right after the page is shown, so only
		// the first opening of the recorder passes true and every later one passes false.
		boolean hasVideoInList = setting.getBooleanGlobalItem(AppConfig.PREF_VIDEO_EXIST_USER, true);
		// The result arrives in onActivityResult under RequestCode.RECORDE_SHOW.
		qupaiService.showRecordPage(this, RequestCode.RECORDE_SHOW, hasVideoInList, new FailureCallback() {
			@Override
			public void onFailure(int errorCode, String msg) {
				// A recorder start failure is shown with the SDK's message and code, and nothing
				// is retried.
				Toast.makeText(ChatAvtivity.this, "onFailure:" + msg + "CODE" + errorCode, Toast.LENGTH_LONG).show();
			}
		});
		setting.saveGlobalConfigItem(AppConfig.PREF_VIDEO_EXIST_USER, false);
	}

	/**
	 * Uploads the recorded clip, then its first thumbnail as an image, and sends both as one video
	 * message.
	 */
	private void uploadVideo(String path) {
		// The media service is shared through AppMainForBoth and may be unset; in that case the
		// upload fails at once with a tip.
		MediaService service = AppMainForBoth.mediaService;
		if (service == null) {
			Tips.showTips("短视频上传失败");
			return;
		}
		// The alias joins a video_ prefix and a fresh UUID, so each uploaded clip gets its own
		// name.
		UploadOptions options = new UploadOptions.Builder()
				.tag(String.valueOf(SystemClock.elapsedRealtime()))
				.aliases("video_" + StringUtils.getUUID()).build();
		service.upload(new File(path), AppMainForBoth.NAMESPACE, options, new UploadListener() {
			@Override
			public void onUploading(UploadTask uploadTask) {
				// Each progress callback shows the waiting tip, and every end callback hides it
				// before anything else.
				Tips.showWaitingTips("正在上传");
			}

			@Override
			public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
				Tips.hiddenWaitingTips();
				Tips.showTips("短视频上传失败");
			}

			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				Tips.hiddenWaitingTips();
				String videoUrl = uploadTask.getResult().url;
				// With a thumbnail, the message waits for its image upload; without one, the video
				// is sent with a null cover.
				if (mVideoThumbnail != null && mVideoThumbnail.length > 0) {
					new VideoThumbnailTask(videoUrl, mVideoThumbnail[0]).execute();
				} else {
					mChatView.sendShortVideo(videoUrl, null);
				}
			}

			@Override
			public void onUploadCancelled(UploadTask uploadTask) {
				Tips.hiddenWaitingTips();
				Tips.showTips("取消上传");
			}
		});
	}

	/**
	 * Uploads the recorded voice (the MP3 ChatView made) and sends its URL with the seconds.
	 */
	private void uploadVoice(String recordPath, final String recordTimes) {
		MediaService service = AppMainForBoth.mediaService;
		if (service == null) {
			Tips.showTips("语音发送失败");
			return;
		}
		UploadOptions options = new UploadOptions.Builder()
				.tag(String.valueOf(SystemClock.elapsedRealtime()))
				.aliases("voice_" + StringUtils.getUUID()).build();
		// Follows the video upload's flow, but the URL goes straight to the view together with the
		// length ChatView reported.
		service.upload(new File(recordPath), AppMainForBoth.NAMESPACE, options, new UploadListener() {
			@Override
			public void onUploading(UploadTask uploadTask) {
				Tips.showWaitingTips("正在发送");
			}

			@Override
			public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
				Tips.hiddenWaitingTips();
				Tips.showTips("语音发送失败");
			}

			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				Tips.hiddenWaitingTips();
				mChatView.sendVoice(uploadTask.getResult().url, recordTimes);
			}

			@Override
			public void onUploadCancelled(UploadTask uploadTask) {
				Tips.hiddenWaitingTips();
				Tips.showTips("取消发送");
			}
		});
	}

	/**
	 * Uploads the thumbnail as a message image in a background task and only then sends the video.
	 * If the image upload fails, nothing is sent and the server's message is shown.
	 */
	private class VideoThumbnailTask extends ProgressTipsTask {
		private String mVideoUrl;
		private String mThumbnailPath;

		public VideoThumbnailTask(String videoUrl, String thumbnailPath) {
			mVideoUrl = videoUrl;
			mThumbnailPath = thumbnailPath;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_MESSAGE, mThumbnailPath, false);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (result.hasError) {
				Tips.showTips(result.message);
			} else {
				// imgUrl in the upload result is the thumbnail's address, used as the video's
				// cover.
				mChatView.sendShortVideo(mVideoUrl, result.detailinfo.getString("imgUrl"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the recorder's code is handled here; a result that is not OK, or one with no data,
		// does nothing.
		if (requestCode == RequestCode.RECORDE_SHOW) {
			if (resultCode == RESULT_OK && data != null) {
				RecordResult result = new RecordResult(data);
				// Stored before the path check, so the thumbnail is ready by the time the upload
				// completes.
				mVideoThumbnail = result.getThumbnail();
				if (TextUtils.isEmpty(result.getPath())) {
					Toast.makeText(this, "请选择视频", Toast.LENGTH_LONG).show();
				} else {
					uploadVideo(result.getPath());
				}
			}
		} else if (mChatView != null) {
			// Every other request code is handed on to ChatView.
			mChatView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each lifecycle forward checks mChatView, because it is assigned only in setupViews.
		if (mChatView != null) {
			mChatView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mChatView != null) {
			mChatView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mChatView != null) {
			mChatView.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mChatView != null) {
			mChatView.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChatView != null) {
			mChatView.onDestroy();
		}
	}
}
