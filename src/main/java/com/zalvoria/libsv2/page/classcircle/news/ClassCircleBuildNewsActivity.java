/*
 * Screen for writing a new class news post or editing an existing one. The launch methods pass
 * classId and, for editing, the news id and an edit flag, which onInitParams reads. In edit mode
 * setupViews fetches the stored news with getClassActivityInfo before showing the form. The
 * picture view reports picked images into mFristImageUrl and mPicPath. submit merges these with
 * the FormData post item and sends them through EditActivityOrNewsActivityTask or
 * ReleaseClassCircleNewsTask; on success it flags the news list for refresh and closes.
 */
package com.zalvoria.libsv2.page.classcircle.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.page.classcircle.util.EditActivityOrNewsActivityTask;
import com.zalvoria.libsv2.page.classcircle.view.ClassCircleIssueMutilPicView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.util.ArrayList;

public class ClassCircleBuildNewsActivity extends KwbBaseActivity{
	private String mClassId;
	private ClassCircleIssueMutilPicView mIssuePicView;
	private Button mButtonNews;
	private EditText mEdittextTitle;
	private EditText mEdittextComments;
	private ImageView mImageViewTop;
	private LinearLayout mLinearLayoutEditText;
	private LoadingTextView mLoadingTextView;
	/**
	 * The form state is saved in onSaveInstanceState and restored in setupViews, so field values
	 * survive the activity being recreated.
	 */
	private final FormData mFormData = new FormData(this.getClass().getSimpleName());
	private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
	private String mFristImageUrl;
	private String mPicPath;
	private DataItemArray mImagesData = new DataItemArray();
	/**
	 * Toggled by mImageViewTop and sent as "rank": "1" when true, "0" when false. In edit mode it
	 * is set from the fetched rank.
	 */
	private boolean mIsTop = false;
	private boolean mIsEdit = false;
	private String mNewsId;
	
	/**
	 * No "edit" or "id" extras are put here, so onInitParams reads false and null, and the screen
	 * opens in create mode.
	 */
	public static void showClassCircleBuildNewsActivity(Activity fromActivity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(fromActivity, ClassCircleBuildNewsActivity.class);
		fromActivity.startActivity(intent);
	}
	
	public static void showClassCircleBuildNewsActivity(Activity fromActivity, String classId, String id, boolean isEdit) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		bundle.putBoolean("edit", isEdit);
		bundle.putString("id", id);
		intent.putExtras(bundle);
		intent.setClass(fromActivity, ClassCircleBuildNewsActivity.class);
		fromActivity.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		mFormData.onSaveInstanceState(outState);
		mPhotoPicker.onSaveInstanceState(outState);
	}

	@Override
	protected void onInitParams(@NonNull Bundle data) {
		mClassId = data.getString("classId");
		mIsEdit = data.getBoolean("edit");
		mNewsId = data.getString("id");
	}

	@Override
	protected void setupViews(Bundle data) {
		setContentView(R.layout.class_circle_news_build_activity);
		getWindow().setSoftInputMode(  
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN ); 
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle("班级新闻");
		topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying from the error view repeats the fetch of the existing news.
				new getClassActivityInfo().execute();
			}
		});
		mButtonNews = (Button) findViewById(R.id.relase_news_btn);
		mButtonNews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		mLinearLayoutEditText = (LinearLayout) findViewById(R.id.linearlayout_edit_all);
		mEdittextTitle = (EditText) findViewById(R.id.edittext_title);
		mEdittextComments = (EditText) findViewById(R.id.edittext_comments);
		mImageViewTop = (ImageView) findViewById(R.id.imangeview_top);
		mImageViewTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon always follows the new value: open_icon for top, close_icon otherwise.
				if (mIsTop) {
					mIsTop = false;
					mImageViewTop.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
				}else {
					mIsTop = true;
					mImageViewTop.setImageDrawable(getResources().getDrawable(R.drawable.open_icon));
				}
			}
		});
		mPhotoPicker.setMaxSize(2048, 2048);
		mPhotoPicker.setMinImageSize(300, 150);
		mPhotoPicker.onRestoreInstanceState(data);
		
		initFormSettings();
		mFormData.onRestoreInstanceState(data);
		mIssuePicView = (ClassCircleIssueMutilPicView) findViewById(R.id.class_circle_issue_pic_view);
		// At most 15 pictures can be attached.
		mIssuePicView.setmAddImgMaxsize(15);
		mIssuePicView.setmOnPicResultListener(new ClassCircleIssueMutilPicView.onPicResultListener() {
			
			@Override
			public void returnPicResult(ArrayList picList) {
				// The first picture becomes the cover "img". The list is flattened to a
				// comma-joined string, so [a, b] becomes "a,b" and an empty list becomes "". Any
				// space inside an entry is removed as well.
				mFristImageUrl = picList.isEmpty() ? null : picList.get(0).toString();
				mPicPath = picList.toString().replace("[", "").replace("]", "").replace(" ", "");
			}
		});
		
		// In create mode the form is shown at once. In edit mode it is only shown after the fetch
		// succeeds.
		if (mIsEdit) {
			new getClassActivityInfo().execute();
		}else {
			mLoadingTextView.setVisibility(View.GONE);
			mLinearLayoutEditText.setVisibility(View.VISIBLE);
		}
	}
	
	private void initFormSettings() {
		mFormData.bindSaveKey("imgUrls",0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picker results are forwarded to the picture view, which then calls returnPicResult.
		mIssuePicView.onActivityResult(requestCode, resultCode, data);
	}
	
	private void submit() {
		// The edit branch also sends the news "id". Unlike the create branch, it checks only title
		// and content, so an edit with no pictures is accepted.
		if (mIsEdit) {
			DataItem dataItem = mFormData.getPostItem();
			dataItem.setString("imgUrls",mPicPath);
			if (!TextUtils.isEmpty(mClassId)) {
				dataItem.setString("classId", mClassId);
			}
			dataItem.setString("img", mFristImageUrl);
			dataItem.setString("type", "1");
			dataItem.setString("id", mNewsId);
			dataItem.setString("title",mEdittextTitle.getText().toString());
			dataItem.setString("messageContent",mEdittextComments.getText().toString());
			if (mIsTop) {
				dataItem.setString("rank", "1");
			}else {
				dataItem.setString("rank", "0");
			}
			
			// Validation reads the values back from dataItem, so the title entered in the EditText
			// is what gets checked.
			if(TextUtils.isEmpty(dataItem.getString("title"))){
				Tips.showTips("请输入标题");
			}else if(TextUtils.isEmpty(dataItem.getString("messageContent"))){
				Tips.showTips("请添加新闻内容");
			}else{
				new EditActivityOrNewsActivityTask(dataItem,new TaskCallBack() {
					
					@Override
					public void onTaskFinished(DataResult result) {
						if(result.hasError){
							Tips.showTips(result.message);
						}else{
							Tips.showTips(result.message);
							// Marks the news list as needing a reload so the change appears when
							// this screen closes.
							ClassCircleNewsListActivity.setDataNeedRefresh();
							finish();
						}
					}
				}).execute();
			}
		}else {
			DataItem dataItem = mFormData.getPostItem();
			dataItem.setString("imgUrls",mPicPath);
			if (!TextUtils.isEmpty(mClassId)) {
				dataItem.setString("classId", mClassId);
			}
			dataItem.setString("type", "1");
			dataItem.setString("img", mFristImageUrl);
			dataItem.setString("title",mEdittextTitle.getText().toString());
			dataItem.setString("messageContent",mEdittextComments.getText().toString());
			if (mIsTop) {
				dataItem.setString("rank", "1");
			}else {
				dataItem.setString("rank", "0");
			}
			
			if(TextUtils.isEmpty(dataItem.getString("title"))){
				Tips.showTips("请输入标题");
			}else if(TextUtils.isEmpty(mPicPath)){
				Tips.showTips("请添加图片");
			}else if(TextUtils.isEmpty(dataItem.getString("messageContent"))){
				Tips.showTips("请添加新闻内容");
			}else{
				// ReleaseClassCircleNewsTask calls the callback only on success and shows the
				// error itself, so the error branch below is not reached through this task.
				new ReleaseClassCircleNewsTask(dataItem,new TaskCallBack() {
					
					@Override
					public void onTaskFinished(DataResult result) {
						if(result.hasError){
							Tips.showTips(result.message);
						}else{
							Tips.showTips(result.message);
							ClassCircleNewsListActivity.setDataNeedRefresh();
							finish();
						}
					}
				}).execute();
			}
		}
		
	}
	
	/**
	 * Posts a new news item through saveClassGroupActivity with the progress UI of
	 * ProgressTipsTask.
	 */
	private class ReleaseClassCircleNewsTask extends ProgressTipsTask{
		private DataItem mPostItem;
		private TaskCallBack mCallback = null;
		
		public ReleaseClassCircleNewsTask(DataItem item,TaskCallBack callback){
			mPostItem = item;
			mCallback = callback;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiClassGroup.saveClassGroupActivity(mPostItem);
		}
		@Override
		protected void onTaskFinished(DataResult result) {
			if(!result.hasError){
				mCallback.onTaskFinished(result);
			}else{
				Tips.showTips(result.message);
			}
		}
	}
	
	/**
	 * Loads the news given by mNewsId without a progress dialog, then fills the form with it.
	 */
	private class getClassActivityInfo extends SilentTask{
		
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiClassGroup.getClassActivityInfo(mNewsId);
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			// On failure it shows the message and finishes the activity, then switches to the
			// error view.
			if(result.hasError){
				Tips.showTips(result.message);
				finish();
				mLoadingTextView.setVisibility(View.VISIBLE);
				mLinearLayoutEditText.setVisibility(View.GONE);
			}else{
				DataItem dataItem = result.detailinfo;
				if (dataItem != null) {
					mEdittextTitle.setText(dataItem.getString("title"));
					mEdittextComments.setText(dataItem.getString("messageContent"));
					// A rank of 0 means not on top. Any other value turns the top switch on.
					if (dataItem.getInt("rank") == 0) {
						mIsTop = false;
						mImageViewTop.setImageDrawable(getResources().getDrawable(R.drawable.close_icon));
					}else {
						mImageViewTop.setImageDrawable(getResources().getDrawable(R.drawable.open_icon));
						mIsTop = true;
					}
					 
					 // The stored pictures replace mImagesData only when a "pic" array is present.
					 // Otherwise the empty array set at construction is kept.
					 DataItemArray itemArray = dataItem.getDataItemArray("pic");
					 if (itemArray != null) {
						 mImagesData = itemArray;
					}
				 }
				 
				// The pictures are wrapped in a DataResult, and each item is flagged "mIsEdit"
				// true before being handed to the picture view.
				DataResult dataResult = new DataResult();
				dataResult.append(mImagesData);
				dataResult.setAllItemsToBooleanValue("mIsEdit", true);
				mIssuePicView.setImage(dataResult, true);
				mLoadingTextView.setVisibility(View.GONE);
				mLinearLayoutEditText.setVisibility(View.VISIBLE);
			}
		}
	}
}
