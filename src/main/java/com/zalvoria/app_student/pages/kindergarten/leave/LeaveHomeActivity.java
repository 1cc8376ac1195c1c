/*
 * Home screen for leave requests, with a list of the child's requests and a button that opens
 * NewAskLeaveActivity. The list pulls its data through a DataLoader that calls
 * ApiLeave.getLeaveList and makes sure a message is always set. Rows are drawn by
 * LeaveHistoryListCell. Tapping a row opens the editable screen for status 1 and the read-only
 * detail screen for any other status. Other screens call the static setDataNeedRefresh, and the
 * next onResume then reloads the list once.
 */
package com.zalvoria.app_student.pages.kindergarten.leave;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.leave.cell.LeaveHistoryListCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiLeave;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 孩子请假首页
 *
 */
public class LeaveHomeActivity extends KwbBaseActivity {
    private DataListView mListView = null;

    public static void showActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LeaveHomeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle intentExtras) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.leave_home_activity);

        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle(getString(R.string.leave_activity_title));
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initListView();

        findViewById(R.id.ask_for_leave_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewAskLeaveActivity.showActivity(LeaveHomeActivity.this);
            }
        });
    }

    private void initListView() {
        mListView = (DataListView) findViewById(R.id.vacation_listview);
        // A transparent selector means tapped rows show no highlight colour.
        mListView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mListView.setDataCellClass(LeaveHistoryListCell.class);
        mListView.setDataLoader(new DataLoader() {

            @Override
            public DataResult fetchData(DataAdapter dataAdapter, int start,
                                        int count) {
                // The start and count arguments are ignored, so every call fetches the whole list.
                DataResult result = ApiLeave.getLeaveList();
                // When the call succeeded with zero rows and no message, the content field of
                // detailinfo becomes the message. For example, no error, 0 items, an empty message
                // and content "X" give the message "X". If the message is still empty after this,
                // the fixed fallback text below is used.
                if (!result.hasError && result.getItemsCount() < 1
                        && TextUtils.isEmpty(result.message)
                        && !TextUtils.isEmpty(result.detailinfo.getString("content"))) {
                    result.message = result.detailinfo.getString("content");
                }
                if (TextUtils.isEmpty(result.message)) {
                    result.message = "暂无请假信息";
                }
                return result;
            }
        }, true);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The item can be null for a position that has no data item, and then the tap is
                // ignored.
                DataItem item = mListView.getDataItem(position);
                if (item != null) {
                    // Both target screens receive the row's "id" value, which they read from their
                    // extras.
                    if (item.getInt("status") == 1) {//待审核
                        AskForLeaveDetailModifyActivity.showActivity(LeaveHomeActivity.this, item.getString("id"));
                    } else {
                        LeaveDetailActivity.show(LeaveHomeActivity.this, item.getString("id"));
                    }

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one setDataNeedRefresh call causes exactly one
        // reload.
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            setRefresh();
        }
    }

    public void setRefresh() {
        mListView.refreshData();
    }

    /**
     * Static, so any code can set it while this screen is in the background. It is shared by all
     * instances of the activity.
     */
    private static boolean mDataNeedRefresh = false;

    /**
     * Only marks the list as stale. The reload happens on the next onResume of this activity.
     */
    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
    }

}
