/*
 * Add or edit form for a child's school, saved through ApiChildren.updateChildOrgan with type "2".
 * showNewAddForm starts the add-a-new-child flow, with no back button, a "下一步" button and a skip
 * button leading to the agency form. showAddForm and showEditForm show a "保存" button, and the edit
 * launcher also passes the school id and its data for prefilling. Form keys are bound in
 * mFormData, the rows are built by buildFormViewData and rebuilt after each date pick or
 * dictionary choice. A successful save flags ChildListActivity for refresh and closes the form.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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

public class ChildSchoolFormActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	
	/**
	 * Sets both isAddSchool and isAddChild; only this launcher sets isAddChild.
	 */
	public static void showNewAddForm(Activity activity, String childId) {
		Intent intent = new Intent();
		intent.putExtra("isAddSchool", true);
		intent.putExtra("isAddChild", true);
		intent.putExtra("childId", childId);
		intent.setClass(activity,ChildSchoolFormActivity.class);
		activity.startActivityForResult(intent,0);
	}
	
	public static void showAddForm(Activity activity, String childId) {
		Intent intent = new Intent();
		intent.putExtra("isAddSchool", true);
		intent.putExtra("childId", childId);
		intent.setClass(activity,ChildSchoolFormActivity.class);
		activity.startActivityForResult(intent,0);
	}
	
	public static void showEditForm(Activity activity, String childId,String schoolId,DataItem schoolDetail) {
		Intent intent = new Intent();
		intent.putExtra("childId", childId);
		intent.putExtra("schoolId", schoolId);
		intent.putExtra("schoolInfo", schoolDetail);
		intent.setClass(activity,ChildSchoolFormActivity.class);
		activity.startActivityForResult(intent,0);
	}
	
	private final FormData mFormData = new FormData();
	/**
	 * Final and filled in onInitParams. The add launchers put no "schoolInfo" extra, so
	 * getParcelable gets null there.
	 */
	private final DataItem mSchoolInfo=new DataItem();
	private String mChildId;
	private String mSchoolId;
	private DataListView mListview;
	private TopTitleView mTitleView;
	private Button mNext;
	private Button mJump;
	private boolean mIsAddChild=false;
	private boolean mIsAddSchool=false;
	
	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mIsAddChild = params.getBoolean("isAddChild", false);
		mIsAddSchool = params.getBoolean("isAddSchool", false);
		mChildId = params.getString("childId", "");
		// Stays empty when adding; UpdateChildOrganTask only sends it when editing.
		mSchoolId = params.getString("schoolId", "");
		mSchoolInfo.append((DataItem) params.getParcelable("schoolInfo"));
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// Keys must be bound and views created before the form data is seeded and the rows are
		// built into mListview.
		initFormSettings();
		initView();
		// A fresh start seeds the form from the passed school. A recreated activity restores the
		// values the user had already entered instead.
		if (savedInstanceState == null) {
			mFormData.initSourceData(mSchoolInfo);
		}else{
			mFormData.onRestoreInstanceState(savedInstanceState);
		}
		// New-child mode wins over the add or edit titles and is the only mode that shows the skip
		// button.
		if(mIsAddChild){
			mTitleView.setTitle("宝宝就读学校");
			mTitleView.hideGoBackButton();
			mNext.setText("下一步");
			mJump.setVisibility(View.VISIBLE);
		}else{
			if(mIsAddSchool){
				mTitleView.setTitle("添加宝宝就读学校");
			}else{
				mTitleView.setTitle("编辑宝宝就读学校");
			}
			mNext.setText("保存");
			mJump.setVisibility(View.GONE);
		}
		mListview.setupData(buildFormViewData());
	}
	
	private void initFormSettings() {
		// Name and address are bound with a tips string resource, while the three optional fields
		// pass 0.
		mFormData.bindSaveKey("name", R.string.school_form_not_null_tips_name);
		mFormData.bindSaveKey("address", R.string.school_form_not_null_tips_address);
		mFormData.bindSaveKey("startDateStr", 0);
		mFormData.bindSaveKey("endDateStr", 0);
		mFormData.bindSaveKey("className", 0);
	}
	
	private void initView(){
		setContentView(R.layout.mine_add_child_activity);
		mTitleView = (TopTitleView)findViewById(R.id.top_title_view);
		mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ChildSchoolFormActivity.this.finish();
			}
		});
		mNext=(Button) findViewById(R.id.next_button);
		mNext.setOnClickListener(this);
		
		mJump=(Button) findViewById(R.id.jump_button);
		// Hidden by default; setupViews shows it only in new-child mode.
		mJump.setVisibility(View.GONE);
		mJump.setOnClickListener(this);
		
		mListview=(DataListView) findViewById(R.id.modify_children_listview);
		mListview.setDataCellSelector(new FormCellSelector());
		mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListview.setOnItemClickListener(this);
	}
	
	private DataResult buildFormViewData() {
		final DataResult result = new DataResult();
		// Each row's title resource also serves as its ID, which onItemClick compares to pick the
		// action for a tapped row.
		FormItemUtil.with(mFormData).formKey("name").hint(R.string.school_form_hint_input).title(R.string.school_form_title_name)
				.value(mFormData.getSourceString("name")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
		FormItemUtil.with(mFormData).formKey("address").hint(R.string.school_form_hint_input).title(R.string.school_form_title_address)
				.value(mFormData.getSourceString("address")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
		FormItemUtil.with(mFormData).formKey("startDateStr").hint(R.string.school_form_hint_choose).title(R.string.school_form_title_startdate)
				.value(mFormData.getSourceString("startDateStr")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);
		FormItemUtil.with(mFormData).formKey("endDateStr").hint(R.string.school_form_hint_choose).title(R.string.school_form_title_enddate)
				.value(mFormData.getSourceString("endDateStr")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);
		FormItemUtil.with(mFormData).formKey("className").hint(R.string.school_form_hint_input).title(R.string.school_form_title_class)
				.value(mFormData.getSourceString("className")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		mFormData.onSaveInstanceState(outState);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows that match none of the four title resources, such as the class editor, do nothing
		// on tap.
		int formValueID = FormItemUtil.with(mListview.getDataItem(position)).ID();
		if(formValueID==R.string.school_form_title_startdate){
			DatePickerDialog datePicker=DatePickerDialog.buildDatePicker(ChildSchoolFormActivity.this, "选择日期", new DatePickerDialog.OnCustomDialogListener(){
				@Override
				public void back(String editTextResult) {
					// The rows are rebuilt so the picked date shows in the list.
					mFormData.setString("startDateStr", editTextResult);
					mListview.setupData(buildFormViewData());
				}});
			// An empty start date opens the picker with showPastYears(3), and an empty end date
			// uses showPastYears(0). Otherwise the picker opens at the stored value.
			if(TextUtils.isEmpty(mFormData.getFormValue("startDateStr"))){
				datePicker.showPastYears(3);
			}else{
				datePicker.showStrDate(mFormData.getFormValue("startDateStr"));
			}
		}else if(formValueID==R.string.school_form_title_enddate){
			DatePickerDialog datePicker=DatePickerDialog.buildDatePicker(ChildSchoolFormActivity.this, "选择日期", new DatePickerDialog.OnCustomDialogListener(){
				@Override
				public void back(String editTextResult) {
					mFormData.setString("endDateStr", editTextResult);
					mListview.setupData(buildFormViewData());
				}});
			if(TextUtils.isEmpty(mFormData.getFormValue("endDateStr"))){
				datePicker.showPastYears(0);
			}else{
				datePicker.showStrDate(mFormData.getFormValue("endDateStr"));
			}
		}else if(formValueID==R.string.school_form_title_name){
			// Name and address use dictionary lookup with check types 2 and 4 and the current
			// value. The choice comes back in onActivityResult.
			CheckAssociateDictActivity.showDict(ChildSchoolFormActivity.this,2,null,mFormData.getFormValue("name"));
		}else if(formValueID==R.string.school_form_title_address){
			CheckAssociateDictActivity.showDict(ChildSchoolFormActivity.this,4,null,mFormData.getFormValue("address"));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			// Only dictionary results are handled. checkType sends the value back to name (2) or
			// address (4), the same numbers passed to showDict.
			if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT) {
				int checkType = extras.getInt("checkType");
				DataItem checkItem=extras.getParcelable("selectedDetail");
				String value=checkItem.getString("value");
				if (2 == checkType) {
					mFormData.setString("name", value);
				}else if (4 == checkType) {
					mFormData.setString("address", value);
				}
				// Guards the rebuild in case a result arrives before initView has set the list.
				if(mListview!=null){
					mListview.setupData(buildFormViewData());
				}
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next_button:
			nextButtonTodo();
			break;
		case R.id.jump_button:
			jumpButtonTodo();
			break;
		default:
			break;
		}
	}

	private void nextButtonTodo() {
		// Saving starts only when hasErrorValue is false; otherwise this method does nothing.
		if (!mFormData.hasErrorValue()) {
			new UpdateChildOrganTask().execute();
		}
	}
	
	/**
	 * Skips the school step of the new-child flow without saving and goes on to the agency form.
	 */
	private void jumpButtonTodo() {
		ChildAgencyFormActivity.showNewAddForm(this,mChildId);
		finish();
	}
	
	private class UpdateChildOrganTask extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			// The posted item adds childrenId and type "2". An "id" is added only when editing,
			// which is the one field that marks a post as an edit and not an add.
			DataItem updateData = mFormData.getPostItem();
			updateData.setString("childrenId", mChildId);
			updateData.setString("type", "2");
			if(!mIsAddSchool){
				updateData.setString("id", mSchoolId);
			}
			DataResult result= ApiChildren.updateChildOrgan(updateData);
			return result;
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// The message is shown on success and on failure. On failure the form stays open so
			// the user can retry.
			Tips.showTips(result.message);
			if (!result.hasError) {
				// In new-child mode the agency form opens before this one closes, which continues
				// the flow.
				if(mIsAddChild){
					ChildAgencyFormActivity.showNewAddForm(ChildSchoolFormActivity.this,mChildId);
				}
				ChildListActivity.setListDataNeedRefresh();
				ChildSchoolFormActivity.this.finish();
			}
		}
	}
}
