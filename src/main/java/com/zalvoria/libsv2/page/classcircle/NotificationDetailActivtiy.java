/*
 * Shows the details of one class notice: the id from the launch extras is fetched with
 * GetNoticeInfoTask when the views are set up. On success it tells the student list screen to
 * refresh and fills in the content, author name and post time. On failure it shows the server
 * message.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.util.GetNoticeInfoTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class NotificationDetailActivtiy extends KwbBaseActivity  {
	private String mId = "";
	private TextView mContent = null;
	private TextView mName = null;
	private TextView mTime = null;
	public static void showActivity(Activity activity,String id) { 
		Intent intent = new Intent();
		Bundle mDataBundle = new Bundle();
		mDataBundle.putString("id", id);
		intent.putExtras(mDataBundle);
		intent.setClass(activity, NotificationDetailActivtiy.class);
		activity.startActivity(intent); 
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle params) {
		// Overwrites the empty default; the value is null if the launcher gave no "id".
		mId = params.getString("id");
	}
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.classcircle_notification_detail_activity);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mTopTitleView.setTitle("通知详情");
		mContent = (TextView) findViewById(R.id.content);
		mName = (TextView) findViewById(R.id.name);
		mTime = (TextView) findViewById(R.id.post_time);
		GetNoticeInfoTask getNoticeInfoTask = new GetNoticeInfoTask(mId, new TaskCallBack(){

			@Override
			public void onTaskFinished(DataResult result) {
				if (!result.hasError) {
					// Calls the student list screen's static setDataNeedRefresh before filling the
					// views.
					ClassCircleNofiticationStudentListActivtiy.setDataNeedRefresh();
					setupData(result.detailinfo);
				}else{
					Tips.showTips(result.message);
				}
			}
			
		});
		getNoticeInfoTask.execute();
	}
	
	/**
	 * Each of the three fields is shown only when its value is non-empty; otherwise the view is
	 * set to GONE, so it takes no space in the layout.
	 */
	private void setupData(DataItem dataItem){
		if (!TextUtils.isEmpty(dataItem.getString("content"))) {
			mContent.setText(dataItem.getString("content"));		
			mContent.setVisibility(View.VISIBLE);
		}else{
			mContent.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(dataItem.getString("nickName"))) {
			mName.setText(dataItem.getString("nickName"));
			mName.setVisibility(View.VISIBLE);
		}else{
			mName.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(dataItem.getString("postTime"))) {
			mTime.setText(dataItem.getString("postTime"));
			mTime.setVisibility(View.VISIBLE);
		}else{
			mTime.setVisibility(View.GONE);
		}
	}

}
