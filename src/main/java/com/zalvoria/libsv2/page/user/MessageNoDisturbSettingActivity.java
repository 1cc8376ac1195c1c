/*
 * Edits one no-disturb period: a start and an end time, each picked through a dialog from a
 * two-row form. The launching mode decides the outcome: "from" 0 creates a new period, any other
 * value updates the period passed in as "data". Values live in mFormData, which is saved and
 * restored with the instance state and rebuilt into the list after every pick. Saving checks both
 * times, posts on a background task, and on success flags MessageNoDisturbHomeListActivity to
 * reload before finishing.
 */
package com.zalvoria.libsv2.page.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiUtil;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.DayAndTimePickDialogUtil;
import com.zalvoria.libsv2.util.BaseFragmentActivity;

public class MessageNoDisturbSettingActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private String Tag = MessageNoDisturbSettingActivity.class.getSimpleName();
    private DataListView mListView = null;
    /**
     * Form values are keyed under this class's simple name; initFormSettings binds startTime and
     * endTime as its saved keys.
     */
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    /**
     * 0 means add; submit treats any other value as an update.
     */
    private int mFrom = 0;
    /**
     * Replaced in onInitParams; in add mode no "data" parcelable is passed, so it becomes null,
     * and it holds a row only when the edit overload launched the screen.
     */
    private DataItem mDetail = new DataItem();

    public static void showMessageNoDisturbSettingActivity(Activity activity, int mFrom) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("from", mFrom);
        intent.putExtras(bundle);
        intent.setClass(activity, MessageNoDisturbSettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Edit entry point; the home list passes mode 1 with the row's DataItem, from which this
     * screen reads "id", "effect", "startTime" and "endTime".
     */
    public static void showMessageNoDisturbSettingActivity(Activity activity, int mFrom, DataItem item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("from", mFrom);
        bundle.putParcelable("data", item);
        intent.putExtras(bundle);
        intent.setClass(activity, MessageNoDisturbSettingActivity.class);
        activity.startActivity(intent);
    }

    // 生命周期
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The form values go into the same bundle that setupViews later receives as
        // savedInstanceState.
        mFormData.onSaveInstanceState(outState);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        // getInt falls back to 0 when "from" is absent, so a missing mode opens the add flow.
        this.mFrom = bundle.getInt("from");
        this.mDetail = bundle.getParcelable("data");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.message_no_disturbing_setting_activity);

        TopTitleView titleView = (TopTitleView) this.findViewById(R.id.top_title_view);
        titleView.setTitle("消息免打扰");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightButtonText("保存");
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mListView = (DataListView) this.findViewById(R.id.list_view);
        //----
        initFormSettings();
        // Reads back the values that onSaveInstanceState wrote for the bound keys.
        mFormData.onRestoreInstanceState(savedInstanceState);
        // In edit mode the passed row fills the times on first creation only, so restored values
        // are kept after recreation.
        if (mDetail != null && savedInstanceState == null) {
            mFormData.setString("startTime", mDetail.getString("startTime"));
            mFormData.setString("endTime", mDetail.getString("endTime"));
        }
        //----
        mListView = (DataListView) this.findViewById(R.id.list_view);
        mListView.setDataCellSelector(new FormCellSelector());
        mListView.setScrollEnable(false);
        mListView.setSelector(new ColorDrawable(0)); // 点击无色
        //----
        mListView.setupData(buildFormViewData());
        mListView.setOnItemClickListener(this);
    }

    private void submit() {
        // Validation reads the post item, the same data the add and update tasks send, and reports
        // only the first missing time.
        DataItem postItem = mFormData.getPostItem();
        if (TextUtils.isEmpty(postItem.getString("startTime"))) {
            Tips.showTips("请选择开始时间");
        } else if (TextUtils.isEmpty(postItem.getString("endTime"))) {
            Tips.showTips("请选择结束时间");
        } else {
            if (mFrom == 0) {
                new AddDisturbTimeTask().execute();
            } else {
                new UpdateDisturbTimeTask().execute();

            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by comparing with the title resources they were built with in
        // buildFormViewData; any other row does nothing.
        int itemID = FormItemUtil.with(mListView.getDataItem(position)).ID();
        if (itemID == R.string.form_title_startdate) {
            if (TextUtils.isEmpty(mFormData.getFormValue("startTime"))) {
                // With no value yet the picker opens without an initial time; the same argument 2
                // is passed in all four picker calls.
                DayAndTimePickDialogUtil mDayAndTimePicDialogUtil = new DayAndTimePickDialogUtil(this, 2, new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("startTime", strDate);
                        // Rebuilding the whole form data is what puts the new value on screen;
                        // setString alone only changes mFormData.
                        mListView.setupData(buildFormViewData());
                    }
                });
                mDayAndTimePicDialogUtil.showPopup(mListView);
            } else {
                // Passing the current value lets the picker start from the time already chosen.
                DayAndTimePickDialogUtil mDayAndTimePicDialogUtil = new DayAndTimePickDialogUtil(this, 2, mFormData.getFormValue("startTime"), new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("startTime", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                mDayAndTimePicDialogUtil.showPopup(mListView);
            }
        } else if (itemID == R.string.form_title_enddate) {
            if (TextUtils.isEmpty(mFormData.getFormValue("endTime"))) {
                DayAndTimePickDialogUtil mDayAndTimePicDialogUtil = new DayAndTimePickDialogUtil(this, 2, new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("endTime", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                mDayAndTimePicDialogUtil.showPopup(mListView);
            } else {
                DayAndTimePickDialogUtil mDayAndTimePicDialogUtil = new DayAndTimePickDialogUtil(this, 2, mFormData.getFormValue("endTime"), new DayAndTimePickDialogUtil.GetDateTime() {
                    @Override
                    public void getStingTime(String strDate) {
                        mFormData.setString("endTime", strDate);
                        mListView.setupData(buildFormViewData());
                    }
                });
                mDayAndTimePicDialogUtil.showPopup(mListView);
            }
        }

    }

    // 表单初始化
    private void initFormSettings() {
        // Registers both time keys with mFormData before setupViews restores the saved state.
        this.mFormData.bindSaveKey("startTime", 0);
        this.mFormData.bindSaveKey("endTime", 0);
    }

    /**
     * Called on setup and after every pick; it produces the start row first and the end row second
     * from the latest form values.
     */
    private DataResult buildFormViewData() {
        DataResult result = new DataResult();
        // CELLSTYLE_TEXT is applied to both time rows; the hint shows while the value is empty.
        FormItemUtil.with(mFormData).formKey("startTime").hint("请选择开始时间").title(R.string.form_title_startdate).value(mFormData.getFormValue("startTime")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        FormItemUtil.with(mFormData).formKey("endTime").hint("请选择结束时间").title(R.string.form_title_enddate).value(mFormData.getFormValue("endTime")).cellStyle(FormCellSelector.CELLSTYLE_TEXT).into(result);
        return result;
    }

    private class AddDisturbTimeTask extends ProgressTipsTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // Posts the form's post item without an id, as a new period has none yet.
            return ApiUtil.newNoDisturbTime(mFormData.getPostItem());
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                // Setting the flag before finish lets the list screen reload in its onResume once
                // it is back in front.
                MessageNoDisturbHomeListActivity.setDataNeedRefresh();
                finish();
            }
        }
    }

    private class UpdateDisturbTimeTask extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            DataItem postItem = mFormData.getPostItem();
            // The id taken from the passed row selects which stored period the form's new times
            // are written to.
            postItem.setString("id", mDetail.getString("id"));
            // The API posts a missing "effect" as 0, which would switch the edited period off.
            postItem.setString("effect", mDetail.getString("effect"));
            return ApiUtil.setNoDisturbTime(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                MessageNoDisturbHomeListActivity.setDataNeedRefresh();
                finish();
            }
        }
    }
}
