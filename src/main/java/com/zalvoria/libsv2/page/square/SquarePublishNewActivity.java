/*
 * Lets a logged-in user compose a square post from free text plus up to nine images and publish
 * it. Images are uploaded as soon as they are picked, one at a time or in a batch, and each server
 * reply is kept twice: its "imgUrl" in mPicPaths, whose comma-joined form is the picture list sent
 * on publish, and the whole item in mImagesData, which feeds the image grid. Add, replace and
 * delete all end in setupImagesDataFromServerData, which rebuilds the form list so the grid and
 * the "images" form value match the two lists. Picking goes through PhotoPicker and returns
 * through onActivityResult, where the tag set before opening the picker chooses between adding and
 * replacing.
 */
package com.zalvoria.libsv2.page.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSquare;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.form.cells.FormGridImageCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.UploadMultiPhotoTask;

import java.util.ArrayList;

public class SquarePublishNewActivity extends KwbBaseActivity implements FormGridImageCell.FormGridImageListener
{
	/**
	 * Picker tags: onActivityResult uploads a single picked file as a new image for ADD and treats
	 * any other tag as a replace of the image at mDelImagePosition.
	 */
	private static final int PICKER_TYPE_ADD_IMAGE = 1;
	private static final int PICKER_TYPE_REPLACE_IMAGE = 2;
	private DataListView mListView;
	private final PhotoPicker mPhotoPicker = new PhotoPicker(this);
	/**
	 * Server url of the grid image being replaced; it is saved across recreation because the
	 * picker result arrives in a later callback than onGridImageReplace.
	 */
	private String mReplaceImagePath = "";
	/**
	 * Grid index used by whichever delete or replace task finishes next; the tasks read this field
	 * when they complete instead of keeping their own copy, so it must be set before each task
	 * starts.
	 */
	private int mDelImagePosition;
	private final DataItemArray mImagesData = new DataItemArray();
	/**
	 * Server "imgUrl" values in the order they were added; its size limits further picks to nine
	 * in total, and its joined form is the publish payload.
	 */
	private final ArrayList<String> mPicPaths = new ArrayList<String>();
	
	public static void showPublish(Activity activity)
	{
		Intent intent = new Intent();
		intent.setClass(activity, SquarePublishNewActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Form state keyed by the simple class name; it holds "content" and the "images" count string.
	 */
	private final FormData mFormData = new FormData(getClass().getSimpleName());
	
	@Override
	protected void onInitParams(@NonNull Bundle extras)
	{
	}

	@Override
	protected void setupViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.square_publish_new_activity);
		mPhotoPicker.setMaxSize(2048, 2048);
		mPhotoPicker.setMinImageSize(300,150);
		mPhotoPicker.onRestoreInstanceState(savedInstanceState);
		
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle("发布到广场");
		topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topTitleView.setRightButtonText("发布");
		topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Publishing requires login; otherwise the login screen opens and nothing is sent.
				if(UserInfo.hasLogined())
				{
					// When the form reports an error value, the click does nothing and shows no
					// tip.
					if(!mFormData.hasErrorValue())
					{
						String picsArray = setListToStringWithComma(mPicPaths);
						String content = mFormData.getPostItem().getString("content");
						// At least one of text or pictures is required: no images and blank text
						// shows the tip, while three images and no text publishes "u1,u2,u3" with
						// empty content.
						if(TextUtils.isEmpty(picsArray) && TextUtils.isEmpty(content))
						{
							Tips.showTips("图片或文字，至少填一个");
						}
						else
						{
							new SquarePublishNewTopicTask(mFormData.getPostItem().getString("content"), picsArray).execute();
						}
					}
				}
				else
				{
					 UserLoginRegisterEvents.showRequiredLoginActivity(SquarePublishNewActivity.this);
				}
			}
		});
		// Save keys are bound before the form restores its saved state on the next line, and both
		// happen before buildFormViewData reads the "content" value.
		initFormSettings();
		mFormData.onRestoreInstanceState(savedInstanceState);
		// The image lists are restored before the list view is set up, so the first
		// buildFormViewData already shows the images uploaded before recreation.
		if(savedInstanceState != null)
		{
			mImagesData.clear().append((DataItemArray)savedInstanceState.getParcelable("imagesData"));
			mPicPaths.addAll(savedInstanceState.getStringArrayList("picPaths"));
			mReplaceImagePath = savedInstanceState.getString("replaceImagePath");
			mDelImagePosition = savedInstanceState.getInt("delImagePosition");
		}
		
		mListView = (DataListView) findViewById(R.id.list_view);
		mListView.setDataCellSelector(new FormCellSelector());
		mListView.setScrollEnable(false);
		// A transparent selector, so tapping a form cell shows no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setupData(buildFormViewData());
	}
	
	//arrayList转半角逗号分隔的String，跳过空串
    private String setListToStringWithComma(ArrayList<String> paths)
    {
      	// Joins with commas and skips empty strings: ["a", "", "b"] gives "a,b". A null list, or
      	// one holding only empty strings, gives "", which the publish click treats as having no
      	// pictures.
      	StringBuffer str = new StringBuffer();
    	if(paths != null)
    	{
	     	for (String path : paths) {
	     		if(path.length() >= 1)
	     		{
	     			if(str.length() > 0) str.append(",");
	     			str.append(path);
	     		}
			}
    	}
    	return str.toString();
    }
    
	private void initFormSettings()
	{
		mFormData.bindSaveKey("content", 0);
		mFormData.bindSaveKey("images", 0);
	}
	
	private DataResult buildFormViewData()
	{
		DataResult dr = new DataResult();
		
		// The "content" cell takes its value from the form, so rebuilding the list keeps the text
		// already typed.
		FormItemUtil.with(mFormData)
				    .inputTypeText().formKey("content")
				    .hint(R.string.basic_info_form_mutil_edit_hint)
				    .intFlag(1000)
				    .value(mFormData.getFormValue("content"))
				    .top10Dp(true).hasArrow(false).cellStyle(FormCellSelector.CELLSTYLE_MULTIEDIT)
				    .into(dr);
		// The grid is backed directly by mImagesData, so changes to that array appear after the
		// next rebuild.
		FormItemUtil.with(mFormData).formKey("images").title(R.string.send_mutil_photo_choose_photo)
					.itemArray(mImagesData)
					.top10Dp(true).cellStyle(FormCellSelector.CELLSTYLE_GRIDIMAGES).into(dr);
		
		// The "images" form value is the image count as a string, for example "3" for three
		// images, or empty when there are none.
		mFormData.setString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
		return dr;
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		// Saves everything setupViews restores, under the same keys.
		super.onSaveInstanceState(outState);
		mFormData.onSaveInstanceState(outState);
		mPhotoPicker.onSaveInstanceState(outState);
		outState.putParcelable("imagesData", mImagesData);
		outState.putStringArrayList("picPaths", mPicPaths);
		outState.putString("replaceImagePath", mReplaceImagePath);
		outState.putInt("delImagePosition", mDelImagePosition);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        // Only results that belong to the photo picker are handled here; all others go only to the
        // superclass.
        if(mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data))
		{
        	// A single file from the camera or album is uploaded at once, not at publish time.
        	String sdCardFile = mPhotoPicker.onActivityResult(requestCode, resultCode, data);//拍照或从本地相册获取的单张图片
        	if(sdCardFile != null)
        	{
        		// Replace uses mReplaceImagePath, which was captured when the replace was
        		// requested.
        		if (mPhotoPicker.getPickerTag() == SquarePublishNewActivity.PICKER_TYPE_ADD_IMAGE)
				{
        			new ImageAddTask(sdCardFile).execute();
				}
        		else
        		{
        			new ImageReplaceTask(sdCardFile, mReplaceImagePath).execute();
        		}
        	}
        	// A multi-selection from the system album is uploaded as a batch through
        	// UploadMultiPhotoTask, started from the list view's message queue; each successful
        	// result is appended the same way ImageAddTask appends a single image.
        	final ArrayList<String> lists = mPhotoPicker.onLocalAlbumResult(requestCode, resultCode, data);//从系统相册选择多图
        	if(lists != null)
        	{
        		mListView.post(new Runnable() {
    				@Override
    				public void run() {
    					new UploadMultiPhotoTask(new TaskCallBack() {
    						@Override
    						public void onTaskFinished(DataResult taskResult) {
    							// Failed results are dropped without a tip, unlike in the
    							// single-image tasks.
    							if(!taskResult.hasError)
    							{
    								mPicPaths.add(taskResult.detailinfo.getString("imgUrl"));
    								mImagesData.add(taskResult.detailinfo);
    								setupImagesDataFromServerData();
    							}
    						}
    					},null).execute(lists,STORE.IMAGEURL_RELATED_SQUARE);
    				}
    			});
        	}
		}
	}
	
	private void setupImagesDataFromServerData()
	{
		// The delete and replace handlers read "url" from grid items and remove that value from
		// mPicPaths, which is filled from "imgUrl", so these key syncs keep both lists holding the
		// same strings.
		mImagesData.syncItemsDataFromKey("thumbnailUrl", "thumbnail");
		mImagesData.syncItemsDataFromKey("imgUrl", "url");
		// Uses the same count rule as buildFormViewData, so deleting the last image leaves "".
		mFormData.syncString("images", mImagesData.size() > 0 ? String.valueOf(mImagesData.size()) : "");
		// The whole form list is rebuilt, not only the grid.
		mListView.setupData(buildFormViewData());
	}
	
	@Override
	public void onGridImageAdd(DataListView list, int listPosition, DataGridView owner) 
	{
		if(UserInfo.hasLogined())
		{
			mPhotoPicker.setPickerTag(SquarePublishNewActivity.PICKER_TYPE_ADD_IMAGE);
			// Only the remaining slots can be chosen: with 3 images uploaded, up to 6 more can be
			// picked.
			mPhotoPicker.showPickerChoiceMultiPic(9 - mPicPaths.size());//支持多选
		}
		else
		{
			UserLoginRegisterEvents.showRequiredLoginActivity(this);
		}
	}

	@Override
	public void onGridImageDelete(DataListView list, int listPosition, DataGridView owner, int gridPosition) 
	{
		// The position is recorded now because ImageDeleteTask removes the mImagesData entry at
		// this index only after the server call succeeds.
		mDelImagePosition = gridPosition;
		String delImagePath = owner.getDataItem(gridPosition).getString("url");
		new ImageDeleteTask(delImagePath).execute();
	}

	@Override
	public void onGridImageReplace(DataListView list, int listPosition, DataGridView owner, int gridPosition) 
	{
		// Tag, index and old url are all stored before the picker opens, because the picked file
		// arrives later in onActivityResult.
		mPhotoPicker.setPickerTag(SquarePublishNewActivity.PICKER_TYPE_REPLACE_IMAGE);
		mDelImagePosition = gridPosition;
		mReplaceImagePath = owner.getDataItem(gridPosition).getString("url");
		mPhotoPicker.showPickerChoice();
	}
	
	/**
	 * Posts the text and the comma-joined picture urls; on success it tells SquareHomeView to
	 * refresh and closes this screen, otherwise it only shows the server message.
	 */
	private class SquarePublishNewTopicTask extends ProgressTipsTask
	{
    	private String mContent;
    	private String mPaths;
    	
        public SquarePublishNewTopicTask(String content, String picsContent) 
        {
			mContent = content;
			mPaths = picsContent;
		}
        
		@Override
		protected DataResult doInBackground(String... arg0)
		{
			DataResult r = ApiSquare.saveSquare(null, null, mContent, mPaths);
			return r;
		}
		
		@Override
		protected void onTaskFinished(DataResult taskResult) 
		{
			Tips.showTips(taskResult.message);
			if(!taskResult.hasError)
			{
				SquareHomeView.setDataNeedRefresh();
				finish();
			}
		}
	}
	
	/**
	 * Deletes one uploaded image on the server, then drops its url from mPicPaths by value and its
	 * grid item by mDelImagePosition.
	 */
	private class ImageDeleteTask extends ProgressTipsTask
	{
		private String mDelImagePath = "";
		public ImageDeleteTask(String delImagePath) {
			mDelImagePath = delImagePath;
		}
		
		@Override
		protected DataResult doInBackground(String... params) 
		{
			return ApiUpload.delImageUrl(mDelImagePath);
		}
		
		@Override
		protected void onTaskFinished(DataResult taskResult)
		{
			Tips.showTips(taskResult.message);
			if(!taskResult.hasError)
			{
				// Removal is by value, so if the same url appears twice only the first entry is
				// removed.
				mPicPaths.remove(mDelImagePath);
				mImagesData.remove(mDelImagePosition);
				setupImagesDataFromServerData();
			}
		}
	}
	
	/**
	 * Uploads a new local file in place of an existing server image.
	 */
	private class ImageReplaceTask extends ProgressTipsTask
	{
		private String mAddLocalPath = "";
		private String mDelImagePath = "";
		public ImageReplaceTask(String addLocalPath,String delImagePath) {
			mAddLocalPath = addLocalPath;
			mDelImagePath = delImagePath;
		}
		@Override
		protected DataResult doInBackground(String... params)
		{
			return ApiUpload.replaceImageUrl(STORE.IMAGEURL_RELATED_SQUARE,mAddLocalPath, mDelImagePath);
		}
		@Override
		protected void onTaskFinished(DataResult taskResult)
		{
			Tips.showTips(taskResult.message);
			if(!taskResult.hasError)
			{
				// The new url is appended to the end of mPicPaths while the grid item goes back to
				// its old index, so the published picture order follows upload order rather than
				// grid order.
				mPicPaths.remove(mDelImagePath);
				mPicPaths.add(taskResult.detailinfo.getString("imgUrl"));
				
				mImagesData.remove(mDelImagePosition);
				// Removing and then inserting at the same index keeps the other grid images where
				// they were.
				mImagesData.add(taskResult.detailinfo, mDelImagePosition);
				setupImagesDataFromServerData();
			}
		}
	}
	
	/**
	 * Uploads one local file and appends the server's reply to both image lists.
	 */
	private class ImageAddTask extends ProgressTipsTask
	{
		private String mAddLocalPath = "";
		public ImageAddTask(String addLocalPath) {
			mAddLocalPath = addLocalPath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DataResult doInBackground(String... params) 
		{
			return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_SQUARE,mAddLocalPath, false);
		}

		@Override
		protected void onTaskFinished(DataResult taskResult) 
		{
			Tips.showTips(taskResult.message);
			if(!taskResult.hasError)
			{
				mPicPaths.add(taskResult.detailinfo.getString("imgUrl"));
				mImagesData.add(taskResult.detailinfo);
				setupImagesDataFromServerData();
			}		
		}
	}
}
