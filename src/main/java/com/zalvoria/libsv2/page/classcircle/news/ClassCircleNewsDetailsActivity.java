/*
 * Shows one class-circle news item and lets the user praise it, comment on it and share it. The
 * news id arrives in the launch bundle. setupViews wires the views and starts
 * getClassActivityInfo. A successful load passes its result to setViewData, which fills the text
 * fields, banner, praise avatars and comment list, then swaps the loading view for the scroll
 * view. ClickPraiseTask and ClickCommentTask each post to the server and, on success, finish this
 * activity and relaunch it with the same id so the page reloads fresh data. The banner only cycles
 * once initBannerLayout has assigned mImageCycleView; onResume and onPause start and pause it.
 */
package com.zalvoria.libsv2.page.classcircle.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.classcircle.cell.CommonCommentsListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.ImageCycleView;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClassCircleNewsDetailsActivity extends KwbBaseActivity {
    /**
     * Shows the visit count with a suffix appended, and is only set when the server sends a
     * non-empty value.
     */
    private TextView mTextViewNum = null;
    /**
     * Stays null until initBannerLayout runs after a successful load that carries a "pic" array,
     * so every lifecycle use checks for null first.
     */
    private ImageCycleView mImageCycleView = null;
    private TextView mTextViewDetails;
    private TextView mTextViewNewsTitle;
    private TextView mTextViewNewsTeacherName;
    private TextView mTextViewNewsDate;
    private EditText mEditText;
    /**
     * Read in onInitParams and passed to all three server tasks, so it must be set before
     * setupViews starts the first load.
     */
    private String mNewsId;
    private DataListMeasuredView mDataListView;
    private LinearLayout mPraiseLinearLayout;
    private ScrollView mScrollViewAllView;
    private MarkManagerViewGroup mMarkManagerViewGroup;
    private LoadingTextView mLoadingTextView;
    private ImageView mIsPraise;
    private ImageView mImageViewShare;
    private ImageView mImageViewWave;


    /**
     * The news id is stored under the "userId" key, and onInitParams reads that same key, so both
     * sides must change together. The praise and comment tasks also use this method to reopen the
     * page after they finish it.
     */
    public static void showClassCircleNewsDetailsActivity(Activity activity,String newsId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("userId", newsId);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleNewsDetailsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first onResume comes before the banner data has loaded, so the view may still be
        // unassigned here.
        if (mImageCycleView != null) {
            mImageCycleView.startImageCycle();
        }
    }

    @Override
    public void onPause() {
        // Cycling is paused before super.onPause, which mirrors the order in onResume, where it
        // starts after super.onResume.
        if (mImageCycleView != null) {
            mImageCycleView.pushImageCycle();
        }
        super.onPause();
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mNewsId = bundle.getString("userId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.class_circle_news_details_activity);
        // Keeps the keyboard hidden on entry even though the layout contains the comment EditText.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("新闻详情");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        // Starts the first load. The error view's click listener runs this same task again to
        // retry.
        new getClassActivityInfo().execute();
    }

    //初始化控件
    private void initView() {
        mTextViewNewsTitle = (TextView) findViewById(R.id.textview_news_title);
        mTextViewNewsTeacherName = (TextView) findViewById(R.id.textview_news_teacher_name);
        mTextViewNewsDate = (TextView) findViewById(R.id.textview_news_date);
        mTextViewDetails = (TextView) findViewById(R.id.textview_news_details);
        mTextViewNum = (TextView) findViewById(R.id.textview_viewed);
        mDataListView = (DataListMeasuredView) findViewById(R.id.textview_news_comment);
        mScrollViewAllView = (ScrollView) findViewById(R.id.details_linearlayout);
        mPraiseLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_praise);
        mMarkManagerViewGroup = (MarkManagerViewGroup) findViewById(R.id.marked_viewgroup);
        mEditText = (EditText) findViewById(R.id.editText_send);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter sends the comment. Returning true consumes the
                // event so Enter is not inserted into the text; all other keys return false and
                // keep their default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //根据edittext中所设置的内容
                    new ClickCommentTask(mEditText.getText().toString().trim()).execute();
                    return true;
                }
                return false;
            }
        });
        mIsPraise = (ImageView) findViewById(R.id.imageview_isPraise);
        // Each tap starts a new praise task. The button is only disabled after a success, or by
        // setViewData when the current user is already among the praisers.
        mIsPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClickPraiseTask().execute();
            }
        });

        mImageViewShare = (ImageView) findViewById(R.id.imageview_share);
        mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
        // The loading view is made visible again when a load fails, and tapping it retries the
        // whole detail load.
        mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getClassActivityInfo().execute();
            }
        });
        mImageViewWave = (ImageView) findViewById(R.id.imageview_wave);
    }

    //initBanner
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void displayImage(DataItem imageData, Object imageAndText) {
            ImageView imageView = (ImageView) ((RelativeLayout) imageAndText).findViewById(R.id.imageview);
            TextView textView = (TextView) ((RelativeLayout) imageAndText).findViewById(R.id.text);
            // isDefault is set by initBannerLayout. A true value means there were no pictures and
            // one placeholder page was added, which shows a local bitmap and leaves its caption
            // visible.
            if (imageData.getBool("isDefault")) {
                imageView.setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.homepage_default_image));
            } else {
                // A picture entry with an empty imgUrl shows the error drawable directly instead
                // of a network load.
                if (!TextUtils.isEmpty(imageData.getString("imgUrl"))) {
                    Picasso
                            .with(ClassCircleNewsDetailsActivity.this)
                            .load(imageData.getString("imgUrl"))
                            .placeholder(R.drawable.common_image_rectangle_placeholder)
                            .error(R.drawable.common_image_rectangle_placeholder_error)
                            .into(imageView);

                } else {
                    Picasso
                            .with(ClassCircleNewsDetailsActivity.this)
                            .load(R.drawable.common_image_rectangle_placeholder_error)
                            .into(imageView);
                }
                // The caption is hidden for every real picture page, and only the default page
                // keeps it.
                textView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onImageClick(int position, View imageView, DataItem itemData) {
            ButtonBlockUtil.block300ms(imageView);
            String campusId = itemData.getString("id");
            if (!TextUtils.isEmpty(campusId)) {
                switch (itemData.getInt("type")) {
                    case 1:// 新闻
                        break;
                }
            }
        }
    };

    //初始化页面数据显示
    private void setViewData(DataResult result){
        // A null result or a missing detailinfo skips all filling, but the loading view is still
        // hidden and the scroll view shown at the end. Each text field is only overwritten when
        // its value is non-empty, so otherwise the layout's own text stays.
        if(result != null){
            DataItem dataItem = result.detailinfo;
            if(dataItem != null){
                if (!TextUtils.isEmpty(dataItem.getString("title"))){
                    mTextViewNewsTitle.setText(dataItem.getString("title"));
                }
                if (!TextUtils.isEmpty(dataItem.getString("nickName"))){
                    mTextViewNewsTeacherName.setText(dataItem.getString("nickName"));
                }

                if (!TextUtils.isEmpty(dataItem.getString("postTime"))){
                    mTextViewNewsDate.setText(dataItem.getString("postTime"));
                }
                if(!TextUtils.isEmpty(dataItem.getString("visitCount"))){
                    // For example, a visitCount of "12" becomes "12" followed by the fixed suffix.
                    mTextViewNum.setText(dataItem.getString("visitCount")+ "次浏览");
                }

                if (!TextUtils.isEmpty(dataItem.getString("messageContent"))){
                    mTextViewDetails.setText(dataItem.getString("messageContent"));
                }

                // With no "pic" array the banner is never built. An empty array still builds it,
                // with one default page.
                DataItemArray dataItemArray = dataItem.getDataItemArray("pic");
                if (dataItemArray != null) {
                    initBannerLayout(dataItemArray);
                }
                // A null praises array leaves the praise area as the layout defines it. An empty
                // one hides that area, and a non-empty one rebuilds the avatar row.
                DataItemArray dataItemArrayPraises = dataItem.getDataItemArray("praises");
                if(dataItemArrayPraises != null){
                    DataResult dataResult = new DataResult();
                    dataResult.append(dataItemArrayPraises);
                    if(dataItemArrayPraises.size() > 0){
                        // Existing avatars are cleared before adding, so filling the row again
                        // does not duplicate them.
                        mMarkManagerViewGroup.removeAllViews();
                        for(int i=0; i<dataItemArrayPraises.size(); i++){
                            final DataItem mDataItem;
                            mDataItem = dataItemArrayPraises.getItem(i);
                            if (mDataItem != null) {
                                LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                                View view = inflater.inflate(R.layout.class_circle_praise_cell, null);
                                final ImageView mImageView = (ImageView) view.findViewById(R.id.item_photo);
                                if (!TextUtils.isEmpty(mDataItem.getString("headImgUrl"))) {
                                    // Each avatar is resized to a square whose side is the STORE
                                    // dp size converted to pixels, then center-cropped and cut
                                    // into a circle. A failed load shows the default head picture.
                                    Picasso.with(this)
                                            .load(mDataItem.getString("headImgUrl"))
                                            .resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP))
                                            .centerCrop()
                                            .transform(new MaxInnerCircleTransformation())
                                            .placeholder(R.drawable.common_image_circle_placeholder)
                                            .error(R.drawable.mine_mom_circle_headpic_default)
                                            .into(mImageView);
                                } else {
                                    Picasso
                                            .with(this)
                                            .load(R.drawable.mine_mom_circle_headpic_default)
                                            .into(mImageView);
                                }
                                mMarkManagerViewGroup.addView(view);
                                // If the current user appears among the praisers, the praise
                                // button shows its selected icon and is disabled, which blocks a
                                // second praise.
                                if(mDataItem.getString("userId").equals(UserInfo.getUserId())){
                                    mIsPraise.setImageDrawable(getResources().getDrawable(R.drawable.classring_news_like_icon_selected));
                                    mIsPraise.setEnabled(false);
                                }
                            }
                        }
                    }else{
                        mPraiseLinearLayout.setVisibility(View.GONE);
                    }

                }

                // The cell class is set before setupData so the comment rows render with
                // CommonCommentsListCell.
                mDataListView.setDataCellClass(CommonCommentsListCell.class);

                DataItemArray dataItemArrayComments = dataItem.getDataItemArray("comments");
                DataResult dataResultComments = new DataResult();
                dataResultComments.append(dataItemArrayComments);
                if(dataResultComments != null){
                    // Zero comments hides both the list and the wave image, so no empty comment
                    // section is left on screen.
                    if(dataResultComments.getItemsCount() == 0){
                        dataResultComments.message = "暂无评论数据";
                        mDataListView.setVisibility(View.GONE);
                        mImageViewWave.setVisibility(View.GONE);
                    }else {
                        mDataListView.setupData(dataResultComments);
                    }
                }else{
                    mDataListView.setVisibility(View.GONE);
                }
            }
        }
        // Runs on every path, including a null result, so the loading view never stays over the
        // content after a successful task.
        mLoadingTextView.setVisibility(View.GONE);
        mScrollViewAllView.setVisibility(View.VISIBLE);
    }

    private void initBannerLayout(DataItemArray result) {
        RelativeLayout mBannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
        if (mBannerLayout != null) {
            // The banner height is the screen width divided by the golden ratio. For example, a
            // width of 1080 px gives 1080 / 1.618 = 667.49, which is truncated to 667 px.
            mBannerLayout.getLayoutParams().height = (int) (DeviceUtil.getScreenPixelsWidth() / 1.618f);
        }
        List<DataItem> mBanner = new ArrayList<DataItem>();
        // Each non-null picture is flagged as a real page, and null entries are skipped.
        if (result != null && result.size() > 0) {
            for(int i=0; i<result.size();i++){
                DataItem item =  result.getItem(i);
                if(item != null){
                    item.setBool("isDefault", false);
                    mBanner.add(item);
                }
            }
        } else {
            // A null or empty array yields a single placeholder item, which displayImage turns
            // into the local default image.
            DataItem item = new DataItem();
            item.setBool("isDefault", true);
            mBanner.add(item);
        }

        // Assigned only here, which is what lets onResume and onPause start and pause cycling
        // afterwards.
        mImageCycleView = (ImageCycleView) findViewById(R.id.imageCycleView);
        if (mImageCycleView != null) {
            mImageCycleView.setImageResources(mBanner, mAdCycleViewListener, new ImageCycleView.PointViewSytleSetListener() {
                @Override
                public void initPointStyle(View view) {
                    // Centers the indicator dots inside their LinearLayout. The layout params are
                    // read and set back unchanged.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    ((LinearLayout) view).setGravity(Gravity.CENTER);
                    view.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * 获取ClassActivity详情信息
     */
    private class getClassActivityInfo extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // Requests the details for mNewsId, and the result goes to onTaskFinished.
            return ApiClassGroup.getClassActivityInfo(mNewsId);
        }
        @Override
        protected void onTaskFinished(final DataResult result) {
            // On error the loading view is shown, and tapping it retries, while the scroll view
            // stays hidden and the server message is shown as a tip.
            if (result.hasError) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                Tips.showTips(result.message);
            } else {
                final DataItem dataItem = result.detailinfo;
                // The share button is wired only after a successful load, and it captures that
                // load's detailinfo as the share content.
                mImageViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareActivity.showShare(ClassCircleNewsDetailsActivity.this,dataItem);
                    }
                });
                setViewData(result);
            }
        }
    }

    /**
     * 点赞事件
     */
    private class ClickPraiseTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // Sends the news id together with the fixed code "3". addComment sends the same code,
            // but as its first argument.
            return ApiRecipes.addPraise(mNewsId, "3");
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            // On success the icon is first switched to selected, then the activity finishes and
            // reopens itself with the same id, so the praise list is fetched again.
            if(result.hasError == false){
                mIsPraise.setImageDrawable(getResources().getDrawable(R.drawable.classring_news_like_icon_selected));
                mIsPraise.setEnabled(false);
                finish();
                showClassCircleNewsDetailsActivity(ClassCircleNewsDetailsActivity.this,mNewsId);
            }else {
                Tips.showTips("点赞失败!");
            }

        }

    }

    /**
     * 评论内容点击事件
     */
    private class ClickCommentTask extends SilentTask {
        /**
         * The comment text is captured when the task is created, so later edits to the box do not
         * change what gets sent.
         */
        private String mContent = null;

        public ClickCommentTask(String content) {
            mContent = content;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiCommon.addComment("3", mNewsId, mContent);
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            // On success the keyboard is hidden and the box cleared before the page is reopened.
            // On failure the text stays in the box so it can be sent again.
            if(result.hasError == false){
                //隐藏输入键盘
                hideSoftInput(ClassCircleNewsDetailsActivity.this);
                //清空edittext中输入的文字
                mEditText.setText("");
                Tips.showTips("评论成功!");
                finish();
                showClassCircleNewsDetailsActivity(ClassCircleNewsDetailsActivity.this,mNewsId);
            }else {
                Tips.showTips("评论失败，请重新发送!");
            }
        }
    }

    /**
     * 隐藏软键盘
     * @param mActivity
     */
    public void hideSoftInput( final Activity mActivity ) {

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //一定要在主线程中调用，否则出现异常
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                // The system service lookup is checked for null before use, and the flag 0
                // requests no special hide behavior.
                if(imm != null){
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0 );
                }
            }

        });
    }
}
