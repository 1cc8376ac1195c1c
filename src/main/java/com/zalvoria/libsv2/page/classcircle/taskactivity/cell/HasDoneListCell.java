/*
 * Renders one entry of a finished-task list, showing the poster's avatar, name and time, a
 * collapsible text body, and either a picture grid or a muted looping video preview. bindView runs
 * once per cell to find views and attach click handlers, and bindData refills those views from
 * mDetail each time the cell is bound to an item. Video playback works with the hosting
 * TasksHasDoneListActivity through its shared fields mVideoIsPause, mLoadingTasks and mList. A
 * video is played from a cached file under the app's external "video" folder when present;
 * otherwise it is streamed while DownloadManager saves it to that same path.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity.cell;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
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
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.classcircle.ClassCircleActivitiesDetailForParentsActivity;
import com.zalvoria.libsv2.page.classcircle.ClassCircleIndoorSpeakActivity;
import com.zalvoria.libsv2.page.classcircle.cell.HomeListPicGridViewCell;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsDetailsActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.TasksHasDoneListActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.sns.ChatVideoPlayActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class HasDoneListCell extends DataCell {
	private ImageView mVideoPic, mVideoPlayIcon, mHeadImg, mHeadImgTeacherTag;
	private String mClassId;
	private TextView mIsHaveMore;
	private LinearLayout mLinearLayoutMore;
	protected RelativeLayout mVideoLayout;
	private LinearLayout mPicOrVideoLayout;
	private ScalableVideoView mVideoView = null;
	protected DownloadManager mDownloadManager;
	/**
	 * Assigned in bindView only when the adapter's context is a TasksHasDoneListActivity; the
	 * video code reads that activity's shared pause flag, download list and video-view list
	 * through this field.
	 */
	protected TasksHasDoneListActivity mParentActivity;
	private TextView mTextViewTime, mName, mPicOrVideoContent;

	private final DataResult mPraiseResult = new DataResult();
	private final DataResult mCommentResult = new DataResult();
	/**
	 * Reusable buffer that buildGridData fills; bindData clears it first so a recycled cell does
	 * not keep the previous item's pictures.
	 */
	private final DataResult mPicResult = new DataResult();
	private DataGridView mPicGridView;
	private ProgressBar mVideoProgressBar;

	private LinearLayout mLinearLayoutHomeCell;
	/**
	 * Service name passed to getSystemService in bindView to obtain the DownloadManager.
	 */
	String serviceString = Context.DOWNLOAD_SERVICE;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_has_done_list_item;
	}

	@Override
	public void bindView() {
		mTextViewTime = (TextView) findViewById(R.id.textView_time);
		mPicOrVideoLayout = (LinearLayout) findViewById(R.id.class_home_pic_or_video_layout);
		// The cast is guarded because the adapter's context might be some other activity.
		if (mAdapter.getContext() instanceof TasksHasDoneListActivity) {
			mParentActivity = (TasksHasDoneListActivity) mAdapter.getContext();
		}
		mDownloadManager = (DownloadManager) mAdapter.getContext().getSystemService(serviceString);
		mHeadImg = (ImageView) findViewById(R.id.item_headimg);
		mHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the poster's speak page using the user id, nickname and avatar url of the
				// item currently bound.
				ClassCircleIndoorSpeakActivity.showClassCircleIndoorSpeakActivity((Activity) mAdapter.getContext(),
						mDetail.getString("userId"), mDetail.getString("nickName"), mDetail.getString("headImgUrl"),
						mClassId);
			}
		});
		mHeadImgTeacherTag = (ImageView) findViewById(R.id.item_headimg_teacher_tag);
		mName = (TextView) findViewById(R.id.item_name);
		mPicOrVideoContent = (TextView) findViewById(R.id.item_content);
		mVideoPic = (ImageView) findViewById(R.id.class_circle_video_pic);
		mVideoPlayIcon = (ImageView) findViewById(R.id.video_play_icon);
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		mVideoView = (ScalableVideoView) findViewById(R.id.video_view);
		mVideoProgressBar = (ProgressBar) findViewById(R.id.video_play_progress_bar);

		mVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the video area outside the play icon opens the full player with the
				// cached local path, when one was recorded, and the remote url.
				ChatVideoPlayActivity.showChatVideoPlayActivity((Activity) mAdapter.getContext(),
						mDetail.getString("localPath"), mDetail.getString("videoUrl"));

			}
		});
		mVideoPlayIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The thumbnail and play icon are hidden before playback starts so the video view
				// takes their place.
				mVideoView.setVisibility(View.VISIBLE);
				mVideoPic.setVisibility(View.GONE);
				mVideoPlayIcon.setVisibility(View.GONE);
				// Playback is skipped while the host activity has flagged video as paused.
				if (mParentActivity.mVideoIsPause && mVideoView != null) {
					mVideoView.pause();
				} else {
					// Cache path is <external files dir>/video/<url with special characters
					// removed>.mp4, the same name the download below writes to, so a second tap on
					// a finished download finds the file here.
					File mFile = new File(AppMain.getApp().getExternalFilesDir("") + File.separator + "video"
							+ File.separator + FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
					if (mFile.exists()) {
						mVideoProgressBar.setVisibility(View.GONE);
						// Records the cached path on the item so the full-screen player opened
						// from mVideoLayout can use the local file.
						mDetail.setString("localPath", mFile.getAbsolutePath());
						try {
							mVideoView.setUrlData(mFile.getAbsolutePath());
							mVideoView.setLooping(true);
							// Playback in the list is muted and looping, and start waits for the
							// prepare callback.
							mVideoView.setVolume(0, 0);
							mVideoView.prepare(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									mVideoView.start();
								}
							});
						} catch (Exception e) {
						}
					} else {
						// Not cached yet: download it while streaming from the url
						mVideoProgressBar.setVisibility(View.VISIBLE);
						try {
							// Each url is added to the shared download list only once; when the
							// list goes from empty to one entry, the host's timer task is started.
							if (!mParentActivity.mLoadingTasks.contains(mDetail.getString("videoUrl"))) {
								mParentActivity.mLoadingTasks.add(mDetail.getString("videoUrl"));
								if (mParentActivity.mLoadingTasks.size() == 1) {
									mParentActivity.initTimerTask();
								}
							}
							// Saves into the app-specific external "video" directory under the
							// cache file name checked above.
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDetail.getString("videoUrl")));
							request.setDestinationInExternalFilesDir(mAdapter.getContext(), "video",
									FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
							mDownloadManager.enqueue(request);

							// While the download runs, the same url is streamed, and the spinner
							// is hidden once the player is prepared.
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
		});
		mPicGridView = (DataGridView) findViewById(R.id.item_gridview);
		mPicGridView.setDataCellClass(HomeListPicGridViewCell.class);
		mPicGridView.setSelector(new ColorDrawable(0));
		mPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataResult data = mPicGridView.getDataList();
				if (data != null) {
					// Opens the photo browser on the tapped position using the grid's current
					// data.
					PhotoBrowseActivity.showPhoto((Activity) getContext(), data.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
				}
			}
		});

		mLinearLayoutMore = (LinearLayout) findViewById(R.id.linearlayout_more);
		mIsHaveMore = (TextView) findViewById(R.id.item_btn_ishave_more);
		mIsHaveMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Runs before each draw until the item is marked viewed, because the line count
				// and ellipsis are known only after the text has been laid out.
				if (!mDetail.getBool("alreadyViewed")) {
					Layout layout = mPicOrVideoContent.getLayout();
					if (layout != null) {
						int lines = layout.getLineCount();
						mPicOrVideoContent.setMaxLines(4);
						mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
						// If the last laid-out line is ellipsized, the text was cut at four lines,
						// so the "more" button is shown; otherwise the item is marked viewed and
						// this check stops running for it.
						if (layout.getEllipsisCount(lines - 1) > 0) {
							mIsHaveMore.setVisibility(View.VISIBLE);
							mLinearLayoutMore.setVisibility(View.VISIBLE);

							mDetail.setBool("alreadyViewed", false);
						} else {
							mIsHaveMore.setVisibility(View.GONE);
							mLinearLayoutMore.setVisibility(View.GONE);
							mDetail.setBool("alreadyViewed", true);
						}
					}

				}
				return true;
			}
		});
		mIsHaveMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the text is still truncated; it expands the text to 100 lines
				// and saves the expanded state on the item so a rebind keeps it open.
				if (mPicOrVideoContent.getEllipsize() == TextUtils.TruncateAt.END) {
					mDetail.setBool("alreadyViewed", true);
					mPicOrVideoContent.setEllipsize(null);
					mPicOrVideoContent.setMaxLines(100);
					mIsHaveMore.setVisibility(View.GONE);
					mLinearLayoutMore.setVisibility(View.GONE);
				}
			}
		});

		mLinearLayoutHomeCell = (LinearLayout) findViewById(R.id.linearlayout_home_list_cell);
		mLinearLayoutHomeCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 3 entries open news details and type 4 open activity details, both by
				// relatedId; an empty relatedId shows a deleted-item tip, and other types ignore
				// the tap.
				if (mDetail.getInt("type") == 3) {
					if (!TextUtils.isEmpty(mDetail.getString("relatedId"))) {
						ClassCircleNewsDetailsActivity.showClassCircleNewsDetailsActivity((Activity) getContext(),
								mDetail.getString("relatedId"));
					} else {
						Tips.showTips("该新闻已经删除!");
					}
				} else if (mDetail.getInt("type") == 4) {
					if (!TextUtils.isEmpty(mDetail.getString("relatedId"))) {
						ClassCircleActivitiesDetailForParentsActivity.showActivity((Activity) getContext(),
								mDetail.getString("relatedId"));
					} else {
						Tips.showTips("该活动已经删除!");
					}
				}

			}
		});
	}

	@Override
	public void bindData() {
		// Clears reused buffers so data from the previously bound item does not carry over.
		mPraiseResult.clear();
		mCommentResult.clear();
		mPicResult.clear();
		// Pauses any playback left on this recycled cell before it shows a new item.
		mVideoView.pause();
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			// The avatar is resized to the shared headpic size, cropped to a circle, and falls
			// back to a default drawable on error or when no url is given.
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP))
					.centerCrop().transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder)
					.error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		} else {
			Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
		}
		if (!TextUtils.isEmpty(mDetail.getString("postTime"))) {
			mTextViewTime.setText(mDetail.getString("postTime"));
		} else {
			mTextViewTime.setVisibility(View.GONE);
		}
		// userType 6 gets the teacher badge drawable, and every other value gets the plain one.
		if (mDetail.getInt("userType") == 6) {
			mHeadImgTeacherTag.setImageResource(R.drawable.classring_home_teacher_headpic);
		} else {
			mHeadImgTeacherTag.setImageResource(R.drawable.classring_home_headpic);
		}
		if (TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mName.setVisibility(View.GONE);
		} else {
			mName.setText(mDetail.getString("nickName"));
			mName.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mDetail.getString("content"))) {
			mPicOrVideoContent.setVisibility(View.GONE);
			mIsHaveMore.setVisibility(View.GONE);
			mLinearLayoutMore.setVisibility(View.GONE);
		} else {
			mPicOrVideoContent.setText(mDetail.getString("content"));
			mPicOrVideoContent.setVisibility(View.VISIBLE);
			// Restores the expanded or collapsed state saved on the item; collapsed text starts at
			// four lines with an ellipsis and the "more" button visible until the pre-draw check
			// decides otherwise.
			if (mDetail.getBool("alreadyViewed")) {
				mPicOrVideoContent.setEllipsize(null);
				mPicOrVideoContent.setMaxLines(100);
				mIsHaveMore.setVisibility(View.GONE);
				mLinearLayoutMore.setVisibility(View.GONE);
			} else {
				mPicOrVideoContent.setMaxLines(4);
				mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
				mIsHaveMore.setVisibility(View.VISIBLE);
				mLinearLayoutMore.setVisibility(View.VISIBLE);
			}
		}
		mPicOrVideoLayout.setVisibility(View.VISIBLE);
		// Type 1 shows the picture grid, type 2 shows the video preview, and any other type hides
		// both.
		if (mDetail.getInt("type") == 1) {
			mVideoLayout.setVisibility(View.GONE);
			DataResult mPicsPathData = buildGridData(mDetail);
			if (mPicsPathData != null) {
				mPicGridView.setVisibility(View.VISIBLE);
				// Column count follows the picture count: 1 gives one column, 4 gives a 2x2 grid,
				// and any other count such as 5 gives three columns.
				if (mPicsPathData.getItemsCount() == 1) {
					mPicGridView.setNumColumns(1);
				} else if (mPicsPathData.getItemsCount() == 4) {
					mPicGridView.setNumColumns(2);
				} else {
					mPicGridView.setNumColumns(3);
				}
				mPicGridView.setupData(mPicsPathData);
			} else {
				mPicGridView.setVisibility(View.GONE);
			}
		} else if (mDetail.getInt("type") == 2) {
			mPicGridView.setVisibility(View.GONE);
			if (mVideoView != null) {
				// Registers this cell's video view with the host only once, even though bindData
				// runs on every rebind.
				if (!mParentActivity.mList.contains(mVideoView)) {
					mParentActivity.mList.add(mVideoView);
				}
			}
			if (TextUtils.isEmpty(mDetail.getString("videoUrl"))) {
				mVideoLayout.setVisibility(View.GONE);
			} else {
				mVideoLayout.setVisibility(View.VISIBLE);
				mVideoPic.setVisibility(View.VISIBLE);
				mVideoPlayIcon.setVisibility(View.VISIBLE);
				mVideoProgressBar.setVisibility(View.GONE);
				mVideoView.setVisibility(View.GONE);

				// The video thumbnail comes from the first "pic" entry's imgUrl at 48dp, with a
				// placeholder drawable when no url exists.
				DataItemArray mItems = mDetail.getDataItemArray("pic");
				if (mItems != null && mItems.getItem(0) != null) {
					if (!TextUtils.isEmpty(mItems.getItem(0).getString("imgUrl"))) {
						Picasso.with(mAdapter.getContext()).load(mItems.getItem(0).getString("imgUrl"))
								.resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48)).centerCrop()
								.placeholder(R.drawable.common_image_rectangle_placeholder)
								.error(R.drawable.common_image_rectangle_placeholder_error).into(mVideoPic);
					} else {
						Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder)
								.into(mVideoPic);
					}
				} else {
					Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder).into(mVideoPic);
				}
			}
		} else {
			mVideoLayout.setVisibility(View.GONE);
			mPicGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the picture list for the grid from the item's "pic" array in mPicResult, the same
	 * instance each call, so bindData must clear it first.
	 */
	public DataResult buildGridData(DataItem item) {
		DataItemArray pic = item.getDataItemArray("pic");
		if (pic == null) {
			pic = new DataItemArray();
		} else {
			// The array is trimmed below, so it is copied first to leave the item's own "pic" list
			// unchanged.
			pic = pic.makeCopy();
		}
		// The grid shows at most nine pictures; for example, 12 entries lose their last 3 and 9
		// remain.
		int maxCount = 9;
		while (pic.size() > maxCount) {
			pic.removeLastItem();
		}
		mPicResult.append(pic);
		// Flags every item so the grid cells can use a special layout for a single picture or a
		// 2x2 set of four.
		if (mPicResult.getItemsCount() == 1) {
			mPicResult.setAllItemsToBooleanValue("isSinglePic", true);
		} else if (mPicResult.getItemsCount() == 4) {
			mPicResult.setAllItemsToBooleanValue("isFourPic", true);
		}
		return mPicResult;
	}
}
