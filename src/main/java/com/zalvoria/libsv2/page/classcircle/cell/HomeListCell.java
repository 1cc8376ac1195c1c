/*
 * Shows one class circle feed entry (mDetail) as a list row, and handles the row's like, comment,
 * delete and video actions. bindView finds the row's views once and wires their listeners.
 * bindData fills the views from the current entry each time the row is reused. The entry's "type"
 * picks a news or activity banner, a picture grid, an inline muted looping video, or text alone,
 * and its "praises" and "comments" arrays drive the avatar grid and comment list. Like, unlike and
 * comment actions call the server, then edit mDetail's arrays in place so the row updates without
 * a reload. A successful delete refreshes the whole adapter instead. Video files are cached under
 * the app's external "video" folder and downloaded on demand, and the host ClassCircleHomeActivity
 * holds the shared video state (mList, mLoadingTasks, mVideoIsPause).
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiPraise;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.classcircle.ClassCircleActivitiesDetailForParentsActivity;
import com.zalvoria.libsv2.page.classcircle.ClassCircleHomeActivity;
import com.zalvoria.libsv2.page.classcircle.ClassCircleIndoorSpeakActivity;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsDetailsActivity;
import com.zalvoria.libsv2.page.classcircle.util.CallBackInterface;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.sns.ChatVideoPlayActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * bindData reads the views that bindView assigns, so bindView has to run first. The listeners read
 * mDetail at click time, not at bind time, so after the row is reused they act on the new entry.
 */
public class HomeListCell extends DataCell {
    
    //班级圈新闻和活动
    private LinearLayout mNewsOrActivitiesLayout;
    private TextView mNewsOrActivitiesBg;
    private TextView mNewsOrActivitiesContent;
    
    //班级圈展示图片或视频
    private LinearLayout mPicOrVideoLayout;
    
    private ImageView mHeadImg;
    private TextView mName;
    private TextView mPicOrVideoContent;
    private TextView mTime;
    private TextView mDelete;
    private ImageView mVideoPic;
    private ImageView mVideoPlayIcon;
    /**
     * The outer tappable box of the video entry. Tapping it opens the full-screen player, while
     * the play icon inside starts inline playback.
     */
    protected RelativeLayout mVideoLayout;
    /**
     * Assigned in bindView. bindData calls pause() on it without a null check, so it must already
     * be bound by then.
     */
    private ScalableVideoView mVideoView = null;
    private DataGridView mPicGridView;
    private TextView mIsHaveMore;
    private ImageView mHeadImgTeacherTag;
    
    private LinearLayout mPraiseOrCommentLayout;
    private LinearLayout mPraiseLayout;
    private DataGridView mPraisePeopleGridView;
    private View mPraiseAndCommentUnderLine;
    private LinearLayout mCommentLayout;
    private DataListView mListView;
    private ImageView mCommentButtom;
    private ProgressBar mVideoProgressBar;
    protected DownloadManager mDownloadManager;
    private LinearLayout mLinearLayoutMore;
    private LinearLayout mLinearLayoutHomeCell;
    
    /**
     * These three result buffers are reused across every entry this cell shows. bindData clears
     * each one first, so nothing carries over from the previous entry.
     */
    private final DataResult mPraiseResult = new DataResult();
    private final DataResult mCommentResult = new DataResult();
    private final DataResult mPicResult = new DataResult();
    /**
     * Set only when the adapter's context is a ClassCircleHomeActivity. The video paths
     * dereference it directly, so video entries need that host.
     */
    protected ClassCircleHomeActivity mParentActivity;
    /**
     * The system service name used in bindView to look up the DownloadManager.
     */
    String serviceString = Context.DOWNLOAD_SERVICE;
    /**
     * The class id read from the host activity. It is passed to the indoor speak page when the
     * poster's head image is tapped.
     */
    private String mClassId;
    
    @Override
    public int getCellViewLayoutID() {
        return R.layout.class_circle_home_list_item;
    }
    
    /**
     * The message code that DownLoadVideoTask posts when a download finishes, so mHandler can call
     * playVideo.
     */
    private final int EVENT_PLAY = 1;
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case EVENT_PLAY:
                playVideo();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void bindView() {
        // 取班级id
        if (mAdapter.getContext() instanceof ClassCircleHomeActivity) {
            ClassCircleHomeActivity classCircleHomeActivity = (ClassCircleHomeActivity) mAdapter.getContext();
            mClassId = classCircleHomeActivity.getmClassId();
        }
        mNewsOrActivitiesLayout = (LinearLayout) findViewById(R.id.class_home_new_or_activities_layout);
        mNewsOrActivitiesBg = (TextView) findViewById(R.id.class_home_new_bg);
        mNewsOrActivitiesContent = (TextView) findViewById(R.id.item_news_content);
        
        mPicOrVideoLayout = (LinearLayout) findViewById(R.id.class_home_pic_or_video_layout);
        if (mAdapter.getContext() instanceof ClassCircleHomeActivity) {
            mParentActivity = (ClassCircleHomeActivity) mAdapter.getContext();
        }
        mDownloadManager = (DownloadManager) mAdapter.getContext().getSystemService(serviceString);
        
        mHeadImg = (ImageView) findViewById(R.id.item_headimg);
        // Opens the chat page with the poster, using the userId, nickName and headImgUrl of
        // whatever entry is bound when the tap happens.
        mHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入发表人的班室聊天
                ClassCircleIndoorSpeakActivity.showClassCircleIndoorSpeakActivity(((Activity)mAdapter.getContext()),
                        mDetail.getString("userId"), mDetail.getString("nickName"), mDetail.getString("headImgUrl"),
                        mClassId);
            }
        });
        mHeadImgTeacherTag = (ImageView) findViewById(R.id.item_headimg_teacher_tag);
        mCommentButtom = (ImageView) findViewById(R.id.item_comment_button);
        mCommentButtom.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, so its two actions always match the current
                // like state.
                final DataPopupGridWindow mPopupWindow = DataPopupGridWindow.build();
                // The praise state is read from the item's "praises" only on the first menu click
                // after the item is bound;
                // after that mIsPraise is kept up to date by the add and cancel praise tasks, so
                // the list is not scanned again.
                if (!mIsFrist) {
                    DataItemArray praises = mDetail.getDataItemArray("praises");
                    for (int i = 0; i < praises.size(); i++) {
                        DataItem item = praises.getItem(i);
                        if (item != null && UserInfo.getUserId().equals(item.getString("userId"))) {
                            mIsPraise = true;
                        }
                    }
                    mIsFrist = true;
                }
                // The first action toggles the like: it reads as cancel when the user has already
                // liked the entry, and as like otherwise. The second action is always comment.
                if (mIsPraise) {
                    mPopupWindow.addAction("取消", R.drawable.classring_zan_white_icon).addAction("评论",
                            R.drawable.classring_message_small_white_icon);
                } else {
                    mPopupWindow.addAction("点赞", R.drawable.classring_zan_white_icon).addAction("评论",
                            R.drawable.classring_message_small_white_icon);
                }
                mPopupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                    
                    @Override
                    public void onItemClick(DataPopupWindow sender, DataPopupWindow.DataPopupItem item, int index) {
                        // Index 0 is the like toggle, and clickPraise decides between adding and
                        // cancelling. cleanAction empties the popup's actions after the tap.
                        if (index == 0) {
                            clickPraise();
                            sender.cleanAction();
                        } else {
                            if (mAdapter.getContext() instanceof ClassCircleHomeActivity) {
                                
                                ClassCircleHomeActivity mParentActivity = (ClassCircleHomeActivity) mAdapter.getContext();
                                // Asks the host to open its comment input for this entry. The
                                // callback runs with the new comment's text and server id once it
                                // has been posted.
                                mParentActivity.setCommentLayoutVisible(mDetail.getString("id"), "8",
                                        new CallBackInterface() {
                                            @Override
                                            public void callback(String commentContent, String commentId) {
                                                // Both values must be non-empty before anything is
                                                // added. A failed or cancelled comment leaves the
                                                // row unchanged.
                                                if (!TextUtils.isEmpty(commentContent) && !TextUtils.isEmpty(commentId)) {
                                                    // 先手工添加数据，然后调用接口
                                                    DataItem item = new DataItem();
                                                    item.setString("userId", UserInfo.getUserId());
                                                    item.setString("headImgUrl", UserInfo.getHeadImgUrl());
                                                    item.setString("nickName", UserInfo.getUserNickName());
                                                    item.setString("content", commentContent);
                                                    item.setString("id", commentId);
                                                    // The comment is appended to mDetail's own
                                                    // "comments" array, so later calls to bindData for
                                                    // this entry still show it.
                                                    mDetail.getDataItemArray("comments").add(item);
                                                    
                                                    DataItemArray comments = mDetail.getDataItemArray("comments");
                                                    // The list is rebuilt from the whole array rather
                                                    // than just appending. This avoids showing any
                                                    // comment twice.
                                                    mCommentResult.clear();
                                                    mCommentResult.append(comments);
                                                    mListView.setupData(mCommentResult);
                                                    
                                                    // 处理点补和点赞头像显示
                                                    mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
                                                    mCommentLayout.setVisibility(View.VISIBLE);
                                                    mListView.setVisibility(View.VISIBLE);
                                                    DataItemArray praises = mDetail.getDataItemArray("praises");
                                                    // When the user has not liked the entry, any praise
                                                    // carrying their userId is dropped before the
                                                    // avatars are shown again.
                                                    if (!mIsPraise) {
                                                        praises.removeItemsMatches("userId", UserInfo.getUserId());
                                                    }
                                                    // With no praises left, both the avatar area and the
                                                    // divider between avatars and comments are hidden.
                                                    // Only the comment list stays visible.
                                                    if (praises == null || praises.size() < 1) {
                                                        mPraiseLayout.setVisibility(View.GONE);
                                                        
                                                        mPraisePeopleGridView.setVisibility(View.GONE);
                                                        mPraiseAndCommentUnderLine.setVisibility(View.GONE);
                                                    } else {
                                                        // mPraiseResult is cleared first, so entries left
                                                        // from bindData do not repeat.
                                                        mPraiseResult.clear();
                                                        mPraiseResult.append(praises);
                                                        mPraiseLayout.setVisibility(View.VISIBLE);
                                                        mPraisePeopleGridView.setVisibility(View.VISIBLE);
                                                        mPraisePeopleGridView.setupData(mPraiseResult);
                                                    }
                                                }
                                            }
                                        });
                                mAdapter.doBackAction(null);
                            }
                        }
                    }
                });
                // The popup is anchored to the comment button and drops to its left.
                mPopupWindow.showAsLeftDropDown(mCommentButtom);
            }
        });
        
        mName = (TextView) findViewById(R.id.item_name);
        mPicOrVideoContent = (TextView) findViewById(R.id.item_content);
        mTime = (TextView) findViewById(R.id.item_time);
        mDelete = (TextView) findViewById(R.id.item_delete);
        // The entry is deleted only after the confirm dialog's positive button. Any other button
        // does nothing.
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Tips.showConfirm("确定删除吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            new DeleteClassMsg(mDetail.getString("id")).execute();
                        }
                    }
                });
                
            }
        });
        mVideoPic = (ImageView) findViewById(R.id.class_circle_video_pic);
        mVideoPlayIcon = (ImageView) findViewById(R.id.video_play_icon);
        // 视频播放
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoView = (ScalableVideoView) findViewById(R.id.video_view);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.video_play_progress_bar);
        // localPath is only set once a cached file has been found (see the play icon handler).
        // Before that, the player gets only the remote videoUrl.
        mVideoLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ChatVideoPlayActivity.showChatVideoPlayActivity((Activity) mAdapter.getContext(),
                        mDetail.getString("localPath"), mDetail.getString("videoUrl"));
            }
        });
        // Inline playback. If the cached file exists it plays at once; otherwise the file is
        // downloaded first and playback starts later through EVENT_PLAY.
        mVideoPlayIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mVideoView.setVisibility(View.VISIBLE);
                mVideoPic.setVisibility(View.VISIBLE);
                mVideoPlayIcon.setVisibility(View.GONE);
                // When the host has flagged its videos as paused, a tap pauses this view instead
                // of starting playback.
                if (mParentActivity.mVideoIsPause && mVideoView != null) {
                    mVideoView.pause();
                } else {
                    // The cache file name is the videoUrl with special characters removed, plus
                    // ".mp4". playVideo and the download target use the same formula, so all three
                    // agree on one path.
                    File f = new File(AppMain.getApp().getExternalFilesDir("") + File.separator + "video"
                            + File.separator + FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
                    if (f.exists()) {
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                        // 将本地地址存到json字册里
                        mDetail.setString("localPath", f.getAbsolutePath());
                        try {
                            mVideoView.setUrlData(f.getAbsolutePath());
                            // Inline previews loop with the volume at zero in both channels.
                            mVideoView.setLooping(true);
                            mVideoView.setVolume(0, 0);
                            // prepare is asynchronous. The cover image and spinner stay on screen
                            // until onPrepared starts playback.
                            mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                                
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
                        
                    } else {
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                        try {
                            // 将视频地址放到缓冲队列里面
                            // 如果不存在就是新的缓冲
                            if (!mParentActivity.mLoadingTasks.contains(mDetail.getString("videoUrl"))) {
                                mParentActivity.mLoadingTasks.add(mDetail.getString("videoUrl"));
                                if (mParentActivity.mLoadingTasks.size() == 1) {
                                    mParentActivity.initTimerTask();
                                }
                            } // 存在就不放到列表里面，
                            new DownLoadVideoTask(mDetail.getString("videoUrl"), AppMain.getApp().getExternalFilesDir("")
                                    + File.separator + "video" + File.separator
                                    + FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4").execute();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        
        mPicGridView = (DataGridView) findViewById(R.id.item_gridview);
        // Each picture is drawn by HomeListPicGridViewCell, and the transparent selector removes
        // the tap highlight.
        mPicGridView.setDataCellClass(HomeListPicGridViewCell.class);
        mPicGridView.setSelector(new ColorDrawable(0));
        mPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Opens the photo browser at the tapped position. The grid's data list goes through
            // makeCopy and syncItemsDataFromKey("imgUrl", "url") first.
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                DataResult mList = mPicGridView.getDataList();
                if (mList != null) {
                    // 图片浏览
                    PhotoBrowseActivity.showPhoto((Activity) getContext(),
                            mList.makeCopy().syncItemsDataFromKey("imgUrl", "url"), pos);
                }
            }
        });
        
        mPraiseOrCommentLayout = (LinearLayout) findViewById(R.id.item_praise_and_comment_layout);
        mPraiseLayout = (LinearLayout) findViewById(R.id.item_praise_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.item_comment_layout);
        
        mPraisePeopleGridView = (DataGridView) findViewById(R.id.item_praise_people_gridview);
        // Each praise avatar is drawn by HomeListPraisePeopleGridViewCell, and the selector is
        // again transparent.
        mPraisePeopleGridView.setDataCellClass(HomeListPraisePeopleGridViewCell.class);
        mPraisePeopleGridView.setSelector(new ColorDrawable(0));
        mPraiseAndCommentUnderLine = findViewById(R.id.praise_and_comment_underline);
        
        mListView = (DataListView) findViewById(R.id.item_comment_listview);
        // When a comment cell finishes a back action, the whole feed adapter reloads its data.
        mListView.setBackActionListener(new OnBackActionListener() {
            
            @Override
            public void onBackActionFinished(DataResult sender) {
                mAdapter.refreshData();
            }
        });
        mListView.setDataCellClass(HomeListCommentListCell.class);
        mListView.setSelector(new ColorDrawable(0));
        
        mLinearLayoutMore = (LinearLayout) findViewById(R.id.linearlayout_more);
        mIsHaveMore = (TextView) findViewById(R.id.item_btn_ishave_more);
        // Runs before every draw. While "alreadyViewed" is false, it limits the text to four lines
        // with an end ellipsis and checks the last line of the current layout. For example, six
        // lines of text leave an ellipsis on line four, so "more" is shown. Two lines have no
        // ellipsis, so "more" is hidden and the flag is set to true, which stops any further
        // checks for this entry.
        mIsHaveMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // If the layout has not been built yet, getLayout returns null and the check
                // simply waits for a later draw.
                if (!mDetail.getBool("alreadyViewed")) {
                    Layout l = mPicOrVideoContent.getLayout();
                    if (l != null) {
                        int lines = l.getLineCount();
                        mPicOrVideoContent.setMaxLines(4);
                        mPicOrVideoContent.setEllipsize(TextUtils.TruncateAt.END);
                        if (l.getEllipsisCount(lines - 1) > 0) {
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
                // Returning true lets the current draw go ahead in every case.
                return true;
            }
        });
        
        mIsHaveMore.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The expand happens only while the text is truncated. Setting "alreadyViewed"
                // keeps the pre-draw check and bindData from folding it again, and 100 lines
                // serves as the expanded limit.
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
        // Tapping the row opens the detail page only for type 3 (news) and type 4 (activity),
        // keyed by "relatedId". An empty relatedId shows an expired tip instead, and any other
        // type ignores the tap.
        mLinearLayoutHomeCell.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (mDetail.getInt("type") == 3) {// 新闻
                    if (!TextUtils.isEmpty(mDetail.getString("relatedId"))) {
                        ClassCircleNewsDetailsActivity.showClassCircleNewsDetailsActivity((Activity) getContext(),
                                mDetail.getString("relatedId"));
                    } else {
                        Tips.showTips("该新闻已过期！");
                        return;
                    }
                } else if (mDetail.getInt("type") == 4) {// 活动
                    if (!TextUtils.isEmpty(mDetail.getString("relatedId"))) {
                        ClassCircleActivitiesDetailForParentsActivity.showActivity((Activity) getContext(),
                                mDetail.getString("relatedId"));
                    } else {
                        Tips.showTips("该活动已过期！");
                        return;
                    }
                }
                
            }
        });
        
    }
    
    @Override
    public void bindData() {
        mPraiseResult.clear();
        mCommentResult.clear();
        mPicResult.clear();
        mIsPraise = false;
        mIsFrist = false;
        
        // Stops any video still playing from the entry this view showed before.
        mVideoView.pause();
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            // The head image is resized to the default head size in dp, center-cropped and cut to
            // a circle. When no URL is set, the default picture is loaded instead.
            Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
                    .resize(DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP)).centerCrop()
                    .transform(new MaxInnerCircleTransformation())
                    .placeholder(R.drawable.common_image_circle_placeholder)
                    .error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
        } else {
            Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
        }
        // A userType of 6 selects the teacher tag drawable. Every other value gets the ordinary
        // tag.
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
        // With no text, the "more" controls are hidden as well, since there is nothing to expand.
        if (TextUtils.isEmpty(mDetail.getString("content"))) { // 图片内容为空时
            mPicOrVideoContent.setVisibility(View.GONE);
            mIsHaveMore.setVisibility(View.GONE);
            mLinearLayoutMore.setVisibility(View.GONE);
        } else {
            mPicOrVideoContent.setText(mDetail.getString("content"));
            // The same text fills the news and activity layout too, so whichever layout the type
            // shows below already has it.
            mNewsOrActivitiesContent.setText(mDetail.getString("content"));
            mPicOrVideoContent.setVisibility(View.VISIBLE);
            // This only sets the starting state. For entries not yet checked, the pre-draw
            // listener decides the final visibility after layout.
            if (mDetail.getBool("alreadyViewed")) {
                mIsHaveMore.setVisibility(View.GONE);
                mLinearLayoutMore.setVisibility(View.GONE);
            } else {
                mIsHaveMore.setVisibility(View.VISIBLE);
                mLinearLayoutMore.setVisibility(View.VISIBLE);
            }
            
        }
        if (TextUtils.isEmpty(mDetail.getString("createDateStr"))) {
            mTime.setVisibility(View.GONE);
        } else {
            mTime.setText(mDetail.getString("createDateStr"));
            mTime.setVisibility(View.VISIBLE);
        }
        
        // The delete action is visible only when the entry's userId matches the logged-in user.
        if (TextUtils.isEmpty(mDetail.getString("userId"))) {
            mDelete.setVisibility(View.GONE);
        } else if (mDetail.getString("userId").equals(UserInfo.getUserId())) {
            mDelete.setVisibility(View.VISIBLE);
        } else {
            mDelete.setVisibility(View.GONE);
        }
        
        // Types 3 and 4 show the banner layout. Any other type shows the picture and video layout,
        // where 1 means pictures, 2 means video, and anything else means text alone.
        if (mDetail.getInt("type") == 3) { // 新闻
            mNewsOrActivitiesLayout.setVisibility(View.VISIBLE);
            mPicOrVideoLayout.setVisibility(View.GONE);
            mNewsOrActivitiesBg.setBackgroundResource(R.drawable.classring_class_news);
            mNewsOrActivitiesBg.setText("新闻");
        } else if (mDetail.getInt("type") == 4) { // 活动
            mNewsOrActivitiesLayout.setVisibility(View.VISIBLE);
            mPicOrVideoLayout.setVisibility(View.GONE);
            mNewsOrActivitiesBg.setBackgroundResource(R.drawable.classring_class_activity);
            mNewsOrActivitiesBg.setText("活动");
        } else { // 班级圈
            mNewsOrActivitiesLayout.setVisibility(View.GONE);
            mPicOrVideoLayout.setVisibility(View.VISIBLE);
            if (mDetail.getInt("type") == 1) { // 图片
                mVideoLayout.setVisibility(View.GONE);
                DataResult images = buildGridData(mDetail);
                if (images != null) {
                    mPicGridView.setVisibility(View.VISIBLE);
                    // The column count follows the picture count. One picture uses 1 column, four
                    // pictures use 2 columns (a 2x2 square), and any other count uses 3 columns,
                    // so five pictures fill two rows.
                    if (images.getItemsCount() == 1) {
                        mPicGridView.setNumColumns(1);
                    } else if (images.getItemsCount() == 4) {
                        mPicGridView.setNumColumns(2);
                    } else {
                        mPicGridView.setNumColumns(3);
                    }
                    mPicGridView.setupData(images);
                } else {
                    mPicGridView.setVisibility(View.GONE);
                }
            } else if (mDetail.getInt("type") == 2) { // 视频
                mPicGridView.setVisibility(View.GONE);
                if (mVideoView != null) {
                    // The video view is registered once in the host's list, which gives the host
                    // access to every inline player.
                    if (!mParentActivity.mList.contains(mVideoView)) {
                        mParentActivity.mList.add(mVideoView);
                    }
                }
                // Without a videoUrl, the whole video area is hidden.
                if (TextUtils.isEmpty(mDetail.getString("videoUrl"))) {
                    mVideoLayout.setVisibility(View.GONE);
                } else {
                    // The starting state is the cover image with the play icon on top, while the
                    // player and spinner stay hidden until the icon is tapped.
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mVideoPic.setVisibility(View.VISIBLE);
                    mVideoPlayIcon.setVisibility(View.VISIBLE);
                    mVideoProgressBar.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    // The cover is the first "pic" entry's imgUrl at 48dp square. A missing entry
                    // or an empty URL falls back to the placeholder.
                    DataItemArray picArr = mDetail.getDataItemArray("pic");
                    if (picArr != null && picArr.getItem(0) != null) {
                        if (!TextUtils.isEmpty(picArr.getItem(0).getString("imgUrl"))) {
                            Picasso.with(mAdapter.getContext()).load(picArr.getItem(0).getString("imgUrl"))
                                    .resize(DeviceUtil.dip2px(48), DeviceUtil.dip2px(48)).centerCrop()
                                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                                    .error(R.drawable.common_image_rectangle_placeholder_error).into(mVideoPic);
                        } else {
                            Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder)
                                    .into(mVideoPic);
                        }
                    } else {
                        Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder)
                                .into(mVideoPic);
                    }
                }
            } else { // 文本
                
                mVideoLayout.setVisibility(View.GONE);
                mPicGridView.setVisibility(View.GONE);
            }
        }
        final DataItemArray praises = mDetail.getDataItemArray("praises");
        final DataItemArray comments = mDetail.getDataItemArray("comments");
        // The praise and comment block is shown when either array has at least one item. Each of
        // its parts is then toggled on its own.
        if ((praises != null && praises.size() >= 1) || (comments != null && comments.size() >= 1)) {
            mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
            
            if (praises.size() >= 1) {
                mPraiseLayout.setVisibility(View.VISIBLE);
                mPraisePeopleGridView.setVisibility(View.VISIBLE);
                mPraiseResult.clear();
                mPraiseResult.append(praises);
                mPraisePeopleGridView.setupData(mPraiseResult);
            } else {
                mPraiseLayout.setVisibility(View.GONE);
            }
            if (comments.size() >= 1) {
                mPraiseAndCommentUnderLine.setVisibility(View.VISIBLE);
                mCommentLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mCommentResult.clear();
                mCommentResult.append(comments);
                // Every comment is stamped with this entry's id under "relatedId", so the comment
                // cells know which entry they belong to.
                mCommentResult.setAllItemsToStringValue("relatedId", mDetail.getString("id"));
                mListView.setupData(mCommentResult);
            } else {
                mPraiseAndCommentUnderLine.setVisibility(View.GONE);
                mCommentLayout.setVisibility(View.GONE);
            }
            // The divider is shown only when there are both praises and comments. This overrides
            // the visibility set in the comments branch above.
            if ((comments.size() >= 1) && (praises.size() >= 1)) {
                mPraiseAndCommentUnderLine.setVisibility(View.VISIBLE);
            } else {
                mPraiseAndCommentUnderLine.setVisibility(View.GONE);
            }
            
        } else {
            mPraiseOrCommentLayout.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Appends up to nine pictures from item's "pic" array to mPicResult and returns it. Because it
     * appends, it relies on bindData clearing mPicResult first. Trimming works on the result of
     * makeCopy, not on the entry's array, so twelve pictures become nine in the grid only. A
     * single picture gets the "isSinglePic" flag and exactly four get "isFourPic", and the grid
     * cells read these flags.
     */
    public DataResult buildGridData(DataItem item) {
        DataItemArray pic = item.getDataItemArray("pic");
        // A missing array is treated as empty, so the method never returns null.
        if (pic == null) {
            pic = new DataItemArray();
        } else {
            pic = pic.makeCopy();
        }
        // 限制显示9张图片
        while (pic.size() > 9) {
            pic.removeLastItem();
        }
        mPicResult.append(pic);
        
        if (mPicResult.getItemsCount() == 1) {
            mPicResult.setAllItemsToBooleanValue("isSinglePic", true);
        } else if (mPicResult.getItemsCount() == 4) {
            mPicResult.setAllItemsToBooleanValue("isFourPic", true);
        }
        return mPicResult;
    }
    
    // 判断是否点赞
    private boolean mIsPraise = false;
    /**
     * Whether "praises" has been scanned since the last bindData.
     */
    private boolean mIsFrist = false;
    
    /**
     * 点赞点赞逻辑
     */
    private void clickPraise() {
        if (mIsPraise) {
            new CanclePraiseTask(mDetail.getString("id"), "8").execute();
        } else {
            new AddPraiseTask(mDetail.getString("id"), "8").execute();
        }
    }
    
    /**
     * Downloads a video to the cache path in 1 KB chunks. On success it posts EVENT_PLAY, so
     * playback starts on the main thread. It always returns null. On failure no message is sent,
     * the partial file is removed, and the progress bar is hidden.
     */
    private class DownLoadVideoTask extends SilentTask {
        private String download_url = "";
        private String mStrSavePath = "";
        
        public DownLoadVideoTask(String url, String savePath) {
            this.download_url = url;
            this.mStrSavePath = savePath;
        }
        
        @Override
        protected DataResult doInBackground(String... params) {
            // The download runs on the background thread, and its null result is ignored.
            return downloadFile();
        }
        
        /**
         * Hides the spinner when the task ends, whether the download worked or not.
         */
        protected void onTaskFinished(DataResult result) {
            mVideoProgressBar.setVisibility(View.GONE);
        }
        
        /**
         * Makes sure the "video" folder exists, then streams the response into mStrSavePath.
         * EVENT_PLAY is posted only after both streams have been closed, so the player never opens
         * a file that is still being written.
         */
        protected DataResult downloadFile() {
            try {
                URL url = new URL(download_url);
                URLConnection con = url.openConnection();
                InputStream is = con.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                makeRootDirectory(AppMain.getApp().getExternalFilesDir("") + File.separator + "video");
                try {
                    new File(mStrSavePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                OutputStream os = new FileOutputStream(mStrSavePath);
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                os.close();
                is.close();
                // 下载完成后播放视频
                
                mHandler.sendEmptyMessage(EVENT_PLAY);
                
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download removes the partial file. Otherwise the existence check used
                // before playback would treat it as a finished cache file.
                new File(mStrSavePath).delete();
            }
            return null;
        }
        
    }
    
    /**
     * 目录不存在时创建目录
     * 
     * @param filePath
     */
    public static void makeRootDirectory(String filePath) {
        
        try {
            
            File file = new File(filePath);
            
            if (!file.exists()) {
                
                file.mkdir();
            }
            
        } catch (Exception e) {
            
        }
        
    }
    
    /**
     * Called from mHandler once a download ends. The file path is worked out again from the entry
     * bound at that moment, so if the row has been rebound meanwhile, the new entry's cached file
     * is played if it exists. If no file is found, nothing happens.
     */
    private void playVideo() {
        mParentActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                File f = new File(AppMain.getApp().getExternalFilesDir("") + File.separator + "video" + File.separator
                        + FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
                if (f.exists()) {
                    mVideoLayout.setVisibility(View.VISIBLE);
                    // The spinner and cover image stay visible until the player reports that it is
                    // ready.
                    mVideoProgressBar.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoPic.setVisibility(View.VISIBLE);
                    mVideoPlayIcon.setVisibility(View.GONE);
                    try {
                        mVideoView.setUrlData(f.getAbsolutePath());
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    /*
     * 添加点赞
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
            // On error nothing changes, so the menu still offers like.
            if (!result.hasError) {
                boolean isCunZai = false;
                mPraiseResult.clear();
                mIsPraise = true;
                // 本地模拟添加赞的操作
                DataItem item = new DataItem();
                item.setString("userId", UserInfo.getUserId());
                item.setString("headImgUrl", UserInfo.getHeadImgUrl());
                DataItemArray praises = mDetail.getDataItemArray("praises");
                DataItemArray comments = mDetail.getDataItemArray("comments");
                // The userId check stops the user from appearing twice, even if a like is sent
                // again.
                for (int i = 0; i < praises.size(); i++) {
                    if (praises.getItem(i).getString("userId").equals(UserInfo.getUserId())) {
                        isCunZai = true;
                    }
                }
                if (!isCunZai) {
                    praises.add(item);
                }
                // The comment list is shown or hidden from the current comment count, because the
                // praise section is being shown anyway.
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
                mPraiseResult.append(praises);
                mPraisePeopleGridView.setupData(mPraiseResult);
                mPraisePeopleGridView.setVisibility(View.VISIBLE);
                // The buffer is emptied again after the grid has been set up, the same way the
                // cancel task does it.
                mPraiseResult.clear();
            }
            
        }
    }
    
    /*
     * 取消点赞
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
            if (!result.hasError) {
                mPraiseResult.clear();
                mIsPraise = false;
                // 手动模拟删除
                DataItemArray praises = mDetail.getDataItemArray("praises");
                DataItemArray comments = mDetail.getDataItemArray("comments");
                // Removes every praise carrying the user's id from the entry's "praises" array.
                mDetail.getDataItemArray("praises").removeItemsMatches("userId", UserInfo.getUserId());
                // 有评论的时候
                if (comments != null && comments.size() >= 1) {
                    mCommentLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mCommentLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                }
                // 有点赞的时候
                if (praises != null && praises.size() > 0) {
                    mPraiseResult.append(praises);
                    mPraiseResult.removeItemsWithStringValue("userId", UserInfo.getUserId());
                } else {
                    // 如果没有删除前只有一个赞将数据清空
                    mPraiseResult.clear();
                }
                if (mPraiseResult.getItemsCount() > 0) {
                    mPraisePeopleGridView.setupData(mPraiseResult);
                    mPraiseLayout.setVisibility(View.VISIBLE);
                    mPraisePeopleGridView.setVisibility(View.VISIBLE);
                    mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
                } else {
                    mPraiseLayout.setVisibility(View.GONE);
                    mPraisePeopleGridView.setVisibility(View.GONE);
                }
                // 隐藏点赞和评论布局
                if (mPraiseResult.getItemsCount() <= 0 && comments.size() <= 0) {
                    mPraiseOrCommentLayout.setVisibility(View.GONE);
                } else {
                    mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
                }
                // 清空点赞数据
                mPraiseResult.clear();
                
            }
        }
    }
    
    /**
     * 删除班级发表的信息
     * 
     */
    private class DeleteClassMsg extends ProgressTipsTask {
        
        private String mId;
        
        public DeleteClassMsg(String id) {
            mId = id;
        }
        
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.deleteClassMsg(mId);
        }
        
        @Override
        protected void onTaskFinished(DataResult result) {
            if (result.hasError) {
                Tips.showTips((Activity) mAdapter.getContext(), "删除失败!");
            } else {
                Tips.showTips((Activity) mAdapter.getContext(), "删除成功!");
                mAdapter.refreshData();
            }
        }
        
    }
    
}
