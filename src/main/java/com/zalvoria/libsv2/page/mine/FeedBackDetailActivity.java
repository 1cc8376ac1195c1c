/*
 * Shows one feedback entry, fetched by the id that show() puts in the intent extras and
 * onInitParams reads back. setupViews binds the views and starts GetFeedbackInfo; on success the
 * entry is stored in mDetail and refreshView fills the header, the type-specific body and the
 * praise and comment sections. The button on each item opens a popup that either sends a praise
 * through AddPraiseTask or opens the comment input, which is sent through CommentClassCircleTask.
 * Each of these, on success, appends a locally built entry to mDetail's arrays and refeeds the
 * shared DataResult objects instead of reloading. Tapping the video icon plays a cached copy if
 * one exists; otherwise it downloads the file and streams it at the same time.
 */
package com.zalvoria.libsv2.page.mine;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.DataPopupGridWindow;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiPraise;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.classcircle.cell.HomeListCommentListCell;
import com.zalvoria.libsv2.page.classcircle.cell.HomeListPicGridViewCell;
import com.zalvoria.libsv2.page.classcircle.cell.HomeListPraisePeopleGridViewCell;
import com.zalvoria.libsv2.page.classcircle.util.CommentClassCircleTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.sns.ChatVideoPlayActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FeedBackDetailActivity extends KwbBaseActivity implements View.OnClickListener{
	private String mId;
	private View mContentIncludeView;
	private LoadingTextView mLoadingText;
//内容部分---------------------------------------------------------
	private LinearLayout mLinearLayoutMore;
	private ImageView mHeadImg,mHeadImgTeacherTag;
	private TextView mName,mPicOrVideoContent,mTime,mDelete;
	private DataGridView mPicGridView;
	private LinearLayout mPraiseLayout,mCommentLayout,mPraiseOrCommentLayout;
	private DataGridView mPraisePeopleGridView;
	private DataListView mListView;
	private LinearLayout mCommentEditLayout;
	private EditText mInputEditText;
	private TextView mSendButton;
	private LinearLayout mNewsOrActivitiesLayout,mPicOrVideoLayout ;
	private TextView mNewsOrActivitiesBg,mNewsOrActivitiesContent;
	private ImageView mCommentButtom;
	private View mPraiseAndCommentUnderLine;
	/**
	 * Filled only by a successful GetFeedbackInfo; the click handlers and both tasks read it, so
	 * they rely on the load having finished first.
	 */
	private DataItem mDetail;
	/**
	 * Set by setCommentLayoutVisible and read when the send button is pressed, so they always
	 * describe the item whose comment input was opened last.
	 */
	private String mRelatedId,mType;
	protected DownloadManager mDownloadManager;
	
	/**
	 * Stores the id under the key "id", which is the key onInitParams reads, so both sides must
	 * change together.
	 */
	public static void show(Activity activity,String id) {
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id",id);
		it.putExtras(bundle);
		it.setClass(activity, FeedBackDetailActivity.class);
		activity.startActivity(it);
	}

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.class_circle_detail_activity);
    }

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mId=bundle.getString("id");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
        mTopTitleView.setTitle("反馈详情");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// Views must be bound before the fetch starts, because the task's callback calls
		// refreshView, which uses every field that initView sets.
		initView();
		new GetFeedbackInfo().execute();
	}

	/**
	 * Sets the initial screen state: the loading text is visible while the detail block, comment
	 * input, delete label, "more" row and bottom line are hidden until data arrives.
	 */
	private void initView() {
		mLinearLayoutMore = (LinearLayout) findViewById(R.id.linearlayout_more);
		mLinearLayoutMore.setVisibility(View.GONE);
		mCommentEditLayout = (LinearLayout) findViewById(R.id.comment_input_layout);
		mCommentEditLayout.setVisibility(View.GONE);
		mInputEditText = (EditText) findViewById(R.id.chat_page_chat_send_edittext);
		mSendButton = (TextView) findViewById(R.id.chat_page_chat_send_button);
		mSendButton.setOnClickListener(this);
		mNewsOrActivitiesLayout = (LinearLayout) findViewById(R.id.class_home_new_or_activities_layout);
		mNewsOrActivitiesBg = (TextView) findViewById(R.id.class_home_new_bg);
		mNewsOrActivitiesContent = (TextView) findViewById(R.id.item_news_content);
		mPicOrVideoLayout = (LinearLayout) findViewById(R.id.class_home_pic_or_video_layout);
		// serviceString holds "download", the value of Context.DOWNLOAD_SERVICE, so this returns
		// the system DownloadManager used later for video caching.
		mDownloadManager = (DownloadManager) getSystemService(serviceString);
		//内容
		mHeadImg=(ImageView)findViewById(R.id.item_headimg);
		mHeadImgTeacherTag=(ImageView) findViewById(R.id.item_headimg_teacher_tag);
		mCommentButtom=(ImageView)findViewById(R.id.item_comment_button);
		mCommentButtom.setOnClickListener(this);
		mName=(TextView)findViewById(R.id.item_name);
		mPicOrVideoContent=(TextView)findViewById(R.id.item_content);
		mTime=(TextView)findViewById(R.id.item_time);
		mDelete=(TextView)findViewById(R.id.item_delete);
		mDelete.setVisibility(View.GONE);
		mVideoPic =(ImageView)findViewById(R.id.class_circle_video_pic);
		mVideoPlayIcon=(ImageView)findViewById(R.id.video_play_icon);
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		mVideoView =(ScalableVideoView) findViewById(R.id.video_view);
		mVideoProgressBar=(ProgressBar)findViewById(R.id.video_play_progress_bar);
		mVideoLayout.setOnClickListener(this);
		mVideoPlayIcon.setOnClickListener(this);
		mPicGridView=(DataGridView)findViewById(R.id.item_gridview);
		mPicGridView.setDataCellClass(HomeListPicGridViewCell.class);
		mPicGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPicGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				DataResult	result=mPicGridView.getDataList();
				if(result!=null)
				{
					// PhotoBrowseActivity is given the result of makeCopy with "imgUrl" synced
					// into "url", not the grid's own list, together with the tapped position so it
					// opens on that photo.
					PhotoBrowseActivity.showPhoto(FeedBackDetailActivity.this,result.makeCopy().syncItemsDataFromKey("imgUrl", "url"),position);
				}
			}});
		mPraiseOrCommentLayout=(LinearLayout)findViewById(R.id.item_praise_and_comment_layout);
		mPraiseLayout=(LinearLayout)findViewById(R.id.item_praise_layout);
		mCommentLayout=(LinearLayout)findViewById(R.id.item_comment_layout);
		mPraisePeopleGridView=(DataGridView)findViewById(R.id.item_praise_people_gridview);
		mPraisePeopleGridView.setDataCellClass(HomeListPraisePeopleGridViewCell.class);
		mPraisePeopleGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPraiseAndCommentUnderLine=findViewById(R.id.praise_and_comment_underline);
		mListView=(DataListView)findViewById(R.id.item_comment_listview);
		mListView.setDataCellClass(HomeListCommentListCell.class);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		View bottomLine=findViewById(R.id.item_bottom_line);
		bottomLine.setVisibility(View.GONE);
		mLoadingText=(LoadingTextView)findViewById(R.id.loading_textview);
		mLoadingText.setVisibility(View.VISIBLE);
		mContentIncludeView=findViewById(R.id.class_circle_list_detail);
		mContentIncludeView.setVisibility(View.GONE);
	}
	
	/**
	 * Called from the popup's second action; it shows the input bar and remembers which item and
	 * type the next send applies to.
	 */
	public void setCommentLayoutVisible(String id,String type)
	{
		mCommentEditLayout.setVisibility(View.VISIBLE);
		mRelatedId=id;
		mType=type;
	}

	/**
	 * The three shared results are cleared first so that calling this again does not stack old
	 * praises, comments or pictures on top of the new ones. buildGridData appends to mPicResult,
	 * so this clear is what keeps it from growing. Any playing video is paused before the layout
	 * changes.
	 */
	private void refreshView(DataItem mDetail) {
		mLoadingText.setVisibility(View.GONE);
		mContentIncludeView.setVisibility(View.VISIBLE);
		mPraiseResult.clear();
		mCommentResult.clear();
		mPicResult.clear();
		mVideoView.pause();
		if(!TextUtils.isEmpty(mDetail.getString("headImgUrl")))
		{
			// The avatar is resized to the default head size from STORE, converted from dp to px,
			// then center-cropped and cut to a circle; an empty URL skips loading and shows the
			// default picture.
			Picasso.with(this).load(mDetail.getString("headImgUrl"))
			.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP)).centerCrop()
			.transform(new MaxInnerCircleTransformation())
			.placeholder(R.drawable.common_image_circle_placeholder)
			.error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		}
		else
		{
			Picasso.with(this).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		}
		Log.e("wendy_headImgUrl",mDetail.getString("headImgUrl"));
		Log.e("wendy_localheadImgUrl", UserInfo.getHeadImgUrl());
		// Only userType 6 gets the teacher badge; every other value gets the plain frame.
		if(mDetail.getInt("userType")==6)
		{
			mHeadImgTeacherTag.setImageResource(R.drawable.classring_home_teacher_headpic);
		}
		else
		{
			mHeadImgTeacherTag.setImageResource(R.drawable.classring_home_headpic);
		}
		if(TextUtils.isEmpty(mDetail.getString("nickName")))
		{
			mName.setVisibility(View.GONE);
		}
		else
		{
			mName.setText(mDetail.getString("nickName"));
			mName.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(mDetail.getString("content")))
		{
			mPicOrVideoContent.setVisibility(View.GONE);
		}
		else
		{
			mPicOrVideoContent.setText(mDetail.getString("content"));
			mNewsOrActivitiesContent.setText(mDetail.getString("content"));
			mPicOrVideoContent.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(mDetail.getString("createDateStr")))
		{
			mTime.setVisibility(View.GONE);
		}
		else if(mTime != null) {
			mTime.setText(mDetail.getString("createDateStr"));
			mTime.setVisibility(View.VISIBLE);
		}
		// Type 4 uses the activity layout with its label; type 1 shows the picture grid, type 2
		// the video thumbnail, and any other type hides both media views inside the picture/video
		// layout.
		if(mDetail.getInt("type")==4)
		{
			mNewsOrActivitiesLayout.setVisibility(View.VISIBLE);
			mPicOrVideoLayout.setVisibility(View.GONE);
			mNewsOrActivitiesBg.setBackgroundResource(R.drawable.classring_class_activity);
			mNewsOrActivitiesBg.setText("活动");
		}
		else
		{
			mNewsOrActivitiesLayout.setVisibility(View.GONE);
			mPicOrVideoLayout.setVisibility(View.VISIBLE);
			if(mDetail.getInt("type")==1)
			{
				mVideoLayout.setVisibility(View.GONE);
				DataResult  imagesData=buildGridData(mDetail);
				
				if(imagesData != null)
				{
					
					mPicGridView.setVisibility(View.VISIBLE);
					// A single picture gets one column (drawn large, with isSinglePic set by
					// buildGridData); two or more use three columns, so nine pictures fill a 3x3
					// grid.
					if(imagesData.getItemsCount() == 1)
					{
						mPicGridView.setNumColumns(1);
					}
					else
					{
						mPicGridView.setNumColumns(3);
					}
					
					mPicGridView.setupData(imagesData);
				}
				else{
					mPicGridView.setVisibility(View.GONE);
				}
			}
			else if(mDetail.getInt("type")==2)
			{
				mPicGridView.setVisibility(View.GONE);
				// With no videoUrl the video block stays hidden. Otherwise it starts in its idle
				// state: thumbnail and play icon shown, player and progress bar hidden until the
				// icon is tapped.
				if(TextUtils.isEmpty(mDetail.getString("videoUrl")))
				{
					mVideoLayout.setVisibility(View.GONE);
				}
				else
				{
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoPic.setVisibility(View.VISIBLE);
					mVideoPlayIcon.setVisibility(View.VISIBLE);
					mVideoProgressBar.setVisibility(View.GONE);
					mVideoView.setVisibility(View.GONE);
					DataItemArray itemArray=mDetail.getDataItemArray("pic");
					// The thumbnail is the first entry of "pic" at 48dp square; a missing array, a
					// missing first entry or an empty imgUrl each fall back to the placeholder.
					if(itemArray!=null && itemArray.getItem(0)!=null)
					{
						if(!TextUtils.isEmpty(itemArray.getItem(0).getString("imgUrl")))
						{
							Picasso.with(this).load(itemArray.getItem(0).getString("imgUrl")).resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48))
							.centerCrop().placeholder(R.drawable.common_image_rectangle_placeholder)
							.error(R.drawable.common_image_rectangle_placeholder_error).into(mVideoPic);
						}
						else
						{
							Picasso.with(this).load(R.drawable.common_image_rectangle_placeholder).into(mVideoPic);
						}
					}
					else
					{
						Picasso.with(this).load(R.drawable.common_image_rectangle_placeholder).into(mVideoPic);
					}
				}
			}
			else
			{
				mVideoLayout.setVisibility(View.GONE);
				mPicGridView.setVisibility(View.GONE);
			}
		}

		DataItemArray praises=mDetail.getDataItemArray("praises");
		DataItemArray comments=mDetail.getDataItemArray("comments");
		// The outer section appears if either list has at least one entry; each inner part is then
		// shown or hidden on its own.
		if((praises!=null&&praises.size()>=1)||(comments!=null&&comments.size()>=1))//评论或者点赞不为空
		{
			mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
			if(praises!=null&&praises.size()>=1)
			{
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraisePeopleGridView.setVisibility(View.VISIBLE);
				mPraiseResult.clear();
				mPraiseResult.append(praises);
				mPraisePeopleGridView.setupData(mPraiseResult);
			}
			else
			{
				mPraiseLayout.setVisibility(View.GONE);
			}
			if(comments!=null&&comments.size()>=1)
			{
				mCommentLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mCommentResult.clear();
				mCommentResult.append(comments);
                // Each comment row is stamped with the entry id under "relatedId", so the comment
                // cells can refer back to this entry.
                mCommentResult.setAllItemsToStringValue("relatedId",mDetail.getString("id"));
				mListView.setupData(mCommentResult);
			}
			else
			{
				mCommentLayout.setVisibility(View.GONE);
			}
			// The divider between praises and comments is drawn only when both lists are
			// non-empty.
			if(comments!=null&&comments.size()>=1&&praises!=null&&praises.size()>=1)
			{
				mPraiseAndCommentUnderLine.setVisibility(View.VISIBLE);
			}
			else
			{
				mPraiseAndCommentUnderLine.setVisibility(View.GONE);

			}
		}
		else
		{
			mPraiseOrCommentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * These three results are reused for the whole activity and handed to the grids and list as
	 * their data; code that changes them clears them and appends again rather than replacing them.
	 */
	private final DataResult mPraiseResult = new DataResult();
	private final DataResult mCommentResult = new DataResult();
	private final DataResult mPicResult = new DataResult();
	/**
	 * The picture array is copied before it is trimmed, so the limit does not shorten mDetail's
	 * own array. Entries past nine are dropped from the end: twelve pictures keep the first nine.
	 * The result always goes into mPicResult, so the caller must clear it first, as refreshView
	 * does.
	 */
	public DataResult buildGridData(DataItem dataItem) {
		DataItemArray itemArray = dataItem.getDataItemArray("pic");
		if(itemArray == null){
			itemArray = new DataItemArray();
		}
		else{
			itemArray = itemArray.makeCopy();
		}

		int maxCount=9;
		while(itemArray.size() > maxCount){
			itemArray.removeLastItem();
		}
		mPicResult.append(itemArray);
		
		if(mPicResult.getItemsCount() == 1){
			mPicResult.setAllItemsToBooleanValue("isSinglePic",true);
		}
		
		return mPicResult;
	}
	// 点赞
	private void clickPraise() {
		// The current user's id is looked up among the existing praises. If it is found, the
		// method returns without a request, so one user adds at most one praise from this screen.
		DataItemArray praises=mDetail.getDataItemArray("praises");
		for(int i=0;i<praises.size();i++)
		{
			DataItem item= praises.getItem(i);
			if(item!=null)
			{
				if(UserInfo.getUserId().equals(item.getString("userId")))
				{
					return;
				}
			}
		}
		// The same type string "9" is passed by the comment path in the popup handler.
		new AddPraiseTask(mDetail.getString("id"), "9").execute();
	}


	private ScalableVideoView mVideoView = null;
	protected RelativeLayout mVideoLayout;
	private ImageView mVideoPic;
	private ImageView mVideoPlayIcon;
	private ProgressBar mVideoProgressBar;
	String serviceString = "download";

	@Override
	public void onClick(View v) {
		// Runs before the view id is checked, so every clickable view on this screen goes through
		// it.
		ButtonBlockUtil.block300ms(v);
		int viewId = v.getId();
		// The trimmed text is captured as a final variable so the callback can add the same text
		// to the local comment list.
		if (viewId == R.id.chat_page_chat_send_button) {//评论
			final String content = mInputEditText.getText().toString().trim();
			new CommentClassCircleTask(mRelatedId,mType,content,new TaskCallBack() {
				@Override
				public void onTaskFinished(DataResult data) {
					// On an error the input is kept (the task shows the failure).
					if (data.hasError) {
						return;
					}
					// Only after the server accepts the comment is the input closed and cleared.
					// The new comment is then built from the current user's profile and appended
					// to mDetail's comments, and the list is refilled, so it appears without a
					// refetch.
					mCommentEditLayout.setVisibility(View.GONE);
					mInputEditText.setText("");
					hideKeyboard();
					DataItem comment=new DataItem();
					comment.setString("userId",UserInfo.getUserId());
					comment.setString("headImgUrl", UserInfo.getHeadImgUrl());
					comment.setString("nickName",UserInfo.getUserNickName());
					comment.setString("content", content);
					mDetail.getDataItemArray("comments").add(comment);
					DataItemArray comments=mDetail.getDataItemArray("comments");
					mCommentResult.clear();
					mCommentResult.append(comments);
					mListView.setupData(mCommentResult);
					mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
					
					mCommentLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}

			}).execute();

		} else if (viewId == R.id.video_layout) {
			// Passes both the stored localPath and the remote URL. localPath is set on mDetail
			// only when the play-icon branch below has found a cached file.
			ChatVideoPlayActivity.showChatVideoPlayActivity(this,
					mDetail.getString("localPath"),
					mDetail.getString("videoUrl"));
		} else if (viewId == R.id.item_comment_button) {//添加点赞和评论
			// Popup action 0 is the praise; any other index opens the comment input for this
			// entry.
			DataPopupGridWindow popupWindow =DataPopupGridWindow.build();
			popupWindow.addAction("点赞", R.drawable.classring_zan_white_icon)
			.addAction("评论", R.drawable.classring_message_small_white_icon);
			popupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
				@Override
				public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int itemIndex) {
					if(itemIndex == 0) {
						clickPraise();
					} else {
						setCommentLayoutVisible(mDetail.getString("id"), "9");
					}

				}
			});
			popupWindow.showAsLeftDropDown(mCommentButtom);
		} else if (viewId == R.id.video_play_icon) {
			mVideoView.setVisibility(View.VISIBLE);
			mVideoPic.setVisibility(View.GONE);
			mVideoPlayIcon.setVisibility(View.GONE);
			// The cache file name is the video URL passed through deleteSpecialChar, plus ".mp4",
			// in a "video" folder under the app's external files directory. The download
			// destination below uses the same folder and name, so a later tap finds the finished
			// file here.
			File file = new File(AppMain.getApp().getExternalFilesDir(
					"")
					+ File.separator
					+ "video"
					+ File.separator
					+ FileUtils.deleteSpecialChar(mDetail
							.getString("videoUrl")) + ".mp4");

			if (file.exists()) {
				mVideoProgressBar.setVisibility(View.GONE);
				mDetail.setString("localPath", file.getAbsolutePath());
				try {
					mVideoView.setUrlData(file.getAbsolutePath());
					// Playback loops with volume 0, and start is called only from onPrepared
					// because the player must finish preparing first.
					mVideoView.setLooping(true);
					mVideoView.setVolume(0, 0);
					mVideoView.prepare(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mVideoView.start();
						}
					});
				} catch (Exception e) {
				}
			}else{
				// With no cached copy, the download is queued and the URL is streamed at the same
				// time. The progress bar stays up until the stream is prepared, not until the
				// download ends.
				mVideoProgressBar.setVisibility(View.VISIBLE);
				try {
					DownloadManager.Request request = new DownloadManager.Request(
							Uri.parse(mDetail.getString("videoUrl")));
					request.setDestinationInExternalFilesDir(this, "video",
							FileUtils.deleteSpecialChar(mDetail
									.getString("videoUrl")) + ".mp4");
					mDownloadManager.enqueue(request);
					mVideoView.setUrlData(mDetail.getString("videoUrl"));
					mVideoView.setLooping(true);
					mVideoView.setVolume(0, 0);
					mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mVideoView.start();
							mVideoProgressBar.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	/**
	 * Besides hiding the soft keyboard, it also closes the input bar and clears the text, so
	 * calling it on its own ends the comment entry.
	 */
	public void hideKeyboard() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) mInputEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				mInputEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
        mCommentEditLayout.setVisibility(View.GONE);
		mInputEditText.setText("");
	}

    /**
     * On failure only a tip with the server message is shown. refreshView is not called, so the
     * loading text stays and the detail block stays hidden.
     */
    private class GetFeedbackInfo extends SilentTask {
        @Override
        protected DataResult doInBackground(String... arg0) {
            return ApiUser.getFeedbackInfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if(result.hasError == false) {
                mDetail = result.detailinfo;
                refreshView(result.detailinfo);
            } else {
                Tips.showTips(result.message);
            }
        }
    }

    /**
     * Keeps its own related id and type, separate from the activity fields of the same names, so
     * it acts on the values it was built with.
     */
    private class AddPraiseTask extends ProgressTipsTask {

        private String mRelatedId;
        private String mType;

        public AddPraiseTask(String relatedId, String type) {
            mRelatedId = relatedId;
            mType = type;
        }

        @Override
        protected DataResult doInBackground(String... arg0) {
            return ApiPraise.addPraise(mRelatedId, mType);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On success the current user's praise is appended to mDetail locally and the praise
            // grid is refilled from the shared result. MineFeedbackActivity.setPageNeedRefresh is
            // called only on this success path; a failed request changes nothing here.
            if (result.hasError == false) {
                DataItem itemData = new DataItem();
				itemData.setString("userId",UserInfo.getUserId());
				itemData.setString("headImgUrl", UserInfo.getHeadImgUrl());
				mDetail.getDataItemArray("praises").add(itemData);
				DataItemArray praises=mDetail.getDataItemArray("praises");
				mPraiseResult.clear();
                mPraiseResult.append(praises);
                mPraisePeopleGridView.setupData(mPraiseResult);
				mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
				
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraisePeopleGridView.setVisibility(View.VISIBLE);

                MineFeedbackActivity.setPageNeedRefresh();
            }
        }
    }
}
