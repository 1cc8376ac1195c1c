/*
 * Shows and saves the step-four section of a student record, which holds the details of a main
 * guardian and a second guardian. On start, the list's loader fetches this step's data for the
 * given student id and loads it into a shared FormData. It then builds the form rows from that
 * FormData and reveals the save button. Tapping a relation or identity-type row opens the
 * dictionary picker and records which guardian the pick is for. The chosen id and value are
 * written into the post item and the rows are rebuilt. Saving validates the form, posts the data
 * in a background task with the step number and student id, and moves on to the completion screen
 * on success.
 */
package com.zalvoria.libsv2.page.studentfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiStudentInfo;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 * 学员详情第四步
 *
 */
public class StudentDetailStepFourActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Sent both when fetching and when saving, so both requests refer to this same section of the
     * record.
     */
    private static final int STEP_TYPE = 4;

    private DataListView mListView;
    private TextView mNextButton;
    /**
     * Read from the "studentId" extra; it is the fetch argument and is sent as "id" when saving.
     */
    private String mStudentId;
    /**
     * Shared by every path: the loader fills its source data, dictionary results write into its
     * post item, and the save task reads from that post item.
     */
    private final FormData mFormData = new FormData();

    /**
     * Set in onItemClick just before the picker opens and read in onActivityResult. It tells which
     * guardian's keys receive the picked value, so only one pick can be pending at a time.
     */
    private final int GUARDIAN_ONE = 1;//主监护人
    private final int GUARDIAN_TWO = 2;//第二监护人
    private int mType = GUARDIAN_ONE;


    /**
     * The extra key here must match the one read in onInitParams.
     */
    public static void showStudentDetailStepFourActivity(Activity activity, String sid) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("studentId", sid);
        intent.putExtras(bundle);
        intent.setClass(activity, StudentDetailStepFourActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mStudentId = bundle.getString("studentId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_file_student_detail_activity);

        TopTitleView topTitleView = findViewById(R.id.top_title_view);
        topTitleView.setTitle("宝宝档案");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs before the loader is attached, so every key is registered before any fetch fills
        // the form.
        initFormSettings();
        mNextButton = findViewById(R.id.student_file_next_step_button);
        mNextButton.setOnClickListener(this);
        // Kept hidden until a fetch has run, so saving cannot start before the source data is
        // loaded.
        mNextButton.setVisibility(View.GONE);
        mNextButton.setText("保存信息");

        mListView = findViewById(R.id.student_detail_listview);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setScrollEnable(false);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setOnItemClickListener(this);
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // The same STEP_TYPE is used here and in the save task.
                DataResult result = ApiStudentInfo.getStudentInfo(mStudentId, STEP_TYPE);

                mFormData.initSourceData(result.detailinfo);

                // The visibility change is posted to the list view so it runs on the UI thread,
                // whatever thread fetchData is called on.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mNextButton.setVisibility(View.VISIBLE);
                    }
                });

                // The list shows the rows built from the form data, not the raw fetch result.
                return buildFormViewData();
            }
        }, true);
    }

    /**
     * Each key gets a string resource id. The main guardian's name, mobile, relation, identity
     * number and identity type get specific message ids, while the landline and all five
     * second-guardian keys pass 0.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("keeperName", R.string.student_file_form_not_null_stepFour_keeperName);
        mFormData.bindSaveKey("keeperPhone", 0);
        mFormData.bindSaveKey("keeperMobile", R.string.student_file_form_not_null_stepFour_keeperMobile);
        mFormData.bindSaveKey("keeperRelation", R.string.student_file_form_not_null_stepFour_keeperRelation);
        mFormData.bindSaveKey("keeperIdentify", R.string.student_file_form_not_null_stepFour_keeperIdentify);
        mFormData.bindSaveKey("keeperIdentifyType", R.string.student_file_form_not_null_stepFour_keeperIdentifyType);
        mFormData.bindSaveKey("othKeeperName", 0);
        mFormData.bindSaveKey("othKeeperMobile", 0);
        mFormData.bindSaveKey("othKeeperRelation", 0);
        mFormData.bindSaveKey("othKeeperIdentify", 0);
        mFormData.bindSaveKey("othKeeperIdentifyType", 0);
    }

    /**
     * Builds eleven rows: six for the main guardian and five for the second, who has no landline
     * row. Each value is read back from mFormData, so calling this again after a change shows the
     * current values. Relation and identity type are arrow text rows that onItemClick handles, and
     * the rest are editor rows.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();

        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("keeperName").title(R.string.student_file_form_stepFour_keeperName).value(mFormData.getFormValue("keeperName")).top10Dp(true).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("keeperRelation").title(R.string.student_file_form_stepFour_keeperRelation).value(mFormData.getFormValue("keeperRelation")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("keeperIdentifyType").title(R.string.student_file_form_stepFour_keeperIdentifyType).value(mFormData.getFormValue("keeperIdentifyType")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("keeperIdentify").title(R.string.student_file_form_stepFour_keeperIdentify).value(mFormData.getFormValue("keeperIdentify")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("keeperMobile").title(R.string.student_file_form_stepFour_keeperMobile).value(mFormData.getFormValue("keeperMobile")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("keeperPhone").title(R.string.student_file_form_stepFour_keeperPhone).value(mFormData.getFormValue("keeperPhone")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);

        // The second guardian's group starts with top10Dp(true), just as the first group does at
        // keeperName.
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("othKeeperName").title(R.string.student_file_form_stepFour_othKeeperName).value(mFormData.getFormValue("othKeeperName")).top10Dp(true).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("othKeeperRelation").title(R.string.student_file_form_stepFour_othKeeperRelation).value(mFormData.getFormValue("othKeeperRelation")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose).formKey("othKeeperIdentifyType").title(R.string.student_file_form_stepFour_othKeeperIdentifyType).value(mFormData.getFormValue("othKeeperIdentifyType")).hasArrow(true).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("othKeeperIdentify").title(R.string.student_file_form_stepFour_othKeeperIdentify).value(mFormData.getFormValue("othKeeperIdentify")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_input).formKey("othKeeperMobile").title(R.string.student_file_form_stepFour_othKeeperMobile).value(mFormData.getFormValue("othKeeperMobile")).cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's ID is compared with the title resource ids used when the rows were built.
        // Clicks on editor rows match no branch and do nothing.
        DataItem item = mListView.getDataItem(position);
        int id2 = FormItemUtil.with(item).ID();
        // 字典类型: 3 为监护人关系, 2 为证件类型
        if (id2 == R.string.student_file_form_stepFour_keeperRelation) {
            mType = GUARDIAN_ONE;
            CheckDictActivity.showDict(this, 3, null, null);
        } else if (id2 == R.string.student_file_form_stepFour_keeperIdentifyType) {
            mType = GUARDIAN_ONE;
            CheckDictActivity.showDict(this, 2, null, null);
        } else if (id2 == R.string.student_file_form_stepFour_othKeeperRelation) {
            mType = GUARDIAN_TWO;
            CheckDictActivity.showDict(this, 3, null, null);
        } else if (id2 == R.string.student_file_form_stepFour_othKeeperIdentifyType) {
            mType = GUARDIAN_TWO;
            CheckDictActivity.showDict(this, 2, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Called before the id check, so any click routed here is blocked for 300 ms.
        ButtonBlockUtil.block300ms(v);

        int viewId = v.getId();
        if (viewId == R.id.student_file_next_step_button) {
            // If hasErrorValue reports a problem, no request is sent.
            if (!mFormData.hasErrorValue()) {
                // 发布修改学生资料请求.
                new UpdateStudentInfo().execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code. The target guardian comes from
        // mType and the field from checkType.
        if (resultCode == CheckDictActivity.CHECK_DICT_RESULT) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                int checktype = bundle.getInt("checkType");
                DataItem detail = bundle.getParcelable("selectedDetail");
                // Both the dictionary "id" and its display "value" are stored. The value goes
                // under the same key as the form row, so rebuilding the rows shows it.
                if (checktype == 2) {
                    if (mType == GUARDIAN_ONE) {
                        mFormData.getPostItem().setString("keeperIdentifyTypeId", detail.getString("id"));
                        mFormData.getPostItem().setString("keeperIdentifyType", detail.getString("value"));
                    } else {
                        mFormData.getPostItem().setString("othKeeperIdentifyTypeId", detail.getString("id"));
                        mFormData.getPostItem().setString("othKeeperIdentifyType", detail.getString("value"));
                    }

                } else if (checktype == 3) {
                    // Type 3 writes the relation keys, using the same guardian choice as the
                    // identity-type branch above.
                    if (mType == GUARDIAN_ONE) {
                        mFormData.getPostItem().setString("keeperRelationId", detail.getString("id"));
                        mFormData.getPostItem().setString("keeperRelation", detail.getString("value"));
                    } else {
                        mFormData.getPostItem().setString("othKeeperRelationId", detail.getString("id"));
                        mFormData.getPostItem().setString("othKeeperRelation", detail.getString("value"));
                    }
                }

                // Rebuilds the rows so that the new choice appears in the list.
                if (mListView != null) {
                    mListView.setupData(buildFormViewData());
                }
            }
        }
    }

    // 修改学生资料, 任务.
    private class UpdateStudentInfo extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // stepType and id are set on the object returned by makeCopy(), then sent as one
            // request.
            DataItem postItem = mFormData.getPostItem().makeCopy();
            postItem.setInt("stepType", STEP_TYPE);
            postItem.setString("id", mStudentId);

            return ApiStudentInfo.updateStudentInfo(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown whether or not the save succeeded, and only a save
            // without error moves on to the completion screen.
            Tips.showTips(result.message);
            if (!result.hasError) {
                StudentFileCompletedEvents.showAfterCompletedStudentFileActivityClass(StudentDetailStepFourActivity.this);
            }
        }
    }
}
