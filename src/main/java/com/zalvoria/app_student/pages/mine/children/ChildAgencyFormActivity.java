/*
 * Shows a form for a child's tutoring agency (name, address, start date, end date, class) and
 * posts it through ApiChildren. The static launchers pack mode flags and ids into an Intent, and
 * onInitParams reads them back. setupViews fills FormData either from the passed agency item or
 * from saved state. The list is rebuilt from FormData after every change. Date rows open a date
 * picker, and name and address rows open a dictionary screen whose choice returns through
 * onActivityResult. Saving runs a background task and, on success, marks the child list for
 * refresh and finishes.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiChildren;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * @title 添加宝宝课外辅导机构
 * 
 *        <p>
 *        添加辅导机构-->编辑辅导机构(编辑辅导机构)
 * 
 */
public class ChildAgencyFormActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Holds both the source values and the edited values. Every list rebuild reads the displayed
	 * rows from it, and it is saved and restored with the activity state.
	 */
	private final FormData mFormData = new FormData();
	/**
	 * Only showEditForm puts an "agencyInfo" extra, so in both add modes nothing is appended from
	 * the Intent.
	 */
	private final DataItem mAgencyInfo = new DataItem();
	
	private String mChildId;
	private String mAgencyId;
	
	/**
	 * Set only by showNewAddForm. It hides the back button, labels the main button "完成" and shows
	 * the skip button.
	 */
	private boolean mIsAddChild = false;
	/**
	 * False means edit mode. In that case the save task sends mAgencyId as "id".
	 */
	private boolean mIsAddAgency = false;
	
	private TopTitleView mTitleView;
	private DataListView mListview;
	private Button mNext;
	private Button mJump;
	
	/**
	 * Sets both flags, so the screen opens in add-child mode and posts no agency id. Every
	 * launcher uses request code 0.
	 */
	public static void showNewAddForm (Activity from, String childId) { // 新建宝宝时
		Intent intent = new Intent ();
		intent.putExtra ("isAddAgency", true);
		intent.putExtra ("isAddChild", true);
		intent.putExtra ("childId", childId);
		intent.setClass (from, ChildAgencyFormActivity.class);
		from.startActivityForResult (intent, 0);
	}
	
	public static void showAddForm (Activity from, String childId) {
		Intent intent = new Intent ();
		intent.putExtra ("isAddAgency", true);
		intent.putExtra ("childId", childId);
		intent.setClass (from, ChildAgencyFormActivity.class);
		from.startActivityForResult (intent, 0);
	}
	
	/**
	 * Leaves "isAddAgency" unset, so onInitParams reads false and the save becomes an update of
	 * agencyId.
	 */
	public static void showEditForm (Activity from, String childId, String agencyId, DataItem data) {
		Intent intent = new Intent ();
		intent.putExtra ("childId", childId);
		intent.putExtra ("agencyId", agencyId);
		intent.putExtra ("agencyInfo", data);
		intent.setClass (from, ChildAgencyFormActivity.class);
		from.startActivityForResult (intent, 0);
	}
	
	@Override
	protected void onInitParams (@NonNull Bundle data) {
		mIsAddChild = data.getBoolean ("isAddChild", false);
		mIsAddAgency = data.getBoolean ("isAddAgency", false);
		// Missing ids default to an empty string instead of null.
		mChildId = data.getString ("childId", "");
		mAgencyId = data.getString ("agencyId", "");
		mAgencyInfo.append ((DataItem) data.getParcelable ("agencyInfo"));
	}
	
	@Override
	protected void setupViews (Bundle saveInstanceState) {
		// Keys are bound before the form is seeded or restored, and the views exist before the
		// titles and buttons are set below.
		initFormSettings ();
		initView ();
		// On a fresh start the form is seeded from the agency item. On recreation, the values
		// written by onSaveInstanceState are restored instead, so edits are not lost.
		if (saveInstanceState == null) {
			mFormData.initSourceData (mAgencyInfo);
		} else {
			mFormData.onRestoreInstanceState (saveInstanceState);
		}
		
		if (mIsAddChild) {
			mTitleView.setTitle ("宝宝课外辅导机构");
			mTitleView.hideGoBackButton ();
			mNext.setText ("完成");
			mJump.setVisibility (View.VISIBLE);
		} else {
			if (mIsAddAgency) {
				mTitleView.setTitle ("添加宝宝课外辅导机构");
			} else {
				mTitleView.setTitle ("编辑宝宝课外辅导机构");
			}
			mNext.setText ("保存");
			mJump.setVisibility (View.GONE);
		}
		mListview.setupData (buildFormViewData ());
	}
	
	private void initFormSettings () {
		// Name and address are bound with a string resource, and the other keys with 0.
		mFormData.bindSaveKey ("name", R.string.agency_form_not_null_tips_name);
		// organId has no row in buildFormViewData, so its value can come only from the source
		// data.
		mFormData.bindSaveKey ("organId", 0);
		mFormData.bindSaveKey ("address", R.string.agency_form_not_null_tips_address);
		mFormData.bindSaveKey ("startDateStr", 0);
		mFormData.bindSaveKey ("endDateStr", 0);
		mFormData.bindSaveKey ("className", 0);
	}
	
	private void initView () {
		setContentView (R.layout.mine_add_child_activity);
		mTitleView = (TopTitleView) findViewById (R.id.top_title_view);
		mTitleView.getGoBackButton ().setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				finish ();
			}
		});
		
		mNext = (Button) findViewById (R.id.next_button);
		mNext.setOnClickListener (this);
		
		mJump = (Button) findViewById (R.id.jump_button);
		// Hidden by default. setupViews makes it visible only in add-child mode.
		mJump.setVisibility (View.GONE);
		mJump.setOnClickListener (this);
		
		mListview = (DataListView) findViewById (R.id.modify_children_listview);
		mListview.setDataCellSelector (new FormCellSelector ());
		mListview.setSelector (new ColorDrawable (0)); // 设置透明背景
		mListview.setOnItemClickListener (this);
	}
	
	/**
	 * Builds the rows in a fixed order, each starting from the source value of its key.
	 * onItemClick identifies a row by comparing its ID() with these title resources.
	 */
	private DataResult buildFormViewData () {
		DataResult data = new DataResult ();
		FormItemUtil.with (mFormData).formKey ("name").hint (R.string.agency_form_hint_input).title (R.string.agency_form_title_name).value (mFormData
				.getSourceString ("name")).cellStyle (4).into (data);
		
		FormItemUtil.with (mFormData).formKey ("address").hint (R.string.agency_form_hint_input).title (R.string.agency_form_title_address).value (mFormData
				.getSourceString ("address")).cellStyle (4).into (data);
		
		FormItemUtil.with (mFormData).formKey ("startDateStr").hint (R.string.agency_form_hint_choose).title (R.string.agency_form_title_startdate).value (mFormData
				.getSourceString ("startDateStr")).cellStyle (4).hasArrow (true).into (data);
		
		FormItemUtil.with (mFormData).formKey ("endDateStr").hint (R.string.agency_form_hint_choose).title (R.string.agency_form_title_enddate).value (mFormData
				.getSourceString ("endDateStr")).cellStyle (4).hasArrow (true).into (data);
		
		FormItemUtil.with (mFormData).formKey ("className").hint (R.string.agency_form_hint_input).title (R.string.agency_form_title_class).value (mFormData
				.getSourceString ("className")).cellStyle (1).into (data);
		return data;
	}
	
	@Override
	protected void onSaveInstanceState (@NonNull Bundle outState) {
		super.onSaveInstanceState (outState);
		mFormData.onSaveInstanceState (outState);
	}
	
	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		// The row's ID is matched against title string resources to decide which picker or screen
		// to open.
		int titleRes = FormItemUtil.with (mListview.getDataItem (position)).ID ();
		if (titleRes == R.string.agency_form_title_startdate) {
			DatePickerDialog dialog = DatePickerDialog.buildDatePicker (this, "选择日期", new DatePickerDialog.OnCustomDialogListener () {
				@Override
				public void back (final String str) {
					// The picked date goes into the form under the same key the row reads, then
					// the list is rebuilt so the row shows it.
					mFormData.setString ("startDateStr", str);
					mListview.setupData (buildFormViewData ());
				}
			});
			// With no start date yet, the picker opens via showPastYears(3). Otherwise it opens
			// preset to the current value.
			if (TextUtils.isEmpty (mFormData.getFormValue ("startDateStr"))) {
				dialog.showPastYears (3);
			} else {
				dialog.showStrDate (mFormData.getFormValue ("startDateStr"));
			}
			
		} else if (titleRes == R.string.agency_form_title_enddate) { // 结束日期
			DatePickerDialog dialog = DatePickerDialog.buildDatePicker (this, "选择日期", new DatePickerDialog.OnCustomDialogListener () {
				@Override
				public void back (final String str) {
					mFormData.setString ("endDateStr", str);
					mListview.setupData (buildFormViewData ());
				}
			});
			// The end date follows the same rule but passes 0 to showPastYears.
			if (TextUtils.isEmpty (mFormData.getFormValue ("endDateStr"))) {
				dialog.showPastYears (0);
			} else {
				dialog.showStrDate (mFormData.getFormValue ("endDateStr"));
			}
			
		} else if (titleRes == R.string.agency_form_title_name) { // 机构名称
			// Type 3 is for the name and 4 is for the address. onActivityResult uses the same
			// numbers to route the chosen value.
			CheckAssociateDictActivity.showDict (this, 3, null, mFormData.getFormValue ("name"));
			
		} else if (titleRes == R.string.agency_form_title_address) { // 机构地址
			CheckAssociateDictActivity.showDict (this, 4, null, mFormData.getFormValue ("address"));
			
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// The request code is not checked. Only a result carrying extras and
		// CHECK_ASSOCIATE_DICT_RESULT is handled.
		if (data != null && data.getExtras () != null) {
			Bundle bundle = data.getExtras ();
			if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT) {
				int checkType = bundle.getInt ("checkType");
				DataItem item = (DataItem) bundle.getParcelable ("selectedDetail");
				String value = item.getString ("value");
				// A checkType other than 3 or 4 changes no field, but the list is still rebuilt.
				if (3 == checkType) {
					mFormData.setString ("name", value);
				} else if (4 == checkType) {
					mFormData.setString ("address", value);
				}
				if (mListview != null) {
					mListview.setupData (buildFormViewData ());
				}
			}
		}
	}
	
	@Override
	public void onClick (View v) {
		switch (v.getId ()) {
		case R.id.next_button: // 保存
			nextButtonTodo ();
			break;
		case R.id.jump_button: // 跳过
			// Skipping posts nothing, yet it still marks the child list for refresh before
			// closing.
			ChildListActivity.setListDataNeedRefresh ();
			finish ();
			break;
		}
	}
	
	private void nextButtonTodo () {
		// The save runs only when hasErrorValue is false. Otherwise the click does nothing here.
		if (!mFormData.hasErrorValue ()) {
			new UpdateChildOrganTask ().execute ();
		}
	}
	
	/** 保存辅导机构 */
	private class UpdateChildOrganTask extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground (String... params) {
			// Starts from the form's post item, then adds the child id and a fixed type of "3".
			DataItem item = mFormData.getPostItem ();
			item.setString ("childrenId", mChildId);
			item.setString ("type", "3");
			// An add omits "id". An edit sends the id received from showEditForm.
			if (!mIsAddAgency) {
				item.setString ("id", mAgencyId);
			}
			return ApiChildren.updateChildOrgan (item);
		}
		
		@Override
		protected void onTaskFinished (DataResult result) {
			// The server message is shown in every case. On error the screen stays open so the
			// user can correct the form and retry.
			Tips.showTips (result.message);
			if (!result.hasError) {
				ChildListActivity.setListDataNeedRefresh ();
				finish ();
			}
		}
	}
}
