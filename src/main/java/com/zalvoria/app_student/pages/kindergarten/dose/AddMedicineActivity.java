/*
 * Collects a medicine name, a remark and optional photos for one student, saves them through
 * ApiMorncheck, and returns the saved record to the screen that opened it. show starts the screen
 * for a result, with the student id in the extras, and onInitParams reads it back. Tapping any
 * cell of the photo grid opens DoseTakePhotoActivity, and its result replaces mPaths and
 * mPicResult. commit checks both text fields, joins mPaths into one string and runs
 * SaveMedRecordByHealth. On success the task sends back a DataItem with the server id, the text
 * and the photo items, then finishes.
 */
package com.zalvoria.app_student.pages.kindergarten.dose;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.dose.cell.AddDoseGridviewCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiMorncheck;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.morncheck.DoseTakePhotoActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

import java.util.ArrayList;

public class AddMedicineActivity extends KwbBaseActivity implements View.OnClickListener {

	/**
	 * Used as a result code, not a request code; DoseListActivity compares against it in its
	 * onActivityResult to spot a saved medicine.
	 */
	public static final int ADD_MEDICINE_PHOTO_RESULT = AddMedicineActivity.class.hashCode();
	private DataGridView mPhotoPreviewGridView;

	/**
	 * Photo items from the last photo-screen result, without the trailing add cell; they are
	 * returned under "pic" after a successful save.
	 */
	private DataResult mPicResult = new DataResult();
	/**
	 * Image paths matching mPicResult. The list starts empty, so a save with no photos sends an
	 * empty joined string.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	private TextView mConfirmButton;
	private EditText mMedicineName;
	private EditText mMedicineRemark;
	private String mStudentId;

	public static void show(Activity activity, String studentId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("studentId", studentId);
		intent.putExtras(bundle);
		intent.setClass(activity, AddMedicineActivity.class);
		// Request code 0 is fixed; the caller tells results apart by result code instead.
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mStudentId = bundle.getString("studentId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.dose_add_medicine_activity);
		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("添加药品");

		this.mPhotoPreviewGridView = (DataGridView) findViewById(R.id.take_photo_preview);
		this.mPhotoPreviewGridView.setDataCellClass(AddDoseGridviewCell.class);
		this.mPhotoPreviewGridView.setScrollEnable(false);
		this.mPhotoPreviewGridView.setSelector(new ColorDrawable(0));
		// The grid starts with one item flagged isAdd, so there is a cell to tap before any photo
		// exists.
		this.mPhotoPreviewGridView.setupData(buildResultForPhoto());
		this.mPhotoPreviewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every position opens the photo screen, existing photos included, and its result
				// replaces the whole set instead of adding to it.
				DoseTakePhotoActivity.show(AddMedicineActivity.this, null);
			}
		});
		
		mMedicineName=(EditText) findViewById(R.id.add_medicine_name);
		mMedicineRemark=(EditText) findViewById(R.id.add_medicine_remark);

		mConfirmButton = (TextView) findViewById(R.id.dose_detail_list_confirm_button);
		mConfirmButton.setOnClickListener(this);
	}
	
	

	@Override
	protected void backToParentActivity() {
		super.backToParentActivity();
	}

	@Override
	public void onClick(View v) {
		ButtonBlockUtil.block300ms(v);
		switch (v.getId()) {
		case R.id.dose_detail_list_confirm_button:
			commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a one-item result flagged isAdd; onActivityResult appends the same flag after real
	 * photos.
	 */
	private DataResult buildResultForPhoto() {
		DataResult result = new DataResult();
		DataItem item = new DataItem();
		item.setBool("isAdd", true);
		result.addItem(item);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the photo screen's own result code is handled; a missing intent or any other code
		// leaves the current photos as they are.
		if (data != null && resultCode == DoseTakePhotoActivity.DOSE_TAKE_PHOTO_RESULT) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				DataResult result = bundle.getParcelable("result");
				// An empty result is ignored, so returning without photos does not wipe earlier
				// ones.
				if (result != null && result.getItemsCount() >= 1) {
					mPaths = (ArrayList<String>) bundle.getSerializable("imgUrls");
					this.mPicResult = result;
					// 不足9张时在末尾保留添加按钮
					if (mPaths.size() < 9) {
						DataResult n = result.makeCopy();
						DataItem item = new DataItem();
						item.setBool("isAdd", true);
						n.addItem(item);
						this.mPhotoPreviewGridView.setupData(n);
					} else {
						this.mPhotoPreviewGridView.setupData(mPicResult);
					}
					this.mPhotoPreviewGridView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void commit() {
		// Both fields are trimmed, so input made only of whitespace counts as empty and stops the
		// save.
		String medicineName=mMedicineName.getText().toString().trim();
		String medicineRemark=mMedicineRemark.getText().toString().trim();
		if (TextUtils.isEmpty(medicineName)) {
			Tips.showTips("药品名称不能为空");
			return;
		}
		if (TextUtils.isEmpty(medicineRemark)) {
			Tips.showTips("备注不能为空");
			return;
		}
		// Example: paths [a.jpg, b.jpg] give "[a.jpg, b.jpg]" and then "a.jpg,b.jpg"; spaces
		// inside a path are stripped too.
		String imgurls = this.mPaths.toString().replace("[", "").replace("]", "").replace(" ", "");
		new SaveMedRecordByHealth(mStudentId, imgurls, medicineName, medicineRemark).execute();
	}

	/**
	 * Holds copies of the form values taken at commit time; doInBackground calls the API and
	 * onTaskFinished handles its result.
	 */
	private class SaveMedRecordByHealth extends ProgressTipsTask {

		private String mImgUrls;
		private String mStudentId;
		private String mMedicineName;
		private String mMedicineRemark;

		public SaveMedRecordByHealth(String studentId, String imgUrls, String medicineName, String remark) {
			this.mImgUrls = imgUrls;
			this.mStudentId = studentId;
			this.mMedicineName=medicineName;
			this.mMedicineRemark=remark;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			// The API takes the remark before the name, the opposite of this task's constructor
			// order.
			DataResult result = ApiMorncheck.saveMedRecordByHealth(mStudentId, mImgUrls, mMedicineRemark, mMedicineName);
			return result;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// The server message is shown whether the save worked or not; on error the screen
			// stays open so the user can try again.
			Tips.showTips(result.message);
			if (!result.hasError) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				DataItem detail = new DataItem();
				// The id comes from the server's detailinfo; DoseListActivity later collects these
				// ids when the list is confirmed.
				detail.setString("id", result.detailinfo.getString("id"));
				detail.setString("medicineName", mMedicineName);
				detail.setString("remark", mMedicineRemark);
				detail.setDataItemArray("pic", mPicResult.items);
				bundle.putParcelable("detail", detail);
				intent.putExtras(bundle);
				AddMedicineActivity.this.setResult(ADD_MEDICINE_PHOTO_RESULT, intent);
				AddMedicineActivity.this.finish();
			}
		}
	}

}
