/*
 * Shows one recipe's detail page: text, post time, up to nine pictures, praise and comment counts
 * and the comment list. setupViews finds the views, then GetRecipesMsgTask loads the detail by id.
 * On success it merges the response into mRecipesDetail, which refreshPage renders and which the
 * praise, share and user-icon actions read. ClickPraiseTask and CommitContentTask post to the API
 * and, on success, flag RecipesHomeActivity to reload when it next resumes; a posted comment also
 * reloads this page.
 */
package com.zalvoria.libsv2.page.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.AnimationGridMeasuredView;
import com.zalvoria.libsv1.list.DataListMeasuredView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiCommon;
import com.zalvoria.libsv2.api.ApiRecipes;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.zalvoria.libsv2.page.recipes.cell.RecipeGridViewCell;
import com.zalvoria.libsv2.page.recipes.cell.RecipesCommentCell;
import com.zalvoria.libsv2.page.share.ShareActivity;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.zalvoria.libsv2.setting.cells.ListViewClearEmptyCell;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * 美食攻略详情
 *
 */
public class RecipesDetailActivity extends KwbBaseActivity implements View.OnClickListener{
	/**
	 * Each instance of this screen holds its own merged detail; each load only appends onto it.
	 */
	private final DataItem mRecipesDetail = new DataItem();
	/**
	 * Recipe id from the launch bundle; when empty, no load is started and the page content stays
	 * hidden.
	 */
	private String mId;
	/**
	 * When true, initView focuses the comment box and raises the keyboard as soon as the views
	 * exist.
	 */
	private boolean mIsComment = false;
	
	private LoadingTextView mLoadingTextView;
	private LinearLayout mPageContent;
	
	private AnimationGridMeasuredView mGridView = null;      // 图像列表
	private TextView mContent = null;                        // 正文 
	private TextView mPostTime = null;					   	 // 发表时间
	private ImageView mButtonPraise = null;				     // 赞按钮
	private TextView mPraiseCount = null;			   	 	 // 赞数据
	private TextView mCommentCount = null;			         // 评论数据
	private DataListMeasuredView mEvaList = null;            // 评论列表
	
	private EditText mEvaEditText;	                         // 评论输入框
	/**
	 * Starts this screen with the recipeId and isComment keys that onInitParams reads back;
	 * isComment is unboxed by putBoolean, so it must not be null.
	 */
	public static void showRecipesDetailActivity(Activity fromAct, String id,Boolean isComment){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("recipeId", id);
		bundle.putBoolean("isComment", isComment);
        intent.putExtras(bundle);
        intent.setClass(fromAct, RecipesDetailActivity.class);
        fromAct.startActivity(intent);
	}
	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {
		mId = savedInstanceState.getString("recipeId");
		mIsComment = savedInstanceState.getBoolean("isComment");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.recipes_detail_activity);
		
		initView();
		
		// Only a non-empty id triggers the first load; the error view's click listener repeats the
		// same load with mId.
		if(!TextUtils.isEmpty(mId)){
			new GetRecipesMsgTask(mId).execute();
		}
	}
	
	private void initView() {
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle(getString(R.string.activity_title_recipes));
		topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mContent = (TextView)findViewById(R.id.item_recipe_content);
		mPostTime = (TextView)findViewById(R.id.post_time);
		mButtonPraise = (ImageView) findViewById(R.id.item_btn_praise);
		mPraiseCount = (TextView)findViewById(R.id.item_praise_count);
		mCommentCount = (TextView)findViewById(R.id.item_comment_count);
		mEvaEditText = (EditText)findViewById(R.id.recipes_detail_eva_edittext);
		mGridView = (AnimationGridMeasuredView)findViewById(R.id.gridView);
		
		LinearLayout mPraiseLayout = (LinearLayout) findViewById(R.id.item_btn_praise_layout);
		LinearLayout mCommentLayout = (LinearLayout) findViewById(R.id.item_btn_comment_layout);
		LinearLayout mButtonShare = (LinearLayout) findViewById(R.id.item_btn_share_layout);
		mPraiseLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
		mButtonShare.setOnClickListener(this);
		
		//评论
		mEvaEditText = (EditText)findViewById(R.id.recipes_detail_eva_edittext);
		Button mSendEvaMsg = (Button) findViewById(R.id.recipes_detail_send_button);
		mSendEvaMsg.setOnClickListener(this);
		
		mPageContent = (LinearLayout)findViewById(R.id.detail_page_content);
		// Content stays hidden until a load succeeds, since only the success path makes it
		// visible.
		mPageContent.setVisibility(View.GONE);
		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetRecipesMsgTask(mId).execute();
			}
		});
		
		initListView();
		
		// Runs last so the comment EditText has been found before it is focused.
		if(mIsComment){
			startComment();
		}
	}
	
	private void initListView() {
		// 评论列表
		mEvaList = (DataListMeasuredView) findViewById(R.id.recipes_detail_evaluate_list);
		// A zero-color selector and no divider keep comment rows plain; scrolling is turned off on
		// the list itself.
		mEvaList.setSelector(new ColorDrawable(0));
		mEvaList.setDivider(null);
		mEvaList.setScrollEnable(false);
		mEvaList.setEmptyCellClass(ListViewClearEmptyCell.class);
		mEvaList.setDataCellClass(RecipesCommentCell.class);
		// Tapping any comment only opens the comment box; the row's data is not used.
		mEvaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				startComment();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.recipes_detail_send_button==id){//发送
			// The text is trimmed first, so input of only spaces counts as empty and is rejected
			// with a tip.
			String content = mEvaEditText.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				Tips.showTips("评论内容不能为空");
				return;
			}
			
			if(UserInfo.hasLogined()){
				// Arguments reach ApiCommon.addComment in order: "2", the recipe id, then the
				// text. A guest is sent to login instead, and the typed text stays in the box.
				new CommitContentTask().execute( "2",mId,content);
			}else{
				UserLoginRegisterEvents.showRequiredLoginActivity(this);
			}
		}else if(R.id.item_btn_praise_layout==id){//赞
			if(UserInfo.hasLogined()){
				// Praise is sent only while praiseStatus is false; after a successful praise
				// ClickPraiseTask sets it true, so later taps do nothing.
				if(mRecipesDetail.getBool("praiseStatus")==false){
					new ClickPraiseTask(mId).execute();
				}
			}else{
				UserLoginRegisterEvents.showRequiredLoginActivity(this);
			}
		}else if(R.id.item_btn_comment_layout==id){//评论
			startComment();
		}else if(R.id.item_btn_share_layout==id){//分享
			// Shares the whole merged detail item, with whatever keys the loads so far have
			// returned.
			ShareActivity.showShare(this, mRecipesDetail);
		}else if(R.id.item_user_icon==id){//点击头像进入用户首页
			UserHomePageActivity.showUserHomePageActivity(this, mRecipesDetail.getString("userId"));
		}
	}
	
	private void startComment(){
		// Focus is requested before the keyboard is toggled so typing goes to the comment box.
		mEvaEditText.setFocusable(true);
		mEvaEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mEvaEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(16, InputMethodManager.SHOW_FORCED);
	}
	
	public void endComment(){
		// Clears the sent text, then closes the keyboard both by toggling it and by hiding it from
		// the box's window.
		mEvaEditText.setText("");
		InputMethodManager imm = (InputMethodManager) mEvaEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(16, InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(mEvaEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
	}
	/** 刷新页面 */
	private void refreshPage(final DataItem mDetail){

		// Post time and body are shown only when non-empty; otherwise their views are hidden.
		if( !TextUtils.isEmpty(mDetail.getString("postTime")) ){
			mPostTime.setText(mDetail.getString("postTime"));
			mPostTime.setVisibility(View.VISIBLE);
		} else {
			mPostTime.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(mDetail.getString("messageContent"))){
			// 最多显示一百行数据
			mContent.setMaxLines(100);  
			mContent.setText(mDetail.getString("messageContent"));
			mContent.setVisibility(View.VISIBLE);
		} else {
			mContent.setVisibility(View.GONE);
		}
		
		// A count of zero shows the plain label instead of a number: commentCount 0 shows the word
		// for comment, while 5 shows "5".
		if( 0 == mDetail.getInt("commentCount"))
			mCommentCount.setText("评论");
		else
			mCommentCount.setText("" + mDetail.getInt("commentCount"));
		
		if( 0 == mDetail.getInt("praiseCount"))
			mPraiseCount.setText("赞");
		else
			mPraiseCount.setText("" + mDetail.getInt("praiseCount"));
		
		// The praise button's selected state and the count's green or grey color follow
		// praiseStatus.
		if(mDetail.getBool("praiseStatus")){
			mButtonPraise.setSelected(true);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
		} else {
			mButtonPraise.setSelected(false);
			mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.thingrey));
		}
		final DataItemArray datas = mDetail.getDataItemArray("pic");
		// With a null or empty picture array the grid is hidden.
		if( null != datas && datas.size() > 0){
			mGridView.setDataCellClass(RecipeGridViewCell.class);
			mGridView.setScrollEnable(false);  // grid view不能滚动
			// The click listener is set anew on each refresh; it opens the photo browser at the
			// tapped position with a copy of the grid's items run through
			// syncItemsDataFromKey("imgUrl", "url").
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					DataResult dataResult = mGridView.getDataList();
					if( dataResult != null )
						// 将img 转化为url
						PhotoBrowseActivity.showPhoto(RecipesDetailActivity.this, 
								dataResult.makeCopy().syncItemsDataFromKey("imgUrl", "url"), position);
				}
			});

			// 图片数据一次显示9张
			DataResult dataResult = new DataResult();
			// At most nine pictures reach the grid: with 12 in the array only items 0 to 8 are
			// added, and with 4 all are appended.
			if( datas.size() > 9){
				for(int i=0; i<9; ++i)
					dataResult.addItem(datas.getItem(i));
			} else {
				dataResult.append(datas);
			}
			
			dataResult.makeCopy().syncItemsDataFromKey("url", "imgUrl");
			mGridView.setupData(dataResult);
			mGridView.setVisibility(View.VISIBLE);
		}else
			mGridView.setVisibility(View.GONE);
	}
	
	
	private class ClickPraiseTask extends SilentTask{
		private String mType = "2";
		private String mRelatedId;
		public ClickPraiseTask(String relatedId){
			mRelatedId = relatedId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiRecipes.addPraise(mRelatedId, mType);
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			// On success the praise is recorded in mRecipesDetail and on screen without reloading
			// the page.
			if(!result.hasError){
				RecipesHomeActivity.setDataNeedRefresh();
				mRecipesDetail.setBool("praiseStatus", true);
				mButtonPraise.setSelected(true);
				//更新赞数
				if(!TextUtils.isEmpty(result.detailinfo.getString("praiseCount"))){
					mRecipesDetail.setString("praiseCount", result.detailinfo.getString("praiseCount"));
					mPraiseCount.setText(""+result.detailinfo.getInt("praiseCount"));
					mPraiseCount.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
				}
			} else {
				Tips.showTips(result.message);
			}
		}
	}
	
	/**
	 * 获取点赞评详细信息
	 */
	private class GetRecipesMsgTask extends SilentTask {
		/**
		 * The task keeps its own id, which shadows the activity's mId.
		 */
		private String mId;
		public GetRecipesMsgTask(String id){
			mId = id;
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiRecipes.getRecipeMsgById(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if(!result.hasError){
				// append merges into this screen's detail, so keys from earlier loads stay unless
				// the response overwrites them.
				mRecipesDetail.append(result.detailinfo);
				refreshPage(mRecipesDetail);
				// The whole result feeds the comment list, while its detailinfo feeds the merged
				// detail.
				mEvaList.setupData(result);
				mPageContent.setVisibility(View.VISIBLE);
				mLoadingTextView.hide();
			}else{
				mPageContent.setVisibility(View.GONE);
				// The error text is clickable and retries the load.
				mLoadingTextView.showErrorText(result.message);
			}
		}
	}
	
	/**提交评论*/
	private class CommitContentTask extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiCommon.addComment(params[0],params[1],params[2]);
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			// The server message is shown whether or not the comment was saved.
			Tips.showTips(result.message);
			// On success the box is cleared and the keyboard closed, the home list is flagged for
			// reload, and the detail is fetched again so new counts and comments appear.
			if(!result.hasError){
				//清空评论
				endComment();
				//刷新食谱列表
				RecipesHomeActivity.setDataNeedRefresh();
				//刷新评论列表
				new GetRecipesMsgTask(mId).execute();
			}
		}
	}
}
