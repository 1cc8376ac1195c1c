/*
 * Shows step three of a student profile as a form and saves it. The data loader fetches this
 * step's fields from ApiStudentInfo, loads them into the shared mFormData, and buildFormViewData
 * turns them into one list cell per field. Tapping the leftBehind row opens a dictionary picker;
 * onActivityResult writes the pick into mFormData's post item and rebuilds the list. Both the
 * title save button and the next button check hasErrorValue, set mIsFinish, then run
 * UpdateStudentInfo, which posts the form and, on success, opens either the completed screen or
 * step four.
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

public class StudentDetailStepThreeActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Sent with both the fetch and the update, so both calls address the same group of fields.
     */
    private final static int STEP_TYPE = 3;//第三屏数据
    private String mStudentId;
    private final FormData mFormData = new FormData();
    private DataListView mListView;
    private TextView mNextButton;
    /**
     * Chooses where a successful save leads. The title-bar save button sets it to go to the
     * completed screen; the next button sets it false and goes to step four.
     */
    private boolean mIsFinish = false;

    /**
     * The id travels under the "studentId" extra, which onInitParams reads back, so the two keys
     * must stay identical.
     */
    public static void showStudentDetailStepThreeActivity(Activity activity, String studentId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("studentId", studentId);
        intent.putExtras(bundle);
        intent.setClass(activity, StudentDetailStepThreeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle icicle) {
        // Bundle.getString returns null when the extra is absent, and that null id would then go
        // into every fetch and update.
        mStudentId = icicle.getString("studentId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_file_student_detail_activity);
        TopTitleView topTitleView = findViewById(R.id.top_title_view);
        topTitleView.setTitle("宝宝档案");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentDetailStepThreeActivity.this.finish();
            }
        });
        topTitleView.setRightButtonText("保存");
        topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hasErrorValue reports a problem, nothing is sent and mIsFinish keeps its
                // previous value.
                if (!mFormData.hasErrorValue()) {
                    mIsFinish = true;
                    new UpdateStudentInfo().execute();
                }
            }
        });
        // initFormSettings runs before the loader is attached, so the keys are bound in mFormData
        // before any fetched data reaches initSourceData.
        initFormSettings();
        mNextButton = findViewById(R.id.student_file_next_step_button);
        mNextButton.setOnClickListener(this);
        // The next button stays hidden until the first fetch reaches the post in fetchData, so
        // step four cannot be reached before data is loaded.
        mNextButton.setVisibility(View.GONE);
        mListView = findViewById(R.id.student_detail_listview);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setScrollEnable(false);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setOnItemClickListener(this);
        // pageAt and pageSize are ignored: the whole form comes from one request and is returned
        // as a single result.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                //第三屏
                DataResult result = ApiStudentInfo.getStudentInfo(mStudentId, STEP_TYPE);
                // This must come before buildFormViewData, which reads each cell's value back from
                // mFormData through getFormValue.
                mFormData.initSourceData(result.detailinfo);
                // View.post makes the visibility change run on the UI thread, whatever thread
                // fetchData is called on.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mNextButton.setVisibility(View.VISIBLE);
                    }
                });
                return buildFormViewData();
            }
        }, true);
    }

    /**
     * Each of the first ten keys is paired with a string resource; idiocrasy is bound with 0, so
     * it has no message resource like the others.
     */
    private void initFormSettings() {
        //外出务工
        mFormData.bindSaveKey("leftBehind",
                R.string.student_file_form_not_null_stepThree_leftBehind);
        //是否军人子女
        mFormData.bindSaveKey("isMilitaryChildren",
                R.string.student_file_form_not_null_stepThree_isMilitaryChildren);
        //独生子女
        mFormData.bindSaveKey("onlyChild",
                R.string.student_file_form_not_null_stepThree_onlyChild);
        //特别照顾
        mFormData.bindSaveKey("specialCare",
                R.string.student_file_form_not_null_stepThree_specialCare);
        //军人烈属子女
        mFormData.bindSaveKey("militaryChildren",
                R.string.student_file_form_not_null_stepThree_militaryChildren);
        //下岗/农民工子女
        mFormData.bindSaveKey("workerChildren",
                R.string.student_file_form_not_null_stepThree_workerChildren);
        //是否享受基本生活费
        mFormData.bindSaveKey("isBasicLiving",
                R.string.student_file_form_not_null_stepThree_isBasicLiving);
        //孤儿
        mFormData.bindSaveKey("orphan",
                R.string.student_file_form_not_null_stepThree_orphan);
        //残疾儿童
        mFormData.bindSaveKey("deformityChild",
                R.string.student_file_form_not_null_stepThree_deformityChild);
        //是否寄宿
        mFormData.bindSaveKey("isBoarder",
                R.string.student_file_form_not_null_stepThree_isBoarder);
        //特异秉性
        mFormData.bindSaveKey("idiocrasy",
                0);
    }

    /**
     * Produces eleven cells in a fixed order: leftBehind is a text cell with an arrow that opens
     * the picker, idiocrasy is a free-text editor, and the other nine are yes/no cells. It is
     * rebuilt after every picker result, so each call reads the current values from mFormData.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        //外出务工
        FormItemUtil.with(mFormData).hint(R.string.basic_info_form_hint_choose)
                .formKey("leftBehind")
                .title(R.string.student_file_form_stepThree_leftBehind)
                .value(mFormData.getFormValue("leftBehind"))
                .hasArrow(true)
                .cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        //是否军人子女
        FormItemUtil.with(mFormData)
                .formKey("isMilitaryChildren")
                .title(R.string.student_file_form_stepThree_isMilitaryChildren)
                .value(mFormData.getFormValue("isMilitaryChildren"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //独生子女
        FormItemUtil.with(mFormData)
                .formKey("onlyChild")
                .title(R.string.student_file_form_stepThree_onlyChild)
                .value(mFormData.getFormValue("onlyChild"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //特别照顾
        FormItemUtil.with(mFormData)
                .formKey("specialCare")
                .title(R.string.student_file_form_stepThree_specialCare)
                .value(mFormData.getFormValue("specialCare"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //军人烈属子女
        FormItemUtil.with(mFormData)
                .formKey("militaryChildren")
                .title(R.string.student_file_form_stepThree_militaryChildren)
                .value(mFormData.getFormValue("militaryChildren"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //下岗/农民工子女
        FormItemUtil.with(mFormData)
                .formKey("workerChildren")
                .title(R.string.student_file_form_stepThree_workerChildren)
                .value(mFormData.getFormValue("workerChildren"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //是否享受基本生活费
        FormItemUtil.with(mFormData)
                .formKey("isBasicLiving")
                .title(R.string.student_file_form_stepThree_isBasicLiving)
                .value(mFormData.getFormValue("isBasicLiving"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //孤儿
        FormItemUtil.with(mFormData)
                .formKey("orphan")
                .title(R.string.student_file_form_stepThree_orphan)
                .value(mFormData.getFormValue("orphan"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //残疾儿童
        FormItemUtil.with(mFormData)
                .formKey("deformityChild")
                .title(R.string.student_file_form_stepThree_deformityChild)
                .value(mFormData.getFormValue("deformityChild"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //是否寄宿
        FormItemUtil.with(mFormData)
                .formKey("isBoarder")
                .title(R.string.student_file_form_stepThree_isBoarder)
                .value(mFormData.getFormValue("isBoarder"))
                .cellStyle(FormCellSelector.CELLSTYLE_YESORNO).into(result);
        //特异秉性
        FormItemUtil.with(mFormData)
                .hint(R.string.basic_info_form_hint_input)
                .formKey("idiocrasy")
                .title(R.string.student_file_form_stepThree_idiocrasy)
                .value(mFormData.getFormValue("idiocrasy"))
                .cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
        return result;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are identified by the ID read from the item, not by position, so reordering cells
        // in buildFormViewData does not break this check.
        DataItem item = mListView.getDataItem(position);
        int res = FormItemUtil.with(item).ID();
        // Only the leftBehind row reacts to a tap; check type 15 sent here must match the value
        // tested in onActivityResult.
        if (res == R.string.student_file_form_stepThree_leftBehind) {
            //外出务工
            CheckDictActivity.showDict(this, 15, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not used; the checkType extra identifies which picker answered, and a
        // result without extras is ignored.
        if (resultCode == CheckDictActivity.CHECK_DICT_RESULT && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            int checkType = bundle.getInt("checkType");
            DataItem detailinfo = bundle.getParcelable("selectedDetail");
            if (checkType == 15) {
                // The dictionary id goes out as leftBehindId, and the display value replaces
                // leftBehind, which the leftBehind cell shows.
                mFormData.getPostItem().setString("leftBehindId", detailinfo.getString("id"));
                mFormData.getPostItem().setString("leftBehind", detailinfo.getString("value"));
            }
            // mListView is assigned in setupViews, so the null check skips the rebuild if a result
            // arrives before then.
            if (mListView != null) {
                // Rebuilding the whole list from mFormData is what makes the new leftBehind value
                // visible in its cell.
                mListView.setupData(buildFormViewData());
            }
        }
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        if (v.getId() == R.id.student_file_next_step_button && !mFormData.hasErrorValue()) {
            // The reset is needed because a previous save-button press may have left mIsFinish
            // true, which would send a next-button save to the completed screen.
            mIsFinish = false;
            new UpdateStudentInfo().execute();
        }
    }

    private class UpdateStudentInfo extends ProgressTipsTask {
        /**
         * Captured when the task object is constructed, at the click, so a later click that
         * changes mIsFinish while this task runs cannot change where this task navigates.
         */
        private final boolean mFinish = mIsFinish;

        @Override
        protected DataResult doInBackground(String... params) {
            // stepType and id are set on the result of makeCopy rather than on the post item
            // itself, then sent together with the user's answers.
            DataItem postItem = mFormData.getPostItem().makeCopy();
            postItem.setInt("stepType", STEP_TYPE);
            postItem.setString("id", mStudentId);
            return ApiStudentInfo.updateStudentInfo(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown on success and failure alike; navigation happens only
            // without an error, and this activity is not finished in either case, so going back
            // returns to it.
            Tips.showTips(result.message);
            if (!result.hasError) {
                if (mFinish) {
                    StudentFileCompletedEvents.showAfterCompletedStudentFileActivityClass(StudentDetailStepThreeActivity.this);
                } else {
                    StudentDetailStepFourActivity.showStudentDetailStepFourActivity(StudentDetailStepThreeActivity.this, mStudentId);
                }
            }
        }
    }
}
