/*
 * Renders one entry of a feedback list: avatar, name, text folded to four lines with an expand
 * button, praise avatars, a comment list, and either an image grid or a video with cached
 * playback. bindView looks up the views and attaches listeners, and bindData fills them from
 * mDetail, the item currently bound; listeners read mDetail when they fire, so they act on
 * whatever item is bound at that moment. Praise, comment and delete actions call the server
 * through background tasks and then edit mDetail's "praises" and "comments" arrays in place, so
 * the cell updates without reloading. Videos are cached under the app's external files "video"
 * folder. An uncached video is downloaded, and a Handler message plays it only if the cell still
 * shows the same URL. The video code reads mParentActivity's mLoadingTasks, mList and
 * mVideoIsPause, so it needs a MyFeekBackActivity as the adapter context.
 */
package com.zalvoria.libsv2.page.mine.cells;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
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
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.OnBackActionListener;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.DataPopupGridWindow;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiPraise;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.classcircle.cell.HomeListPicGridViewCell;
import com.zalvoria.libsv2.page.classcircle.util.CallBackInterface;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.mine.MyFeekBackActivity;
import com.zalvoria.libsv2.page.sns.ChatVideoPlayActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 个人中心 - 意见反馈列表 Cell类
 *
 */
public class MyFeedBackListCell  extends DataCell{

	private ImageView mHeadImg; 				//用户头像图片  (头)
	private TextView mName; 					//用户名      (中)
	private TextView mPicOrVideoContent; 		//图片或者视频内容 (下)
	private TextView mTime; 					//时间       (下)

	private ImageView mCommentButtom; 			//点赞和评论

	private DataGridView mPicGridView; 			//图片GridView
	private DataListView mListView;  			//评论ListView
	private MarkManagerViewGroup mPraisePeopleGridView; //点赞图像列表
	private LinearLayout mPraiseOrCommentLayout; //点赞和评论布局
	private LinearLayout mCommentLayout; 		//评论布局
	private LinearLayout mPraiseLayout;  		//点赞布局
	private View mPraiseAndCommentUnderLine;     //点赞和评论下面的分割线
	private TextView mIsHaveMore; 				//是否查看全文
	private LinearLayout mLinearLayoutMore;
	private RelativeLayout mRelativeLayoutAll; 	//ImageView和和视频
	protected RelativeLayout mVideoLayout; 		//视频布局


	/**
	 * Reused buffer for the praise avatars; it is cleared before each refill, so it never holds
	 * stale entries from an earlier item or action.
	 */
	private final DataResult mPraiseResult = new DataResult();    //获取点赞者列表
	/**
	 * Reused buffer handed to the comment list; it is cleared and refilled from mDetail's
	 * "comments" whenever the list is rebuilt.
	 */
	private final DataResult mCommentResult = new DataResult();   //获取评论列表
	/**
	 * buildGridData appends to this buffer, so bindData must clear it first; otherwise images from
	 * earlier bound items would pile up in the grid.
	 */
	private final DataResult mPicResult = new DataResult();       //获取图片列表


	/**
	 * Stays false until the first popup after a bind has scanned "praises" for the current user;
	 * bindData resets it to false.
	 */
	private boolean mIsFrist =false; //标记是不是第一次点其他
	/**
	 * True when the current user has praised this item; it decides whether the popup offers praise
	 * or cancel, and clickPraise uses it to pick the add or cancel task.
	 */
	private boolean mIsPraise =false;//标记是不是已经点赞 默认为false;
	/**
	 * Set in bindData only when the adapter context is MyFeekBackActivity.
	 */
	protected MyFeekBackActivity mParentActivity;


	@Override
	public int getCellViewLayoutID() {

		// Layout inflated for every cell of this type; all the ids looked up in bindView come from
		// it.
		return R.layout.mine_feedback_list_cell;
	}

	@Override
	public void bindView() {

		// The views are looked up here once. The listeners attached below read mDetail at click or
		// draw time rather than capturing it.
		mRelativeLayoutAll = (RelativeLayout) findViewById(R.id.relativelayout_imageView_and_vedio);
		mHeadImg = (ImageView) findViewById(R.id.item_headimg);
		mName = (TextView) findViewById(R.id.item_name);
		mPicOrVideoContent = (TextView) findViewById(R.id.item_content);
		mLinearLayoutMore = (LinearLayout) findViewById(R.id.linearlayout_more);
		mIsHaveMore = (TextView) findViewById(R.id.item_btn_ishave_more);

		//默认显示的行数是4行
		mIsHaveMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The check runs before each draw until "alreadyViewed" is true. Once the text has
				// a layout, the text is capped at four lines with an end ellipsis, and the last
				// line is tested for ellipsized characters. For example, six lines of text are cut
				// to four with an ellipsis, so the more button stays visible. Two lines leave the
				// ellipsis count at 0, so the button hides and the flag is set true. After that,
				// this item is not checked again.
				if(!mDetail.getBool("alreadyViewed")){
					Layout layout = mPicOrVideoContent.getLayout();
					if( layout != null){
						int lineCount = layout.getLineCount();
						mPicOrVideoContent.setMaxLines(4);
						mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
						if(layout.getEllipsisCount(lineCount-1) > 0){
							mIsHaveMore.setVisibility(View.VISIBLE);
							mLinearLayoutMore.setVisibility(View.VISIBLE);
							mDetail.setBool("alreadyViewed", false);
						}else{
							mIsHaveMore.setVisibility(View.GONE);
							mLinearLayoutMore.setVisibility(View.GONE);
							mDetail.setBool("alreadyViewed", true);
						}
					}
				}
				// Returning true lets the draw go ahead after the visibility changes.
				return true;
			}
		});

		mIsHaveMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the text is still collapsed. Setting "alreadyViewed" true makes
				// both bindData and the pre-draw check keep this item expanded, up to 100 lines,
				// when the cell is rebound.
				if(mPicOrVideoContent.getEllipsize() == TextUtils.TruncateAt.END){
					mDetail.setBool("alreadyViewed", true);
					mPicOrVideoContent.setEllipsize(null);
					mPicOrVideoContent.setMaxLines(100);
					mIsHaveMore.setVisibility(View.GONE);
					mLinearLayoutMore.setVisibility(View.GONE);
				}
			}
		});

		TextView mDelete = (TextView) findViewById(R.id.item_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation first. BUTTON1 is the positive button, and only that
				// button starts the delete task for this item's id.
				Tips.showConfirm("确定删除吗？",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON1) {
									new DeletFeedBack(mDetail.getString("id")).execute();
								}
							}
						});
			}
		});

		mPraisePeopleGridView = (MarkManagerViewGroup) findViewById(R.id.marked_viewgroup);
		mPicGridView = (DataGridView) findViewById(R.id.item_gridview);
		mPicGridView.setDataCellClass(HomeListPicGridViewCell.class);
		// A transparent selector removes the press highlight on grid cells.
		mPicGridView.setSelector(new ColorDrawable(0x00000000));
		mPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				DataResult dataResult = mPicGridView.getDataList();
				if (dataResult != null) {
					// Works on makeCopy() of the grid list and copies each item's "imgUrl" into a
					// "url" key before handing it to the photo browser. position picks the photo
					// shown first.
					DataResult data  = dataResult.makeCopy().syncItemsDataFromKey("imgUrl", "url");
					PhotoBrowseActivity.showPhoto((Activity)getContext(), data, position);
				}
			}
		});

		mTime = (TextView) findViewById(R.id.item_time);
		mCommentButtom = (ImageView) findViewById(R.id.item_comment_button);
		mCommentButtom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each click, so its actions always match the current
				// mIsPraise.
				final DataPopupGridWindow mPopupWindow = DataPopupGridWindow.build();
				// Whether the current user has already praised is worked out from the "praises"
				// array only on the first popup after each bind of this cell. After that, mIsPraise
				// is kept in step by the praise tasks instead of being scanned again.
				if(!mIsFrist){
					// Sets mIsPraise when any entry's "userId" equals the logged-in user's id;
					// null entries are skipped.
					DataItemArray praises = mDetail.getDataItemArray("praises");
					for (int i = 0; i < praises.size(); i++) {
						DataItem item  = praises.getItem(i);
						if(item != null){
							if(UserInfo.getUserId().equals(item.getString("userId"))){
								mIsPraise = true;
							}
						}
					}
					mIsFrist = true;
				}

				// Position 0 is praise or cancel, depending on the state. Position 1 is always
				// comment, which matches the branch in onItemClick below.
				if (mIsPraise) {
					mPopupWindow.addAction(
							"取消", R.drawable.classring_zan_white_icon).addAction(
							"评论", R.drawable.classring_message_small_white_icon);
				} else {
					mPopupWindow.addAction(
							"点赞", R.drawable.classring_zan_white_icon).addAction(
							"评论", R.drawable.classring_message_small_white_icon);
				}
				mPopupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {

					@Override
					public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item,
											int position) {
						if(position == 0){
							//点赞
							clickPraise();
							popupWindow.cleanAction();
						}else{
							//评论
							if(mAdapter.getContext() instanceof MyFeekBackActivity){
								final MyFeekBackActivity  activity = (MyFeekBackActivity)mAdapter.getContext();
								activity.setCommentLayout(mDetail.getString("id"), "9",new CallBackInterface(){
									@Override
									public void callback(String content,String id) {
										// The activity calls this with the saved text and its new
										// id. Only when both are non-empty is a local comment
										// built from UserInfo and appended to mDetail's
										// "comments", so the list shows it without a reload.
										if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(id)){
											//评论区域
											DataItem item = new DataItem();
											item.setString("userId", UserInfo.getUserId());
											item.setString("headImgUrl", UserInfo.getHeadImgUrl());
											item.setString("nickName", UserInfo.getUserNickName());
											item.setString("content", content);
											item.setString("id", id);
											mDetail.getDataItemArray("comments").add(item);
											//更新评论列表数据
											DataItemArray comments = mDetail.getDataItemArray("comments");
											mCommentResult.clear();
											mCommentResult.append(comments);
											mListView.setupData(mCommentResult);
											mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
											mCommentLayout.setVisibility(View.VISIBLE);
											mListView.setVisibility(View.VISIBLE);
											//点赞区域
											DataItemArray praises = mDetail.getDataItemArray("praises");
											// While the user is not marked as praising, any of
											// their own entries are removed from "praises". This
											// keeps the avatar row in line with mIsPraise before
											// it is redrawn.
											if(!mIsPraise){
												praises.removeItemsMatches("userId", UserInfo.getUserId());
											}
											// With no praises left, the praise row and the
											// separator line are hidden. Otherwise the avatars are
											// rebuilt from the array.
											if(praises == null || praises.size()< 1){
												mPraiseLayout.setVisibility(View.GONE);
												mPraisePeopleGridView.setVisibility(View.GONE);
												mPraiseAndCommentUnderLine.setVisibility(View.GONE);
											}else{
												mPraiseResult.clear();
												mPraiseResult.append(praises);
												mPraiseLayout.setVisibility(View.VISIBLE);
												mPraisePeopleGridView.setVisibility(View.VISIBLE);
												setPraiseHeadPic(mPraisePeopleGridView, mPraiseResult) ;
											}
										}
									}
								});

								mAdapter.doBackAction(null);
							}
						}
					}
				});
				// Shows the popup to the left of the comment button.
				mPopupWindow.showAsLeftDropDown(mCommentButtom);
			}
		});

		mListView = (DataListView) findViewById(R.id.item_comment_listview);
		mListView.setBackActionListener(new OnBackActionListener() {
			@Override
			public void onBackActionFinished(DataResult result) {
				// Once the comment list finishes its back action, the whole adapter reloads its
				// data.
				mAdapter.refreshData();
			}
		});
		// Each comment row is rendered by MyFeekBackActivityCommentListCell.
		mListView.setDataCellClass(MyFeekBackActivityCommentListCell.class);
		mListView.setSelector(new ColorDrawable(0x00000000));

		mPraiseOrCommentLayout = (LinearLayout) findViewById(R.id.item_praise_and_comment_layout);
		mCommentLayout = (LinearLayout) findViewById(R.id.item_comment_layout);
		mPraiseLayout = (LinearLayout) findViewById(R.id.item_praise_layout);
		mPraiseAndCommentUnderLine = findViewById(R.id.praise_and_comment_underline);


		//视频布局
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		mVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the full player with both "localPath", which is set once the file is
				// cached, and the remote "videoUrl".
				ChatVideoPlayActivity.showChatVideoPlayActivity((Activity)mAdapter.getContext(), mDetail.getString("localPath"), mDetail.getString("videoUrl"));
			}
		});

		mVideoView = (ScalableVideoView) findViewById(R.id.video_view);
		mVideoProgressBar = (ProgressBar) findViewById(R.id.video_play_progress_bar);
		mVideoPic = (ImageView) findViewById(R.id.class_circle_video_pic);
		mVideoPlayIcon = (ImageView) findViewById(R.id.video_play_icon);
		mVideoPlayIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mVideoView.setVisibility(View.VISIBLE);
				mVideoPic.setVisibility(View.VISIBLE);
				mVideoPlayIcon.setVisibility(View.GONE);
				// If the parent activity marks video as paused, the view is paused instead of
				// loading or downloading.
				if(mParentActivity.mVideoIsPause && mVideoView !=null){
					mVideoView.pause();
				}else{

					// Cache path is the external files dir, then "video", then the sanitized URL
					// plus ".mp4". The same formula is rebuilt in the download call and in
					// playVideo, so all three must stay identical or a cached file will not be
					// found.
					File  file = new File(AppMain.getApp().getExternalFilesDir("")+File.separator+"video"+File.separator+FileUtils.deleteSpecialChar(mDetail.getString("videoUrl"))+".mp4");
					if(file.exists()){
						mVideoProgressBar.setVisibility(View.VISIBLE);
						// Records the cached path in the item so the full-screen player opened
						// from mVideoLayout can use it.
						mDetail.setString("localPath",file.getAbsolutePath());
						try {
							mVideoView.setUrlData(file.getAbsolutePath());
							mVideoView.setLooping(true);
							// The inline preview is muted and looping. The cover and spinner are
							// hidden only after prepare completes and playback starts.
							mVideoView.setVolume(0f, 0f);
							mVideoView.prepare( new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mVideoView.start();
									mVideoPic.setVisibility(View.GONE);
									mVideoProgressBar.setVisibility(View.GONE);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						mVideoProgressBar.setVisibility(View.VISIBLE);

						try {

							//把该任务添加到队列
							if(!mParentActivity.mLoadingTasks.contains(mDetail.getString("videoUrl"))){
								mParentActivity.mLoadingTasks.add(mDetail.getString("videoUrl"));
								if(mParentActivity.mLoadingTasks.size() == 1){
									mParentActivity.initTimerTask();
								}
							}

							// Downloads to the same cache path that the exists() check above looks
							// for.
							new DownLoadVideoTask(mDetail.getString("videoUrl"), AppMain.getApp().getExternalFilesDir("")+File.separator+"video"+File.separator+FileUtils.deleteSpecialChar(mDetail.getString("videoUrl"))+".mp4").execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void bindData() {
		// The cell may be reused for another item, so the buffers and praise flags are reset
		// before anything is filled in.
		mPraiseResult.clear();
		mCommentResult.clear();
		mPicResult.clear();
		mIsFrist = false;
		mIsPraise = false;
		//获取父Activity
		if(mAdapter.getContext() instanceof MyFeekBackActivity){
			mParentActivity = (MyFeekBackActivity)mAdapter.getContext();
		}

		// A non-empty avatar URL is loaded as a circle at the default head size. Otherwise the
		// default avatar drawable is shown.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(this.mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
					.centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default)
					.into(mHeadImg);
		} else {
			Picasso.with(this.mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		}

		//名字为空时隐藏
		if(TextUtils.isEmpty(mDetail.getString("nickName"))){
			mName.setVisibility(View.GONE);
		}else{
			mName.setText(mDetail.getString("nickName"));
			mName.setVisibility(View.VISIBLE);
		}
		//图片或视频内容
		if(TextUtils.isEmpty(mDetail.getString("content"))){
			mPicOrVideoContent.setVisibility(View.GONE);
			mIsHaveMore.setVisibility(View.GONE);
			mLinearLayoutMore.setVisibility(View.GONE);
		}else{
			mPicOrVideoContent.setText(mDetail.getString("content"));
			mPicOrVideoContent.setVisibility(View.VISIBLE);

			// Items already expanded stay expanded. Others start collapsed with the more button
			// shown, and the pre-draw listener hides it again if the text fits in four lines.
			if(mDetail.getBool("alreadyViewed")){
				mPicOrVideoContent.setEllipsize(null);
				mPicOrVideoContent.setMaxLines(100);
				mIsHaveMore.setVisibility(View.GONE);
				mLinearLayoutMore.setVisibility(View.GONE);
			}else{
				mPicOrVideoContent.setMaxLines(4);
				mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
				mIsHaveMore.setVisibility(View.VISIBLE);
				mLinearLayoutMore.setVisibility(View.VISIBLE);
			}
		}
		// 时间
		if(TextUtils.isEmpty(mDetail.getString("postTime"))){
			mTime.setVisibility(View.GONE);
		}else{
			mTime.setText(mDetail.getString("postTime"));
			mTime.setVisibility(View.VISIBLE);
		}
		//点赞和评论的布局
		DataItemArray praises = mDetail.getDataItemArray("praises");
		DataItemArray comments = mDetail.getDataItemArray("comments");

		// The praise-and-comment block shows when either array has at least one entry. Inside it,
		// each part shows only when its own array is non-empty.
		if((praises !=null && praises.size() >=1) || (comments !=null && comments.size() >=1)){
			mPraiseOrCommentLayout.setVisibility(View.VISIBLE);

			//点赞布局
			if(praises != null && praises.size() >= 1){
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraisePeopleGridView.setVisibility(View.VISIBLE);
				mPraiseResult.clear();
				mPraiseResult.append(praises);
				setPraiseHeadPic(mPraisePeopleGridView, mPraiseResult) ;
			}else{
				mPraiseLayout.setVisibility(View.GONE);
			}

			//评论布局
			if(comments != null && comments.size() >= 1){
				mCommentLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mCommentResult.clear();
				mCommentResult.append(comments);
				// Tags every comment with the feedback id as "relatedId" before handing them to
				// the comment list.
				mCommentResult.setAllItemsToStringValue("relatedId", mDetail.getString("id"));
				mListView.setupData(mCommentResult);
			}else{
				mCommentLayout.setVisibility(View.GONE);
			}
			//点赞、评论区域显示，则显示分割线
			if(comments != null && comments.size() >=1 && (praises !=null && praises.size() >=1)){
				mPraiseAndCommentUnderLine.setVisibility(View.VISIBLE);
			}else{
				mPraiseAndCommentUnderLine.setVisibility(View.GONE);
			}

		}else{
			mPraiseOrCommentLayout.setVisibility(View.GONE);
		}


		//图片或视频的显示和隐藏
		if(mDetail.getInt("type") == 1){
			mRelativeLayoutAll.setVisibility(View.VISIBLE);
			mVideoLayout.setVisibility(View.GONE);
			//图片
			DataResult imagesData = buildGridData(mDetail);

			if(imagesData != null){
				mPicGridView.setVisibility(View.VISIBLE);
				// Column count follows the image count: 1 image gives 1 column, 4 give a 2 by 2
				// grid, and any other count gives 3. For example, 5 images fill 3 columns over 2
				// rows.
				if(imagesData.getItemsCount() == 1){
					mPicGridView.setNumColumns(1);
				}else if(imagesData.getItemsCount() == 4){
					mPicGridView.setNumColumns(2);
				}else{
					mPicGridView.setNumColumns(3);
				}
				mPicGridView.setupData(imagesData);
			}else{
				mPicGridView.setVisibility(View.GONE);
			}
		}else if(mDetail.getInt("type") == 2){
			mRelativeLayoutAll.setVisibility(View.VISIBLE);
			mPicGridView.setVisibility(View.GONE);
			//添加视频View到list
			if(mVideoView != null && !mParentActivity.mList.contains(mVideoView)){
				mParentActivity.mList.add(mVideoView);
			}

			//视频
			if(TextUtils.isEmpty(mDetail.getString("videoUrl"))){
				mVideoLayout.setVisibility(View.GONE);
			}else{
				mVideoLayout.setVisibility(View.VISIBLE);
				// Each bind returns the video area to its idle state: cover and play icon shown,
				// spinner and player hidden.
				mVideoPic.setVisibility(View.VISIBLE);

				mVideoPlayIcon.setVisibility(View.VISIBLE);
				mVideoProgressBar.setVisibility(View.GONE);
				mVideoView.setVisibility(View.GONE);

				DataItemArray itemArray = mDetail.getDataItemArray("pic");
				// The cover comes from the first "pic" entry's "imgUrl" at 48dp. Without one, the
				// rectangle placeholder is shown.
				if(itemArray !=null && itemArray.getItem(0)!=null){
					DataItem dataItem =  itemArray.getItem(0);
					if(dataItem != null){
						if(!TextUtils.isEmpty(dataItem.getString("imgUrl"))){
							Picasso.with(this.mAdapter.getContext()).load( dataItem.getString("imgUrl"))
									.resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48))
									.centerCrop()
									.placeholder(R.drawable.common_image_rectangle_placeholder)
									.error(R.drawable.common_image_rectangle_placeholder_error)
									.into(mVideoPic);
						}else{
							Picasso.with(this.mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder).into(mVideoPic);
						}
					}

				}else{
					//没有封面时用默认图
					Picasso.with(this.mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder).into(mVideoPic);
				}
			}
		}else{
			mRelativeLayoutAll.setVisibility(View.GONE);
		}

	}


	/**
	 * Works on a copy of "pic", or an empty array, and trims it to at most 9 entries before
	 * appending it to mPicResult. For example, 12 pictures lose their last 3. A count of 1 or 4
	 * marks every item "isSinglePic" or "isFourPic". It always returns mPicResult, never null, so
	 * zero pictures give an empty result.
	 */
	public DataResult buildGridData(DataItem dataItem){
		DataItemArray itemArray = dataItem.getDataItemArray("pic");
		if(itemArray == null){
			itemArray = new DataItemArray();
		}else{
			itemArray = itemArray.makeCopy();
		}
		int maxCount = 9;
		while (itemArray.size() > maxCount) {
			itemArray.removeLastItem();
		}

		mPicResult.append(itemArray);

		if(mPicResult.getItemsCount() == 1){
			mPicResult.setAllItemsToBooleanValue("isSinglePic", true);
		}else if(mPicResult.getItemsCount() == 4){
			mPicResult.setAllItemsToBooleanValue("isFourPic", true);
		}
		return mPicResult;
	}

	/**
	 * 点赞
	 */
	private void clickPraise() {
		//点赞和取消点赞操作
		if (mIsPraise) {
			// Both tasks send the feedback id with type "9". Their onTaskFinished updates
			// mIsPraise and the praise row.
			new CanclePraiseTask(mDetail.getString("id"), "9").execute();
		} else {
			new AddPraiseTask(mDetail.getString("id"), "9").execute();
		}
	}

	/**
	 * 添加点赞头像
	 */
	private void setPraiseHeadPic(MarkManagerViewGroup markManagerViewGroup, DataResult dataResult) {

		// Clears the old avatars first, then inflates one praise view per non-null item. An avatar
		// URL is loaded as a circle at comment-list size; an empty one falls back to the default
		// avatar.
		markManagerViewGroup.removeAllViews();
		if (dataResult != null && dataResult.getItemsCount() > 0) {

			for (int i = 0; i < dataResult.getItemsCount(); i++) {
				DataItem mDataItem = dataResult.getItem(i);
				if (mDataItem != null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					View view = inflater.inflate(R.layout.class_circle_praise_cell, null);
					ImageView mImageView = (ImageView) view.findViewById(R.id.item_photo);
					//头像地址为空时显示默认头像
					if (!TextUtils.isEmpty(mDataItem.getString("headImgUrl"))) {
						Picasso.with(this.getContext()).load(mDataItem.getString("headImgUrl"))
								.resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP))
								.centerCrop()
								.transform(new MaxInnerCircleTransformation())
								.placeholder(R.drawable.common_image_circle_placeholder)
								.error(R.drawable.mine_mom_circle_headpic_default)
								.into(mImageView);
					} else {
						Picasso.with(this.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
					}

					markManagerViewGroup.addView(view);
				}
			}
		}
	}

	/**
	 * 创建文件夹
	 *
	 * @param strFile
	 */
	public static void makeRootDirectory(String strFile) {
		// mkdir creates only the last folder in the path and does nothing when it already exists.
		// Exceptions are printed rather than thrown.
		try {
			File file = new File(strFile);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * 下载视频文件
	 */
	private class DownLoadVideoTask extends SilentTask{

		/**
		 * The remote URL and the local cache path passed in from the play button.
		 */
		private String download_url = "";
		private String mStrSavePath = "";

		public DownLoadVideoTask(String download_url, String savePath){
			super();
			this.download_url = download_url;
			this.mStrSavePath = savePath;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return downloadFile();
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// Hides the spinner whatever the download result, since downloadFile always returns
			// null.
			mVideoProgressBar.setVisibility(View.GONE);
		}

		protected DataResult downloadFile()
		{
			try {
				// Streams the whole response into the cache path through a 1 KB buffer, creating
				// the "video" folder first.
				java.net.URL url = new URL(download_url);
				URLConnection con = url.openConnection();
				InputStream is = con.getInputStream();
				byte[] bs = new byte[1024];
				MyFeedBackListCell.makeRootDirectory(AppMain.getApp().getExternalFilesDir("")+File.separator+"video");
				@SuppressWarnings("unused")
				File fileSave = null;
				try
				{
					fileSave = new File(mStrSavePath);

				} catch (Exception e)
				{
					e.printStackTrace();
				}
				OutputStream os = new FileOutputStream(mStrSavePath);
				int len ;
				while((len = is.read(bs))!=-1)
				{
					os.write(bs,0,len);
				}
				os.close();
				is.close();

				// The message carries the URL, so the handler can ignore it if the cell has been
				// rebound to a different item during the download.
				mHandler.sendMessage(mHandler.obtainMessage(EVENT_PLAY, download_url));
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the partial file is deleted, so the exists() check does not later
				// treat a broken file as cached.
				new File(mStrSavePath).delete();
			}

			return null;
		}
	}

	/**
	 * 取消点赞
	 *
	 */
	private class CanclePraiseTask extends ProgressTipsTask {
		private String mRelatedId;
		private String mType;

		public CanclePraiseTask(String relatedId, String type) {
			mRelatedId = relatedId;
			mType = type;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiPraise.cancelPraise(mRelatedId, mType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// Failures change nothing. On success the user is marked as not praising, their
			// entries are removed from "praises", and the praise row is rebuilt from what remains.
			if (result.hasError) {
			} else {
				mPraiseResult.clear();
				mIsPraise = false;
				DataItemArray praises = mDetail.getDataItemArray("praises");
				DataItemArray comments = mDetail.getDataItemArray("comments");
				mDetail.getDataItemArray("praises").removeItemsMatches("userId", UserInfo.getUserId());//先从总的数据中删除

				if (comments == null || comments.size() < 1) {
					mCommentLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
				} else {
					mCommentLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}

				if (praises != null && praises.size() > 0) {
					mPraiseResult.append(praises);
					// The user's own entries are also removed from the buffer before the avatars
					// are drawn.
					mPraiseResult.removeItemsWithStringValue("userId", UserInfo.getUserId());
				} else {
					mPraiseResult.clear();
				}

				if (mPraiseResult.getItemsCount() > 0) {
					setPraiseHeadPic(mPraisePeopleGridView, mPraiseResult);
					mPraiseLayout.setVisibility(View.VISIBLE);
					mPraisePeopleGridView.setVisibility(View.VISIBLE);
					mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
				} else {
					mPraiseLayout.setVisibility(View.GONE);
					mPraisePeopleGridView.setVisibility(View.GONE);
				}

				// The outer block stays visible while either the remaining praises or the comments
				// are non-empty.
				if (mPraiseResult.getItemsCount() > 0 || (comments != null && comments.size() > 0)) {
					mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
				} else {
					mPraiseOrCommentLayout.setVisibility(View.GONE);
				}
				// Clears the buffer so the next praise update starts empty.
				mPraiseResult.clear();
			}
		}
	}


	/**
	 * 添加点点赞
	 *
	 */
	private class AddPraiseTask extends ProgressTipsTask {
		private String mRelatedId;
		private String mType;

		public AddPraiseTask(String relatedId, String type) {
			mRelatedId = relatedId;
			mType = type;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiPraise.addPraise(mRelatedId, mType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (result.hasError) {
			} else {
				mPraiseResult.clear();
				// On success the user is marked as praising. An entry with their id and avatar is
				// added to "praises" only if no entry with their id is already there, which avoids
				// a duplicate avatar.
				mIsPraise = true;
				DataItem item = new DataItem();
				item.setString("userId", UserInfo.getUserId());
				item.setString("headImgUrl", UserInfo.getHeadImgUrl());
				DataItemArray praises = mDetail.getDataItemArray("praises");
				DataItemArray comments = mDetail.getDataItemArray("comments");

				boolean isCunZai = false;//判断这个点赞数据是否存在
				for (int i = 0; i < praises.size(); i++) {
					DataItem dataItem = praises.getItem(i);
					if (dataItem != null) {
						if (dataItem.getString("userId").equals(UserInfo.getUserId())) {//如果此人点过赞，就不在添加了， 没有则添加
							isCunZai = true;
						}
					}
				}

				if (!isCunZai) {
					praises.add(item);
				}

				if (comments == null || comments.size() < 1) {
					mCommentLayout.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mPraiseAndCommentUnderLine.setVisibility(View.GONE);
				} else {
					mCommentLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraiseOrCommentLayout.setVisibility(View.VISIBLE);

				// The avatars are drawn from the updated array, and the buffer is emptied again
				// afterwards.
				mPraiseResult.append(praises);
				setPraiseHeadPic(mPraisePeopleGridView, mPraiseResult);
				mPraisePeopleGridView.setVisibility(View.VISIBLE);
				mPraiseResult.clear();

			}
		}
	}

	/*
	 * 删除意见反馈
	 * */
	private class DeletFeedBack extends ProgressTipsTask {

		private String mId;
		public DeletFeedBack(String id){
			mId = id;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUser.deleteFeedback(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// Shows a failure or success tip. Only on success is the adapter reloaded, so the
			// deleted row drops out of the list.
			if(result.hasError){
				Tips.showTips((Activity)mAdapter.getContext(), "删除失败!");
			}else{
				Tips.showTips((Activity)mAdapter.getContext(), "删除成功!");
				mAdapter.refreshData();
			}

		}

	}

	private ImageView mVideoPic; 				//视频封面
	private ImageView mVideoPlayIcon; 		//视频播放按钮
	private ProgressBar mVideoProgressBar; 	//缓冲进度条
	/**
	 * Message code posted by DownLoadVideoTask after a completed download.
	 */
	private final int EVENT_PLAY = 1;
	private ScalableVideoView mVideoView = null;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case EVENT_PLAY:
					// Plays only when the downloaded URL still equals the bound item's "videoUrl".
					if(msg.obj != null && msg.obj.equals(mDetail.getString("videoUrl"))){
						playVideo();
					}
					break;
				default:
					break;
			}
		}
	};

		private void playVideo(){

			// Runs on the UI thread and checks again that the cached file exists. It then shows
			// the player and spinner over the cover, and once prepared it hides the cover, starts
			// muted looping playback and calls setSurface.
			mParentActivity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					File  file = new File(AppMain.getApp().getExternalFilesDir("")+File.separator+"video"+File.separator+FileUtils.deleteSpecialChar(mDetail.getString("videoUrl"))+".mp4");
					if(file.exists()){
						mVideoLayout.setVisibility(View.VISIBLE);
						mVideoProgressBar.setVisibility(View.VISIBLE);
						mVideoView.setVisibility(View.VISIBLE);
						mVideoPic.setVisibility(View.VISIBLE);
						mVideoPlayIcon.setVisibility(View.GONE);

						try {
							mVideoView.setUrlData(file.getAbsolutePath());
							mVideoView.setLooping(true);
							mVideoView.setVolume(0f, 0f);
							mVideoView.prepare( new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mVideoPic.setVisibility(View.GONE);
									mVideoView.start();
									mVideoView.setSurface();
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
}
