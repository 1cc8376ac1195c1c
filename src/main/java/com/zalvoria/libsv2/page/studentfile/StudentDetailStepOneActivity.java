/*
 * Edits the first step of a student's profile: it loads the student's stored fields by id, shows
 * them as a single page of form cells, and sends them back to the server. Tapping a row opens a
 * photo picker, a dictionary picker or a date picker. Each result is written into the FormData
 * post item, and then the whole list is rebuilt from it. FormData is the shared state:
 * initFormSettings registers its keys, the data loader fills it, and buildFormViewData reads it to
 * make the cells. The save button and the next button both validate the form and run the same
 * update task, which then opens either the completion screen or step two, chosen by mIsFinish.
 */
package com.zalvoria.libsv2.page.studentfile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.zalvoria.libsv2.api.ApiUpload;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckDictActivity;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 * The activity is its own row-click and view-click listener. Only the next button is routed to
 * onClick here; the title bar buttons use their own inline listeners.
 */
public class StudentDetailStepOneActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Result code comes from the Class object's hash code, not a fixed literal, so callers must
     * compare against this field rather than a stored number.
     */
    public static final int STUDENT_FILE_STEP_ONE_STEP_RESULT = StudentDetailStepOneActivity.class.hashCode();
    /**
     * Created while the activity object is constructed, before onCreate, with this activity as its
     * host.
     */
    private PhotoPicker mPhotoPicker = new PhotoPicker(this);
    private static final int PHOTO_PICKER_TYPE_HEADPIC = 1;
    /**
     * The same step number is sent when loading the student info and again when saving it.
     */
    private static final int STEP_TYPE = 1;//第一部填写

    /**
     * Read from the launch extras. It is used for the load request, for the "id" field of the save
     * request, and as the id passed on to step two.
     */
    private String mStudentId;

    /**
     * Holds both the source data from the server and the post item that edits are written to.
     * Every cell is built from it and every save reads from it.
     */
    private final FormData mFormData = new FormData();//表单数据

    private DataListView mListView;

    /**
     * Starts the screen for a result with request code 0. The screen reports back through
     * setResult with STUDENT_FILE_STEP_ONE_STEP_RESULT.
     */
    public static void showStudentDetailStepOneActivity(Activity activity, String studentId){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("studentId",studentId);
        intent.putExtras(bundle);
        intent.setClass(activity,StudentDetailStepOneActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // The key must match the "studentId" extra written in showStudentDetailStepOneActivity.
        mStudentId = bundle.getString("studentId");
    }

    /**
     * Chooses where UpdateStudentInfo goes after a successful save: true means the completion
     * screen, false means step two. It is read when the task finishes, not when the task starts.
     */
    private boolean mIsFinish = false;

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.student_file_student_detail_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("宝宝档案");
        topTitleView.setRightButtonText("保存");
        topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击保存按钮
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRefresh",true);
                intent.putExtras(bundle);
                // The refresh result is set on every tap of save, before validation, so the caller
                // receives it even if the form has errors and nothing is sent.
                setResult(STUDENT_FILE_STEP_ONE_STEP_RESULT, intent);
                // A save request goes out only when FormData reports no error value. Otherwise
                // nothing is sent.
                if(!mFormData.hasErrorValue()){
                    mIsFinish = true;
                    new UpdateStudentInfo().execute();
                }
            }
        });

        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //返回
                finish();
            }
        });

        // The size limits and the 1 by 1 scale are set before saved picker state is restored;
        // savedInstanceState may be null on a first launch.
        mPhotoPicker.setMaxSize(512,512);
        mPhotoPicker.setScaleSize(1,1);
        mPhotoPicker.setMinImageSize(75,75);
        mPhotoPicker.onRestoreInstanceState(savedInstanceState);

        // Keys are bound here, before setDataLoader below attaches the loader that fills
        // mFormData.
        initFormSettings();

        mNextButton = (TextView) findViewById(R.id.student_file_next_step_button);
        mNextButton.setOnClickListener(this);
        // The next button stays hidden until the first fetch reaches the posted runnable in the
        // data loader.
        mNextButton.setVisibility(View.GONE);

        mListView = (DataListView) findViewById(R.id.student_detail_listview);
        // A colour of 0 is a fully transparent selector, so tapping a row shows no highlight.
        // Scrolling of the list itself is also turned off.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setScrollEnable(false);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setOnItemClickListener(this);

        // pageAt and pageSize are ignored: each fetch reloads the student's step data and returns
        // the complete form as one result.
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult dataResult = ApiStudentInfo.getStudentInfo(mStudentId, STEP_TYPE);

                // The source data must be loaded into mFormData before buildFormViewData, because
                // every cell value is read back through getFormValue.
                mFormData.initSourceData(dataResult.detailinfo);

                // The visibility change is posted to the list view so that it runs on the UI
                // thread.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mNextButton.setVisibility(View.VISIBLE);
                    }
                });

                return buildFormViewData();
            }
        },true);
    }

    /**
     * Every field the save request carries is registered here. Keys paired with 0 get no string
     * resource; each of the others gets its own string resource id. The id keys (for example
     * gradeId) are bound next to their display keys (gradeStr) even though no cell shows them.
     */
    private void initFormSettings() {

        mFormData.bindSaveKey("headImgUrl", 0);
        mFormData.bindSaveKey("childName",R.string.student_file_form_not_null_stepOne_childName);
        mFormData.bindSaveKey("nameSpelling",R.string.student_file_form_not_null_stepOne_nameSpelling);
        mFormData.bindSaveKey("oldName",0);
        mFormData.bindSaveKey("identifyTypeId", 0);
        mFormData.bindSaveKey("identifyType",R.string.student_file_form_not_null_stepOne_identifyType);
        mFormData.bindSaveKey("identify",R.string.student_file_form_not_null_stepOne_identify);
        mFormData.bindSaveKey("sex",R.string.student_file_form_not_null_stepOne_sex);
        mFormData.bindSaveKey("birthdayStr",R.string.student_file_form_not_null_stepOne_birthday);
        mFormData.bindSaveKey("admissionDateStr",R.string.student_file_form_not_null_stepOne_admissionDate);
        mFormData.bindSaveKey("gradeId",R.string.student_file_form_not_null_stepOne_grade);
        mFormData.bindSaveKey("gradeStr", 0);
        mFormData.bindSaveKey("classId",R.string.student_file_form_not_null_stepOne_class);
        mFormData.bindSaveKey("className", 0);
        mFormData.bindSaveKey("studyModeId", 0);
        mFormData.bindSaveKey("studyMode",R.string.student_file_form_not_null_stepOne_studyMode);
        mFormData.bindSaveKey("bloodTypeId", 0);
        mFormData.bindSaveKey("bloodType", 0);
        mFormData.bindSaveKey("healthId", 0);
        mFormData.bindSaveKey("health",R.string.student_file_form_not_null_stepOne_health);
        mFormData.bindSaveKey("height",R.string.student_file_form_not_null_stepOne_height);
        mFormData.bindSaveKey("weight",R.string.student_file_form_not_null_stepOne_weight);

    }

    private TextView mNextButton;
    /**
     * Builds sixteen rows in a fixed order, each from the current form value. Picker rows show the
     * display key (identifyType, gradeStr, className, and so on) while the matching id is kept
     * only in the post item. The method is called again after every edit, so the list is always
     * rebuilt whole rather than patched.
     */
    private DataResult buildFormViewData() {

        DataResult dataResult = new DataResult();

        // The head image row gets a default drawable through intFlag and its own cell style. It is
        // the row onItemClick sends to the photo picker.
        FormItemUtil
            .with(mFormData)
            .formKey("headImgUrl")
            .title(R.string.student_file_form_stepOne_headImg)
            .value(mFormData.getFormValue("headImgUrl"))
            .top10Dp(true)
            .intFlag(R.drawable.mine_mom_square_headpic_default)
            .cellStyle(FormCellSelector.CELLSTYLE_HEADIMAGE)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_input)
            .formKey("childName")
            .title(R.string.student_file_form_stepOne_childName)
            .value(mFormData.getFormValue("childName"))
            .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_input)
            .inputTypeText()
            .formKey("nameSpelling")
            .title(R.string.student_file_form_stepOne_nameSpelling)
            .value(mFormData.getFormValue("nameSpelling"))
            .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_input)
            .formKey("oldName")
            .title(R.string.student_file_form_stepOne_oldName)
            .value(mFormData.getFormValue("oldName"))
            .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
            .into(dataResult);

        // This cell shows only the type's display text. The id chosen with it is written to
        // identifyTypeId in onActivityResult.
        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("identifyType")
            .title(R.string.student_file_form_stepOne_identifyType)
            .value(mFormData.getFormValue("identifyType"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        // The identity number cell caps input at 18 characters.
        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_input)
            .maxInput(18)
            .formKey("identify")
            .title(R.string.student_file_form_stepOne_identify)
            .value(mFormData.getFormValue("identify"))
            .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .formKey("sex")
            .title(R.string.student_file_form_stepOne_sex)
            .value(mFormData.getFormValue("sex"))
            .cellStyle(FormCellSelector.CELLSTYLE_SEX)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("birthdayStr")
            .title(R.string.student_file_form_stepOne_birthday)
            .value(mFormData.getFormValue("birthdayStr"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("admissionDateStr")
            .title(R.string.student_file_form_stepOne_admissionDate)
            .value(mFormData.getFormValue("admissionDateStr"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("gradeStr")
            .title(R.string.student_file_form_stepOne_grade)
            .value(mFormData.getFormValue("gradeStr"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("className")
            .title(R.string.student_file_form_stepOne_class)
            .value(mFormData.getFormValue("className"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("studyMode")
            .title(R.string.student_file_form_stepOne_studyMode)
            .value(mFormData.getFormValue("studyMode"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("bloodType")
            .title(R.string.student_file_form_stepOne_bloodType)
            .value(mFormData.getFormValue("bloodType"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_choose)
            .formKey("health")
            .title(R.string.student_file_form_stepOne_health)
            .value(mFormData.getFormValue("health"))
            .hasArrow(true)
            .cellStyle(FormCellSelector.CELLSTYLE_TEXT)
            .into(dataResult);

        // Height and weight use numeric input. Both are bound with a string resource in
        // initFormSettings.
        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_input)
            .inputTypeNumber()
            .formKey("height")
            .title(R.string.student_file_form_stepOne_height)
            .value(mFormData.getFormValue("height"))
            .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
            .into(dataResult);

        FormItemUtil
            .with(mFormData)
            .hint(R.string.basic_info_form_hint_input)
            .inputTypeNumber()
            .formKey("weight")
            .title(R.string.student_file_form_stepOne_weight)
            .value(mFormData.getFormValue("weight"))
            .cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
            .into(dataResult);

        return dataResult;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int type = FormItemUtil.with(mListView.getDataItem(position)).ID();

        if(type == R.string.student_file_form_stepOne_headImg){
            mPhotoPicker.setPickerTag(PHOTO_PICKER_TYPE_HEADPIC);
            mPhotoPicker.showPickerChoice();
        }else if(type == R.string.student_file_form_stepOne_identifyType){
            // Each dictionary picker is opened with a numeric type. The same number comes back as
            // checkType in onActivityResult, which uses it to decide which pair of keys to fill.
            CheckDictActivity.showDict(this, 2, null, null);
        }else if(type == R.string.student_file_form_stepOne_grade){
            CheckDictActivity.showDict(this, 11, null, null);
        }else if(type == R.string.student_file_form_stepOne_class){
            // The class picker needs the grade id chosen earlier. For example, after the grade
            // pick sets gradeId, that id is passed as the picker's second argument; while gradeId
            // is empty, an alert appears instead of the picker.
            String gradeId = mFormData.getPostItem().getString("gradeId");
            if(TextUtils.isEmpty(gradeId)){
                Tips.showAlert("请先选择年级");
            }else{
                CheckDictActivity.showDict(this, 110, gradeId, null);
            }
        }else if(type == R.string.student_file_form_stepOne_studyMode){
            CheckDictActivity.showDict(this, 12, null, null);
        }else if(type == R.string.student_file_form_stepOne_bloodType){
            CheckDictActivity.showDict(this, 13, null, null);
        }else if(type == R.string.student_file_form_stepOne_health){
            CheckDictActivity.showDict(this, 16, null, null);
        }

        // Date rows are handled in a separate chain because they open a dialog here, not another
        // activity. The callback writes the picked string into the post item and rebuilds the
        // list.
        if(type == R.string.student_file_form_stepOne_birthday){
            DatePickerDialog dialog = DatePickerDialog.buildDatePicker(this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
                @Override
                public void back(String str) {
                    mFormData.getPostItem().setString("birthdayStr",str);
                    mListView.setupData(buildFormViewData());
                }
            });
            // With no birthday yet, the dialog starts five years back (two years for the admission
            // date). Otherwise it opens on the stored date string.
            if(TextUtils.isEmpty(mFormData.getFormValue("birthdayStr"))){
                dialog.showPastYears(5);
            }else{
                dialog.showStrDate(mFormData.getFormValue("birthdayStr"));
            }
        }else if(type == R.string.student_file_form_stepOne_admissionDate){
            DatePickerDialog dialog = DatePickerDialog.buildDatePicker(this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
                @Override
                public void back(String str) {
                    mFormData.getPostItem().setString("admissionDateStr",str);
                    mListView.setupData(buildFormViewData());
                }
            });
            if(TextUtils.isEmpty(mFormData.getFormValue("admissionDateStr"))){
                dialog.showPastYears(2);
            }else{
                dialog.showStrDate(mFormData.getFormValue("admissionDateStr"));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mPhotoPicker.isPhotoPickerActivityResult(requestCode, resultCode, data)){
            String addLocalPath = mPhotoPicker.onActivityResult(requestCode, resultCode, data);
            if(addLocalPath!=null){

                // Upload happens in a background task. The form is updated only once the server
                // returns an image URL.
                new ImageAddTask(addLocalPath).execute();
            }
        }else if(resultCode == CheckDictActivity.CHECK_DICT_RESULT){
            // Results without extras are ignored, so the form is left unchanged.
            if(data != null && data.getExtras()!=null){
                Bundle bundle = data.getExtras();
                int checkType = bundle.getInt("checkType");
                DataItem selectedItem = bundle.getParcelable("selectedDetail");
                // Each checkType copies the selected item's "id" and "value" into an id key and a
                // display key. For example, checkType 11 fills gradeId and gradeStr. An unmatched
                // checkType changes nothing, but the list is still rebuilt.
                if(checkType == 2){
                    mFormData.getPostItem().setString("identifyTypeId",selectedItem.getString("id"));
                    mFormData.getPostItem().setString("identifyType",selectedItem.getString("value"));
                }else if(checkType == 11){
                    mFormData.getPostItem().setString("gradeId",selectedItem.getString("id"));
                    mFormData.getPostItem().setString("gradeStr",selectedItem.getString("value"));
                }else if(checkType == 110){
                    mFormData.getPostItem().setString("classId",selectedItem.getString("id"));
                    mFormData.getPostItem().setString("className",selectedItem.getString("value"));
                }else if(checkType == 12){
                    mFormData.getPostItem().setString("studyModeId",selectedItem.getString("id"));
                    mFormData.getPostItem().setString("studyMode",selectedItem.getString("value"));
                }else if(checkType == 13){
                    mFormData.getPostItem().setString("bloodTypeId",selectedItem.getString("id"));
                    mFormData.getPostItem().setString("bloodType",selectedItem.getString("value"));
                }else if(checkType == 16){
                    mFormData.getPostItem().setString("healthId",selectedItem.getString("id"));
                    mFormData.getPostItem().setString("health",selectedItem.getString("value"));
                }
                // The guard skips rebuilding while the list view is not set up.
                if(mListView!=null){
                    mListView.setupData(buildFormViewData());
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The button is blocked for 300 ms to absorb repeated taps before the form is checked.
        ButtonBlockUtil.block300ms(view);
        if (view.getId() == R.id.student_file_next_step_button){
            if(!mFormData.hasErrorValue()){
                // Clearing the flag makes a successful save continue to step two instead of the
                // completion screen.
                mIsFinish = false;
                new UpdateStudentInfo().execute();
            }
        }
    }


    /**
     * Sends the post item to the server in the background, then routes the user according to
     * mIsFinish.
     */
    private class UpdateStudentInfo extends ProgressTipsTask{

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown on success and on failure alike. Navigation happens only
            // when hasError is false.
            Tips.showTips(result.message);
            if(!result.hasError){
                if(mIsFinish){
                    StudentFileCompletedEvents.showAfterCompletedStudentFileActivityClass(StudentDetailStepOneActivity.this);
                }else{
                    StudentDetailStepTwoActivity.showStudentDetailStepTwoActivity(StudentDetailStepOneActivity.this, mStudentId);
                }
            }
        }

        @Override
        protected DataResult doInBackground(String... voids) {
            // stepType and id are added to the result of makeCopy rather than written into the
            // post item directly, then the whole item is sent.
            DataItem postItem = mFormData.getPostItem().makeCopy();
            postItem.setInt("stepType", STEP_TYPE);
            postItem.setString("id", mStudentId);

            return ApiStudentInfo.updateStudentInfo(postItem);
        }
    }

    /**
     * Uploads a locally picked head image and stores the returned URL in the form.
     */
    private class ImageAddTask extends ProgressTipsTask{
        private String mAddLocalPath;
        public ImageAddTask(String addLocalPath) {
            super();
            this.mAddLocalPath = addLocalPath;
        }

        @Override
        protected void onTaskFinished(DataResult result) {

            if(!result.hasError){
                // On success, the server's imgUrl becomes the headImgUrl value that is later
                // saved, and the head image cell is rebuilt from it. On failure, the form keeps
                // its previous value.
                mFormData.getPostItem().setString("headImgUrl",result.detailinfo.getString("imgUrl"));
                mListView.setupData(buildFormViewData());
            }else{
                Tips.showTips(result.message);
            }
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // The upload is tagged with the head-picture image category; the false flag is passed
            // through as given.
            return ApiUpload.getImageUrl(STORE.IMAGEURL_RELATED_HEADPIC, mAddLocalPath, false);
        }
    }

}
