/*
 * Shows one class-circle post, fetched by id, with its praises and comments, and lets the user
 * praise it, comment on it and play its video. show() puts the id under "id" in the intent extras,
 * onInitParams reads it from the bundle it is given, and setupViews binds the views before
 * starting GetClassMsgInfo, whose successful result becomes mDetail and is drawn by refreshView.
 * The numeric "type" picks either the news/activity block or the picture-or-video block. Praise
 * and comment tasks update the server, then append the new entry to mDetail's arrays and rebind
 * the matching grid or list without refetching. Video plays from a cached file under the app's
 * external "video" directory, or streams the URL while a download to that same path is queued.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiPraise;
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

/**
 * One onClick handles the video layout, the play icon, the popup button and the send button,
 * choosing the action by view id.
 */
public class ClassCircleDetailActivity extends KwbBaseActivity implements View.OnClickListener {

    /**
     * Post data from the last successful fetch, null until then. The praise and comment handlers
     * add to its "praises" and "comments" arrays in place, so later reads see the additions.
     */
    private DataItem mDetail;

    private DataListView mListView;

    private ImageView mHeadImg;
    /** 老师标识 */
    private ImageView mHeadImgTeacherTag;

    /**
     * Taps open the praise/comment popup, which is anchored to this view.
     */
    private ImageView mCommentButtom;

    private TextView mName;

    /** 新闻或活动背景色 */
    private TextView mNewsOrActivitiesBg;

    /** 新闻或活动的文字内容 */
    private TextView mNewsOrActivitiesContent;

    private TextView mPicOrVideoContent;

    private TextView mTime;

    /**
     * Hidden in initView and never shown again in this activity.
     */
    private TextView mDelete;

    private LinearLayout mPraiseOrCommentLayout;

    private LinearLayout mPraiseLayout;

    private LinearLayout mCommentLayout;

    private DataGridView mPraisePeopleGridView;

    private View mPraiseAndCommentUnderLine;

    /** 视频全部布局 */
    protected RelativeLayout mVideoLayout;

    /** 视频缩略图 */
    private ImageView mVideoPic;

    private ProgressBar mVideoProgressBar;

    /** 视频播放按钮 */
    private ImageView mVideoPlayIcon;

    /**
     * Stays GONE until the play icon is tapped; refreshView pauses it before each render.
     */
    private ScalableVideoView mVideoView = null;

    private DataGridView mPicGridView;

    private EditText mInputEditText;
    private TextView mSendButton;
    private LinearLayout mCommentEditLayout;

    /**
     * mId is the post id from the launch bundle. mRelatedId and mType are the comment target
     * recorded by setCommentLayoutVisible and read when send is tapped.
     */
    private String mId, mRelatedId, mType;

    /**
     * Hidden until the first successful fetch; mLoadingText is shown in its place.
     */
    private View mContentIncludeView;

    private LoadingTextView mLoadingText;

    /** 班级圈相关主页的模块 */
    // 1：图文 2：视频，3：新闻 4：活动
    private LinearLayout mNewsOrActivitiesLayout, mPicOrVideoLayout;

    /**
     * These three results back the praise grid, the comment list and the picture grid. refreshView
     * clears them before rebinding, and the task callbacks refill them from mDetail.
     */
    private final DataResult mPraiseResult = new DataResult();
    private final DataResult mCommentResult = new DataResult();
    private final DataResult mPicResult = new DataResult();

    /**
     * Starts the detail page for a post id. The "id" key must match the key onInitParams reads.
     */
    public static void show(Activity activity, String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.class_circle_detail_activity);
    }

    @Override
    protected void onInitParams(@NonNull Bundle savedInstanceState) {
        mId = savedInstanceState.getString("id");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mTopTitleView.setTitle("详情");
        initView();
        // Runs after initView because the task's completion calls refreshView, which needs every
        // bound view.
        new GetClassMsgInfo().execute();
    }

    private void initView() {
        // The comment input starts hidden and appears only when "评论" is chosen in the popup.
        mCommentEditLayout = (LinearLayout) findViewById(R.id.comment_input_layout);
        mCommentEditLayout.setVisibility(View.GONE);
        mInputEditText = (EditText) findViewById(R.id.chat_page_chat_send_edittext);
        mSendButton = (TextView) findViewById(R.id.chat_page_chat_send_button);
        mSendButton.setOnClickListener(this);

        mNewsOrActivitiesLayout = (LinearLayout) findViewById(R.id.class_home_new_or_activities_layout);
        mNewsOrActivitiesBg = (TextView) findViewById(R.id.class_home_new_bg);
        mNewsOrActivitiesContent = (TextView) findViewById(R.id.item_news_content);
        mPicOrVideoLayout = (LinearLayout) findViewById(R.id.class_home_pic_or_video_layout);
        // serviceString is a field initializer, so it already holds Context.DOWNLOAD_SERVICE when
        // initView runs during setupViews.
        mDownloadManager = (DownloadManager) getSystemService(serviceString); // 为了处理视频下载
        mHeadImg = (ImageView) findViewById(R.id.item_headimg);
        mHeadImgTeacherTag = (ImageView) findViewById(R.id.item_headimg_teacher_tag);
        mCommentButtom = (ImageView) findViewById(R.id.item_comment_button);
        mCommentButtom.setOnClickListener(this);
        mName = (TextView) findViewById(R.id.item_name);
        mPicOrVideoContent = (TextView) findViewById(R.id.item_content);
        mTime = (TextView) findViewById(R.id.item_time);
        mDelete = (TextView) findViewById(R.id.item_delete);
        mDelete.setVisibility(View.GONE);

        mVideoPic = (ImageView) findViewById(R.id.class_circle_video_pic);
        mVideoPlayIcon = (ImageView) findViewById(R.id.video_play_icon);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoView = (ScalableVideoView) findViewById(R.id.video_view);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.video_play_progress_bar);
        mVideoLayout.setOnClickListener(this);
        mVideoPlayIcon.setOnClickListener(this);

        mPicGridView = (DataGridView) findViewById(R.id.item_gridview);
        mPicGridView.setDataCellClass(HomeListPicGridViewCell.class);
        // A transparent ColorDrawable as selector means tapped cells get no highlight.
        mPicGridView.setSelector(new ColorDrawable(0));
        mPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataResult data = mPicGridView.getDataList();
                if (data != null) {
                    // Opens the photo browser at the tapped position. It passes makeCopy() of the
                    // grid data after syncItemsDataFromKey("imgUrl", "url") has been applied to
                    // that copy.
                    PhotoBrowseActivity.showPhoto(ClassCircleDetailActivity.this, data.makeCopy()
                            .syncItemsDataFromKey("imgUrl", "url"), position);
                }
            }
        });
        mPraiseOrCommentLayout = (LinearLayout) findViewById(R.id.item_praise_and_comment_layout);
        mPraiseLayout = (LinearLayout) findViewById(R.id.item_praise_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.item_comment_layout);

        mPraisePeopleGridView = (DataGridView) findViewById(R.id.item_praise_people_gridview);
        mPraisePeopleGridView.setDataCellClass(HomeListPraisePeopleGridViewCell.class);
        mPraisePeopleGridView.setSelector(new ColorDrawable(0));

        mPraiseAndCommentUnderLine = findViewById(R.id.praise_and_comment_underline);
        mListView = (DataListView) findViewById(R.id.item_comment_listview);
        mListView.setDataCellClass(HomeListCommentListCell.class);

        mListView.setSelector(new ColorDrawable(0));
        View bottomLine = findViewById(R.id.item_bottom_line);
        // The item layout's bottom separator is always hidden on this page.
        bottomLine.setVisibility(View.GONE);
        mLoadingText = (LoadingTextView) findViewById(R.id.loading_textview);
        // The loading text stays visible until refreshView runs. If the fetch fails it remains and
        // the content view stays hidden.
        mLoadingText.setVisibility(View.VISIBLE);

        mContentIncludeView = findViewById(R.id.class_circle_list_detail);
        mContentIncludeView.setVisibility(View.GONE);
    }

    /**
     * Shows the comment input and records which item and type the next send goes to. The popup
     * passes the post id and "8".
     */
    public void setCommentLayoutVisible(String relateId, String Type) {
        mCommentEditLayout.setVisibility(View.VISIBLE);
        mRelatedId = relateId;
        mType = Type;
    }

    /**
     * Renders a post: header, the block chosen by type, then the praise/comment section.
     */
    private void refreshView(DataItem detail) {
        mLoadingText.setVisibility(View.GONE);
        mContentIncludeView.setVisibility(View.VISIBLE);
        // Clearing mPicResult matters because buildGridData appends to it. Without the clear, a
        // second render would show the previous pictures plus the new ones.
        mPraiseResult.clear();
        mCommentResult.clear();
        mPicResult.clear();
        // Stops any playback from an earlier render before the views are reset.
        mVideoView.pause();

        // Avatars are cropped to 48dp squares and made circular. A missing URL loads the default
        // head picture directly, with no network request.
        if (!TextUtils.isEmpty(detail.getString("headImgUrl"))) {
            Picasso.with(this).load(detail.getString("headImgUrl"))
                    .resize(DeviceUtil.dip2px(48f), DeviceUtil.dip2px(48f)).centerCrop()
                    .transform(new MaxInnerCircleTransformation())
                    .placeholder(R.drawable.common_image_circle_placeholder)
                    .error(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);
        } else {
            Picasso.with(this).load(R.drawable.mine_mom_circle_headpic_default).into(mHeadImg);

        }

        // userType 6 gets the teacher badge drawable, and any other value gets the ordinary badge.
        if (detail.getInt("userType") == 6) {
            mHeadImgTeacherTag.setImageResource(R.drawable.classring_home_teacher_headpic);
        } else {
            mHeadImgTeacherTag.setImageResource(R.drawable.classring_home_headpic);
        }

        if (TextUtils.isEmpty(detail.getString("nickName"))) {
            mName.setVisibility(View.GONE);
        } else {
            mName.setText(detail.getString("nickName"));
            mName.setVisibility(View.VISIBLE);
        }

        // Non-empty content is written to both the picture/video text and the news/activity text,
        // because only one block is visible per type.
        if (TextUtils.isEmpty(detail.getString("content"))) {
            mPicOrVideoContent.setVisibility(View.GONE);
        } else {
            mPicOrVideoContent.setText(detail.getString("content"));
            mNewsOrActivitiesContent.setText(detail.getString("content"));
            mPicOrVideoContent.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(detail.getString("createDateStr"))) {
            mTime.setVisibility(View.GONE); // 如果为空
        } else {
            if (mTime != null) {
                mTime.setText(detail.getString("createDateStr"));
                mTime.setVisibility(View.VISIBLE);
            }
        }

        // (1：图文 2：视频，3：新闻 4：活动)
        if (detail.getInt("type") == 3) {
            mNewsOrActivitiesLayout.setVisibility(View.VISIBLE);
            mPicOrVideoLayout.setVisibility(View.GONE);
            mNewsOrActivitiesBg.setBackgroundResource(R.drawable.classring_class_news);
            mNewsOrActivitiesBg.setText("新闻");
        } else if (detail.getInt("type") == 4) {
            mNewsOrActivitiesLayout.setVisibility(View.VISIBLE);
            mPicOrVideoLayout.setVisibility(View.GONE);
            mNewsOrActivitiesBg.setBackgroundResource(R.drawable.classring_class_activity);
            mNewsOrActivitiesBg.setText("活动");
        } else {
            mNewsOrActivitiesLayout.setVisibility(View.GONE);
            mPicOrVideoLayout.setVisibility(View.VISIBLE);

            if (detail.getInt("type") == 1) { // 图文
                mVideoLayout.setVisibility(View.GONE);
                DataResult result = buildGridData(detail);
                if (result != null) {
                    mPicGridView.setVisibility(View.VISIBLE);
                    // A single picture gets one column, and buildGridData flags it isSinglePic.
                    // Any other count uses three columns, so 5 pictures become rows of 3 and 2,
                    // and 9 pictures become three full rows.
                    if (result.getItemsCount() == 1) {
                        mPicGridView.setNumColumns(1);
                    } else {
                        mPicGridView.setNumColumns(3);
                    }
                    mPicGridView.setupData(result);
                } else {
                    mPicGridView.setVisibility(View.GONE);
                }

            } else if (detail.getInt("type") == 2) { // 视频
                mPicGridView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(detail.getString("videoUrl"))) { // 如果为空，不显示视频布局
                    mVideoLayout.setVisibility(View.GONE);
                } else {
                    // Resets to the thumbnail state: thumbnail and play icon shown, spinner and
                    // video view hidden. A re-render therefore never leaves an earlier playback on
                    // screen.
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mVideoPic.setVisibility(View.VISIBLE);
                    mVideoPlayIcon.setVisibility(View.VISIBLE);
                    mVideoProgressBar.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.GONE);
                    // The thumbnail comes from the first "pic" item's imgUrl, cropped to 48dp. The
                    // rectangle placeholder is used when there is no item or no URL.
                    DataItemArray datPic = detail.getDataItemArray("pic");
                    if (datPic != null && datPic.getItem(0) != null) {
                        if (!TextUtils.isEmpty(datPic.getItem(0).getString("imgUrl"))) {
                            Picasso.with(this).load(datPic.getItem(0).getString("imgUrl"))
                                    .resize(DeviceUtil.dip2px(48f), DeviceUtil.dip2px(48f))
                                    .centerCrop()
                                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                                    .error(R.drawable.common_image_rectangle_placeholder_error)
                                    .into(mVideoPic);
                        } else {
                            Picasso.with(this).load(R.drawable.common_image_rectangle_placeholder)
                                    .into(mVideoPic);
                        }
                    } else {
                        Picasso.with(this).load(R.drawable.common_image_rectangle_placeholder)
                                .into(mVideoPic);
                    }
                }
            } else {
                mVideoLayout.setVisibility(View.GONE);
                mPicGridView.setVisibility(View.GONE);
            }

        }

        DataItemArray datPraise = detail.getDataItemArray("praises");
        DataItemArray datComment = detail.getDataItemArray("comments");
        // The praise/comment section is hidden when both arrays are missing or empty. Otherwise
        // each part is shown only if its own array has entries.
        if ((datPraise == null || datPraise.size() < 1)
                && (datComment == null || datComment.size() < 1)) {
            mPraiseOrCommentLayout.setVisibility(View.GONE);
        } else {
            mPraiseOrCommentLayout.setVisibility(View.VISIBLE);

            if (datPraise == null || datPraise.size() < 1) {
                mPraiseLayout.setVisibility(View.GONE);
            } else {
                mPraiseLayout.setVisibility(View.VISIBLE);
                mPraisePeopleGridView.setVisibility(View.VISIBLE);
                mPraiseResult.clear();
                mPraiseResult.append(datPraise);
                mPraisePeopleGridView.setupData(mPraiseResult);
            }

            if (datComment == null || datComment.size() < 1) {
                mCommentLayout.setVisibility(View.GONE);
            } else {
                mCommentLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mCommentResult.clear();
                mCommentResult.append(datComment);
                // Each comment item gets the post id under "relatedId" before the list is bound.
                mCommentResult.setAllItemsToStringValue("relatedId", detail.getString("id"));
                mListView.setupData(mCommentResult);
            }

            // The divider between praises and comments appears only when both have at least one
            // entry.
            if (datComment == null || datComment.size() < 1 || datPraise == null || datPraise.size() < 1) {
                mPraiseAndCommentUnderLine.setVisibility(View.GONE);
            } else {
                mPraiseAndCommentUnderLine.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Fills the shared mPicResult from the post's "pic" array, capped at 9, and returns it. The
     * result is never null; a missing array gives an empty result. The method appends rather than
     * replaces, so callers must clear mPicResult first, as refreshView does.
     */
    public DataResult buildGridData(DataItem dat) {
        DataItemArray pics = dat.getDataItemArray("pic");
        if (pics == null) {
            pics = new DataItemArray();
        } else {
            // The trimming below works on makeCopy()'s result, not on the array held by dat.
            pics = pics.makeCopy();
        }
        int maxgridCount = 9;

        // Items are dropped from the end. For 12 pictures, the last 3 are removed and the first 9
        // are kept.
        while (pics.size() > maxgridCount) {
            // 如果多于9张，也只显示9张
            pics.removeLastItem();
        }

        mPicResult.append(pics);

        // With exactly one item, that item gets isSinglePic set to true. For two or more, no flag
        // is written.
        if (mPicResult.getItemsCount() == 1) {
            // 只有一个，显示大图
            mPicResult.setAllItemsToBooleanValue("isSinglePic", true);
        }
        return mPicResult;
    }

    /**
     * Used only by the play-icon path, to queue downloads of videos that are not cached yet.
     */
    protected DownloadManager mDownloadManager;
    String serviceString = Context.DOWNLOAD_SERVICE;

    /**
     * Sends a praise only if the current user has no entry in the post's praises. A match on
     * userId returns without a request, so repeated taps add no duplicates. Null entries are
     * skipped. The request uses the post id and type "8".
     */
    private void clickPraise() {
        DataItemArray praises = mDetail.getDataItemArray("praises");
        for (int i = 0; i < praises.size(); i++) {
            DataItem praise = praises.getItem(i);
            if (praise == null) {
                continue;
            }
            if (UserInfo.getUserId().equals(praise.getString("userId"))) {
                return;
            }
        }

        new AddPraiseTask(mDetail.getString("id"), "8").execute();
    }

    /**
     * Runs ApiPraise.addPraise in the background. On success, it adds a local entry with the
     * current user's id and avatar to mDetail's praises and rebinds the praise grid. On an error,
     * nothing local changes.
     */
    private class AddPraiseTask extends ProgressTipsTask {
        private String mRelatedId;
        private String mType;

        public AddPraiseTask(String relatedId, String type) {
            mRelatedId = relatedId;
            mType = type;
        }

        @Override
        protected DataResult doInBackground(String... args) {
            return ApiPraise.addPraise(mRelatedId, mType);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                DataItem praise = new DataItem();
                praise.setString("userId", UserInfo.getUserId());
                praise.setString("headImgUrl", UserInfo.getHeadImgUrl());
                // The entry is added to mDetail's own array, so the duplicate check in clickPraise
                // sees it on the next tap.
                DataItem detail = mDetail;
                DataItemArray praises = detail.getDataItemArray("praises");
                praises.add(praise);

                DataItemArray praiseDat = detail.getDataItemArray("praises");

                mPraiseResult.clear();
                mPraiseResult.append(praiseDat);
                mPraisePeopleGridView.setupData(mPraiseResult);

                // Forced visible because the post may have had no praises or comments, in which
                // case refreshView hid these views.
                mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
                mPraiseLayout.setVisibility(View.VISIBLE);
                mPraisePeopleGridView.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Calls ButtonBlockUtil.block300ms on the tapped view before dispatching by id.
        ButtonBlockUtil.block300ms(v);
        int viewId = v.getId();
        if (viewId == R.id.video_layout) {
            // Opens the full player with "localPath" and "videoUrl". "localPath" is set on mDetail
            // only after a tap on the play icon found the cached file.
            ChatVideoPlayActivity.showChatVideoPlayActivity(this, mDetail.getString("localPath"),
                    mDetail.getString("videoUrl"));

        } else if (viewId == R.id.item_comment_button) {
            // The popup lists "点赞" at position 0 and "评论" after it. Position 0 praises; any other
            // position opens the comment input for this post with type "8".
            DataPopupGridWindow mPopupWindow = DataPopupGridWindow.build();
            mPopupWindow.addAction("点赞", R.drawable.classring_zan_white_icon).addAction("评论",
                    R.drawable.classring_message_small_white_icon);
            mPopupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item,
                        int position) {
                    if (position == 0) {
                        clickPraise();
                    } else {
                        setCommentLayoutVisible(mDetail.getString("id"), "8");
                    }
                }
            });
            mPopupWindow.showAsLeftDropDown(mCommentButtom);
        } else if (viewId == R.id.video_play_icon) { // 视频播放按钮
            // Replaces the thumbnail and play icon with the video view before loading the source.
            mVideoView.setVisibility(View.VISIBLE);
            mVideoPic.setVisibility(View.GONE);
            mVideoPlayIcon.setVisibility(View.GONE);
            // The cache path is the external files dir, then "video", then the URL passed through
            // FileUtils.deleteSpecialChar, plus ".mp4". The download below uses the same directory
            // and name, so a finished download is found here on a later tap.
            File videoFile = new File(AppMain.getApp().getExternalFilesDir("") + File.separator
                    + "video" + File.separator + FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
            // For a cached file, it stores the path in "localPath" for the full player, then plays
            // the file looped and muted, starting once prepared.
            if (videoFile.exists()) {
                mVideoProgressBar.setVisibility(View.GONE);
                mDetail.setString("localPath", videoFile.getAbsolutePath());
                try {
                    mVideoView.setUrlData(videoFile.getAbsolutePath());
                    mVideoView.setLooping(true);
                    mVideoView.setVolume(0, 0);// 消音
                    mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mVideoView.start();
                        }
                    });
                } catch (Exception ignored) {
                }
            } else {
                // When not cached, it shows the spinner, queues a download to the cache path, and
                // streams the URL in the meantime. The spinner is hidden once the stream is
                // prepared and started.
                mVideoProgressBar.setVisibility(View.VISIBLE);
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDetail.getString("videoUrl")));
                    request.setDestinationInExternalFilesDir(this, "video", FileUtils.deleteSpecialChar(mDetail.getString("videoUrl")) + ".mp4");
                    mDownloadManager.enqueue(request);
                    mVideoView.setUrlData(mDetail.getString("videoUrl"));
                    mVideoView.setLooping(true);
                    mVideoView.setVolume(0, 0);// 消音
                    mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mVideoView.start();
                            mVideoProgressBar.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        } else if (viewId == R.id.chat_page_chat_send_button) {
            // The trimmed text is captured as final so the callback can put exactly what was sent
            // into the local comment.
            final String content = mInputEditText.getText().toString().trim();
            // Sends to the target recorded by setCommentLayoutVisible, which the popup always
            // calls before the input becomes visible.
            new CommentClassCircleTask(mRelatedId, mType, content, new TaskCallBack() {

                @Override
                public void onTaskFinished(final DataResult result) {
                    // On an error the input is kept (the task shows the failure). Otherwise it closes
                    // the input, clears the text and hides the keyboard, then adds the comment
                    // locally.
                    if (result.hasError) {
                        return;
                    }
                    mCommentEditLayout.setVisibility(View.GONE);
                    mInputEditText.setText("");//清空编辑框
                    hideKeyboard();
                    // The local comment carries the current user's id, avatar and nickname plus
                    // the sent text. It is appended to mDetail's comments, and the whole array is
                    // rebound to the list.
                    DataItem comment = new DataItem();
                    comment.setString("userId", UserInfo.getUserId());
                    comment.setString("headImgUrl", UserInfo.getHeadImgUrl());
                    comment.setString("nickName", UserInfo.getUserNickName());
                    comment.setString("content", content);
                    DataItem detail = mDetail;
                    DataItemArray comments = detail.getDataItemArray("comments");
                    comments.add(comment);
                    DataItemArray praiseDat = detail.getDataItemArray("comments");
                    mCommentResult.clear();
                    mCommentResult.append(praiseDat);
                    mListView.setupData(mCommentResult);
                    // These views are forced visible because the post may have had no comments, in
                    // which case refreshView hid the section.
                    mPraiseOrCommentLayout.setVisibility(View.VISIBLE);
                    mCommentLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                }

            }).execute();
        }

    }

    /**
     * Hides the soft keyboard using the input field's window token, with HIDE_NOT_ALWAYS.
     */
    public void hideKeyboard() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mInputEditText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Fetches the post for mId without a progress dialog. On success, it stores result.detailinfo
     * as mDetail before refreshView draws it. On failure, it shows result.message as a tip and
     * leaves the loading state in place.
     */
    private class GetClassMsgInfo extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.getClassMsgInfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                mDetail = result.detailinfo;
                refreshView(result.detailinfo);
            } else {
                Tips.showTips(result.message);
            }
        }
    }
}
