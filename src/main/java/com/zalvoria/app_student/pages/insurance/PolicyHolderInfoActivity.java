/*
 * Edits the policy holder's details in a form list. On first creation the detail passed by the
 * launcher seeds the form; after recreation the saved instance state does. The birthday row opens
 * a date picker, and the certificate-type and address rows open dictionary pages whose picks
 * arrive in onActivityResult; every change rebuilds the whole list from mFormData. The "完成" button
 * validates the form, then SavePolicyHolder posts it with the detail's id. On success it sets
 * NewInsuranceActivity.mIsInsuranceChanged so that page reloads when resumed.
 */
package com.zalvoria.app_student.pages.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiInsurance;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItem;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 投保人信息页面
 *
 */
public class PolicyHolderInfoActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	
	private final FormData mFormData = new FormData();
	private final DataItem mHolderDetail = new DataItem();
	
	private DataListView mListView;


	
	
	/**
	 * The detail is put under "detail", the same key onInitParams reads back.
	 */
	public static void showPolicyHolderInfoActivity(Activity from, DataItem detail) {
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("detail", detail);
		intent.putExtras(bundle);
		
		intent.setClass(from, PolicyHolderInfoActivity.class);
		from.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// Copies the passed detail into the final mHolderDetail, whose "id" is later added to the
		// save request.
		mHolderDetail.append( (DataItem) bundle.getParcelable("detail"));
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		
		setContentView(R.layout.insurance_set_policy_info_activity);

		initFormSettings();
		TopTitleView titleView = findViewById(R.id.top_title_view);
		titleView.setTitle("设置投保人");
		titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setRightButtonText("完成");
		titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mFormData.hasErrorValue()) {
					new SavePolicyHolder().execute();
				}
			}
		});
		
		// Restored state takes priority, so edits made before recreation are not overwritten by
		// the original detail.
		if (savedInstanceState != null) {
			mFormData.onRestoreInstanceState(savedInstanceState);
		} else {
			mFormData.initSourceData(mHolderDetail);
		}
		
		mListView = findViewById(R.id.policy_info_list);
		mListView.setDataCellSelector(new FormCellSelector());
		mListView.setSelector(new ColorDrawable(0));
		mListView.setOnItemClickListener(this);
		// The rows are supplied directly rather than through a DataLoader, so every edit calls
		// setupData(buildFormViewData()) again.
		mListView.setupData(buildFormViewData());
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Keeps unsaved form edits across recreation; setupViews restores them.
		mFormData.onSaveInstanceState(outState);
	}

	private void initFormSettings() {
		//若不选填某些字段，则清除这些字段的错误提示文字键，表单的相应字段就不会进行空值检测
		mFormData.bindSaveKey("holderName", R.string.holder_form_not_null_tips_name);// 投保人姓名
		mFormData.bindSaveKey("holderSex", R.string.holder_form_not_null_tips_sex);// 投保人性别
		mFormData.bindSaveKey("holderBirthdayStr", R.string.holder_form_not_null_tips_birthdaystr);// 投保人出生日期
		// Bound with 0, unlike the other fields. It is filled together with holderCertiValue from
		// the dictionary result and has no row of its own.
		mFormData.bindSaveKey("holderCertiId", 0);// 证件类型code
		mFormData.bindSaveKey("holderCertiValue", R.string.holder_form_not_null_tips_certi);//证件类型名称
		mFormData.bindSaveKey("holderIdNo", R.string.holder_form_not_null_tips_idno);// 证件号码
		mFormData.bindSaveKey("holderPhone", R.string.holder_form_not_null_tips_phone);// 手机号码
		mFormData.bindSaveKey("holderAddress", R.string.holder_form_not_null_tips_address);// 联系地址
	}
	
	/**
	 * Rows read their values from mFormData.getSourceString, which also reflects setString calls,
	 * so a rebuild shows the latest picks. The birthday and certificate rows carry arrows because
	 * they open pickers.
	 */
	private DataResult buildFormViewData() {
		
		DataResult result = new DataResult();
		FormItemUtil.with(mFormData).hint(R.string.holder_form_hint_input).formKey("holderName").title(R.string.holder_form_title_name).value(mFormData.getSourceString("holderName")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
		
		FormItemUtil.with(mFormData).formKey("holderSex").title(R.string.holder_form_title_sex).value(mFormData.getSourceString("holderSex")).cellStyle(FormCellSelector.CELLSTYLE_SEX).into(result);
		FormItemUtil.with(mFormData).hint(R.string.holder_form_hint_choose).formKey("holderBirthdayStr").title(R.string.holder_form_title_birthdaystr).value(mFormData.getSourceString("holderBirthdayStr")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);
		
		FormItemUtil.with(mFormData).hint(R.string.holder_form_hint_choose).formKey("holderCertiValue").title(R.string.holder_form_title_certi).value(mFormData.getSourceString("holderCertiValue")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);
		FormItemUtil.with(mFormData).hint(R.string.holder_form_hint_input).formKey("holderIdNo").title(R.string.holder_form_title_idno).value(mFormData.getSourceString("holderIdNo")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
		
		FormItemUtil.with(mFormData).inputTypeNumber().hint(R.string.holder_form_hint_input).formKey("holderPhone").title(R.string.holder_form_title_phone).value(mFormData.getSourceString("holderPhone")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
		
		FormItemUtil.with(mFormData).hint(R.string.holder_form_hint_input).formKey("holderAddress").title(R.string.holder_form_title_address).value(mFormData.getSourceString("holderAddress")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
		
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mListView) {
			FormItem item = FormItemUtil.with(mListView.getDataItem(position));
			
			if (item.ID() == R.string.holder_form_title_birthdaystr) {//出生日期
				DatePickerDialog picker = DatePickerDialog.buildDatePicker(PolicyHolderInfoActivity.this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
					@Override
					public void back(String date) {
						mFormData.setString("holderBirthdayStr", date);
						mListView.setupData(buildFormViewData());
					}
				});
				// With no birthday yet the picker opens with showPastYears(30); otherwise it opens
				// on the stored date. Either way the maximum is then set to today.
				if(TextUtils.isEmpty(mFormData.getFormValue("holderBirthdayStr"))){
					picker.showPastYears(30);
				}else{
					picker.showStrDate(mFormData.getFormValue("holderBirthdayStr"));
				}
				picker.setMaxDateIsToday();
			} else if (item.ID() == R.string.holder_form_title_certi) {//证件类型
				// Dictionary type 2 matches the checkType test in onActivityResult that writes the
				// certificate fields.
				CheckDictActivity.showDict(this, 2, null, "选择投保人证件类型");
			} else if (item.ID() == R.string.holder_form_title_address) {//联系地址
				// Type 4 is the address lookup; it receives the last known location and the
				// current address.
				CheckAssociateDictActivity.showDict(this, 
						4, 
						BDLocationManager.getLastLocation(), 
						mFormData.getFormValue("holderAddress"));
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result carries no extras and changes nothing.
		if(data==null||data.getExtras()==null){
			return;
		}
		
		Bundle bundle = data.getExtras();
		// Results are told apart by resultCode, not requestCode, and then by the checkType carried
		// in the extras.
		if(resultCode == CheckDictActivity.CHECK_DICT_RESULT){
			int checkType = bundle.getInt("checkType");
			DataItem detail = bundle.getParcelable("selectedDetail");
			String value = detail.getString("value");
			String code = detail.getString("id");
			// Only type 2 writes the certificate code and name; other types still rebuild the
			// list.
			if(2==checkType){
				mFormData.setString("holderCertiId", code);
				mFormData.setString("holderCertiValue", value);
			}
		
			if(mListView!=null){
				mListView.setupData(buildFormViewData());
			}
		}else if(resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT){
			int checkType = bundle.getInt("checkType");
			DataItem detail = bundle.getParcelable("selectedDetail");
			String value = detail.getString("value");
			
			// Only type 4 writes the address.
			if(4==checkType){
				mFormData.setString("holderAddress", value);
			}
			
			if(mListView!=null){
				mListView.setupData(buildFormViewData());
			}
			
		}
	}

	private class SavePolicyHolder extends ProgressTipsTask {

		@Override
		protected DataResult doInBackground(String... arg0) {
			DataItem item = mFormData.getPostItem();
			// The holder record's id comes from the detail passed in, not from the form.
			item.setString("id", mHolderDetail.getString("id"));
			return ApiInsurance.savePolicyHolder(item);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// The message is shown in both cases; only on success is the new-insurance page
			// flagged for reload and this page closed.
			Tips.showTips(result.message);
			if (!result.hasError) {
				NewInsuranceActivity.mIsInsuranceChanged = true;
				finish();
			}
		}

	}

}
