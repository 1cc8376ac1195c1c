/*
 * Loads one class activity from the id passed in the launching Intent and shows it to a parent,
 * filling the banner, text fields, sign-up status, praise avatars and comment list through
 * initData. The load runs in a background task started from setupViews. Commenting (Enter in the
 * edit box) and praising each run their own background task against mId. On success, each finishes
 * this screen and opens a fresh copy for the same id, so the reloaded detail shows the change.
 * mStatus comes from the loaded detail and becomes 2 after a successful sign-up, and it decides
 * whether the arrow opens the group chat held in mGroupId.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.page.activities.util.JoinActivityTask;
import com.zalvoria.libsv2.page.classcircle.cell.CommonCommentsListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.LocalSchemeActivityUtil;
import com.zalvoria.libsv2.widget.ImageCycleView;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClassCircleActivitiesDetailForParentsActivity extends KwbBaseActivity{

    private DataListMeasuredView mDataListView;//数据list

    private EditText mEditText;

    private ImageView mIsPraise;// 是否已经点赞

    private MarkManagerViewGroup mMarkManagerViewGroup; //   管理view

    private TextView mTitleText = null;// 标题

    private TextView mBaomingCount = null;// 报名人数

    private TextView mInfoText = null;// 描述

    private TextView mLocationText = null;// 地址

    private TextView mStartTime = null;// 开始时间

    private TextView mEndTime = null;// 结束时间

    private TextView mCancleTime = null;// 报名截止时间

    private TextView mTotalNum = null;// 总人数

    private TextView mStatusText = null;// 报名状态

    private ImageView mImageViewWave;// 波浪图片

    /**
     * Id of the activity shown here, read from the "id" extra; every API call and every relaunch
     * of this page uses it.
     */
    private String mId = "";

    private ImageCycleView mImageCycleView = null;
    private LinearLayout mPraiseLinearLayout ;
    private ImageView mImageViewShare ;// 分享按钮

    /**
     * Sign-up state from the detail's status field: 1 shows a sign-up button, 2 signed up, 3 full,
     * 4 expired, and any other value hides the label. Only 2 lets the arrow open the chat.
     */
    private int mStatus = 0;

    /**
     * Chat group id from the loaded detail; it stays empty until the load finishes, and the arrow
     * only reads it once mStatus is 2.
     */
    private String mGroupId = "";// 聊天需要

    /**
     * Starts this screen with the given id under the "id" key that onInitParams reads back. The
     * comment and praise tasks also call it to reopen the page after finishing the current one.
     */
    public static void showActivity(Activity activity, String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleActivitiesDetailForParentsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {
        mId = extras.getString("id");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.classcircle_activities_parents_detail_activity);
    }

    @Override
    protected void setupViews(Bundle bundle) {
        // Keeps the keyboard closed on entry even though the layout holds a focusable comment box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initUI();
        // The load starts only after initUI has bound every view, because its result handler
        // writes into those fields.
        new getClassActivityInfo().execute();
    }
    @Override
    public void onResume(){
        super.onResume();
        // The cycle view is assigned only when the detail has a pic array, so it is still null on
        // the first resume, before the load returns.
        if(mImageCycleView != null){
            mImageCycleView.startImageCycle();
        }
    }
    @Override
    public void onPause(){
        // Cycling is paused before the activity stops being visible and restarted in onResume.
        if(mImageCycleView != null){
            mImageCycleView.pushImageCycle();
        }
        super.onPause();
    }

    private void initUI() {
        mTitleText = (TextView) findViewById(R.id.item_title);
        mBaomingCount = (TextView) findViewById(R.id.item_baoming);
        mInfoText = (TextView) findViewById(R.id.item_info);
        mLocationText = (TextView) findViewById(R.id.item_location);
        mStartTime = (TextView) findViewById(R.id.item_start_time);
        mEndTime = (TextView) findViewById(R.id.item_end_time);
        mCancleTime = (TextView) findViewById(R.id.item_cancel_time);
        mTotalNum = (TextView) findViewById(R.id.item_total_num);
        mStatusText = (TextView) findViewById(R.id.item_status);

        mEditText = (EditText) findViewById(R.id.editText_send);
        // Only the key-down of Enter sends the trimmed text and is consumed; the matching key-up
        // returns false and passes on.
        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    new ClickCommentTask(mEditText.getText().toString().trim()).execute();
                    result = true;
                }
                return result;
            }
        });

        mIsPraise = (ImageView)findViewById(R.id.imageview_isPraise);
        // Each tap starts a praise request; initData disables this button when the current user
        // already appears among the praisers.
        mIsPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClickPraiseTask().execute();
            }
        });
        mImageViewShare = (ImageView)findViewById(R.id.imageview_share);
        mDataListView = (DataListMeasuredView) findViewById(R.id.textview_news_comment);
        mPraiseLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_praise);
        mMarkManagerViewGroup = (MarkManagerViewGroup) findViewById(R.id.marked_viewgroup);

        // The arrow does nothing unless mStatus is 2, either from the loaded detail or after a
        // successful join in this session.
        findViewById(R.id.item_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStatus == 2) {
                    LocalSchemeActivityUtil.showChatActivity(ClassCircleActivitiesDetailForParentsActivity.this,
                            mGroupId, null, true);
                }
            }
        });

        mImageViewWave = (ImageView)findViewById(R.id.imageview_wave);
    }

    /**
     * Called once, from the load task's success branch on the UI thread, with the server's detail
     * item. Apart from the chat arrow, it sets up every view that depends on loaded data.
     */
    private void initData(final DataItem detailInfo) {
        mGroupId = detailInfo.getString("groupId");
        mTopTitleView.setTitle("班级活动");
        // Without a pic array the banner is never set up and mImageCycleView stays null.
        DataItemArray pic = detailInfo.getDataItemArray("pic");
        if (pic != null) {
            initBannerLayout(pic);
        }
        // Each field is shown when the detail has a non-empty string for its key, otherwise its
        // view is made INVISIBLE.
        setTextViewStr(mTitleText, "title", detailInfo);
        setTextViewStr(mBaomingCount, "enrollCount", detailInfo);
        setTextViewStr(mInfoText, "messageContent", detailInfo);
        setTextViewStr(mLocationText, "address", detailInfo);
        setTextViewStr(mStartTime, "startDateStr", detailInfo);
        setTextViewStr(mEndTime, "endDateStr", detailInfo);
        setTextViewStr(mCancleTime, "enrollEndDateStr", detailInfo);
        setTextViewStr(mTotalNum, "headCount", detailInfo);

        mStatus = detailInfo.getInt("status");
        switch (mStatus) {
            case 1:
                mStatusText.setText("报名");
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setTextColor(getResources().getColor(R.color.green));
                mStatusText.setBackgroundResource(R.drawable.common_green_corner_bg);
                // The click handler is attached only in the status-1 case. A successful join
                // switches the label to the signed-up style and sets mStatus to 2, which unlocks
                // the chat arrow without reloading the page.
                mStatusText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        new JoinActivityTask(detailInfo.getString("id"), new TaskCallBack() {

                            @Override
                            public void onTaskFinished(DataResult result) {
                                if (!result.hasError) {
                                    mStatus = 2;
                                    mStatusText.setText("已报名");
                                    mStatusText.setVisibility(View.VISIBLE);
                                    mStatusText.setTextColor(getResources().getColor(R.color.white));
                                    mStatusText.setBackgroundResource(R.drawable.common_corner_2dp_green_bg);
                                }
                            }
                        }).execute();
                    }
                });

                break;
            case 2:
                mStatusText.setText("已报名");
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setTextColor(getResources().getColor(R.color.white));
                mStatusText.setBackgroundResource(R.drawable.common_corner_2dp_green_bg);
                break;
            case 3:
                mStatusText.setText("名额已满");
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setTextColor(getResources().getColor(R.color.red));
                mStatusText.setBackgroundResource(R.drawable.common_red_corner_bg);
                break;
            case 4:
                mStatusText.setText("已过期");
                mStatusText.setVisibility(View.VISIBLE);
                mStatusText.setTextColor(getResources().getColor(R.color.white));
                mStatusText.setBackgroundResource(R.drawable.common_grey_corner_bg);
                break;
            default:
                mStatusText.setVisibility(View.INVISIBLE);
                break;

        }
        // An empty praises array hides the whole praise row, while a missing array leaves the row
        // as laid out.
        DataItemArray mDataItemArray =detailInfo.getDataItemArray("praises");
        if(mDataItemArray != null){
            DataResult data = new DataResult();

            data.append(mDataItemArray);
            if(mDataItemArray.size() > 0){
                // Avatar size in dp; it is converted to pixels, and each avatar is center-cropped
                // to that square and masked into a circle.
                final int photoWidth = 30;
                // Existing children are cleared first so the group holds exactly one avatar per
                // non-null praise item.
                mMarkManagerViewGroup.removeAllViews();
                for(int i = 0 ;i < mDataItemArray.size();i++){
                    DataItem mDataItem = mDataItemArray.getItem(i);
                    if (mDataItem != null) {
                        LayoutInflater mLayoutInflater = LayoutInflater.from(getBaseContext());
                        View view = mLayoutInflater.inflate(R.layout.class_circle_praise_cell, null);

                        ImageView mImageView = (ImageView) view.findViewById(R.id.item_photo);

                        if (!TextUtils.isEmpty(mDataItem.getString("headImgUrl"))) {
                            Picasso.with(this).load(mDataItem.getString("headImgUrl")).resize(DeviceUtil.dip2px(photoWidth), DeviceUtil.dip2px(photoWidth)).centerCrop().transform(new MaxInnerCircleTransformation()).placeholder(R.drawable.common_image_circle_placeholder).error(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
                        } else {
                            Picasso.with(this).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
                        }

                        mMarkManagerViewGroup.addView(view);

                        // When one praiser is the current user, the button shows the selected icon
                        // and is disabled, so the same user cannot praise again from this screen.
                        if (mDataItem.getString("userId").equals(UserInfo.getUserId())) {
                            mIsPraise.setImageDrawable(getResources().getDrawable(R.drawable.classring_news_like_icon_selected));
                            mIsPraise.setEnabled(false);
                        }

                    }
                }
            }else{
                mPraiseLinearLayout.setVisibility(View.GONE);
            }
        }

        /**
         *  绑定数据到 listview
         */

        mDataListView.setDataCellClass(CommonCommentsListCell.class);

        // With zero comments, both the list and the wave image are hidden. The message put on the
        // result is never shown, since setupData is not called in that branch.
        DataItemArray dataCommentArray = detailInfo.getDataItemArray("comments");
        DataResult list = new DataResult();
        list.append(dataCommentArray);

        if (list != null) {
            if (list.getItemsCount() == 0) {
                list.message = "暂无评论数据";
                mDataListView.setVisibility(View.GONE);
                mImageViewWave.setVisibility(View.GONE);
            } else {
                mDataListView.setupData(list);
            }

        } else {
            mDataListView.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the view with INVISIBLE rather than GONE, so an empty field keeps its space and the
     * layout does not shift; a null or empty string counts as empty.
     */
    private void setTextViewStr(TextView mTextView, String name, DataItem detailInfo) {
        if (!TextUtils.isEmpty(detailInfo.getString(name))) {
            mTextView.setText(detailInfo.getString(name));
            mTextView.setVisibility(View.VISIBLE);
        } else {
            mTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills each banner page. The placeholder item from initBannerLayout gets the bundled default
     * image. A real picture loads its imgUrl with placeholder and error images, or gets the error
     * image directly when the url is empty, and only then is the caption hidden.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void displayImage(DataItem data, Object adCycleView) {
            ImageView imageView = (ImageView) ((RelativeLayout) adCycleView).findViewById(R.id.imageview);
            TextView mTextView = (TextView) ((RelativeLayout) adCycleView).findViewById(R.id.text);
            if (data.getBool("isDefault")) {
                imageView.setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.homepage_default_image));
            } else {
                // 图片 url
                if (!TextUtils.isEmpty(data.getString("imgUrl"))) {
                    Picasso.with(ClassCircleActivitiesDetailForParentsActivity.this).load(data.getString("imgUrl"))
                            .placeholder(R.drawable.common_image_rectangle_placeholder)
                            .error(R.drawable.common_image_rectangle_placeholder_error).into(imageView);
                } else {
                    Picasso.with(ClassCircleActivitiesDetailForParentsActivity.this).load(R.drawable.common_image_rectangle_placeholder_error)
                            .into(imageView);
                }
                mTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onImageClick(int position, View imageView, DataItem data) {

        }
    };

    /**
     * 初始化ImageCycleView
     */
    private void initBannerLayout(DataItemArray pic) {
        // 根据屏幕大小设置高度
        RelativeLayout mBannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
        if (mBannerLayout != null) {
            // The banner height is the screen width divided by 1.618, truncated to an int; a
            // 1080-pixel-wide screen gives 1080 / 1.618 ≈ 667.5, so 667 px.
            mBannerLayout.getLayoutParams().height = (int) (DeviceUtil.getScreenPixelsWidth() / 1.6180f);
        }

        List<DataItem> mBanner = new ArrayList<DataItem>();
        // Each non-null picture is marked isDefault false. With no pictures, a single isDefault
        // item is used so the banner still has one page; since initData only calls this with a
        // non-null array, that branch is reached for an empty one.
        if (pic != null && pic.size() > 0) {
            for (int i = 0; i < pic.size(); i++) {
                DataItem item = pic.getItem(i);
                if (item != null) {
                    item.setBool("isDefault", false);
                    mBanner.add(item);
                }
            }
        } else {
            DataItem item = new DataItem();
            item.setBool("isDefault", true);
            mBanner.add(item);
        }

        mImageCycleView = (ImageCycleView) findViewById(R.id.imageCycleView);
        if (mImageCycleView != null) {
            // Centers the indicator dots in their container; the view passed in is cast to a
            // LinearLayout, and its layout params to RelativeLayout params.
            mImageCycleView.setImageResources(mBanner, mAdCycleViewListener, new ImageCycleView.PointViewSytleSetListener() {
                @Override
                public void initPointStyle(View view) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    ((LinearLayout) view).setGravity(android.view.Gravity.CENTER);
                    view.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * The Runnable runs on the given activity's UI thread but hides the keyboard using this
     * activity's own window token and system service.
     */
    public void hideSoftInput(Activity mActivity) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 隐藏软键盘
                InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (localInputMethodManager != null) {
                    localInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

            }
        });
    }

    /**
     * Captures the comment text at the moment Enter is pressed, so typing during the request does
     * not change what is sent.
     */
    private class ClickCommentTask extends SilentTask {
        private String mContent = null;

        public ClickCommentTask(String mContent) {
            this.mContent = mContent;
        }

        @Override
        protected DataResult doInBackground(String... arg0) {
            // addComment takes the fixed "3" first, while addPraise below takes it second; each
            // call's argument order is kept as written.
            return ApiCommon.addComment("3", mId, mContent);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On success, the keyboard is hidden and the box cleared. This screen then finishes
            // and a new one opens for the same id, which reloads the detail so the new comment
            // appears.
            if (!result.hasError) {
                hideSoftInput(ClassCircleActivitiesDetailForParentsActivity.this);
                mEditText.setText("");
                Tips.showTips("评论成功!");
                finish();
                showActivity(ClassCircleActivitiesDetailForParentsActivity.this, mId);
            } else {
                Tips.showTips("评论失败，请重新发送!");
            }
        }
    }

    /**
     * 点赞
     *
     */
    private class ClickPraiseTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... arg0) {
            // Sends a praise for mId with no body; the server decides whether the praise is
            // accepted.
            return ApiRecipes.addPraise(mId, "3");
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // Disabling the button blocks repeated taps while the page is replaced. The new page
            // then disables it again if the reloaded praises list holds the current user.
            if (!result.hasError) {
                mIsPraise.setImageDrawable(getResources().getDrawable(R.drawable.classring_news_like_icon_selected));
                mIsPraise.setEnabled(false);
                finish();
                showActivity(ClassCircleActivitiesDetailForParentsActivity.this, mId);
            } else {
                Tips.showTips("点赞失败!");
            }
        }
    }

    /***
     * 通过接口取得数据
     */
    private class getClassActivityInfo extends SilentTask {

        /**
         * Fetches the activity detail for mId off the UI thread; the result is handled back on it
         * in onTaskFinished.
         */
        @Override
        protected DataResult doInBackground(String... params) {

            return ApiClassGroup.getClassActivityInfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The share button gets its listener only after a successful load, because the share
            // screen needs the loaded detail item. Before that, or after a failed load, tapping it
            // does nothing.
            if (!result.hasError) {

                final DataItem dataItem = result.detailinfo;
                mImageViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareActivity.showShare(ClassCircleActivitiesDetailForParentsActivity.this,dataItem);
                    }
                });
                initData(result.detailinfo);

            } else {
                // On failure the server's message is shown as a tip and every data view keeps its
                // layout defaults.
                Tips.showTips(result.message);
            }
        }

    }
}
