/*
 * Shows the details of one leave request. show() puts the request id into the intent extras under
 * "id", and onInitParams reads it back into mId. setupViews inflates the layout, wires the back
 * button and looks up the text views through initView, then starts GetDetailInfoTask. That task
 * fetches the record with ApiLeave.getLeaveInfo and, on success, passes detailinfo to
 * refreashData, which fills the views and then calls setLeaveStatus to colour the status label.
 */
package com.zalvoria.app_student.pages.kindergarten.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class LeaveDetailActivity extends KwbBaseActivity {
	
	private TextView mNameText = null;
	private TextView mStartDataText = null;
	private TextView mEndDataText = null;
	private TextView mTypeText = null;
	private TextView mContactText = null;
	private TextView mPhoneText = null;
	private TextView mContentText = null;
	private TextView mShowText = null;
	/**
	 * Id of the leave request to load, taken from the "id" extra; it is null when the launching
	 * intent carried no such key.
	 */
	private String mId;
	
	
	/**
	 * The "id" key written here must match the key read in onInitParams, or mId stays null.
	 */
	public static void show(Activity activity,
			String id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("id", id);

		intent.putExtras(bundle);
		intent.setClass(activity, LeaveDetailActivity.class);
		activity.startActivity(intent);
	}

	
	
	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
		mId = intentExtras.getString("id");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.student_leave_detail_activity);

		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("请假条");

		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The views must be looked up before the task starts so that the fields already hold them
		// when a result reaches refreashData.
		initView();

		new GetDetailInfoTask().execute();
		
	}
	
	private void initView() {
		mNameText = (TextView) findViewById(R.id.item_name);
		mStartDataText = (TextView) findViewById(R.id.item_startDateStr);
		mEndDataText = (TextView) findViewById(R.id.item_endDateStr);
		mTypeText = (TextView) findViewById(R.id.item_typeStr);
		mContactText = (TextView) findViewById(R.id.item_contact);
		mPhoneText = (TextView) findViewById(R.id.item_phone);
		mContentText = (TextView) findViewById(R.id.item_content);
		// Caps the content text at half the screen width in pixels, for example 540 px on a 1080
		// px wide screen.
		mContentText.setMaxWidth(DeviceUtil.getScreenPixelsWidth() / 2);
		mShowText = (TextView) findViewById(R.id.item_show_type);
	}

	/**
	 * Loads the record off the UI thread. On an error result nothing is shown, and the views keep
	 * the text from the layout.
	 */
	private class GetDetailInfoTask extends SilentTask {

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiLeave.getLeaveInfo(mId);
		}

		@Override
		protected void onTaskFinished(DataResult data) {
			if (!data.hasError) {
				refreashData(data.detailinfo);
			}

		}
	}
	
	/**
	 * Each view is overwritten only when its field is non-empty, so a missing value leaves the
	 * layout's default text in place. The status label is the one view that is hidden when its
	 * text is empty.
	 */
	private void refreashData(DataItem item) {
		if (!TextUtils.isEmpty(item.getString("childName"))) {
			mNameText.setText(item.getString("childName"));
		}
		if (!TextUtils.isEmpty(item.getString("startDateStr"))) {
			mStartDataText.setText(item.getString("startDateStr"));
		}
		if (!TextUtils.isEmpty(item.getString("endDateStr"))) {
			mEndDataText.setText(item.getString("endDateStr"));
		}
		if (!TextUtils.isEmpty(item.getString("typeStr"))) {
			mTypeText.setText(item.getString("typeStr"));
		}
		if (!TextUtils.isEmpty(item.getString("contact"))) {
			mContactText.setText(item.getString("contact"));
		}
		if (!TextUtils.isEmpty(item.getString("contactPhone"))) {
			mPhoneText.setText(item.getString("contactPhone"));
		}
		if (!TextUtils.isEmpty(item.getString("content"))) {
			mContentText.setText(item.getString("content"));
		}
		if (!TextUtils.isEmpty(item.getString("statusStr"))) {
			mShowText.setText(item.getString("statusStr"));
			mShowText.setVisibility(View.VISIBLE);
		} else {
			mShowText.setVisibility(View.GONE);
		}

		// The colour is chosen only when the "status" field is present as non-empty text; its
		// integer value then selects the colour.
		if (!TextUtils.isEmpty(item.getString("status"))) {
			setLeaveStatus(item.getInt("status"));
		}

	}

	/**
	 * Codes 1 to 4 each pick their own colour resource. Any other code leaves the label's current
	 * colour unchanged.
	 */
	private void setLeaveStatus(int status) {
		if (status == 1) {
			mShowText
					.setTextColor(AppMain
							.getApp()
							.getResources()
							.getColor(
									com.zalvoria.app_student.R.color.vacation_type_need_check));
		} else if (status == 2) {
			mShowText
					.setTextColor(AppMain
							.getApp()
							.getResources()
							.getColor(
									com.zalvoria.app_student.R.color.vacation_type_approved));
		} else if (status == 3) {
			mShowText
					.setTextColor(AppMain
							.getApp()
							.getResources()
							.getColor(
									com.zalvoria.app_student.R.color.vacation_type_not_approved));
		} else if (status == 4) {
			mShowText
					.setTextColor(AppMain
							.getApp()
							.getResources()
							.getColor(
									com.zalvoria.app_student.R.color.vacation_type_not_has_cancel));
		}

	}

}
