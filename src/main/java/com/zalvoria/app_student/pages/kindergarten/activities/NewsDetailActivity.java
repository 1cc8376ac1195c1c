/*
 * Shows one news item, found by the id passed in the launch extras, and lets the user praise it,
 * comment on it, share it and delete it. setupViews binds every view first and then starts
 * GetCampusMsgTask, which merges the server detail into mCampusDetail, fills the page through
 * refreshPage and hands the same result to the comment list. The praise, share and delete actions
 * all read their state from that merged item. Each successful praise, comment or delete calls
 * setDataNeedRefresh on DynamicsHomeActivity and GartenIndexHomeFragment, and a successful comment
 * also reloads this page.
 */
package com.zalvoria.app_student.pages.kindergarten.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.index.GartenIndexHomeFragment;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridMeasuredView;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.page.activities.cell.CampusCommentCell;
import com.zalvoria.libsv2.page.activities.util.ClickDeleteTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.zalvoria.libsv2.setting.cells.ListViewClearEmptyCell;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class NewsDetailActivity extends KwbBaseActivity implements  View.OnClickListener {
    /**
     * Held per NewsDetailActivity, so each screen keeps only its own news item. append() merges
     * new fields into it without clearing the old ones, so keys absent from a reload keep the
     * values this screen loaded earlier.
     */
    private final DataItem mCampusDetail = new DataItem();

    /**
     * Entry point for other screens. The "campusId" and "isComment" keys must match the ones read
     * in onInitParams. When showComment is true, the comment editor gets focus and the keyboard is
     * requested as soon as the views are bound.
     */
    public static void showNewsDetailActivity(Activity activity,String id, Boolean showComment) {
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("campusId",id);
        bundle.putBoolean("isComment",showComment);
        intent.putExtras(bundle);
        intent.setClass(activity,NewsDetailActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Read once from the launch extras. mId is the news id used to load, reload, praise and
     * comment; mIsComment only decides whether initView opens the comment editor.
     */
    private boolean mIsComment=false;
    private String mId;

    private TextView mTitle = null;
    private TextView mDelete = null;
    private ImageView mButtonPraise = null;
    private TextView mPraiseCount = null;
    private TextView mCommentCount = null;
    private DataListMeasuredView mEvaList = null;
    private EditText mEvaEditText = null;
    private TextView mContent = null;
    private DataGridMeasuredView mGridView = null;
    private TextView mPostTime = null;
    private LinearLayout mPageContent;
    private LoadingTextView mLoadingTextView;

    @Override
    protected void onInitParams(@NonNull Bundle savedInstanceState) {
        // With no "campusId" the id is null, so setupViews starts no load and the content area
        // stays hidden.
        mId=savedInstanceState.getString("campusId");
        mIsComment=savedInstanceState.getBoolean("isComment");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The views must be bound before the load starts, because the task's callback writes into
        // mTitle, mEvaList, mPageContent and the other fields.
        setContentView(R.layout.campus_news_detail_activity);
        initView();

        if (!TextUtils.isEmpty(mId)){
            new GetCampusMsgTask(mId).execute();
        }
    }

    private void initView(){

        TopTitleView titleView=(TopTitleView)findViewById(R.id.top_title_view);
        titleView.setTitle(getString(R.string.activity_campus_dynamics_news));
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        mTitle = (TextView)findViewById(R.id.item_title);
        mDelete = (TextView)findViewById(R.id.item_delete);
        mDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view){
                // Deletion runs only after the user confirms in the dialog and only for the
                // positive button; any other button does nothing.
                Tips.showConfirm("确定删除该条新闻", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The id comes from the loaded detail, not from mId. The delete button
                            // is only made visible by refreshPage when deleteFlag is 1, so a load
                            // has already filled mCampusDetail by then.
                            new ClickDeleteTask(mCampusDetail.getString("id"), new TaskCallBack() {
                                @Override
                                public void onTaskFinished(DataResult dataResult) {
                                    Tips.showTips(dataResult.message);
                                    DynamicsHomeActivity.setDataNeedRefresh();
                                    GartenIndexHomeFragment.setDataNeedRefresh();
                                    finish();
                                }
                            }).execute();
                        }
                    }
                });
            }
        });
        mContent = (TextView)findViewById(R.id.item_content);
        mButtonPraise = (ImageView)findViewById(R.id.item_btn_praise);
        mPraiseCount = (TextView)findViewById(R.id.item_praise_count);
        mCommentCount = (TextView)findViewById(R.id.item_comment_count);
        mEvaEditText = (EditText)findViewById(R.id.recipes_detail_eva_edittext);
        mPostTime = (TextView)findViewById(R.id.post_time);

        mGridView = (DataGridMeasuredView)findViewById(R.id.gridView);
        if (mGridView != null) {
            mGridView.setDataCellClass(com.zalvoria.libsv2.page.recipes.cell.RecipeGridViewCell.class);
            mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击事件
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 回调函数
                    // The grid's current list is copied before its image keys are synced, so the
                    // photo browser gets its own list and the cells in this grid are left as they
                    // were.
                    DataResult result = mGridView.getDataList();
                    if (result != null) {
                        // 数据同步
                        PhotoBrowseActivity.showPhoto(NewsDetailActivity.this, result.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
                    }
                }
            });
        }

        LinearLayout mPraiseLayout = (LinearLayout)findViewById(R.id.item_btn_praise_layout);
        LinearLayout mCommentLayout = (LinearLayout)findViewById(R.id.item_btn_comment_layout);
        LinearLayout mButtonShare = (LinearLayout)findViewById(R.id.item_btn_share_layout);
        mPraiseLayout.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
        mButtonShare.setOnClickListener(this);
        mEvaEditText = (EditText)findViewById(R.id.recipes_detail_eva_edittext);
        Button mSendEvaMsg = (Button) findViewById(R.id.recipes_detail_send_button);
        mSendEvaMsg.setOnClickListener(this);
        mPageContent = (LinearLayout)findViewById(R.id.detail_page_content);
        // The content stays hidden until GetCampusMsgTask succeeds; until then only the loading
        // view is shown.
        mPageContent.setVisibility(View.GONE);
        mLoadingTextView = (LoadingTextView)findViewById(R.id.loading_textview);
        // Tapping the loading view's error text retries the same load with mId, which is the only
        // retry path after a failed load.
        mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new GetCampusMsgTask(mId).execute();
            }
        });
        initListView();
        // Runs after initListView so the editor and list are bound before focus moves to the
        // editor.
        if(mIsComment){
            startComment();
        }
    }

    private void initListView(){
        mEvaList = (DataListMeasuredView)findViewById(R.id.campus_detail_evaluate_list);
        mEvaList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mEvaList.setDivider(null);
        // Scrolling is turned off and each comment row opens the editor for a new comment instead
        // of acting on the row it belongs to.
        mEvaList.setScrollEnable(false);
        mEvaList.setEmptyCellClass(ListViewClearEmptyCell.class);
        mEvaList.setDataCellClass(CampusCommentCell.class);
        mEvaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// 回调函数
                startComment();
            }
        });
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recipes_detail_send_button) {
            // The text is trimmed, so input made only of spaces counts as empty and is rejected
            // before the login check is made.
            String eva = mEvaEditText.getText().toString().trim();
            if (TextUtils.isEmpty(eva)) {
                Tips.showTips("评论内容不能为空");
                return;
            }
            if (UserInfo.hasLogined()) {
                // The three values become params[0], params[1] and params[2] of
                // ApiCommon.addComment in CommitContentTask, in this order.
                new CommitContentTask().execute("3",mId,eva);
            } else {
                UserLoginRegisterEvents.showRequiredLoginActivity(this);
            }
        } else if (id == R.id.item_btn_praise_layout) {
            if (UserInfo.hasLogined()) {
                // The flag comes from mCampusDetail, which holds what the last load returned and
                // what ClickPraiseTask set after a successful praise.
                boolean b = mCampusDetail.getBool("praiseStatus");
                // A second praise is skipped when praiseStatus is already true. There is no
                // un-praise path, and the flag comes from this screen's detail item.
                if (!b) {
                    new ClickPraiseTask(mId).execute();
                }
            } else {
                UserLoginRegisterEvents.showRequiredLoginActivity(this);
            }
        } else if (id == R.id.item_btn_comment_layout) {
            startComment();
        } else if (id == R.id.item_btn_share_layout) {
            // Shares the whole merged detail item, so what is shared depends on the fields the
            // last load returned.
            ShareActivity.showShare(this, mCampusDetail);
        } else if(id == R.id.item_user_icon){
            // Opens the poster's home page using the userId from the loaded detail.
            UserHomePageActivity.showUserHomePageActivity(this,mCampusDetail.getString("userId"));
        }
    }


    /**
     * Sends a praise for mRelatedId with the fixed type "3". On success it updates mCampusDetail
     * and the views in place instead of reloading the page.
     */
    private class ClickPraiseTask extends SilentTask {
        private String mRelatedId="";
        private String mType="3";

        public ClickPraiseTask(String relatedId) {
            mRelatedId = relatedId;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected DataResult doInBackground(String... params){
            return ApiRecipes.addPraise(mRelatedId,mType);
        }
        @Override
        protected void onTaskFinished(DataResult data){
            if(!data.hasError){
                DynamicsHomeActivity.setDataNeedRefresh();
                GartenIndexHomeFragment.setDataNeedRefresh();
                // Setting praiseStatus here makes the praise click handler skip any later tap on
                // this screen, even before the next reload.
                mCampusDetail.setBool("praiseStatus",true);
                mButtonPraise.setSelected(true);
                // The count is updated only when the response carries a non-empty praiseCount. For
                // example, "7" is stored as a string in mCampusDetail and shown as 7 in green;
                // with no value, the old count text and its color stay as they were.
                if(!TextUtils.isEmpty(data.detailinfo.getString("praiseCount"))){
                    mCampusDetail.setString("praiseCount",data.detailinfo.getString("praiseCount"));
                    mPraiseCount.setText(data.detailinfo.getInt("praiseCount") + "");
                    mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
                }
            }else{
                Tips.showTips(data.message);
            }
        }
    }

    /**
     * Loads the detail for its own copy of the id. It is used for the first load, for the retry
     * from the error view and for the reload after a comment.
     */
    private class GetCampusMsgTask extends SilentTask{

        private String mId;

        public GetCampusMsgTask(String id) {
            mId=id;
        }

        @Override
        protected DataResult doInBackground(String... params){
            return  ApiDynamics.getActivcityInfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult data){
            if(!data.hasError){
                // The detail is merged into this screen's detail item before the page is refreshed,
                // because refreshPage, the praise check and sharing all read from mCampusDetail
                // rather than from this result.
                mCampusDetail.append(data.detailinfo);
                refreshPage(mCampusDetail);
                // The same result also fills the comment list, so the comments come from the same
                // response as the detail.
                mEvaList.setupData(data);
                mPageContent.setVisibility(View.VISIBLE);
                mLoadingTextView.hide();
            }else{
                // On failure the content is hidden again, even after an earlier success, and the
                // message appears in the loading view, where a tap retries.
                mPageContent.setVisibility(View.GONE);
                mLoadingTextView.showErrorText(data.message);
            }
        }
    }

    /**
     * There is no login check here, so anyone can type; login is only checked when Send is
     * pressed.
     */
    private void startComment() {
        mEvaEditText.setFocusable(true);
        mEvaEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEvaEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Clears the typed comment and hides the keyboard for the editor's window. CommitContentTask
     * calls it after a comment is sent.
     */
    public void endComment() {
        mEvaEditText.setText("");
        InputMethodManager inputManager = (InputMethodManager) mEvaEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.hideSoftInputFromWindow(mEvaEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Fills the page from the merged detail item. Each text field is hidden when its value is
     * empty, so an item with no title shows no blank title row.
     */
    private void refreshPage(DataItem data){
        if(!TextUtils.isEmpty(data.getString("title"))){
            mTitle.setText(data.getString("title"));
            mTitle.setVisibility(View.VISIBLE);
        }else{
            mTitle.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(data.getString("postTime"))){
            mPostTime.setText(data.getString("postTime"));
            mPostTime.setVisibility(View.VISIBLE);
        }else{
            mPostTime.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(data.getString("messageContent"))){
            // Content is capped at 100 lines; text longer than that is cut off by the TextView.
            mContent.setMaxLines(100);
            mContent.setText(data.getString("messageContent"));
            mContent.setVisibility(View.VISIBLE);
        }else{
            mContent.setVisibility(View.GONE);
        }

        // Only a deleteFlag of exactly 1 shows the delete button; a missing value or any other
        // value hides it.
        if (data.getInt("deleteFlag") == 1) {
            mDelete.setVisibility(View.VISIBLE);
        } else
            mDelete.setVisibility(View.GONE);

        // A zero count shows the label text instead of a number, so commentCount 0 shows "评论" and
        // commentCount 5 shows "5". The praise count below works the same way with "赞".
        if(data.getInt("commentCount") == 0){
            mCommentCount.setText("评论");
        }else{
            mCommentCount.setText(data.getInt("commentCount") + "");
        }
        if(data.getInt("praiseCount")==0){
            mPraiseCount.setText("赞");
        }else{
            mPraiseCount.setText(data.getInt("praiseCount") + "");
        }

        // The praise button's selected state and the count's color follow praiseStatus: green when
        // true, thingrey otherwise.
        if(data.getBool("praiseStatus")){
            mButtonPraise.setSelected(true);
            mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
        }else{
            mButtonPraise.setSelected(false);
            mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
        }
        DataItemArray dataItemArray=data.getDataItemArray("pic");
        // With no "pic" array, or an empty one, the grid is hidden and no data is set on it.
        if(dataItemArray != null && dataItemArray.size() > 0){
            mGridView.setDataCellClass(com.zalvoria.libsv2.page.recipes.cell.RecipeGridViewCell.class);
            mGridView.setScrollEnable(false);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   DataResult result= mGridView.getDataList();
                    if (result != null) {
                        // 数据同步
                        PhotoBrowseActivity.showPhoto(NewsDetailActivity.this, result.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
                    }
                }
            });
            DataResult list=new DataResult();
            // At most nine pictures are shown. For example, an array of 12 adds items 0 to 8 one
            // by one, while an array of 4 is appended whole.
            if(dataItemArray.size() > 9){
                for (int i=0; i<9; i++) {
                    list.addItem(dataItemArray.getItem(i));
                }
            }else{
                list.append(dataItemArray);
            }
            list.makeCopy().syncItemsDataFromKey("url","imgUrl");

            mGridView.setupData(list);
            mGridView.setVisibility(View.VISIBLE);
        }else{
            mGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a comment with a progress tip. The server message is shown on both success and
     * failure.
     */
    private class CommitContentTask extends ProgressTipsTask{
        @Override
        protected DataResult doInBackground(String... params){
            return ApiCommon.addComment(params[0],params[1],params[2]);
        }
        @Override
        protected void onTaskFinished(DataResult data){
            Tips.showTips(data.message);
            if (!data.hasError) {
                DynamicsHomeActivity.setDataNeedRefresh();
                GartenIndexHomeFragment.setDataNeedRefresh();
                // On success the editor is cleared and the keyboard hidden first, and then the
                // whole detail is reloaded so the comment count and comment list include the new
                // comment.
                endComment();
                new GetCampusMsgTask(mId).execute();
            }
        }
    }
}
