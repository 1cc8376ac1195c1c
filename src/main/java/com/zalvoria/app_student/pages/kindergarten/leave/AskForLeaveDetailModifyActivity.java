/*
 * Edits an existing leave request. The id from the extras drives GetLeaveInfoTask, whose result is
 * merged into the single DataItem mLeave. The date pickers and the contact fields write into that
 * same item, and showDates recomputes the day count from it. ModifyLeaveTask posts a fixed set of
 * its keys back. A failed load hides the form, and a tap on the error text retries.
 */
package com.zalvoria.app_student.pages.kindergarten.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

import java.util.Date;

/**
 * Edits a leave note that still waits for approval: loads it by id, lets the dates and the contact
 * be changed, and saves it whole; teacher and reason stay as they were asked for.
 */
public class AskForLeaveDetailModifyActivity extends KwbBaseActivity implements View.OnClickListener {

	/**
	 * Fields posted back on save, as NewAskLeaveActivity posts them when asking.
	 */
	private static final String[] POST_KEYS = {"id", "teacherId", "reasonId", "content", "type",
			"startDateStr", "endDateStr", "days", "contact", "contactPhone"};

	private String mId;
	/**
	 * Holds both the loaded leave fields and the user's edits; submit and the save task read only
	 * from here.
	 */
	private final DataItem mLeave = new DataItem();
	private LoadingTextView mLoadingTextView;
	private LinearLayout mPageContent;
	private TextView mNameText;
	private TextView mTypeText;
	private TextView mDaysText;
	private Button mStartButton;
	private Button mEndButton;
	private EditText mContactEdit;
	private EditText mPhoneEdit;

	/**
	 * The id is the only extra, and onInitParams reads it back under the same key.
	 */
	public static void showActivity(Activity activity, String leaveId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", leaveId);
		intent.putExtras(bundle);
		intent.setClass(activity, AskForLeaveDetailModifyActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle intentExtras) {
		mId = intentExtras.getString("id");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.ask_for_leave_detail_modify_activity);

		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle(getString(R.string.leave_activity_title));
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPageContent = (LinearLayout) findViewById(R.id.linearlayout_all);
		mNameText = (TextView) findViewById(R.id.item_name);
		mTypeText = (TextView) findViewById(R.id.item_typeStr);
		mDaysText = (TextView) findViewById(R.id.leave_days);
		mStartButton = (Button) findViewById(R.id.leave_start);
		mStartButton.setOnClickListener(this);
		mEndButton = (Button) findViewById(R.id.leave_end);
		mEndButton.setOnClickListener(this);
		mContactEdit = (EditText) findViewById(R.id.item_contact);
		mPhoneEdit = (EditText) findViewById(R.id.item_phone);
		findViewById(R.id.ask_for_leave_button).setOnClickListener(this);

		mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingTextView.setOnErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetLeaveInfoTask().execute();
			}
		});
		// The form is filled and shown only when this load succeeds; on error it is hidden.
		new GetLeaveInfoTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leave_start:
				pickDate("startDateStr");
				break;
			case R.id.leave_end:
				pickDate("endDateStr");
				break;
			case R.id.ask_for_leave_button:
				submit();
				break;
			default:
				break;
		}
	}

	/**
	 * The key is either startDateStr or endDateStr. The picker opens at the current value, and its
	 * callback stores the picked string and refreshes the day count.
	 */
	private void pickDate(final String key) {
		DatePickerDialog dialog = DatePickerDialog.buildDatePicker(this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
			@Override
			public void back(String date) {
				mLeave.setString(key, date);
				showDates();
			}
		});
		dialog.showStrDate(mLeave.getString(key));
	}

	/**
	 * Shows both dates and the day count, both end days included; a reversed range shows 0 days
	 * and is refused on save.
	 */
	private void showDates() {
		mStartButton.setText(mLeave.getString("startDateStr"));
		mEndButton.setText(mLeave.getString("endDateStr"));
		Date start = NewAskLeaveActivity.parseDate(mLeave.getString("startDateStr"));
		Date end = NewAskLeaveActivity.parseDate(mLeave.getString("endDateStr"));
		int days = 0;
		if (start != null && end != null && !end.before(start)) {
			// Rounding to whole days keeps a 23- or 25-hour day across a clock change counting as
			// one day. For example, an end one day after the start gives round(1.0) + 1 = 2 days,
			// and the same day gives 1.
			days = (int) Math.round((end.getTime() - start.getTime()) / 86400000.0) + 1;
		}
		// The count is stored as text in mLeave so that submit can test it and the save task can
		// post it.
		mLeave.setString("days", String.valueOf(days));
		mDaysText.setText(String.valueOf(days));
	}

	private void submit() {
		mLeave.setString("contact", mContactEdit.getText().toString().trim());
		mLeave.setString("contactPhone", mPhoneEdit.getText().toString().trim());
		// The checks run in this order, so a bad range is reported before a missing contact; the
		// phone may stay empty.
		if ("0".equals(mLeave.getString("days"))) {
			Tips.showTips(this, "开始时间必须在结束时间之前,请重新选择");
		} else if (TextUtils.isEmpty(mLeave.getString("contact"))) {
			Tips.showTips(this, "请输入联系人");
		} else {
			new ModifyLeaveTask().execute();
		}
	}

	private class GetLeaveInfoTask extends SilentTask {

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiLeave.getLeaveInfo(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (result.hasError) {
				mPageContent.setVisibility(View.GONE);
				mLoadingTextView.showErrorText(result.message);
			} else {
				// Merges the server fields into mLeave; this is how teacherId, reasonId, content
				// and type reach the save post unchanged.
				mLeave.append(result.detailinfo);
				mNameText.setText(mLeave.getString("childName"));
				mTypeText.setText(mLeave.getString("typeStr"));
				mContactEdit.setText(mLeave.getString("contact"));
				mPhoneEdit.setText(mLeave.getString("contactPhone"));
				// showDates also writes days into mLeave, so a loaded note has a count before any
				// date is picked.
				showDates();
				mLoadingTextView.hide();
				mPageContent.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ModifyLeaveTask extends ProgressTipsTask {

		@Override
		protected DataResult doInBackground(String... params) {
			DataItem postItem = new DataItem();
			// Only the listed keys are copied, so display fields such as childName and typeStr are
			// not sent.
			for (String key : POST_KEYS) {
				postItem.setString(key, mLeave.getString(key));
			}
			// Replaces any id loaded from the server with the one this page was opened for.
			postItem.setString("id", mId);
			return ApiLeave.modifyLeaveInfo(postItem);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				// Only on success is the leave list flagged for reload and this page closed; on
				// error the page stays open with the message.
				LeaveHomeActivity.setDataNeedRefresh();
				finish();
			}
		}
	}
}
