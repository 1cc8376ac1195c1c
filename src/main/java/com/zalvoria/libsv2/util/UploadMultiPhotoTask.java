/*
 * Uploads a list of local image files by starting one background task per path, with the route
 * chosen from constructor flags. The three inner task classes share the outer counters and result
 * object. Each finished task counts itself, forwards its result to the optional TaskCallBack,
 * tallies failures and updates the waiting tip. When the finished count reaches the total, the tip
 * is hidden and the listener gets the failure count and the collected result. All tasks start
 * together in execute, so they may finish in any order.
 */
package com.zalvoria.libsv2.util;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.api.ApiUser;

import java.util.ArrayList;

public class UploadMultiPhotoTask{
	private int mTaskTotalCount = 0;
	private int mUploadedTaskCount = 0;
	private int mCurrentTask = 0;  
	private int mUploadFailedCount = 0; //全部上传成功为0，非0为失败
	/**
	 * Handed to the listener at the end; ImageAddTask adds each success's detailinfo, while the
	 * other two tasks replace its contents with their own items.
	 */
	private final DataResult mUploadSuccessedResult = new DataResult();
	/**
	 * Upload type passed to ApiUpload.getImageUrl by ImageAddTask; set on each execute call.
	 */
	private int mGetNetImgUrlType;
	private ArrayList<String> mPaths;
	private TaskCallBack mTaskCallBack;
	private OnUploadSuccessedListener mUploadSuccessedListener;
	private boolean mIsOrgnAdvertisement = false;
	private boolean mIsCourseAdd = false;
	private String mCourseId = null;
	
	public interface OnUploadSuccessedListener{
		public void uploadSuccessed(int failedCount, DataResult result);
	}
	
	/**
	 * Without flags every path goes through ImageAddTask.
	 */
	public UploadMultiPhotoTask(TaskCallBack taskCallBack, OnUploadSuccessedListener uploadSuccessedListener){
		mTaskCallBack = taskCallBack;
		mUploadSuccessedListener = uploadSuccessedListener;
	}
	
	public UploadMultiPhotoTask(boolean isOrgnAdvertisement, TaskCallBack taskCallBack, OnUploadSuccessedListener uploadSuccessedListener){
		mTaskCallBack = taskCallBack;
		mUploadSuccessedListener = uploadSuccessedListener;
		mIsOrgnAdvertisement = isOrgnAdvertisement;
	}
	
	public UploadMultiPhotoTask(boolean isCourseAdd, String courseId, TaskCallBack taskCallBack, OnUploadSuccessedListener uploadSuccessedListener){
		mTaskCallBack = taskCallBack;
		mUploadSuccessedListener = uploadSuccessedListener;
		mIsCourseAdd = isCourseAdd;
		mCourseId = courseId;
	}
	
	public void execute(ArrayList<String> localPhootoPaths, int uploadImgType){
		// An empty or null list only logs an error, so no task starts and the listener is never
		// called.
		if(localPhootoPaths != null && localPhootoPaths.size() >= 1){
			mGetNetImgUrlType = uploadImgType;
			// Completion threshold compared against mUploadedTaskCount in every task's
			// onTaskFinished.
			mTaskTotalCount = localPhootoPaths.size();
			mPaths = localPhootoPaths;
			Tips.showWaitingTips("准备上传图片...");
			for (int i = 0; i < mTaskTotalCount; i++) {
				// Advertisement mode is checked first, so it wins even if course mode is also set.
				if(mIsOrgnAdvertisement){//如果是机构上墙广告
					new AddUserAdvertisementTask(mPaths.get(i)).execute();
				}else if(mIsCourseAdd && mCourseId != null){
					new AddCoursePicTask(mCourseId, mPaths.get(i)).execute();
				}else{
					new ImageAddTask(mPaths.get(i)).execute();
				}
			}
		}else{
			AppUtil.error(this, getClass()+"local path Is empty！");
		}
	}	
	
	private class AddUserAdvertisementTask extends SilentTask {
		private String mAddLocalPath;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCurrentTask ++;
		}
		
		public AddUserAdvertisementTask(String addLocalPath){
			mAddLocalPath = addLocalPath;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUser.addImage(mAddLocalPath);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// Counted first so the progress text and the completion check below include this task.
			mUploadedTaskCount++;
			if(null != mTaskCallBack){
				mTaskCallBack.onTaskFinished(result);
			}
			if(!result.hasError){
				// Clearing before appending means the listener sees the items of whichever
				// successful task finished last, not the union.
				mUploadSuccessedResult.clear();
				mUploadSuccessedResult.append(result.items); 
			}
			if(result.hasError){
				mUploadFailedCount ++;
			}
			// With 3 paths, the first two finishes show 1/3 and 2/3, and the third, whichever it
			// is, hides the tip and notifies the listener.
			if(mUploadedTaskCount >= mTaskTotalCount){//全部上传玩
				Tips.hiddenWaitingTips();
				if(null != mUploadSuccessedListener)
					mUploadSuccessedListener.uploadSuccessed(mUploadFailedCount, mUploadSuccessedResult);
			}else{
				Tips.showWaitingTips("第"+ mUploadedTaskCount + "/" + mTaskTotalCount +"张图片已经上传...");
			}
		}
	}
	
	private class AddCoursePicTask extends SilentTask {
		private String mAddLocalPath;
		private String mCourseId;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCurrentTask ++;
		}
		
		public AddCoursePicTask(String courseId, String addLocalPath){
			mAddLocalPath = addLocalPath;
			mCourseId = courseId;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUpload.addImage(mCourseId, ApiUpload.UPLOAD_TYPE_COURSE ,mAddLocalPath);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			mUploadedTaskCount++;
			if(null != mTaskCallBack){
				mTaskCallBack.onTaskFinished(result);
			}
			if(!result.hasError){
				// Same replace-then-append as the advertisement task.
				mUploadSuccessedResult.clear();
				mUploadSuccessedResult.append(result.items); 
			}
			if(result.hasError){
				mUploadFailedCount ++;
			}
			if(mUploadedTaskCount >= mTaskTotalCount){//全部上传玩
				Tips.hiddenWaitingTips();
				if(null != mUploadSuccessedListener)
					mUploadSuccessedListener.uploadSuccessed(mUploadFailedCount, mUploadSuccessedResult);
			}else{
				Tips.showWaitingTips("第"+ mUploadedTaskCount + "/" + mTaskTotalCount +"张图片已经上传...");
			}
		}
	}

	private class ImageAddTask extends SilentTask {
		private String mAddLocalPath;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCurrentTask ++;
		}
		
		public ImageAddTask(String addLocalPath){
			mAddLocalPath = addLocalPath;
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiUpload.getImageUrl(mGetNetImgUrlType, mAddLocalPath,false);
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			mUploadedTaskCount++;
			if(null != mTaskCallBack){
				mTaskCallBack.onTaskFinished(result);
			}
			// Unlike the other two tasks, successes accumulate here, so 3 successful uploads leave
			// 3 items.
			if(!result.hasError){
				mUploadSuccessedResult.addItem(result.detailinfo);	
			}
			if(result.hasError){
				mUploadFailedCount ++;
			}
			if(mUploadedTaskCount >= mTaskTotalCount){//全部上传玩
				Tips.hiddenWaitingTips();
				if(null != mUploadSuccessedListener)
					mUploadSuccessedListener.uploadSuccessed(mUploadFailedCount, mUploadSuccessedResult);
			}else{
				Tips.showWaitingTips("第"+ mUploadedTaskCount + "/" + mTaskTotalCount +"张图片已经上传...");
			}
			
		}
	}
	
}
