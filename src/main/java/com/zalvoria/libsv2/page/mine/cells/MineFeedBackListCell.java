/*
 * Renders one feedback post in a list: the author's avatar and name, text that collapses to four
 * lines behind a "more" control, the post time, a row of praise avatars, a comment list, and
 * either an image grid or a video. bindView runs once per cell to look up views and attach
 * listeners, and bindData runs for each post shown, resetting per-post state before filling the
 * views from mDetail. Praise, comment and delete actions call the server through background tasks
 * and then patch mDetail and the views locally rather than reloading. Videos are cached as files
 * on external storage, downloaded on demand, and played when a Handler message arrives for the URL
 * the cell still shows.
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
import com.zalvoria.libsv2.page.mine.MineFeedbackActivity;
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

public class MineFeedBackListCell extends DataCell {
	private ImageView mHeadImg;
	private ImageView mCommentButtom;
	private View mPraiseAndCommentUnderLine;
	private LinearLayout mPraiseAndCommentLayout;
	private TextView mName;
	private TextView mPicOrVideoContent;
	private TextView mTime;
	private MarkManagerViewGroup mPraisePeopleGridView;
	private DataGridView mPicGridView;
	private DataListView mListView;
	/**
	 * Praise and comment results are scratch buffers: each update clears them, refills them from
	 * mDetail and hands them to a view, so nothing should rely on their contents between calls.
	 */
	private final DataResult mPraiseResult = new DataResult();
	private final DataResult mCommentResult = new DataResult();
	/**
	 * Filled only by buildGridData and cleared at the start of bindData, so images from a post the
	 * cell showed earlier never carry over.
	 */
	private final DataResult mPicResult = new DataResult();
	private LinearLayout mCommentLayout;
	private LinearLayout mPraiseLayout;
	private RelativeLayout mRelativeLayoutAll;
	private TextView mDelete;
	private LinearLayout mLinearLayoutMore;
	/**
	 * Whether the praise list has been scanned for the current user since the last bind; the scan
	 * is deferred to the first tap on the comment button.
	 */
	private boolean mIsFrist = false;
	/**
	 * True when the current user has praised this post; it picks the popup's first label and
	 * whether clickPraise adds or cancels a praise.
	 */
	private boolean mIsPraise = false;
	
	protected RelativeLayout mVideoLayout;
	private ProgressBar mVideoProgressBar;
	private ImageView mVideoPic;
	private ImageView mVideoPlayIcon;

	/**
	 * Message code the download task posts to mHandler when a video file has been fully written.
	 */
	private final int EVENT_PLAY = 0x01;	
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.mine_feedback_list_cell;
	}
	private TextView mIsHaveMore;
	/**
	 * Set in bindData only when the adapter's context is a MineFeedbackActivity; the video code
	 * reads its pause flag, task list and view list, so it stays null in any other host.
	 */
	protected MineFeedbackActivity mParentActivity;
	@Override
	public void bindView() {
		mRelativeLayoutAll = (RelativeLayout) findViewById(R.id.relativelayout_imageView_and_vedio);
		mHeadImg = (ImageView) findViewById(R.id.item_headimg);
		mName = (TextView) findViewById(R.id.item_name);
		mPicOrVideoContent = (TextView) findViewById(R.id.item_content);
		mLinearLayoutMore = (LinearLayout) findViewById(R.id.linearlayout_more);
		mIsHaveMore = (TextView) findViewById(R.id.item_btn_ishave_more);
		// Runs before each draw of the "more" button until the post is marked alreadyViewed,
		// because only a laid-out TextView can tell whether its text was truncated.
		mIsHaveMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(!mDetail.getBool("alreadyViewed")){
				Layout layout = mPicOrVideoContent.getLayout();
				if(layout != null){
					int count = layout.getLineCount();
					mPicOrVideoContent.setMaxLines(4);
					mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
					// The last laid-out line carries an ellipsis only when the text ran past four
					// lines; for example, seven lines of text give a four-line layout whose fourth
					// line is ellipsized, so the "more" control stays visible. Text that fits sets
					// alreadyViewed to true, which ends the checks for this post and makes later
					// binds show it in full.
					if (layout.getEllipsisCount(count-1) > 0) {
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
				// Returning true lets the draw go ahead.
				return true;
			}
		});
		mIsHaveMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expands only while the text is still truncated at the end. Setting alreadyViewed
				// keeps the post expanded when the cell is rebound, and 100 lines serves as the
				// limit for full text.
				if(mPicOrVideoContent.getEllipsize() == TextUtils.TruncateAt.END){
					mDetail.setBool("alreadyViewed", true);
					mPicOrVideoContent.setEllipsize(null);
					mPicOrVideoContent.setMaxLines(100);
					mIsHaveMore.setVisibility(View.GONE);
					mLinearLayoutMore.setVisibility(View.GONE);
				}
			}
		});
		mDelete = (TextView) findViewById(R.id.item_delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete request runs only when the user confirms with the positive button;
				// any other button closes the dialog and does nothing.
				Tips.showConfirm("确定删除吗？", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							new DeletFeedBack(mDetail.getString("id")).execute();
						}
					}
					
					
				});
			}
		});

		mPraisePeopleGridView = (MarkManagerViewGroup) findViewById(R.id.marked_viewgroup);
		mPicGridView = (DataGridView) findViewById(R.id.item_gridview);
		mPicGridView.setDataCellClass(HomeListPicGridViewCell.class);
		mPicGridView.setSelector(new ColorDrawable(0x00000000));
		mPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Sends the whole grid's data plus the tapped position, so the photo browser opens
				// on the tapped image and can page through the rest; the data is read from the
				// grid view, so it matches what was set up in bindData.
				DataResult result = mPicGridView.getDataList();
				if (result != null) {
					PhotoBrowseActivity.showPhoto((Activity) getContext(), result.makeCopy()
							.syncItemsDataFromKey("imgUrl", "url"), position);
				}
			}
		});

		mTime = (TextView) findViewById(R.id.item_time);
		mCommentButtom = (ImageView) findViewById(R.id.item_comment_button);
		mCommentButtom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap, so its labels always reflect the current
				// value of mIsPraise.
				final DataPopupGridWindow mPopupWindow =DataPopupGridWindow.build();
				// The praise state is scanned only on the first tap after each bind. A matching
				// "userId" in "praises" means the current user has already praised this post.
				if(!mIsFrist) {
					DataItemArray praises = mDetail.getDataItemArray("praises");
					for(int i = 0;i < praises.size();i++) {
						DataItem item = praises.getItem(i);
						if(item != null) {
							if(UserInfo.getUserId().equals(item.getString("userId"))) {
								mIsPraise = true;
							}
						}
					}
					mIsFrist = true;
				}
				
				// Only the first label changes; position 0 always toggles the praise and position
				// 1 always opens the comment input.
				if(mIsPraise) {
				    mPopupWindow.addAction("取消",R.drawable.classring_zan_white_icon)
					.addAction("评论", R.drawable.classring_message_small_white_icon);
				}else {
					mPopupWindow.addAction("点赞",R.drawable.classring_zan_white_icon)
					.addAction("评论", R.drawable.classring_message_small_white_icon);
				}
			    mPopupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
					
					@Override
					public void onItemClick(DataPopupWindow popupWindow,
							DataPopupWindow.DataPopupItem item, int position) {
						if(position==0){
		    				clickPraise();
		    				popupWindow.cleanAction();
		    			}else if(mAdapter.getContext() instanceof MineFeedbackActivity){
		    					MineFeedbackActivity activity = (MineFeedbackActivity) mAdapter.getContext();
		    					 activity.setCommentLayout(mDetail.getString("id"), "9", new CallBackInterface() {
		    							
		    							@Override
		    							public void callback(String content, String id) {
		    								  // Called back with the posted text and the new
		    								  // comment id. Both must be non-empty; the comment is
		    								  // then appended to mDetail locally and the list
		    								  // rebuilt from it, so it shows without a reload.
		    								  if(!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(id))
		    								  {
		    									  DataItem item = new DataItem();
												  	item.setString("userId", UserInfo.getUserId());
						    						item.setString("headImgUrl", UserInfo.getHeadImgUrl());
						    						item.setString("nickName", UserInfo.getUserNickName());
						    						item.setString("content", content);
						    						item.setString("id",id);
												    mDetail.getDataItemArray("comments").add(item);
												
												    DataItemArray comments = mDetail.getDataItemArray("comments");
												    mCommentResult.clear();
												mCommentResult.append(comments);
												mListView.setupData(mCommentResult);	
												mPraiseAndCommentLayout.setVisibility(View.VISIBLE);
												mCommentLayout.setVisibility(View.VISIBLE);
												mListView.setVisibility(View.VISIBLE);
												
												DataItemArray praises = mDetail.getDataItemArray("praises");
												// When the user has not praised the post, any entry
												// carrying their id is removed from the praise list
												// before the avatar row is redrawn.
												if(!mIsPraise) {
													praises.removeItemsMatches("userId", UserInfo.getUserId());
												}
												// When no praises remain, the praise row and the
												// divider between praises and comments are hidden.
												if(praises != null && praises.size() >= 1) {
													mPraiseResult.clear();
													mPraiseResult.append(praises);
					            					mPraiseLayout.setVisibility(View.VISIBLE);
													mPraisePeopleGridView.setVisibility(View.VISIBLE);
													setPraiseHeadPic(mPraisePeopleGridView,mPraiseResult);
												}else {
													mPraiseLayout.setVisibility(View.GONE);
													mPraisePeopleGridView.setVisibility(View.GONE);
													mPraiseAndCommentUnderLine.setVisibility(View.GONE);
												}
												
		    								  }
		    								
		    							}
		    						});
					    				// Runs as soon as the comment input is opened, not when
					    				// the comment is posted.
					    				mAdapter.doBackAction(null);  					    					             
		    			}
					}
				});
			
				mPopupWindow.showAsLeftDropDown(mCommentButtom);
			}
		});
		mListView = (DataListView) findViewById(R.id.item_comment_listview);
		// When the comment list reports a finished back action, the whole feedback list is
		// refreshed.
		mListView.setBackActionListener(new OnBackActionListener() {
			
			@Override
			public void onBackActionFinished(DataResult result) {
				mAdapter.refreshData();
			}
		});

		mListView.setDataCellClass(FeekBackActivityCommentListCell.class);
		mListView.setSelector(new ColorDrawable(0x00000000));

		mPraiseAndCommentLayout = (LinearLayout) findViewById(R.id.item_praise_and_comment_layout);
		mCommentLayout = (LinearLayout) findViewById(R.id.item_comment_layout);
		mPraiseLayout = (LinearLayout) findViewById(R.id.item_praise_layout);
		mPraiseAndCommentUnderLine = findViewById(R.id.praise_and_comment_underline);
		//vedio view		
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		mVideoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// localPath is set only once a cached file has been found, so the player gets a
				// local path when one exists along with the remote URL.
				ChatVideoPlayActivity.showChatVideoPlayActivity((Activity) mAdapter
						.getContext(), mDetail.getString("localPath"),mDetail.getString("videoUrl"));  
			}
		  });
		mVideoView = (ScalableVideoView) findViewById(R.id.video_view);
		mVideoProgressBar = (ProgressBar) findViewById(R.id.video_play_progress_bar);
		mVideoPic = (ImageView) findViewById(R.id.class_circle_video_pic);
		mVideoPlayIcon = (ImageView) findViewById(R.id.video_play_icon);
		mVideoPlayIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				mVideoView.setVisibility(View.VISIBLE);
				mVideoPic.setVisibility(View.VISIBLE);
				mVideoPlayIcon.setVisibility(View.GONE);
				// When the parent activity has flagged video as paused, a tap pauses the view
				// instead of starting playback.
				if(mParentActivity.mVideoIsPause && mVideoView != null) {
					mVideoView.pause();
				}else {
				// The cache path is built from the video URL with special characters removed, plus
				// ".mp4", in the "video" folder of the app's external files directory; playVideo
				// and the download task build the same path, so changing it in one place breaks
				// the others.
				File file = new File(AppMain.getApp().getExternalFilesDir("")
						+ File.separator + "video" + File.separator
						+ FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
				 if(file.exists()) {
					mVideoProgressBar.setVisibility(View.VISIBLE);
					mDetail.setString("localPath", file.getAbsolutePath());
					try {
					mVideoView.setUrlData(file.getAbsolutePath());
					// Cached playback loops with the volume at zero and starts only from the
					// prepared callback, which then hides the cover image and the spinner.
					mVideoView.setLooping(true);
					mVideoView.setVolume(0, 0);
					mVideoView.prepare(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mVideoView.start();
							mVideoPic.setVisibility(View.GONE);
							mVideoProgressBar.setVisibility(View.GONE);
						}
					});
					}catch (Exception e2) {
						e2.printStackTrace();
					}
				 }else {
					 mVideoProgressBar.setVisibility(View.VISIBLE);
					try {
					 // Each URL is added to the parent's loading list once, and the first entry
					 // starts the parent's timer task. A download task is started on every tap,
					 // even when the URL is already in the list.
					 if(!mParentActivity.mLoadingTasks.contains(mDetail.getString("videoUrl"))) {
						 mParentActivity.mLoadingTasks.add(mDetail.getString("videoUrl")) ;
						 if(mParentActivity.mLoadingTasks.size() == 1) {
							 mParentActivity.initTimerTask();
						 }
					 }
				     new DownLoadVideoTask(mDetail.getString("videoUrl"), AppMain.getApp().getExternalFilesDir("") + File.separator+ "video" + File.separator+
				     FileUtils.deleteSpecialChar(mDetail.getString("videoUrl"))+ ".mp4").execute();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			 } 
			}
		});
	}
	@Override
	public void bindData() {
		// Cells are reused for different posts, so praise state and buffers are reset before the
		// new post is shown.
		mPraiseResult.clear();
		mCommentResult.clear();
		mPicResult.clear();
		mIsFrist = false;
		mIsPraise = false;
		if(mAdapter.getContext() instanceof MineFeedbackActivity){	            			
			mParentActivity = (MineFeedbackActivity) mAdapter.getContext();			
		}
		// The delete control appears only on posts written by the current user.
		if(mDetail.getString("userId").equals(UserInfo.getUserId())){
			mDelete.setVisibility(View.VISIBLE);
		}else {
			mDelete.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext())
					.load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
					.centerCrop()
					.transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default)
					.into(mHeadImg);
		} else {
			Picasso.with(mAdapter.getContext())
					.load(R.drawable.mine_mom_circle_headpic_default)
					.into(mHeadImg);
		}

		if (TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mName.setVisibility(View.GONE);
			} else {
			mName.setText(mDetail.getString("nickName"));
			mName.setVisibility(View.VISIBLE);
			}
		if (TextUtils.isEmpty(mDetail
				.getString("content"))) {
			mPicOrVideoContent.setVisibility(View.GONE);
			mIsHaveMore.setVisibility(View.GONE);
			mLinearLayoutMore.setVisibility(View.GONE);
			} else {
			mPicOrVideoContent
					.setText(mDetail.getString("content"));
			mPicOrVideoContent.setVisibility(View.VISIBLE);
			// Posts marked alreadyViewed are shown in full. Others start collapsed with the "more"
			// control shown, and the pre-draw listener hides it again if the text fits.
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
		if (TextUtils.isEmpty(mDetail.getString("postTime"))) {
			mTime.setVisibility(View.GONE);
			} else {
			mTime.setText(mDetail.getString("postTime"));
			mTime.setVisibility(View.VISIBLE);
			}

		DataItemArray praises = mDetail.getDataItemArray("praises");
		DataItemArray comments = mDetail.getDataItemArray("comments");
		// The praise-and-comment block appears when either list has items; the divider between the
		// two parts appears only when both do.
		if ((praises!=null&&praises.size() >= 1) || (comments!=null&& comments.size() >= 1)) {
			mPraiseAndCommentLayout.setVisibility(View.VISIBLE);
			if (praises!=null&&praises.size() >= 1) {			
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraisePeopleGridView.setVisibility(View.VISIBLE);
				mPraiseResult.clear();
				mPraiseResult.append(praises);
				setPraiseHeadPic(mPraisePeopleGridView,mPraiseResult);
			} else {
				mPraiseLayout.setVisibility(View.GONE);
			}
			
			if (comments != null && comments.size() >= 1) {
				mCommentLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mCommentResult.clear();
				mCommentResult.append(comments);
				// Every comment is tagged with the post id under "relatedId" before it is passed
				// to the comment cells.
				mCommentResult.setAllItemsToStringValue("relatedId",mDetail.getString("id"));
				mListView.setupData(mCommentResult);
			} else {
				mCommentLayout.setVisibility(View.GONE);
			}
			
			if(comments != null && comments.size()>=1&&(praises != null&&praises.size() >=1)) {
				mPraiseAndCommentUnderLine.setVisibility(View.VISIBLE);
			}else {
				mPraiseAndCommentUnderLine.setVisibility(View.GONE);
			}
		} else {
			mPraiseAndCommentLayout.setVisibility(View.GONE);
		}

		// Type 1 shows the image grid and type 2 the video; any other type hides the whole media
		// area.
		if (mDetail.getInt("type") == 1) {
			mRelativeLayoutAll.setVisibility(View.VISIBLE);
			mVideoLayout.setVisibility(View.GONE);
			DataResult imagesData = buildGridData(mDetail);
			if (imagesData != null) {
				mPicGridView.setVisibility(View.VISIBLE);
				// One image gets one column, four images get a 2×2 grid, and every other count
				// gets three columns; for example, five images fill three columns over two rows.
				if (imagesData.getItemsCount() == 1) {
					mPicGridView.setNumColumns(1);
				} else if (imagesData.getItemsCount() == 4) {
					mPicGridView.setNumColumns(2);
				} else {
					mPicGridView.setNumColumns(3);
				}

				mPicGridView.setupData(imagesData);
			} else
				mPicGridView.setVisibility(View.GONE);
		} else if (mDetail.getInt("type") == 2) {
			mRelativeLayoutAll.setVisibility(View.VISIBLE);
			mPicGridView.setVisibility(View.GONE);
			// Each video view is registered once in the parent's list.
			if(mVideoView != null && !mParentActivity.mList.contains(mVideoView)) {
				mParentActivity.mList.add(mVideoView);
			}
			if(TextUtils.isEmpty(mDetail.getString("videoUrl"))) {
				mVideoLayout.setVisibility(View.GONE);
			}else {
				mVideoLayout.setVisibility(View.VISIBLE);
				mVideoPic.setVisibility(View.VISIBLE);
				mVideoPlayIcon.setVisibility(View.VISIBLE);
				mVideoProgressBar.setVisibility(View.GONE);
				mVideoView.setVisibility(View.GONE);
				DataItemArray itemArray = mDetail.getDataItemArray("pic");
				// The video cover comes from the first entry of "pic", cropped to 48dp; it falls
				// back to the placeholder when there is no entry or its imgUrl is empty.
				if(itemArray == null || itemArray.getItem(0) == null) {
					Picasso.with(mAdapter.getContext())
					.load(R.drawable.common_image_rectangle_placeholder)				
					.into(mVideoPic);
				}else {
					DataItem dataItem = itemArray.getItem(0);
					if(dataItem != null) {
					if (!TextUtils.isEmpty(dataItem.getString("imgUrl"))) {
				    	Picasso.with(mAdapter.getContext())
				    	.load(dataItem.getString("imgUrl"))
				    	.resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48))
				    	.centerCrop() 
				    	.placeholder(R.drawable.common_image_rectangle_placeholder)
				    	.error(R.drawable.common_image_rectangle_placeholder_error)
				    	.into(mVideoPic);
				    } else {
				    Picasso.with(mAdapter.getContext())
				    .load(R.drawable.common_image_rectangle_placeholder)				
				    .into(mVideoPic);
				    }
					}
			    }
			}
			  
			
		} else {
			mRelativeLayoutAll.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the post's "pic" array, drops items from the end until at most nine remain, and
	 * appends them to the shared mPicResult; eleven pictures, for example, lose the last two. It
	 * also marks every item when there is exactly one or four pictures. Because it appends, a call
	 * without bindData's clear first would stack images from several posts.
	 */
	public DataResult buildGridData(DataItem dataItem) {
		DataItemArray itemArray = dataItem.getDataItemArray("pic");
		if (itemArray == null) {
			itemArray = new DataItemArray();
		} else {
			itemArray = itemArray.makeCopy();
		}
		int maxCount = 9;
		while (itemArray.size() > maxCount) {
			itemArray.removeLastItem();

		}

		mPicResult.append(itemArray);
		if (mPicResult.getItemsCount() == 1) {
			mPicResult.setAllItemsToBooleanValue("isSinglePic", true);
		} else if (mPicResult.getItemsCount() == 4) {
			mPicResult.setAllItemsToBooleanValue("isFourPic", true);
		}

		return mPicResult;
	}

	/**
	 * mIsPraise decides whether the tap cancels or adds a praise; it is valid only after the
	 * comment button has scanned the praise list or a praise task has set it.
	 */
	private void clickPraise() {
		if(mIsPraise) {
			new CanclePraiseTask(mDetail.getString("id"),"9").execute();
		}else {
			new AddPraiseTask(mDetail.getString("id"),"9").execute();
		}
	}

	/**
	 * Cancels the current user's praise on the server; on success the local praise list and the
	 * avatar row are updated to match without reloading the post.
	 */
	private class CanclePraiseTask extends ProgressTipsTask {
		private String mRelatedId;
		private String mType;
		
		public CanclePraiseTask(String relatedId,String type) {
			this.mRelatedId = relatedId;
			this.mType = type;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiPraise.cancelPraise(mRelatedId, mType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if(result.hasError == false) {
				mPraiseResult.clear();
				mIsPraise = false;
				DataItemArray praises = mDetail.getDataItemArray("praises");
				DataItemArray comments = mDetail.getDataItemArray("comments");
				// The user's entries are removed from mDetail itself, so later binds of this post
				// no longer show the praise.
				mDetail.getDataItemArray("praises").removeItemsMatches("userId", UserInfo.getUserId());
				 if(comments != null && comments.size() >=1) {
					 mCommentLayout.setVisibility(View.VISIBLE);
					 mListView.setVisibility(View.VISIBLE);
				 }else {
					 mCommentLayout.setVisibility(View.GONE);
					 mListView.setVisibility(View.GONE);
				 } 
				 if(praises != null && praises.size() >0) {
					 mPraiseResult.append(praises);
					 mPraiseResult.removeItemsWithStringValue("userId", UserInfo.getUserId());
				 }else {
					 mPraiseResult.clear();
				 }
			 if(mPraiseResult.getItemsCount()> 0) {
				setPraiseHeadPic(mPraisePeopleGridView, mPraiseResult);
				mPraiseLayout.setVisibility(View.VISIBLE);
				mPraisePeopleGridView.setVisibility(View.VISIBLE);
				mPraiseAndCommentLayout.setVisibility(View.VISIBLE);
			 }else {
				mPraiseLayout.setVisibility(View.GONE);
				mPraisePeopleGridView.setVisibility(View.GONE);
			 }
			 
			 // The whole block is hidden only when no praises and no comments remain.
			 if(mPraiseResult.getItemsCount() <= 0 && (comments == null||comments.size() <= 0)) {
				 mPraiseAndCommentLayout.setVisibility(View.GONE);
			 }else {
				 mPraiseAndCommentLayout.setVisibility(View.VISIBLE);
			 }
			 mPraiseResult.clear();
			}
		}
	}
	
	/**
	 * Adds a praise on the server; on success the current user is appended locally with their
	 * avatar, unless an entry with their id is already there, so the row never shows the user
	 * twice.
	 */
	private class AddPraiseTask extends ProgressTipsTask {
		private String mRelatedId;
		private String mType;
		
		public AddPraiseTask(String relatedId,String type) {
			this.mRelatedId = relatedId;
			this.mType = type;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiPraise.addPraise(mRelatedId, mType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if(result.hasError == false) {
				boolean isCunZai = false;
				mPraiseResult.clear();
				mIsPraise = true;
				DataItem item = new DataItem();
				item.setString("userId", UserInfo.getUserId());
				item.setString("headImgUrl", UserInfo.getHeadImgUrl());
				DataItemArray praises = mDetail.getDataItemArray("praises");
				DataItemArray comments = mDetail.getDataItemArray("comments");
				for(int i = 0; i < praises.size(); i++) {
					DataItem dataItem = praises.getItem(i);
					if(dataItem != null) {
						if(dataItem.getString("userId").equals(UserInfo.getUserId())) {
							isCunZai = true;
						}
					}
				}
				if(isCunZai == false) {
					praises.add(item);
				}
				if(comments != null && comments.size() >= 1) {
					mCommentLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}else {
					 mCommentLayout.setVisibility(View.GONE);
					 mListView.setVisibility(View.GONE);
					 mPraiseAndCommentUnderLine.setVisibility(View.GONE);
				 }
				 mPraiseLayout.setVisibility(View.VISIBLE);
				 mPraiseAndCommentLayout.setVisibility(View.VISIBLE);
				 mPraiseResult.append(praises);
				setPraiseHeadPic(mPraisePeopleGridView, mPraiseResult);
				
				mPraisePeopleGridView.setVisibility(View.VISIBLE);
				mPraiseResult.clear();
			}
			
		}
	}
	
	/**
	 * Rebuilds the avatar row from scratch: existing children are removed, then one inflated
	 * avatar view is added for each non-null item. An empty head image URL falls back to the
	 * default avatar drawable, and an empty or null result leaves the row empty.
	 */
	private void setPraiseHeadPic(MarkManagerViewGroup markManagerViewGroup,DataResult dataResult) {
		markManagerViewGroup.removeAllViews();
		
		if (dataResult != null && dataResult.getItemsCount() > 0) {
			for (int i = 0; i < dataResult.getItemsCount(); i++) {
				DataItem mDataItem = dataResult.getItem(i);
				if (mDataItem != null) {
					LayoutInflater inflater = LayoutInflater.from(getContext());
					View view = inflater.inflate(R.layout.class_circle_praise_cell, null);				
					ImageView mImageView = (ImageView) view
							.findViewById(R.id.item_photo);
					if (!TextUtils.isEmpty(mDataItem.getString("headImgUrl"))) {
				    Picasso.with(getContext()).load(mDataItem.getString("headImgUrl"))
				    .resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop()
				    .transform(new MaxInnerCircleTransformation())
						.placeholder(R.drawable.common_image_circle_placeholder)
						.error(R.drawable.mine_mom_circle_headpic_default)
						.into(mImageView);
				} else {
					Picasso.with(getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
				}
					
					markManagerViewGroup.addView(view);
				}
			}
		}
	}
	
	/**
	 * Deletes the post on the server, shows a success or failure tip, and on success refreshes the
	 * adapter so the post leaves the list.
	 */
	private class DeletFeedBack extends ProgressTipsTask {
		private String mId;
		
		public DeletFeedBack(String id) {
			mId = id;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUser.deleteFeedback(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if(result.hasError){
				Tips.showTips((Activity) mAdapter.getContext(), "删除失败!");
			}else {
				Tips.showTips((Activity) mAdapter.getContext(), "删除成功!");
				mAdapter.refreshData();
			}
		}
	}
	 private ScalableVideoView mVideoView = null;
	
	/**
	 * Runs on the UI thread because it touches views; it plays only when the cached file exists
	 * and otherwise does nothing. The cover image stays until the player is prepared.
	 */
	private void playVideo() {
		mParentActivity.runOnUiThread(new Runnable() {
			
			
			@Override
			public void run() {
				File file = new File(AppMain.getApp().getExternalFilesDir("")
						+ File.separator + "video" + File.separator
						+ FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
				 if(file.exists()) {
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoProgressBar.setVisibility(View.VISIBLE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoPic.setVisibility(View.VISIBLE);
					mVideoPlayIcon.setVisibility(View.GONE);
					try {
					mVideoView.setUrlData(file.getAbsolutePath());
					mVideoView.setLooping(true);
					mVideoView.setVolume(0, 0);
					mVideoView.prepare(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mVideoPic.setVisibility(View.GONE);
							mVideoView.start();	
							mVideoView.setSurface();
							
						}
					});
					}catch (Exception e2) {
						e2.printStackTrace();
					}	
				 }
				
			}
		});
		
	}

	/**
	 * Downloads a video to the save path in 1024-byte chunks, creating the "video" folder first.
	 * On success it posts EVENT_PLAY with the URL; on any exception it deletes the partial file.
	 * It always returns null, and the finish callback only hides the spinner.
	 */
	private class DownLoadVideoTask extends SilentTask {
		
		private String download_url = "";
		private String mStrSavePath = "";
		
		 public DownLoadVideoTask(String download_url,String savePath) {
			this.download_url = download_url;
			this.mStrSavePath = savePath;
		}

			@Override
			protected DataResult doInBackground(String... params) {
				return downloadFile();
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				mVideoProgressBar.setVisibility(View.GONE);
			}
			
			
			protected DataResult downloadFile() {
				try {
					URL url = new URL(download_url);
					URLConnection con = url.openConnection();
					InputStream is = con.getInputStream(); // 取的输入流；
					byte[] bs = new byte[1024];
					int len;
					makeRootDirectory(AppMain.getApp().getExternalFilesDir("")
							+ File.separator + "video" );
					File file = null;
					try {
						file = new File(mStrSavePath);
                   }catch (Exception e2) {
                       e2.printStackTrace();
				  }	
					
					OutputStream os = new FileOutputStream(mStrSavePath);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
					
					// The URL travels with the message so the handler can check that the cell
					// still shows the same post.
					mHandler.sendMessage(mHandler.obtainMessage(EVENT_PLAY, download_url));
					
					} catch (Exception e) {
					e.printStackTrace();
					new File(mStrSavePath).delete();
				}
				return null;
			}
			
		}
		
		 /**
		  * Creates only the last folder in the path with mkdir, so its parent directory must
		  * already exist.
		  */
		 public static void makeRootDirectory(String filePath) {
				File file = null;
				try {
					file = new File(filePath);
					if (!file.exists()) {
						file.mkdir();
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 
		 /**
		  * A Handler built with no arguments delivers messages on the thread that created it, so
		  * playback starts on that thread even though the download finished in the background.
		  */
		 @SuppressLint("HandlerLeak")
			private Handler mHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case EVENT_PLAY:								
							// A cell rebound to another post while the download ran ignores the
							// message, because its current videoUrl no longer matches.
							if(msg.obj != null && msg.obj.equals(mDetail.getString("videoUrl"))){
								playVideo();
							}
							break;
					}
				}
		 };
}
