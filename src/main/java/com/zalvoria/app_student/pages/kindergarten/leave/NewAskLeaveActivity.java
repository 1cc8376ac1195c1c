/*
 * Runs the screen where a user files a leave request by choosing a teacher, a leave reason with an
 * optional detail, and a start and end date. On setup two background tasks load the reason tree
 * and the teacher list. Their results fill the buttons and seed defaults into mFormData, a
 * key–value form that every picker writes its chosen ids and dates into. Date callbacks recompute
 * an inclusive day count through dayCount. Submitting shows a confirmation, checks the form's post
 * item field by field, then sends it through ApiLeave in RequestForLeave and closes the screen on
 * success.
 */
package com.zalvoria.app_student.pages.kindergarten.leave;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.StrUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.LoadingTextView;
import com.zalvoria.libsv2.widget.MarkManagerViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for the teacher, date, reason and detail buttons through the shared onClick
 * switch; the back, history and submit buttons get their own listeners in initView.
 */
public class NewAskLeaveActivity extends KwbBaseActivity implements View.OnClickListener {

    /**
     * Holds every value that is posted: each picker callback and load task writes into it, and
     * submit and RequestForLeave read it back through getPostItem.
     */
    private final FormData mFormData = new FormData(getClass().getSimpleName());
    private EditText mLeaveDays;
    private Button mLeaveTeacher;
    private Button mLeaveStartTime;
    private Button mLeaveReason;
    private Button mLeaveEndTime;
    private Button mLeaveReasonAdd;
    private Button mLeaveName;
    /**
     * Inclusive leave length from dayCount; -1 means one of the two dates has not been picked yet,
     * 0 means the start date is after the end date.
     */
    private int mDayCount = -1;
    private Button mSubmit;
    /**
     * Replaced wholesale by GetDataListTask; each item is a reason with "id", "value" and a "list"
     * array of detail items that also carry "id" and "value".
     */
    private DataResult mReasonDataResult = new DataResult();
    /**
     * Index into mReasonDataResult of the reason last picked, so the detail popup lists that
     * reason's details; it stays 0 until the user picks a reason, matching the default set by
     * GetDataListTask.
     */
    private int mPosition = 0;
    /**
     * Kept parallel to mTeacherDataResult: position i in both lists is the same teacher, which is
     * how a tapped name in the popup is turned back into its userId.
     */
    private List<String> mTeacherName = new ArrayList<>();
    private DataResult mTeacherDataResult = new DataResult();
    /**
     * Picked dates as returned by the date picker; null until chosen, and they decide whether the
     * pickers open on a default day or on the stored date.
     */
    private String mStartTime = null;
    private String mEndTime = null;
    private LoadingTextView mLoadingTextView;
    private LinearLayout mLinearLayoutAll;

    /**
     * Starts this screen from the given activity with no extras, which is why onInitParams has
     * nothing to read.
     */
    public static void showActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, NewAskLeaveActivity.class);
        activity.startActivity(intent);

    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.new_ask_leave_activity);
        // Views must be found before the tasks start, because both onTaskFinished handlers write
        // into these buttons and into mFormData.
        initView();
        initFormSettings();
        // The two loads run independently and may finish in either order; only the reason load
        // reveals the form, through setViewText.
        new GetDataListTask().execute();
        new GetTeacherListTask().execute();

    }

    private void initView() {
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle(getString(R.string.leave_activity_title));
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightButtonText("请假历史");
        titleView.setRight(2);
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveHistoryActivity.showActivity(NewAskLeaveActivity.this);
            }
        });

        mLeaveTeacher = (Button) findViewById(R.id.leave_teacher);
        mLeaveTeacher.setOnClickListener(this);
        mLeaveStartTime = (Button) findViewById(R.id.leave_start);
        mLeaveStartTime.setOnClickListener(this);
        mLeaveReason = (Button) findViewById(R.id.leave_reason);
        mLeaveReason.setOnClickListener(this);
        mLeaveEndTime = (Button) findViewById(R.id.leave_end);
        mLeaveEndTime.setOnClickListener(this);
        mLeaveReasonAdd = (Button) findViewById(R.id.leave_reason_add);
        mLeaveReasonAdd.setOnClickListener(this);
        mSubmit = (Button) findViewById(R.id.ask_for_leave_button);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both lists must have loaded at least one item before the confirmation is
                // offered; otherwise only an alert is shown.
                if (mTeacherDataResult.getItemsCount() == 0 || mReasonDataResult.getItemsCount() == 0) {
                    Tips.showAlert("数据加载错误！");
                } else {
                    Tips.showConfirm("确定请假么？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE, so only the confirming button
                            // leads to submit.
                            if (which == -1) {
                                submit();
                            }
                        }
                    });
                }
            }
        });

        mLeaveDays = (EditText) findViewById(R.id.leave_days);
        mLeaveName = (Button) findViewById(R.id.leave_name);
        mLoadingTextView = (LoadingTextView) findViewById(R.id.loading_textview);
        mLinearLayoutAll = (LinearLayout) findViewById(R.id.linearlayout_all);
    }

    /**
     * Registers the nine posted keys, then seeds the contact name, the contact phone (taken from
     * the username) and a fixed "type" of "1", which the user never edits on this screen.
     */
    private void initFormSettings() {
        // 初始化 Form
        mFormData.bindSaveKey("teacherId", 0);
        mFormData.bindSaveKey("reasonId", 0);
        mFormData.bindSaveKey("content", 0);
        mFormData.bindSaveKey("type", 0);
        mFormData.bindSaveKey("startDateStr", 0);
        mFormData.bindSaveKey("endDateStr", 0);
        mFormData.bindSaveKey("days", 0);
        mFormData.bindSaveKey("contact", 0);
        mFormData.bindSaveKey("contactPhone", 0);

        // 设置默认
        mFormData.setString("contact", UserInfo.getUserRealName());
        mFormData.setString("contactPhone", UserInfo.getUsername());
        mFormData.setString("type", "1");
    }

    /**
     * Called only after the reason list has loaded with at least one item; it also fills the
     * teacher button if that list already arrived, and it is the only place that hides the loading
     * view and shows the form.
     */
    private void setViewText() {
        if (mTeacherDataResult.getItemsCount() > 0) {
            mLeaveTeacher.setText(mTeacherDataResult.getItem(0).getString("realName"));
        }
        if (mReasonDataResult.getItemsCount() > 0) {
            mLeaveReason.setText(mReasonDataResult.getItem(0).getString("value"));
        }
        if (mReasonDataResult.getItemsCount() > 0) {
            // Shows the first detail of the first reason, matching the "content" default that
            // GetDataListTask stores.
            if (mReasonDataResult.getItem(0).getDataItemArray("list").size() > 0) {
                DataItem dataItem = mReasonDataResult.getItem(0).getDataItemArray("list").getItem(0);
                if (dataItem != null) {
                    String addReason = dataItem.getString("value");
                    if (!TextUtils.isEmpty(addReason)) {
                        mLeaveReasonAdd.setText(addReason);
                    }
                }
            }
        }

        // Moves the cursor to the end of the days field's text.
        mLeaveDays.setSelection(mLeaveDays.getText().length());
        if (!TextUtils.isEmpty(UserInfo.getUserRealName())) {
            mLeaveName.setText(UserInfo.getUserRealName());
        }
        mLoadingTextView.setVisibility(View.GONE);
        mLinearLayoutAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Teacher and reason clicks need their lists loaded first and show a loading alert
        // otherwise; the date pickers and the detail popup work at any time.
        switch (v.getId()) {
            case R.id.leave_teacher:
                if (mTeacherName.size() == 0) {
                    Tips.showAlert(getBaseContext().getResources().getString(R.string.load_text));
                } else {
                    showPopupWindowTeacher(v);
                }
                break;
            case R.id.leave_start:
                DatePickerDialog dialogStart = DatePickerDialog.buildDatePicker(this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String date) {
                        mStartTime = date;
                        // Recomputed on every pick, so choosing the start after the end yields -1
                        // while the end is still empty and a real count once both exist.
                        mDayCount = dayCount(mStartTime, mEndTime);
                        // A result of 0 means the start is later than the end: the start date is
                        // dropped from the form and the button, and days resets to "0" on screen
                        // and empty in the form, which makes submit fail its date checks.
                        if (mDayCount <= 0 && mDayCount != -1) {
                            Tips.showTips("开始时间必须小于结束时间");
                            mFormData.setString("startDateStr", "");
                            mLeaveStartTime.setText(getResources().getString(R.string.holder_form_hint_choose));
                            //天数和开始时间 清空
                            mLeaveDays.setText("0");
                            mFormData.setString("days", "");
                            mLeaveDays.setSelection(mLeaveDays.getText().length());
                        } else {
                            mFormData.setString("startDateStr", date);
                            mLeaveStartTime.setText(mStartTime);
                            //天数和开始时间按钮改变
                            String daysStr = "" + mDayCount;
                            // With no end date yet the count is -1, so the field shows "0" and the
                            // form's days stays empty until both dates exist.
                            if (mDayCount == -1) {
                                mLeaveDays.setText("0");
                                mFormData.setString("days", "");
                            } else {
                                mLeaveDays.setText(daysStr);
                                mFormData.setString("days", daysStr);
                            }
                            mLeaveDays.setSelection(mLeaveDays.getText().length());
                        }
                    }
                });
                // With no start picked the picker opens on its default day; afterwards it reopens
                // on the stored date.
                if (TextUtils.isEmpty(mStartTime)) {
                    dialogStart.showPastDay(0);
                } else {
                    dialogStart.showStrDate(mStartTime);
                }
                break;
            case R.id.leave_end:
                DatePickerDialog dialogEnd = DatePickerDialog.buildDatePicker(this, "选择日期", new DatePickerDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String date) {
                        mEndTime = date;
                        // Mirrors the start callback with the roles swapped; a 0 count clears the
                        // end date instead of the start date.
                        mDayCount = dayCount(mStartTime, mEndTime);
                        if (mDayCount <= 0 && mDayCount != -1) {
                            Tips.showTips("结束时间必须大于开始时间");
                            mFormData.setString("endDateStr", "");
                            mLeaveEndTime.setText(getResources().getString(R.string.holder_form_hint_choose));
                            //天数和结束时间 清空
                            mLeaveDays.setText("0");
                            mFormData.setString("days", "");
                            mLeaveDays.setSelection(mLeaveDays.getText().length());
                        } else {
                            mFormData.setString("endDateStr", date);
                            mLeaveEndTime.setText(mEndTime);
                            //天数和结束时间按钮改变
                            String daysStr = "" + mDayCount;
                            if (mDayCount == -1) {
                                mLeaveDays.setText("0");
                            } else {
                                mLeaveDays.setText(daysStr);
                            }
                            mLeaveDays.setSelection(mLeaveDays.getText().length());
                            mFormData.setString("days", daysStr);
                        }
                    }
                });
                // Opens on the picker's default when no end date is stored yet, otherwise on the
                // stored end date.
                if (TextUtils.isEmpty(mEndTime)) {
                    dialogEnd.showPastYears(0);
                } else {
                    dialogEnd.showStrDate(mEndTime);
                }

                break;
            case R.id.leave_reason:
                // The reason popup reuses the teacher popup layout, so its list is also found by
                // R.id.listView_teacher.
                if (mReasonDataResult.getItemsCount() == 0) {
                    Tips.showAlert(getBaseContext().getResources().getString(R.string.load_text));
                } else {
                    showPopupWindowReason(v, R.layout.student_leave_teacher);
                }
                break;
            case R.id.leave_reason_add:
                // Opened without a load check here; showPopupWindowAddReason itself alerts when
                // the reasons are not loaded or the chosen reason has no detail list.
                showPopupWindowAddReason(v, R.layout.student_leave_cause_add);
                break;
            default:
                break;
        }
    }

    /**
     * Checks fields in a fixed order and shows only the first failure: teacher, reason, start,
     * end, date order, days, then contact. Only when all pass does it start RequestForLeave, which
     * reads the form again itself.
     */
    private void submit() {
        DataItem postItem = mFormData.getPostItem();
        if (TextUtils.isEmpty(postItem.getString("teacherId"))) {
            Tips.showTips(this, "请选择对象");
        } else if (TextUtils.isEmpty(postItem.getString("reasonId"))) {
            Tips.showTips(this, "请输入请假原因");
        } else if (TextUtils.isEmpty(postItem.getString("startDateStr"))) {
            Tips.showTips(this, "请输入开始日期");
        } else if (TextUtils.isEmpty(postItem.getString("endDateStr"))) {
            Tips.showTips(this, "请输入结束日期");
        } else if (!validateTime(postItem.getString("startDateStr"), postItem.getString("endDateStr"))) {
            Tips.showTips(this, "开始时间必须在结束时间之前,请重新选择");
        } else if (TextUtils.isEmpty(postItem.getString("days"))) {
            Tips.showTips(this, "您未选择请假时间");
        } else if (TextUtils.isEmpty(postItem.getString("contact"))) {
            Tips.showTips(this, "请输入联系人");
        } else {
            // Logs the whole post item, including the contact name and phone, under the tag
            // "postItem".
            Log.i("postItem", "postItem=" + postItem.toString());
            new RequestForLeave().execute();
        }
    }

    /**
     * Returns true only when both strings parse and the end is not earlier than the start; it
     * parses with parseDate, while the day count uses StrUtil.toDate.
     */
    private Boolean validateTime(String start, String end) {
        Boolean flag = false;
        Date startDate = parseDate(start);
        Date endDate = parseDate(end);

        if (endDate == null) {
            flag = false;
        } else if (startDate == null) {
            flag = false;
        } else if (endDate.getTime() < startDate.getTime()) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Parses a "yyyy-MM-dd" string in the default locale and time zone; returns null for empty
     * input or when parsing throws ParseException, so callers must check for null.
     */
    public static java.util.Date parseDate(String dateString) {
        java.util.Date date = null;
        String format = "yyyy-MM-dd";
        java.text.SimpleDateFormat sdf = null;

        if (TextUtils.isEmpty(dateString)) {
        } else {
            sdf = new java.text.SimpleDateFormat(format);
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
            }
        }
        return date;
    }


    /**
     * 计算请假天数（含首尾两天）
     * 1.开始或结束日期为空,返回-1
     * 2.开始时间早于结束时间,返回相差天数+1
     * 3.同一天返回1,开始时间晚于结束时间返回0
     */
    private int dayCount(String start, String end) {
        // Starts at -1 so that a missing date returns -1 without entering the calculation.
        int dayCount = -1;
        int days = 0;
        if (!TextUtils.isEmpty(end) && !TextUtils.isEmpty(start)) {
            Date startDate = com.zalvoria.libsv1.misc.StrUtil.toDate(start);
            Date endDate = com.zalvoria.libsv1.misc.StrUtil.toDate(end);
            Calendar aCalendar = Calendar.getInstance();
            Calendar bCalendar = Calendar.getInstance();
            aCalendar.setTime(startDate);
            bCalendar.setTime(endDate);
            // Counts whole days by stepping the start forward one day at a time until it is no
            // longer before the end. For example, with midnight of the 3rd and of the 5th the loop
            // runs twice (3→4, 4→5), days is 2 and the result is 3.
            if (aCalendar.before(bCalendar)) {// 开始时间早于结束时间
                while (aCalendar.before(bCalendar)) {
                    days++;
                    aCalendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                // The assignment to dayCount has no further effect, because the method returns
                // here.
                return dayCount = days + 1;
            } else {//开始时间不早于结束时间
                // Reached when the start is equal to or after the end; comparing year, month and
                // day treats two times on the same calendar day as a one-day leave.
                if (startDate.getYear() == endDate.getYear() &&
                        startDate.getMonth() == endDate.getMonth() &&
                        startDate.getDate() == endDate.getDate()) {
                    dayCount = 1;
                } else {
                    // days is still 0 in this branch, so a start after the end returns 0, which
                    // the date callbacks treat as invalid.
                    dayCount = days;
                }
            }
        }

        return dayCount;
    }

    /**
     * Shows the loaded teacher names in a dropdown under the tapped button; picking one writes its
     * userId into the form as "teacherId".
     */
    private void showPopupWindowTeacher(View view) {
        View viewDialogReason = LayoutInflater.from(this).inflate(R.layout.student_leave_teacher, null);
        // Fixed width of 300 pixels; the final true makes the popup focusable, so a tap outside or
        // a back press dismisses it.
        final PopupWindow popupWindow = new PopupWindow(viewDialogReason, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView dataListView = (ListView) viewDialogReason.findViewById(R.id.listView_teacher);
        dataListView.setDividerHeight(0);

        if (mTeacherName.size() > 0) {
            dataListView.setAdapter(new TeacherAdapter(mTeacherName));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.leave_popupwindow_style));
            DarkenBackground(popupWindow);
            popupWindow.showAsDropDown(view);
            //老师选择
            dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    mLeaveTeacher.setText(mTeacherName.get(position));
                    // position is valid for mTeacherDataResult only because mTeacherName was
                    // filled in the same order from the same items.
                    mFormData.setString("teacherId", mTeacherDataResult.getItem(position).getString("userId"));
                    popupWindow.dismiss();
                }
            });
        } else {
            Tips.showAlert(getBaseContext().getResources().getString(R.string.load_text_wrong));
        }
    }

    /**
     * Generic string-list adapter used for both the teacher and the reason popups; getView
     * inflates a new cell on every call and shows the string at that position.
     */
    class TeacherAdapter extends BaseAdapter {
        List<String> teacherList;

        private TeacherAdapter(List<String> teacherList) {
            this.teacherList = teacherList;
        }

        @Override
        public int getCount() {
            return teacherList.size();
        }

        @Override
        public Object getItem(int i) {
            return teacherList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View view_teacher = null;
            view_teacher = LayoutInflater.from(getBaseContext()).inflate(R.layout.parent_student_leave_for_teacher_cell, null, true);
            TextView teacherName = (TextView) view_teacher.findViewById(R.id.subject_button_teacher);
            teacherName.setText(teacherList.get(i));
            teacherName.setTextColor(getBaseContext().getResources().getColor(R.color.leave_reason_textview_color));
            return view_teacher;
        }
    }

    /**
     * Lists reasons that have a non-empty "value"; picking one stores its id as "reasonId", clears
     * the chosen detail, and enables or disables the detail button by whether the reason has
     * details.
     */
    private void showPopupWindowReason(View view, int resourceId) {
        View viewDialogReason = LayoutInflater.from(this).inflate(resourceId, null);
        final PopupWindow popupWindow = new PopupWindow(viewDialogReason, 320, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView dataListView = (ListView) viewDialogReason.findViewById(R.id.listView_teacher);
        dataListView.setDividerHeight(0);
        // Reasons with an empty "value" are skipped here, so reasonIndex maps each list position
        // back to its index in mReasonDataResult.
        final List<String> reasonLeaveSize = new ArrayList<>();
        final List<Integer> reasonIndex = new ArrayList<>();
        if (mReasonDataResult.getItemsCount() > 0) {
            for (int i = 0; i < mReasonDataResult.getItemsCount(); i++) {
                String str = mReasonDataResult.getItem(i).getString("value");
                if (!TextUtils.isEmpty(str)) {
                    reasonLeaveSize.add(str);
                    reasonIndex.add(i);
                }
            }
            dataListView.setAdapter(new TeacherAdapter(reasonLeaveSize));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.leave_popupwindow_style));
            DarkenBackground(popupWindow);
            popupWindow.showAsDropDown(view, -10, 10);
            dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    // Converts the popup position back to the reason's index in mReasonDataResult,
                    // which the detail popup later reads through mPosition.
                    mPosition = reasonIndex.get(position);
                    mLeaveReason.setText(reasonLeaveSize.get(position));

                    // A new reason invalidates any earlier detail, so the button text is reset and
                    // "content" is emptied before the detail check below.
                    mLeaveReasonAdd.setText("请选择:");
                    mFormData.setString("reasonId", mReasonDataResult.getItem(mPosition).getString("id"));
                    mFormData.setString("content", "");
                    popupWindow.dismiss();
                    // The detail button is disabled with a "no detailed reason" label when the
                    // reason has no "list", its first entry is null, or that first entry has no
                    // fields; otherwise it is re-enabled.
                    if (mReasonDataResult.getItem(mPosition).getDataItemArray("list") != null) {
                        if (mReasonDataResult.getItem(mPosition).getDataItemArray("list").getItem(0) != null) {
                            if (mReasonDataResult.getItem(mPosition).getDataItemArray("list").getItem(0).size() == 0) {
                                mLeaveReasonAdd.setEnabled(false);
                                mLeaveReasonAdd.setText("无详细原因");
                            } else {
                                mLeaveReasonAdd.setEnabled(true);
                            }
                        } else {
                            mLeaveReasonAdd.setEnabled(false);
                            mLeaveReasonAdd.setText("无详细原因");
                        }
                    } else {
                        mLeaveReasonAdd.setEnabled(false);
                        mLeaveReasonAdd.setText("无详细原因");
                    }

                }

            });
        } else {
            Tips.showAlert("数据加载错误！");
        }


    }


    /**
     * Shows the details of the reason at mPosition as tappable marks; tapping one puts its text on
     * the detail button and stores its id as "content".
     */
    private void showPopupWindowAddReason(View view, int resourceId) {

        View viewDialogReason = LayoutInflater.from(this).inflate(resourceId, null);
        // Created without the focusable flag; setFocusable is called later, before the popup is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(viewDialogReason, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        MarkManagerViewGroup mMarkGroupView = (MarkManagerViewGroup) viewDialogReason.findViewById(R.id.marked_viewgroup);
        mMarkGroupView.removeAllViews();
        if (mReasonDataResult.getItemsCount() > 0) {
            // mPosition is 0 until a reason is picked, so by default this lists the first reason's
            // details, matching what GetDataListTask preselected.
            DataItemArray mDataItemArray = mReasonDataResult.getItem(mPosition).getDataItemArray("list");
            if (mDataItemArray != null) {
                for (int k = 0; k < mDataItemArray.size(); k++) {
                    DataItem dataItem = mDataItemArray.getItem(k);
                    if (dataItem != null) {
                        final String str = dataItem.getString("value");
                        final String strId = dataItem.getString("id");
                        View view1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.student_ask_for_leave_add, null);
                        TextView textView;
                        textView = (TextView) view1.findViewById(R.id.mark_tv);
                        // Details with an empty "value" are neither added nor clickable, though
                        // the popup is still shown when none remain.
                        if (!TextUtils.isEmpty(str)) {
                            textView.setText(str);
                            mMarkGroupView.addView(view1);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mLeaveReasonAdd.setText(str);
                                    mFormData.setString("content", strId);
                                    popupWindow.dismiss();
                                }
                            });
                        }
                    }

                }
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.leave_popupwindow_style));
                DarkenBackground(popupWindow);
                popupWindow.showAsDropDown(view, -10, 10);
            } else {
                Tips.showAlert("该请假原因没有详细原因！");
            }
        } else {
            Tips.showAlert("正在加载数据!");
        }


    }

    /**
     * popwindow出现时背景变暗
     */
    private void DarkenBackground(final PopupWindow mPopupWindow) {
        // Dims the whole activity window to half opacity while the popup is open; the dismiss
        // listener set below restores full opacity. It replaces any dismiss listener already on
        // the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        // 恢复原背景
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    // 网络加载

    /**
     * 请假选择条件的下载
     */
    private class GetDataListTask extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // Loads the reason tree through ApiLeave.getDataWithLevel; the result reaches
            // onTaskFinished.
            return ApiLeave.getDataWithLevel();
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On error only a tip is shown: mReasonDataResult stays empty, setViewText is never
            // called, and the loading view stays up.
            if (result.hasError) {
                Tips.showTips(result.message);
            } else {
                // Replaces the reason data rather than appending, so the stored reasons are always
                // exactly those of this load.
                mReasonDataResult = result;
                if (mLeaveReason != null && mReasonDataResult.getItemsCount() > 0) {
                    mLeaveReason.setText(mReasonDataResult.getItem(0).getString("value"));
                }
                // Preselects the first reason and its first detail in the form, so a user who taps
                // no picker still submits valid reason ids.
                if (mReasonDataResult.getItemsCount() > 0 && mReasonDataResult.getItem(0).size() > 0) {
                    if (mReasonDataResult.getItem(0).getDataItemArray("list") != null) {
                        DataItem dataItem = mReasonDataResult.getItem(0).getDataItemArray("list").getItem(0);
                        if (dataItem != null) {
                            if (mLeaveReasonAdd != null) {
                                mLeaveReasonAdd.setText(dataItem.getString("value"));
                            }
                            mFormData.setString("content", dataItem.getString("id"));
                        }
                    }
                    mFormData.setString("reasonId", mReasonDataResult.getItem(0).getString("id"));

                    // Reveals the form; it runs only when at least one reason was loaded.
                    setViewText();

                }

            }

        }

    }

    /**
     * 请求老师名单
     */
    private class GetTeacherListTask extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // Loads the teacher list through ApiLeave.getTeacherList.
            return ApiLeave.getTeacherList();
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (result.hasError) {
                Tips.showTips(result.message);
            } else {
                // Appends rather than replaces; the name loop below indexes mTeacherDataResult
                // from 0 and relies on this task running once on an empty list, so the names and
                // items stay aligned.
                mTeacherDataResult.append(result.items);
                if (mLeaveTeacher != null && mTeacherDataResult.getItemsCount() > 0) {
                    mLeaveTeacher.setText(mTeacherDataResult.getItem(0).getString("realName"));
                }
                for (int i = 0; i < result.getItemsCount(); i++) {
                    mTeacherName.add(mTeacherDataResult.getItem(i).getString("realName"));
                }
                // Preselects the first teacher only when it has a non-empty userId, so submit's
                // teacher check can still fail when that field is missing.
                if (mTeacherDataResult.getItemsCount() > 0 && !TextUtils.isEmpty(mTeacherDataResult.getItem(0).getString("userId"))) {
                    mFormData.setString("teacherId", mTeacherDataResult.getItem(0).getString("userId"));
                }
            }
        }
    }

    /**
     * 提交请假方法取数据
     */
    private class RequestForLeave extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // Reads a fresh post item and falls back to the user's real name and username when
            // contact or phone are empty, before sending the request.
            DataItem postItem = mFormData.getPostItem();
            if (TextUtils.isEmpty(postItem.getString("contact"))) {
                postItem.setString("contact", UserInfo.getUserRealName());
            }
            if (TextUtils.isEmpty(postItem.getString("contactPhone"))) {
                postItem.setString("contactPhone", UserInfo.getUsername());
            }
            return ApiLeave.requestForLeave(postItem);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if (!result.hasError) {
                // On success the leave home screen is flagged to refresh and this screen closes;
                // on failure the server message is shown and the form stays open for another try.
                LeaveHomeActivity.setDataNeedRefresh();
                finish();
            }

        }

    }


}
