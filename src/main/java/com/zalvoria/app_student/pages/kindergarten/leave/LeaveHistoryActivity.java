/*
 * Shows the list of past leave requests. setupViews inflates the layout and calls initView, which
 * sets the title and back button, binds the list to LeaveHistoryCell rows and starts the
 * LeaveHistory task. That task calls ApiClassGroup.getLeaveList in the background. On error it
 * shows the message as a tip; otherwise it hands the rows to the list. The list is loaded once
 * from setupViews, and onResume does not reload it.
 */
package com.zalvoria.app_student.pages.kindergarten.leave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.leave.cell.LeaveHistoryCell;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 历史
 */
public class LeaveHistoryActivity extends KwbBaseActivity{


    private DataListView mDataListView;
    public static void showActivity(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity,LeaveHistoryActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitParams(@NonNull Bundle intentExtras) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.classcircle_leave_history);
        initView();

    }

    private void initView(){
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle(getString(R.string.leave_history_activity_title));
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDataListView  = (DataListView) findViewById(R.id.datalistview_leave_history);
        // Every row of the list is drawn by LeaveHistoryCell from one item of the result.
        mDataListView.setDataCellClass(LeaveHistoryCell.class);


        // This runs after mDataListView is assigned, because onTaskFinished writes into it.
        new LeaveHistory().execute();
    }


    private class LeaveHistory extends SilentTask{

        @Override
        protected DataResult doInBackground(String... params) {

            return ApiClassGroup.getLeaveList();
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (result.hasError){
                Tips.showTips(result.message);
            }else {
                // A fresh result holding only the items is passed to the list. When items is null,
                // the list gets an empty result rather than nothing.
                DataResult mData = new DataResult();
                if (result.items != null) {
                    mData.append(result.items);
                }
                mDataListView.setupData(mData);
            }
        }


    }

}
