/*
 * Shows the current student's pending medicine list, lets the parent add or delete entries, and
 * confirms the list for a chosen date. The list loader fills the shared mResult from ApiMorncheck.
 * Items returned by AddMedicineActivity, deletes and commit all read or change that same object
 * and rebind it to the list. mIsNeedToCommit is set when a local item is added and cleared after a
 * successful confirm; while it is set, backToParentActivity asks before leaving. commit collects
 * the item ids and opens a date picker, and ConfirmMedicineListTask then sends the ids with the
 * date and reloads the list.
 */
package com.zalvoria.app_student.pages.kindergarten.dose;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiMorncheck;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.morncheck.cell.DoseDetailCell;
import com.zalvoria.libsv2.user.UserInfo;

import java.util.ArrayList;

public class DoseListActivity extends KwbBaseActivity implements View.OnClickListener {

	private TextView mAddButton;
	private TextView mConfirmButton;
	private TextView mListCount;
	private DataListView mListView;
	/**
	 * Single backing result for the list; because it is final, every reload, add and delete
	 * changes this object in place.
	 */
	private final DataResult mResult = new DataResult();

	/**
	 * Id buffer reused by commit, which clears it each time before filling it.
	 */
	private ArrayList<String> mMedicineIds;
	private boolean mIsNeedToCommit = false;

	public DoseListActivity() {
		this.mMedicineIds = new ArrayList<String>();
	}

	public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, DoseListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.dose_list_detail_activity);
		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("给药申请");
		// This back button finishes at once, skipping the unsaved-data prompt in
		// backToParentActivity.
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DoseListActivity.this.finish();
			}
		});
		mListCount = (TextView) findViewById(R.id.dose_detail_list_count);
		this.mListView = (DataListView) findViewById(R.id.list_view);
		this.mListView.setDataCellClass(DoseListDetailCell.class);
		this.mListView.setScrollEnable(false);
		this.mListView.setSelector(new ColorDrawable(0));
		// fetchData ignores pageAt and pageSize and reloads the full list every time.
		this.mListView.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				final DataResult result = ApiMorncheck.getParentMedicineList();
				// Every fetched item is flagged isDelete, the same flag given to items added
				// through onActivityResult.
				result.setAllItemsToBooleanValue("isDelete", true);
				if (!result.hasError) {
					// mResult is only replaced when the fetch succeeds; on error the earlier
					// contents are returned unchanged.
					mResult.clear();
					mResult.append(result);
					// Message the list shows when it has no items.
					mResult.message = "暂无给药清单，请添加药品。";
					// The count is set through post so it runs on the view's UI thread; for
					// example, 4 fetched items show "(4)".
					mListCount.post(new Runnable() {
						
						@Override
						public void run() {
							mListCount.setText("("+String.valueOf(result.getItemsCount())+")");
						}
					});
				}
				return mResult;
			}
		}, true);

		mAddButton = (TextView) findViewById(R.id.dose_detail_list_add_button);
		mAddButton.setOnClickListener(this);
		mConfirmButton = (TextView) findViewById(R.id.dose_detail_list_confirm_button);
		mConfirmButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == AddMedicineActivity.ADD_MEDICINE_PHOTO_RESULT) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				DataItem detail = bundle.getParcelable("detail");
				if (detail != null) {
					// Adding a local item enables confirm and marks the page as having data that
					// still needs to be sent.
					mConfirmButton.setEnabled(true);
					detail.setBool("isDelete", true);
					mResult.addItem(detail);
					mResult.Dump();
					mListView.setupData(mResult);
					mIsNeedToCommit = true;
				}
			}
		}
	}

	@Override
	protected void backToParentActivity() {
		// While an added item is unconfirmed, leaving needs a positive answer in the dialog; any
		// other button keeps the page open.
		if (this.mIsNeedToCommit) {
			Tips.showConfirm("页面数据未提交，是否确定离开", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE)
						finish();
				}
			});
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dose_detail_list_confirm_button:// 确认：先选择日期然后提交
			commit();
			break;
		case R.id.dose_detail_list_add_button:// 添加药品
			// The student id comes from UserInfo, not from this screen's extras.
			AddMedicineActivity.show(DoseListActivity.this, UserInfo.getStudentId());
			break;
		default:
			break;
		}
	}

	private void commit() {
		// An empty list stops the confirm before any ids are collected or a date is asked for.
		if (this.mResult.getItemsCount() <= 0) {
			Tips.showTips("请先添加药品");
			return;
		}
		mMedicineIds.clear();
		for (int i = 0; i < mResult.getItemsCount(); i++) {
			DataItem item = mResult.getItem(i);
			// Items with no id are skipped, so only records the server has saved are confirmed.
			if (item != null && !TextUtils.isEmpty(item.getString("id"))) {
				mMedicineIds.add(item.getString("id"));
			}
		}

		DatePickerDialog datePickerDialog = DatePickerDialog.buildDatePicker(this, "请选择孩子吃药日期", new DatePickerDialog.OnCustomDialogListener() {

			@Override
			public void back(final String mDateStr) {
				// The ids are joined when a date is picked; for example [12, 15] gives "12,15".
				new ConfirmMedicineListTask(mMedicineIds.toString().replace("[", "").replace("]", "").replace(" ", ""), mDateStr).execute();
			}
		});
		datePickerDialog.showPastDay(0);
		datePickerDialog.setMinDateIsToday();
	}

	private class ConfirmMedicineListTask extends ProgressTipsTask {

		private String mMedicineIds;
		private String mMedicineDateStr;

		public ConfirmMedicineListTask(String medicineIds, String medicineDateStr) {
			this.mMedicineIds = medicineIds;
			this.mMedicineDateStr = medicineDateStr;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			DataResult result = ApiMorncheck.confirmMedicineList(mMedicineIds, mMedicineDateStr);
			return result;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				// On success the list is reloaded from the server and the unsaved flag is cleared;
				// on error both stay as they were.
				DoseListActivity.this.mListView.refreshData();
				DoseListActivity.this.mIsNeedToCommit = false;
			}
		}
	}

	/**
	 * Deletes one record on the server, then removes the items with the same id from mResult and
	 * rebinds the list without a new fetch.
	 */
	private class deleteMedicineRecord extends ProgressTipsTask {

		private String mMedicineId;

		public deleteMedicineRecord(String medicineId) {
			this.mMedicineId = medicineId;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			DataResult result = ApiMorncheck.deleteMedicineRecord(mMedicineId);
			return result;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if (!result.hasError) {
				for (int i = 0; i < DoseListActivity.this.mResult.getItemsCount(); i++) {
					DataItem item = DoseListActivity.this.mResult.getItem(i);
					// Items are matched by their server id string.
					if (item != null && mMedicineId.equals(item.getString("id"))) {
						DoseListActivity.this.mResult.removeItem(item);
					}
				}
				DoseListActivity.this.mListView.setupData(mResult);
			}
		}
	}

	/**
	 * Cell that adds a confirm-then-delete action to the mCancel view of DoseDetailCell.
	 */
	private class DoseListDetailCell extends DoseDetailCell {

		@Override
		public void bindView() {
			super.bindView();
			this.mCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tips.showConfirm("确定要删除该项药品吗？", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// The id comes from mDetail, the item bound to this cell; the
								// delete only runs after a positive answer.
								new deleteMedicineRecord(DoseListDetailCell.this.mDetail.getString("id")).execute();
							}
						}
					});
				}
			});
		}
	}

}
