/*
 * Base cell for one chat message row. bindView looks up the row's widgets and wires the click
 * handlers; bindData then lays the row out from the bound mDetail item according to its "type"
 * value. That value picks one of four layouts: a system text line, a muted looping video, a voice
 * clip, or text plus the first picture. Voice playback goes through one Player per cell, whose
 * prepared and completion listeners switch between the progress bar and the play image and drive
 * its frame animation. Every animation a cell has played is kept in mAnimList so pauseAllAnimView
 * can reset them. Video rows register their view in ChatView's shared mList; when the file is not
 * cached yet, they add the URL to ChatView's mLoadingTasks and enqueue a DownloadManager request.
 * bindView has to run before bindData, because bindData uses the views and the download service it
 * sets up.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.mine.contact.MineFriendInfoActivity;
import com.zalvoria.libsv2.page.sns.ChatVideoPlayActivity;
import com.zalvoria.libsv2.page.sns.ChatView;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.util.Player;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply only the layout, and that layout has to contain every id bindView looks up,
 * because most of the found views are used straight away.
 */
public abstract class ChatCellBase extends DataCell {
	protected TextView mUserName;
	protected TextView mChatTime;
	protected TextView mChatSyetemMessage;
	protected TextView mPhotosMark;
	protected ImageView mHeadPic;
	protected TextView mChatContent;
	protected ImageView mChatImage;
	protected LinearLayout mChatLayout;
	protected ChatView mChatView;
	protected RelativeLayout mImageLayout;
	protected ProgressBar mPlayRecordProgress;
	/**
	 * Created fresh in each bindView call, so each cell plays voice clips through its own Player.
	 */
	public Player		   mPlayer;
	protected AnimationDrawable mRecordPlayAnimDrawable;
	protected ImageView    mRecordPlayImg;
	protected TextView     mRecordPlaySecond;
	protected RelativeLayout mVideoLayout;
	protected RelativeLayout mVideoProgressBarLayout;
	protected LinearLayout mTextOrPicLayout;
	/**
	 * Checked for null in bindData before it is added to ChatView's shared list.
	 */
	private ScalableVideoView mVideoView = null;
	protected RelativeLayout mVoiceLayout;
	protected DownloadManager mDownloadManager;
	/**
	 * Collects each distinct AnimationDrawable this cell has started from a voice click; the
	 * contains check keeps duplicates out, so pauseAllAnimView stops each one once.
	 */
	public  List<AnimationDrawable> mAnimList = new ArrayList<AnimationDrawable>();
	
	public ChatCellBase(ChatView chatView) {
		mChatView = chatView;
	}
	@Override
	public void bindView() {
		// serviceString is a field initializer, and those run before the constructor body, so it
		// already holds DOWNLOAD_SERVICE here.
		mDownloadManager = (DownloadManager)mAdapter.getContext().getSystemService(serviceString);
		mPlayRecordProgress = (ProgressBar) findViewById(R.id.chat_record_play_progress);
		mRecordPlayImg = (ImageView) findViewById(R.id.chat_record_play_anim);
		mRecordPlaySecond = (TextView) findViewById(R.id.chat_record_play_second);
		mVideoProgressBarLayout =(RelativeLayout) findViewById(R.id.video_play_progress_bar_layout);
		mTextOrPicLayout = (LinearLayout)findViewById(R.id.text_or_pic_layout);
		mVideoLayout = (RelativeLayout)findViewById(R.id.video_layout);
		mVoiceLayout = (RelativeLayout)findViewById(R.id.voice_layout);
		mVideoView = (ScalableVideoView )findViewById(R.id.video_view);
		mUserName = (TextView) findViewById(R.id.chat_user);
		mImageLayout = (RelativeLayout) findViewById(R.id.chat_image_layout);
		mPhotosMark = (TextView) findViewById(R.id.chat_photos_mark);
		mChatTime = (TextView) findViewById(R.id.chat_time);
		// Today's date in yyyy-MM-dd form is only an initial text; bindData replaces it with
		// "createDateStr" or hides the view when that is empty.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = simpleDateFormat.format(new Date());
		mChatTime.setText(currentDate);
		mChatSyetemMessage = (TextView)findViewById(R.id.chat_system_message);
		mChatLayout = (LinearLayout)findViewById(R.id.chat_content_layout);
		mChatImage = (ImageView) findViewById(R.id.chat_image);
		mChatImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mDetail is read at click time, so the browser shows the pictures of whichever
				// item the cell is bound to when tapped.
				PhotoBrowseActivity.showPhoto((Activity)mAdapter.getContext(), mDetail.getDataItemArray("pic").syncItemsDataFromKey("imgUrl", "url"));
			}
		});
		mHeadPic = (ImageView) findViewById(R.id.chat_headpic);
		mChatContent = (TextView) findViewById(R.id.chat_content);
		mVideoLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
			// "localPath" is only set by bindData once the cached video file exists.
			ChatVideoPlayActivity.showChatVideoPlayActivity(
					(Activity) mAdapter.getContext(), 
					mDetail.getString("localPath"), 
					mDetail.getString("content")); 
			}
		});
		mPlayer = new Player();
		// On completion every tracked animation is reset and the play image replaces the progress
		// bar again.
		mPlayer.setmOnPlayCompletedListener(new Player.OnPlayCompletedListener() {
			@Override
			public void onPlayCompleted() {
				pauseAllAnimView();
				mPlayRecordProgress.setVisibility(View.GONE);
				mRecordPlayImg.setVisibility(View.VISIBLE);
			}
		});
		// Once prepared, the item is flagged "isPlayRecord" and the play image's background
		// animation starts if it has one.
		mPlayer.setmOnPreparedListener(new Player.OnPreparedListener() {				
			@Override
			public void onPrepared() {
				mRecordPlayImg.setVisibility(View.VISIBLE);
				mPlayRecordProgress.setVisibility(View.GONE);
				mDetail.setBool("isPlayRecord", true);
				mRecordPlayAnimDrawable = (AnimationDrawable) mRecordPlayImg.getBackground();
				if (mRecordPlayAnimDrawable != null) {
					mRecordPlayAnimDrawable.start();	
				}
			}
		});
		mVoiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap toggles playback: if the player is playing or the animation is running, it
				// stops and resets; otherwise it shows the progress bar and starts loading the
				// clip.
				mRecordPlayAnimDrawable = (AnimationDrawable) mRecordPlayImg.getBackground();
				if (mRecordPlayAnimDrawable != null && !mAnimList.contains(mRecordPlayAnimDrawable)) {
					mAnimList.add(mRecordPlayAnimDrawable);
				}
				if (mPlayer.mediaPlayer.isPlaying() || 
						mRecordPlayAnimDrawable.isRunning()) {
					mPlayer.stop();
					pauseAllAnimView();
					mPlayRecordProgress.setVisibility(View.GONE);
					mRecordPlayImg.setVisibility(View.VISIBLE);
				} else {
					mPlayRecordProgress.setVisibility(View.VISIBLE);
					mRecordPlayImg.setVisibility(View.GONE);
					// playUrl is called from SilentTask's doInBackground, off the UI thread; the
					// task returns null and onTaskFinished is empty, so only the Player listeners
					// update the row.
					new SilentTask() {
						@Override
						protected DataResult doInBackground(String... arg0) {
							mPlayer.playUrl(mDetail.getString("content"));
							return null;
						}
						@Override
						protected void onTaskFinished(DataResult result) {
							
						}
					}.execute();
				}
			}
		});
		mHeadPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final DataPopupWindow popupWindow = DataPopupWindow.build();
				// The menu depends on ChatView's current list type: for type 1 the first action
				// calls setChatPageRefreshStatus(3, sendUserId), otherwise it calls
				// setChatPageRefreshStatus(1, null); the second action always opens the sender's
				// friend info.
				int type = mChatView.getCurrentMsgListType();
				if(1==type){
					popupWindow.addAction("只看Ta的聊天").addAction("发消息");
						popupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
						@Override
						public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item,
								int position) {
							if(0==position){
								mChatView.setChatPageRefreshStatus(3,mDetail.getString("sendUserId"));
							}
							else
							{
								MineFriendInfoActivity.showMineFriendInfoActivity((Activity)mAdapter.getContext(),mDetail.getString("sendUserId"));
							}
							
						}
					});
				}else{
					popupWindow.addAction("看全部").addAction("发消息");
					popupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
						@Override
						public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item,
								int position) {
							if(0==position){
								mChatView.setChatPageRefreshStatus(1,null);
							}else{
								MineFriendInfoActivity.showMineFriendInfoActivity((Activity)mAdapter.getContext(),mDetail.getString("sendUserId"));
							}
							
						}
					});
				}
				// The popup is anchored to the tapped head picture.
				popupWindow.showAsLeftDropDown(v);
			}
		});
	}
	@Override
	public void bindData() {
		// Type 2 hides the whole bubble and shows "content" as a system message, or shows nothing
		// when the content is empty.
		if(mDetail.getInt("type") == 2){
			mChatLayout.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(mDetail.getString("content"))){
				mChatSyetemMessage.setVisibility(View.VISIBLE);
				mChatSyetemMessage.setText(mDetail.getString("content"));
			}else {
				mChatSyetemMessage.setVisibility(View.GONE);
			}
		}else {
			// Both branches set the visibility of both views, so the result does not depend on
			// what the cell showed before.
			mChatLayout.setVisibility(View.VISIBLE);
			mChatSyetemMessage.setVisibility(View.GONE);
			
			if(!TextUtils.isEmpty(mDetail.getString("nickName"))){
				mUserName.setVisibility(View.VISIBLE);
				mUserName.setText(mDetail.getString("nickName"));
			}else {
				mUserName.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(mDetail.getString("createDateStr"))){
				mChatTime.setVisibility(View.VISIBLE);
				mChatTime.setText(mDetail.getString("createDateStr"));
			}else {
				mChatTime.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(mDetail.getString("headImgUrl"))){
				 // The avatar is resized to a square of HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP
				 // converted to pixels, center-cropped, then cut to a circle by
				 // MaxInnerCircleTransformation.
				 Picasso.with(AppMain.getApp()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP)).centerCrop().transform(new MaxInnerCircleTransformation()).placeholder(R.drawable.common_image_square_placeholder_error).error(R.drawable.common_image_square_placeholder_error).into(mHeadPic); 
			}else {
				 Picasso.with(AppMain.getApp()).load(R.drawable.common_image_square_placeholder_error).into(mHeadPic); 
			}
			if(mDetail.getInt("type")==3){
				// The video view is added to ChatView's shared list only once, however often the
				// cell is rebound.
				if (mVideoView != null &&!mChatView.mList.contains(mVideoView)) {
					mChatView.mList.add(mVideoView);
				}
				// With no URL in "content", the row falls back to the text/picture layout instead
				// of the video.
				if(TextUtils.isEmpty(mDetail.getString("content"))){
					mVideoLayout.setVisibility(View.GONE);
					mTextOrPicLayout.setVisibility(View.VISIBLE);
					mVoiceLayout.setVisibility(View.GONE);
				}else{
					mVideoLayout.setVisibility(View.VISIBLE);
					mTextOrPicLayout.setVisibility(View.GONE);
					mVoiceLayout.setVisibility(View.GONE);
					// While ChatView flags videos as paused, the view is only paused; no file
					// check or download happens.
					if(mChatView.mVideoIsPause && mVideoView != null){
						mVideoView.pause();
					}else {
						// The cache path is the external files dir, then "video", then "content"
						// passed through deleteSpecialChar with ".mp4" appended. This is the same
						// name the download below writes to, so a finished download is found here
						// on a later bind.
						File mFile = new File(AppMain.getApp().getExternalFilesDir("")+File.separator+"video"+File.separator+FileUtils.deleteSpecialChar(mDetail.getString("content"))+".mp4");	
						if (mFile.exists()) {
							// Stored so a tap on the video layout opens the local file.
							mDetail.setString("localPath", mFile.getAbsolutePath());
							mVideoProgressBarLayout.setVisibility(View.GONE);
							mVideoView.setVisibility(View.VISIBLE);
							// The video loops muted, with volume 0,0, and starts as soon as it is
							// prepared; exceptions from this setup are caught and ignored.
							try {
								mVideoView.setUrlData(mFile.getAbsolutePath());
								mVideoView.setLooping(true);
								mVideoView.setVolume(0,0);
								mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mVideoView.start();
									}
								});	
							} catch (Exception e) {
							}
						}else {
							mVideoView.setVisibility(View.GONE);
							mVideoProgressBarLayout.setVisibility(View.VISIBLE);
							try {
								// wasEmpty is read before the add, so initTimerTask runs only when
								// the list goes from empty to non-empty. For example, with [] and
								// URL a the timer starts; a second URL b arrives with [a] and does
								// not start it.
								boolean wasEmpty = mChatView.mLoadingTasks.size() == 0;
								if( !mChatView.mLoadingTasks.contains(mDetail.getString("content")) ){
									mChatView.mLoadingTasks.add(mDetail.getString("content"));
								}
								// The timer starts when the first URL enters an empty list.
								if( wasEmpty ){
									mChatView.initTimerTask();
								}
								// The request downloads the "content" URL into the app's external
								// "video" folder under the file name checked above.
								DownloadManager.Request r = new DownloadManager.Request(Uri.parse(mDetail.getString("content")));
								r.setDestinationInExternalFilesDir(mAdapter.getContext(), "video", FileUtils.deleteSpecialChar(mDetail.getString("content"))+".mp4");
								mDownloadManager.enqueue(r);
								mVideoView.setUrlData(mFile.getAbsolutePath());
								mVideoView.setLooping(true);
								mVideoView.setVolume(0,0);
								mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mVideoView.start();
									}
								});	
							} catch (Exception e) {
							}
						}
					}
					
				}
			}else if (mDetail.getInt("type")==4) {
				mVideoLayout.setVisibility(View.GONE);
				mTextOrPicLayout.setVisibility(View.GONE);
				mVoiceLayout.setVisibility(View.VISIBLE);
				// The seconds value gets two apostrophes appended, so "5" is shown as 5''.
				if(!TextUtils.isEmpty(mDetail.getString("seconds"))) {
					mRecordPlaySecond.setVisibility(View.VISIBLE);
					mRecordPlaySecond.setText(mDetail.getString("seconds")+"''");
				}else {
					mRecordPlaySecond.setVisibility(View.GONE);
				}
				// The animation is cached here so the voice click and the prepared listener work
				// on the current background; the row starts in the idle state, with the image
				// shown and the progress bar hidden.
				mRecordPlayAnimDrawable = (AnimationDrawable) mRecordPlayImg.getBackground();
				mRecordPlayImg.setVisibility(View.VISIBLE);
				mPlayRecordProgress.setVisibility(View.GONE);
			}else{
				mVideoLayout.setVisibility(View.GONE);
				mTextOrPicLayout.setVisibility(View.VISIBLE);
				mVoiceLayout.setVisibility(View.GONE);
				// Only the first picture is shown; the mark appears when there are two or more.
				// For example, 3 pictures show the mark and load item 0.
				DataItemArray pic = mDetail.getDataItemArray("pic");
				if(pic != null ){
					if(pic.size() >= 2){
						mPhotosMark.setVisibility(View.VISIBLE);
					}else {
						mPhotosMark.setVisibility(View.GONE);
					}
					DataItem item = pic.getItem(0);
					if( item != null ){
						if(!TextUtils.isEmpty(item.getString("imgUrl"))){
							mImageLayout.setVisibility(View.VISIBLE);
							mChatImage.setVisibility(View.VISIBLE);						
							Picasso.with(AppMain.getApp()).load(item.getString("imgUrl")).resize(DeviceUtil.dip2px(STORE.CHAT_PAGE_LIST_PIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.CHAT_PAGE_LIST_PIC_WIDTH_OR_HEIGHT_DP)).centerCrop().placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error).into(mChatImage); 
						}else {
							Picasso.with(AppMain.getApp()).load(R.drawable.common_image_rectangle_placeholder_error).into(mChatImage);
						}
					}else {
						mImageLayout.setVisibility(View.GONE);
					}
				}else {
					mImageLayout.setVisibility(View.GONE);
					mPhotosMark.setVisibility(View.GONE);
					mChatImage.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(mDetail.getString("content"))){
					mChatContent.setVisibility(View.VISIBLE);
					mChatContent.setText(mDetail.getString("content"));
				}else {
					mChatContent.setVisibility(View.GONE);
				}
			}
		}	
	}
	/**
	 * Stops each tracked animation and rewinds it to frame 0, then clears "isPlayRecord" on every
	 * item in the adapter's list, not only this cell's item.
	 */
	public void pauseAllAnimView() {
		if (mAnimList.size() >0) {
			for (int i = 0; i < mAnimList.size(); i++) {
				AnimationDrawable mAnimDrawable = mAnimList.get(i);
				if (mAnimDrawable != null) {
					mAnimDrawable.stop();
					mAnimDrawable.selectDrawable(0);	
				}
			}
		}
		mAdapter.getDataList().setAllItemsToBooleanValue("isPlayRecord", false);
	}
	 String serviceString = Context.DOWNLOAD_SERVICE;
}
