/*
 * Creates or edits a class notice. In new mode it sends the text with the class id through
 * NoticePublishTask; in edit mode it sends the text with the passed item's id through
 * UpdateNoticeTask. When either callback gets a result without error, it flags
 * ClassCircleNotificationListActivity and ClassCircleNofiticationStudentListActivtiy to reload on
 * their next resume, then closes this screen. On an error the screen stays open with the text
 * kept, and the publish button is enabled only while the trimmed input is non-empty.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.util.UpdateNoticeTask;
import com.zalvoria.libsv2.page.classcircle.util.NoticePublishTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleNotificationPublishActvity extends KwbBaseActivity {

	private Boolean mIsNew = true;
	private DataItem mDetail = null;
	private EditText mInputText = null;
	private Button mPublish = null;

	/**
	 * Sent along with new notices; edits are keyed by the item id instead.
	 */
	private String mClassId;

	public static void showActivitesDetailActivity(Activity activity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		bundle.putBoolean("isNew", true);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleNotificationPublishActvity.class);
		activity.startActivity(intent);
	}

	/**
	 * Edit-mode entry point; the existing notice travels as a Parcelable under "data", and submit
	 * later reads its "id".
	 */
	public static void showActivitesDetailActivity(Activity activity, DataItem dataItem, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		bundle.putParcelable("data", dataItem);
		bundle.putBoolean("isNew", false);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleNotificationPublishActvity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mIsNew = params.getBoolean("isNew");
		if (!mIsNew) {
			// mDetail stays null in new mode; submit reads it only on the edit path.
			mDetail = params.getParcelable("data");
		}
		mClassId = params.getString("classId");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.classcircle_notification_publish_activity);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		initUI();
	}

	private void initUI() {
		mTopTitleView.setTitle(R.string.acitvity_classcircle_title_notification_detail);
		mPublish = (Button) findViewById(R.id.publish_button);
		mInputText = (EditText) findViewById(R.id.input);
		// The text is prefilled only when editing, a detail item exists and its "content" is
		// non-empty; otherwise the button starts disabled.
		if (!mIsNew && mDetail != null && mInputText != null && !TextUtils.isEmpty(mDetail.getString("content"))) {
			mInputText.setText(mDetail.getString("content").trim());
			mInputText.setSelection(mInputText.getText().length());
			setBtnStyle(true);
		} else {
			setBtnStyle(false);
		}

		mInputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Trimming makes input of only whitespace count as empty, which disables the
				// button.
				String mText = mInputText.getText().toString().trim();
				if (mText.length() > 0) {
					setBtnStyle(true);

				} else {
					setBtnStyle(false);
				}

			}
		});

		mPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submit();
			}
		});
	}

	private void submit() {
		String inputValue = mInputText.getText().toString();
		if (!mIsNew) {

			// The edit path keys the update by the item's id, taken from mDetail, which
			// onInitParams set because mIsNew is false here.
			UpdateNoticeTask publishTask = new UpdateNoticeTask(inputValue, mDetail.getString("id"), new TaskCallBack() {
				@Override
				public void onTaskFinished(DataResult result) {

					if (!result.hasError) {
						// Both flags are set before finish, so both list screens reload as soon as
						// one of them resumes.
						ClassCircleNotificationListActivity.setDataNeedRefresh();
						ClassCircleNofiticationStudentListActivtiy.setDataNeedRefresh();
						ClassCircleNotificationPublishActvity.this.finish();

					}
				}

			});
			publishTask.execute();
		} else {

			// This checks the untrimmed text; the button state, which is based on the trimmed
			// text, already blocks whitespace-only input in normal use.
			if (TextUtils.isEmpty(inputValue)) {
				Tips.showTips("内容不能为空");
			} else {

				NoticePublishTask publishTask = new NoticePublishTask(inputValue, mClassId, new TaskCallBack() {
					@Override
					public void onTaskFinished(DataResult result) {

						if (!result.hasError) {
							ClassCircleNotificationListActivity.setDataNeedRefresh();
							ClassCircleNofiticationStudentListActivtiy.setDataNeedRefresh();
							ClassCircleNotificationPublishActvity.this.finish();

						}
					}

				});
				// The result arrives in onTaskFinished; a result with an error leaves the screen
				// open with the input intact.
				publishTask.execute();

			}

		}

	}

	private void setBtnStyle(Boolean isSelected) {

		if (isSelected) {
			mPublish.setBackgroundResource(R.drawable.common_btn_green_selected);
			mPublish.setEnabled(true);
		} else {
			mPublish.setBackgroundResource(R.drawable.common_btn_normal);
			mPublish.setEnabled(false);
		}

	}
	
}
