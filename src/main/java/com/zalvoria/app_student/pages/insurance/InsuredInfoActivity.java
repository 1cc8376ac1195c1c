/*
 * Edits one insured person for a policy and sends the result to the server. The launcher passes a
 * policy id and an optional detail item, and mFormData holds every field value, seeded from saved
 * state or from that detail. buildFormViewData turns mFormData into list rows. Taps on the
 * birthday, certificate and relationship rows open a date picker or CheckDictActivity, and their
 * answers are written back into mFormData before all rows are rebuilt. The title's right button
 * runs SavePolicyHolder, which posts the form with the policy id and, on success, sets
 * NewInsuranceActivity's change flag and closes the page.
 */
package com.zalvoria.app_student.pages.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiInsurance;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class InsuredInfoActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Single source of field values for the rows, the saved instance state and the post body;
     * final so every callback writes the same instance.
     */
    private final FormData mFormData = new FormData();
    /**
     * Starts empty and gets the launch detail appended, so a missing detail leaves it empty rather
     * than null.
     */
    private final DataItem mInsuredDetail = new DataItem();
    private DataListView mListView;
    /**
     * Defaults to an empty string when the extra is absent, and is sent as "id" with the save
     * request.
     */
    private String mPolicyId;


    /**
     * Writes the "detail" and "policyId" extras that onInitParams reads back; insuredDetail may be
     * null when a new person is being created.
     */
    public static void showInsuredInfoActivity(Activity activity, String policyId, DataItem insuredDetail) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("detail", insuredDetail);
        bundle.putString("policyId", policyId);
        intent.putExtras(bundle);
        intent.setClass(activity, InsuredInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mInsuredDetail.append((DataItem) params.getParcelable("detail"));
        mPolicyId = params.getString("policyId", "");

    }

    /**
     * initFormSettings must run before the data is seeded or restored, so the bound keys exist
     * when values arrive.
     */
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.insurance_set_policy_info_activity);
        initFormSettings();
        // Restored state wins over the launch detail, so edits made before a configuration change
        // are kept.
        if (savedInstanceState != null) {
            mFormData.onRestoreInstanceState(savedInstanceState);
        }else{
            mFormData.initSourceData(mInsuredDetail);
        }

        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("设置被保人");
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
                // The save only starts while mFormData reports no error value; otherwise the tap
                // does nothing here.
                if (!mFormData.hasErrorValue()) {
                    new SavePolicyHolder().execute();
                }
            }
        });
        mListView = (DataListView) findViewById(R.id.policy_info_list);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener(this);
        mListView.setupData(buildFormViewData());

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore branch in setupViews.
        mFormData.onSaveInstanceState(outState);
    }

    /**
     * Registers each key that takes part in saving, with a tip string resource or 0.
     * insuredCertiId and relationshipId have no row of their own and are filled only from the
     * dictionary pickers in onActivityResult.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("insuredName", R.string.insured_form_not_null_tips_name);
        mFormData.bindSaveKey("insuredSex", R.string.insured_form_not_null_tips_sex);
        mFormData.bindSaveKey("insuredBirthdayStr", R.string.insured_form_not_null_tips_birthdaystr);
        mFormData.bindSaveKey("insuredCertiId", 0);
        mFormData.bindSaveKey("insuredCertiValue", R.string.insured_form_not_null_tips_certivalue);
        mFormData.bindSaveKey("insuredIdNo", R.string.insured_form_not_null_tips_idno);
        mFormData.bindSaveKey("insuredPhone", 0);
        mFormData.bindSaveKey("relationshipId", 0);
        mFormData.bindSaveKey("relationshipValue", R.string.insured_form_not_null_tips_relationshipvalue);
    }

    /**
     * Rebuilds all seven rows from mFormData's source strings. Every change made outside an editor
     * cell calls this again through setupData, so the row order here is also the on-screen order.
     */
    private DataResult buildFormViewData() {
        DataResult dataResult = new DataResult();
        FormItemUtil.with(mFormData).hint(R.string.insured_form_hint_input).formKey("insuredName").inputTypeText()
                .title(R.string.insured_form_title_name).value(mFormData.getSourceString("insuredName"))
                .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
                .into(dataResult);

        FormItemUtil.with(mFormData).formKey("insuredSex")
                .title(R.string.insured_form_title_sex).value(mFormData.getSourceString("insuredSex"))
                .cellStyle(FormCellSelector.CELLSTYLE_SEX)
                .into(dataResult);

        FormItemUtil.with(mFormData).hint(R.string.insured_form_hint_choose).formKey("insuredBirthdayStr")
                .title(R.string.insured_form_title_birthdaystr).value(mFormData.getSourceString("insuredBirthdayStr"))
                .hasArrow(true)
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .into(dataResult);

        FormItemUtil.with(mFormData).hint(R.string.insured_form_hint_choose).formKey("insuredCertiValue")
                .title(R.string.insured_form_title_certi).value(mFormData.getSourceString("insuredCertiValue"))
                .hasArrow(true)
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .into(dataResult);

        FormItemUtil.with(mFormData).hint(R.string.insured_form_hint_input).formKey("insuredIdNo").inputTypeText()
                .title(R.string.insured_form_title_idno).value(mFormData.getSourceString("insuredIdNo"))
                .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
                .into(dataResult);

        FormItemUtil.with(mFormData).hint(R.string.insured_form_hint_input).formKey("insuredPhone").inputTypeNumber()
                .title(R.string.insured_form_title_phone).value(mFormData.getSourceString("insuredPhone"))
                .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
                .into(dataResult);

        FormItemUtil.with(mFormData).hint(R.string.insured_form_hint_choose).formKey("relationshipValue")
                .title(R.string.insured_form_title_relationshipvalue).value(mFormData.getSourceString("relationshipValue"))
                .hasArrow(true)
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
                .into(dataResult);

        return dataResult;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            // Rows are told apart by their title string resource, so the title ids in
            // buildFormViewData must stay in step with the checks below.
            int stringId = FormItemUtil.with(mListView.getDataItem(position)).ID();
            if (stringId == R.string.insured_form_title_birthdaystr) {
                DatePickerDialog dpDialog = DatePickerDialog.buildDatePicker(InsuredInfoActivity.this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String str) {
                        // The picked date string is stored, and the rows are rebuilt so the
                        // birthday cell shows it.
                        mFormData.setString("insuredBirthdayStr", str);
                        mListView.setupData(buildFormViewData());
                    }
                });
                // 默认日期
                if (TextUtils.isEmpty(mFormData.getFormValue("insuredBirthdayStr"))) {
                    // With no birthday stored, the picker opens via showPastYears(8); otherwise it
                    // opens on the stored date string.
                    dpDialog.showPastYears(8);
                } else {
                    dpDialog.showStrDate(mFormData.getFormValue("insuredBirthdayStr"));
                }
                // Dates after today cannot be picked.
                dpDialog.setMaxDateIsToday();
            } else if (stringId == R.string.insured_form_title_certi) {
                // The dictionary type 2 here must match the checkType 2 branch in
                // onActivityResult; type 3 below matches the relationship branch.
                CheckDictActivity.showDict(InsuredInfoActivity.this, 2, null, "被保人证件类型");
            } else if (stringId == R.string.insured_form_title_relationshipvalue) {
                CheckDictActivity.showDict(InsuredInfoActivity.this, 3, null, "投保人与被保人关系");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying CHECK_DICT_RESULT are handled; requestCode is not checked, so the
        // returned checkType alone picks the field.
        if (data != null && resultCode == CheckDictActivity.CHECK_DICT_RESULT) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                int checkType = bundle.getInt("checkType");
                DataItem detail = bundle.getParcelable("selectedDetail");
                String value = detail.getString("value");
                String code = detail.getString("id");
                // The dictionary id goes into the hidden id key and the display text into the
                // visible key, so both travel in the post item.
                if (2 == checkType) {
                    mFormData.setString("insuredCertiId", code);
                    mFormData.setString("insuredCertiValue", value);
                } else if (3 == checkType) {
                    mFormData.setString("relationshipId", code);
                    mFormData.setString("relationshipValue", value);
                }
                // Guards against the list not being built yet when the result arrives.
                if (mListView != null) {
                    mListView.setupData(buildFormViewData());
                }
            }
        }
    }


    /**
     * Posts the form in the background with the progress tip the base task provides.
     */
    private class SavePolicyHolder extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... param) {
            DataItem postItem = mFormData.getPostItem();
            // The policy id is added under "id" on top of the form fields.
            postItem.setString("id",mPolicyId);
            return ApiInsurance.saveInsured(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            // The server message is shown whether the save succeeded or failed.
            Tips.showTips(dataResult.message);
            if (!dataResult.hasError) {
                // Static flag set only on success, then the page closes; on failure the page stays
                // open for correction.
                NewInsuranceActivity.mIsInsuranceChanged = true;
                finish();
            }
        }
    }

}
