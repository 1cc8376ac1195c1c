/*
 * Renders one task detail entry in a list. The entry has text that collapses to four lines with a
 * "more" control, plus a picture grid (type 1) or a video preview (type 2). bindView finds the
 * widgets and wires the listeners, while bindData picks what to show for the current mDetail item.
 * Video plays muted and looping: a tap plays the cached file from the app's external "video"
 * folder if it exists, otherwise it streams the URL while DownloadManager saves the file under the
 * same name. The host ClassCircleTaskDetailForStudentActivity shares its pause flag, its list of
 * video views and its set of pending download URLs with every cell.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity.cell;

import android.app.Activity;
import android.app.DownloadManager;
import android.graphics.Color;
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
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.cell.HomeListPicGridViewCell;
import com.zalvoria.libsv2.page.classcircle.taskactivity.ClassCircleTaskDetailForStudentActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.sns.ChatVideoPlayActivity;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class TaskDetailListCell extends DataCell {
    private ImageView mVideoPic;
    private ImageView mVideoPlayIcon;
    private LinearLayout mPicOrVideoLayout;
    private TextView mPicOrVideoContent;
    private LinearLayout mLinearLayoutMore;
    private TextView mIsHaveMore;
    protected DownloadManager mDownloadManager;
    private DataGridView mPicGridView;
    /**
     * Set only when the adapter's context is ClassCircleTaskDetailForStudentActivity; the play
     * icon and the type 2 branch of bindData read it directly, so those paths need that host.
     */
    protected ClassCircleTaskDetailForStudentActivity mParentActivity;
    protected RelativeLayout mVideoLayout;
    private ScalableVideoView mVideoView = null;
    private ProgressBar mVideoProgressBar;

    @Override
    public int getCellViewLayoutID() { return R.layout.class_circle_task_list_cell; }

    @Override
    public void bindView() {
        mPicOrVideoLayout = (LinearLayout) findViewById(R.id.class_home_pic_or_video_layout);
        mDownloadManager = (DownloadManager)this.mAdapter.getContext().getSystemService(serviceString);
        mPicOrVideoContent = (TextView) findViewById(R.id.item_content);
        if(mAdapter.getContext() instanceof ClassCircleTaskDetailForStudentActivity){
            mParentActivity = (ClassCircleTaskDetailForStudentActivity)mAdapter.getContext();
        }
        mVideoPic = (ImageView) findViewById(R.id.class_circle_video_pic);
        mVideoPlayIcon = (ImageView)findViewById(R.id.video_play_icon);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoView = (ScalableVideoView) findViewById(R.id.video_view);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.video_play_progress_bar);
        // Opens full-screen playback with both the remote videoUrl and localPath, which is stored
        // only once the play icon has found the cached file.
        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatVideoPlayActivity.showChatVideoPlayActivity((Activity)mAdapter.getContext(),mDetail.getString("localPath"),
                        mDetail.getString("videoUrl"));
            }
        });
        // Swaps the thumbnail and icon for the inline video view, then either pauses (when the
        // host's pause flag is set) or loads and starts muted, looping playback.
        mVideoPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.setVisibility(View.VISIBLE);
                mVideoPic.setVisibility(View.GONE);
                mVideoPlayIcon.setVisibility(View.GONE);
                if(mParentActivity.mVideoIsPause && mVideoView != null){
                    mVideoView.pause();
                }else {
                    // This cache path must match the DownloadManager destination below, since both
                    // use deleteSpecialChar(videoUrl) + ".mp4" in the "video" external files
                    // folder; a finished download is then found here on the next tap.
                    File videoFile = new File(AppMain.getApp().getExternalFilesDir("")
                            + File.separator + "video" + File.separator
                            + FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
                    if (videoFile.exists()) {
                        mVideoProgressBar.setVisibility(View.GONE);
                        // Remembered in the item so the full-screen player opened from
                        // mVideoLayout can use the local copy.
                        mDetail.setString("localPath", videoFile.getAbsolutePath());
                        try {
                            mVideoView.setUrlData(videoFile.getAbsolutePath());
                            mVideoView.setLooping(true);
                            mVideoView.setVolume(0, 0);
                            // Playback starts only from the prepared callback, after setUrlData
                            // has given the view its source.
                            mVideoView.prepare(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mVideoView.start();
                                }
                            });
                        } catch (Exception e) {

                        }
                    } else {
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                        try {
                            // Each URL is recorded once, and initTimerTask is called only when
                            // this URL is the first pending entry (size becomes 1); later URLs
                            // join the existing set without calling it again.
                            if (!mParentActivity.mLoadingTasks.contains(mDetail.getString("videoUrl"))) {
                                mParentActivity.mLoadingTasks.add(mDetail.getString("videoUrl"));
                                if (mParentActivity.mLoadingTasks.size() == 1) {
                                    mParentActivity.initTimerTask();
                                }
                            }
                            // Saves the video to <external
                            // files>/video/<deleteSpecialChar(videoUrl)>.mp4 so the exists() check
                            // above finds it on a later tap.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDetail
                                    .getString("videoUrl")));
                            request.setDestinationInExternalFilesDir(mAdapter.getContext(), "video",
                                    FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
                            mDownloadManager.enqueue(request);
                            // Streams from the network while the download runs; the progress bar
                            // stays visible until the prepared callback hides it.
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
        // Grid cells render the items from buildGridData, which tags single-picture and
        // four-picture layouts.
        mPicGridView = (DataGridView) findViewById(R.id.item_gridview);
        mPicGridView.setDataCellClass(HomeListPicGridViewCell.class);
        mPicGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                DataResult detailAll = mPicGridView.getDataList();
                if (detailAll != null) {
                    // The browser gets makeCopy() of the grid's list with imgUrl synced to the url
                    // key, and opens at the tapped position.
                    PhotoBrowseActivity.showPhoto((Activity) getContext(),
                            detailAll.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
                }
            }
        });
        mLinearLayoutMore = (LinearLayout) findViewById(R.id.linearlayout_more);
        mIsHaveMore = (TextView) findViewById(R.id.item_btn_ishave_more);
        // Runs before each draw. While the item is not marked alreadyViewed, it checks whether the
        // four-line text is truncated and shows the more control only in that case. Returning true
        // lets the draw go ahead.
        mIsHaveMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(!mDetail.getBool("alreadyViewed")){
                    Layout layout = mPicOrVideoContent.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        mPicOrVideoContent.setMaxLines(4);
                        mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
                        // Ellipsized characters on the last laid-out line mean the content is
                        // longer than four lines; for example, six lines of text clamped to 4 give
                        // a positive count on line index 3.
                        if (layout.getEllipsisCount(lines - 1) > 0) {
                            mIsHaveMore.setVisibility(View.VISIBLE);
                            mLinearLayoutMore.setVisibility(View.VISIBLE);
                            mDetail.setBool("alreadyViewed",false);
                        } else {
                            mIsHaveMore.setVisibility(View.GONE);
                            mLinearLayoutMore.setVisibility(View.GONE);
                            // Short text is marked as viewed, so later pre-draw passes and rebinds
                            // skip the measuring and show it unclamped.
                            mDetail.setBool("alreadyViewed",true);
                        }
                    }
                }
                return true;
            }
        });
        mIsHaveMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the text is collapsed: it expands to up to 100 lines and sets
                // alreadyViewed, so a recycled cell rebinds this item expanded.
                if (mPicOrVideoContent.getEllipsize() == TextUtils.TruncateAt.END) {
                    mDetail.setBool("alreadyViewed",true);
                    mPicOrVideoContent.setEllipsize(null);// 展开
                    mPicOrVideoContent.setMaxLines(100);// 自己设定你最大的行数
                    mIsHaveMore.setVisibility(View.GONE);
                    mLinearLayoutMore.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * These are reused across bindings; bindData clears them first because buildGridData appends
     * to mPicResult rather than replacing it, so a recycled cell would otherwise keep the previous
     * item's pictures.
     */
    private final DataResult mPraiseResult = new DataResult();
    private final DataResult mCommentResult = new DataResult();
    private final DataResult mPicResult = new DataResult();
    @Override
    public void bindData() {
        mPraiseResult.clear();
        mCommentResult.clear();
        mPicResult.clear();
        // A recycled cell may still be playing another item's video, so it is paused before
        // rebinding.
        mVideoView.pause();
        if(TextUtils.isEmpty(mDetail.getString("content"))){
            mPicOrVideoContent.setVisibility(View.GONE);
            mIsHaveMore.setVisibility(View.GONE);
            mLinearLayoutMore.setVisibility(View.GONE);
        }else {
            mPicOrVideoContent.setText(mDetail.getString("content"));
            mPicOrVideoContent.setVisibility(View.VISIBLE);
            // Items already expanded or measured as short are shown in full. Others start clamped
            // at four lines with the more control shown, and onPreDraw hides that control if the
            // text fits.
            if(mDetail.getBool("alreadyViewed")){
                mPicOrVideoContent.setEllipsize(null);
                mPicOrVideoContent.setMaxLines(100);
                mIsHaveMore.setVisibility(View.GONE);
                mLinearLayoutMore.setVisibility(View.GONE);
            }else {
                mPicOrVideoContent.setMaxLines(4);
                mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
                mIsHaveMore.setVisibility(View.VISIBLE);
                mLinearLayoutMore.setVisibility(View.VISIBLE);
            }
        }
        mPicOrVideoLayout.setVisibility(View.VISIBLE);
        // Type 1 shows pictures, type 2 a video preview, and any other value shows neither.
        if(mDetail.getInt("type")==1){
            mVideoLayout.setVisibility(View.GONE);
            DataResult  imagesData = buildGridData(mDetail);
            if(imagesData != null) {
                mPicGridView.setVisibility(View.VISIBLE);
                // The column count follows the picture count: 1 gives 1 column, 4 gives a 2x2
                // grid, anything else 3 columns (for example, 7 pictures fill rows of 3, 3 and 1).
                if(imagesData.getItemsCount() == 1) {
                    mPicGridView.setNumColumns(1);
                } else if(imagesData.getItemsCount() == 4) {
                    mPicGridView.setNumColumns(2);
                } else {
                    mPicGridView.setNumColumns(3);
                }
                mPicGridView.setupData(imagesData);
            }else {
                mPicGridView.setVisibility(View.GONE);
            }

        }else if(mDetail.getInt("type")==2){
            mPicGridView.setVisibility(View.GONE);
            // Registers this view with the host once; the contains check stops duplicates when the
            // same cell is rebound.
            if(mVideoView!=null && !mParentActivity.mList.contains(mVideoView)){
                mParentActivity.mList.add(mVideoView);
            }
            if(TextUtils.isEmpty(mDetail.getString("videoUrl"))){
                mVideoLayout.setVisibility(View.GONE);
            }else {
                // Each bind resets the cell to the idle preview state, with thumbnail and play
                // icon shown and the video view and progress bar hidden, until the play icon is
                // tapped.
                mVideoLayout.setVisibility(View.VISIBLE);
                mVideoPic.setVisibility(View.VISIBLE);
                mVideoPlayIcon.setVisibility(View.VISIBLE);
                mVideoProgressBar.setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
                DataItemArray items = mDetail.getDataItemArray("pic");
                // The thumbnail comes from the first picture's imgUrl, center-cropped to a 48 dp
                // square; a missing array, item or URL falls back to the placeholder drawable.
                if(items != null && items.getItem(0) != null){
                    if(!TextUtils.isEmpty(items.getItem(0).getString("imgUrl"))){
                        Picasso.with(mAdapter.getContext()).load(items.getItem(0).getString("imgUrl"))
                                .resize(DeviceUtil.dip2px(48.0f),DeviceUtil.dip2px(48.0f))
                                .centerCrop()
                                .placeholder(R.drawable.common_image_rectangle_placeholder)
                                .error(R.drawable.common_image_rectangle_placeholder_error)
                                .into(mVideoPic);
                    }else {
                        Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder).into(mVideoPic);
                    }
                }else {
                    Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder).into(mVideoPic);
                }
            }
        }else {
            mVideoLayout.setVisibility(View.GONE);
            mPicGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Name of the DownloadManager system service, read by bindView to look the manager up.
     */
    String serviceString = "download";
    /**
     * Takes the item's pic array, trims it to at most 9 entries and appends them to mPicResult. It
     * tags every item when the result has exactly 1 or 4 pictures; for example, 12 pictures become
     * 9 with no tag, and 4 pictures each get isFourPic. It returns the shared mPicResult, never
     * null.
     */
    public DataResult buildGridData(DataItem detail) {
        DataItemArray items = detail.getDataItemArray("pic");
        if(items == null) {
            items = new DataItemArray();
        } else {
            items = items.makeCopy();
        }
        int maxImageCount = 9;
        while(items.size() > maxImageCount){
            items.removeLastItem();
        }
        mPicResult.append(items);
        if(mPicResult.getItemsCount() == 1) {
            mPicResult.setAllItemsToBooleanValue("isSinglePic", true);
        } else if(mPicResult.getItemsCount() == 4) {
            mPicResult.setAllItemsToBooleanValue("isFourPic", true);
        }
        return mPicResult;
    }

}
