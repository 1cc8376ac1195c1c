/*
 * Lets a user compose a class-circle task from a title typed into an EditText plus four form rows:
 * content, courseware, due date and send range. The row values live in mFormData, and the rows are
 * drawn by a DataListView. Every change to mFormData is followed by a rebuild through
 * buildFormViewData, which reads the values back out, so the rows always mirror the form.
 * GetTaskSenderTask fetches the send range list at setup, and its first entry becomes the default
 * recipient. Picking courseware stores the form in ClassCircleDb and opens a search screen;
 * onResume copies values back from ClassCircleDb only while the static refresh flag is raised.
 * Publishing checks the title, content and due date, posts through ClassCircleSaveTask, and on
 * success marks the manage list for refresh and finishes.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.classcircle.util.ClassCircleDb;
import com.zalvoria.libsv2.page.classcircle.util.ClassCircleSaveTask;
import com.zalvoria.libsv2.page.classcircle.util.GetTaskSenderTask;
import com.zalvoria.libsv2.page.classcircle.util.WheelPopupWindow;
import com.zalvoria.libsv2.page.common.DayAndTimePickDialogUtil;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.LocalSchemeActivityUtil;

public class ClassCircleTaskPublishActivity extends KwbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private TopTitleView mTopView = null;
    private EditText mTitle = null;
    private Button mPublish = null;

    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private DataListView mListView;

    private DataResult mRangeData = null;
    /**
     * Static, so it is shared by every instance of this screen; setDataNeedRefresh raises it and
     * onResume lowers it when it reloads.
     */
    private static boolean mDataNeedRefresh = false;
    private String mClassId = "";
    /**
     * Position of the chosen entry in mRangeData; -1 means nothing has been picked yet, and
     * showRangePop hands that value to the wheel as the starting selection.
     */
    private int mRangeIndex = -1;

    public static void showActivity(Activity activity) {
        Intent intent = new Intent();
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity already exists in the task, the
        // activities above it are closed instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity,
                ClassCircleTaskPublishActivity.class);
        activity.startActivity(intent);
    }

    public static void showActivity(Activity activity,String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",id);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity,
                ClassCircleTaskPublishActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // Bundle.getString returns null when the key is absent, so mClassId can end up null rather
        // than the empty default.
        mClassId = bundle.getString("classId");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mFormData.onSaveInstanceState(outState);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.classcircle_task_publish_activity);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle("任务");

        initFormSettings();
        mFormData.onRestoreInstanceState(savedInstanceState);
        mTitle = (EditText) findViewById(R.id.comment_txt);
        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setScrollEnable(false);

        // A transparent selector, so tapped rows show no press highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setupData(buildFormViewData());
        mListView.setOnItemClickListener(this);
        mPublish = (Button) findViewById(R.id.publish_button);
        mPublish.setOnClickListener(this);
        // Fetches the send range in the background. On success, item 0 becomes the default
        // recipient and the rows are rebuilt. On error nothing changes, and mRangeData stays null,
        // so tapping the range row later fetches again.
        new GetTaskSenderTask(mClassId,new TaskCallBack() {
            @Override
            public void onTaskFinished(DataResult result) {
                if(!result.hasError) {
                    mRangeData = result;
                    mFormData.setString("taskUserIdValue",mRangeData.getItem(0).getString("nickName"));
                    mFormData.setString("taskUserId",mRangeData.getItem(0).getString("userId"));
                    mListView.setupData(buildFormViewData());
                }
            }
        }).execute();
    }

    /**
     * Lists the form keys handed to FormData for state saving; taskUserId and coursewareId are not
     * among them.
     */
    private void initFormSettings() {
        mFormData.bindSaveKey("content", 0);
        mFormData.bindSaveKey("courseware", 0);
        mFormData.bindSaveKey("dueDateStr", 0);
        mFormData.bindSaveKey("taskUserIdValue", 0);
    }

    /**
     * Rebuilds the four rows in a fixed order, each filled with the current mFormData value under
     * its formKey. Calling this again after any setString is how the list shows the new value, and
     * onItemClick uses the same formKey to tell the rows apart.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        FormItemUtil.with(mFormData).inputTypeText().formKey("content").lineView(R.drawable.common_wave_divider_bitmap).hint("请输入任务内容")
                .value(mFormData.getFormValue("content")).hasArrow(false).cellStyle(FormCellSelector.CELLSTYLE_MULTIEDIT).into(result);
        FormItemUtil.with(mFormData).inputTypeText().formKey("courseware").hint("请选择课件").title("共育材料")
                .value(mFormData.getFormValue("courseware")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).top10Dp(true).into(result);
        FormItemUtil.with(mFormData).formKey("dueDateStr").hint("请选择完成时间").title("完成时间")
                .value(mFormData.getFormValue("dueDateStr")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);
        FormItemUtil.with(mFormData).formKey("taskUserIdValue").hint("请选择范围").title("发送范围")
                .value(mFormData.getFormValue("taskUserIdValue")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).hasArrow(true).into(result);
        return result;
    }

    @Override
    public void onClick(View v) {
        if(v == mPublish) {
            // The title is read from the EditText, not from mFormData, and trimmed, so an
            // all-whitespace title counts as empty. Checks run in this order and only the first
            // failure shows a tip; courseware and range are not required.
            if(TextUtils.isEmpty(mTitle.getText().toString().trim())) {
                Tips.showTips("标题不能未空");
            }else if(TextUtils.isEmpty(mFormData.getSourceData().getString("content"))) {
                Tips.showTips("内容不能为空");
            } else if(TextUtils.isEmpty(mFormData.getSourceData().getString("dueDateStr"))){
                Tips.showTips("请选择完成时间");
            } else {
                // On an error result the callback does nothing, so the screen stays open with its
                // input intact.
                new ClassCircleSaveTask(getPostData(),new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult result) {
                        if(!result.hasError) {
                            // Tells the manage list to reload its data when it next resumes,
                            // before this screen closes.
                            ClassCircleTaskManageListActivity.setDataNeedRefresh();
                            finish();
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Starts from the form's source data and sets the field names the save task is sent: the
     * trimmed title as name, the classId from the intent, and the content, recipient, due date and
     * courseware id read from the same source.
     */
    private DataItem getPostData(){
        DataItem postData = mFormData.getSourceData();
        postData.setString("name",mTitle.getText().toString().trim());
        postData.setString("content",mFormData.getSourceData().getString("content"));
        postData.setString("taskUserId",mFormData.getSourceData().getString("taskUserId"));
        postData.setString("classId",mClassId);
        postData.setString("dueDateStr",mFormData.getSourceData().getString("dueDateStr"));
        postData.setString("coursewareId",mFormData.getSourceData().getString("coursewareId"));
        return postData;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is lowered before reloading, so one raise causes exactly one reload.
        if(mDataNeedRefresh) {
            mDataNeedRefresh = false;
            initData();
        }
    }

    /**
     * Pulls what ClassCircleDb holds, which the courseware branch of onItemClick stored before
     * leaving. The courseware title goes into the displayed "courseware" key and its id into
     * "coursewareId". With no stored data the rows are simply rebuilt.
     */
    private void initData() {
        DataItem publishData = ClassCircleDb.getmClassCircleTasksPublishData();
        if(publishData != null) {
            mFormData.setString("courseware",publishData.getString("coursewareTitle"));
            mFormData.setString("coursewareId",publishData.getString("coursewareId"));
            mFormData.setString("dueDateStr",publishData.getString("dueDateStr"));
            mFormData.setString("taskUserIdValue",publishData.getString("taskUserIdValue"));
        }
        mListView.setupData(buildFormViewData());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are identified by their form key rather than by position, so reordering
        // buildFormViewData does not break this dispatch.
        String itemKey = FormItemUtil.with(mListView.getDataItem(position)).formKey();

        if("dueDateStr".equals(itemKey)){
            hideSoftInput();
            DayAndTimePickDialogUtil.GetDateTime mGetDate = new DayAndTimePickDialogUtil.GetDateTime() {
                @Override
                public void getStingTime(String strDate) {
                    mFormData.setString("dueDateStr", strDate);
                    mListView.setupData(buildFormViewData());
                }
            };
            DayAndTimePickDialogUtil mTimePicker;
            // If a due date is already set, the picker opens at that value; otherwise it uses the
            // constructor without an initial time.
            if (!TextUtils.isEmpty(mFormData.getSourceData().getString("dueDateStr"))) {
                mTimePicker = new DayAndTimePickDialogUtil(this, 3,
                        mFormData.getFormValue("dueDateStr"), mGetDate);
            } else {
                mTimePicker = new DayAndTimePickDialogUtil(this, 3, mGetDate);
            }
            mTimePicker.showPopup(mListView);

        }else if("courseware".equals(itemKey)){
            hideSoftInput();
            // Saves the current form into ClassCircleDb before opening the search screen, so
            // initData can put these values back when this screen resumes.
            ClassCircleDb.setmNotOpenCoursewareDeatilActivity(true);
            ClassCircleDb.setmClassCircleTasksPublishData(mFormData.getPostItem());
            LocalSchemeActivityUtil.showClassCirleCoursewareSearchListActivity(this);
        }else if("taskUserIdValue".equals(itemKey)){
            hideSoftInput();
            // Reuses the list cached by the setup fetch; if that fetch failed, it fetches now and
            // opens the popup only on success.
            if(mRangeData != null) {
                showRangePop();
            } else {
                new GetTaskSenderTask(mClassId,new TaskCallBack() {
                    @Override
                    public void onTaskFinished(DataResult result) {
                        if(!result.hasError) {
                            mRangeData = result;
                            showRangePop();
                        }
                    }
                }).execute();
            }
        }
    }

    /**
     * Shows a wheel of the range entries, dropped below the title bar, starting at mRangeIndex;
     * confirming stores both the shown name and the matching userId in the form.
     */
    private void showRangePop(){
        final WheelPopupWindow mPopupWindow = WheelPopupWindow.build();
        mPopupWindow.setmOnClickConfirmedListener(new WheelPopupWindow.OnClickConfirmedListener() {
            @Override
            public void clickConfirm(int seletion, String text) {
                mPopupWindow.dismiss();
                mRangeIndex = seletion;
                // No selection made: fall back to the first entry
                if(mRangeIndex < 0) {
                    mRangeIndex = 0;
                    // Example: a confirm with seletion -1 sets the index to 0 and replaces text
                    // with item 0's nickName when that is non-empty; otherwise the text passed in
                    // is kept.
                    if(!TextUtils.isEmpty(mRangeData.getItem(0).getString("nickName")))
                        text = mRangeData.getItem(0).getString("nickName");
                }
                // The userId is taken by the same index as the name, so the displayed recipient
                // and the posted id come from one entry.
                String postUserId = mRangeData.getItem(mRangeIndex).getString("userId");
                mFormData.setString("taskUserIdValue",text);
                mFormData.setString("taskUserId",postUserId);
                mListView.setupData(buildFormViewData());
            }
        });
        mPopupWindow.setupData(mRangeData);
        mPopupWindow.getmWheelView().setSeletion(mRangeIndex);
        mPopupWindow.showATopDropDown(mTopView);
    }

    /**
     * Runs on the UI thread and uses the decor view's window token, so the keyboard closes
     * whichever view in the window has focus; "input_method" is the value of
     * Context.INPUT_METHOD_SERVICE.
     */
    public void hideSoftInput() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)ClassCircleTaskPublishActivity.this.getSystemService("input_method");
                if(imm != null) {
                    imm.hideSoftInputFromWindow(ClassCircleTaskPublishActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                }

            }
        });
    }

    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
    }
}
