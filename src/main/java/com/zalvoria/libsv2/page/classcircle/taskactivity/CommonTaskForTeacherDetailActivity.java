/*
 * Shows one task read-only. The task id comes from the intent and is passed with 2 to
 * GetTasksInfoTask. On success the result's detailinfo fills the title, content, name and a
 * colored status label; on error the server's message is shown as a tip.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.util.GetTasksInfoTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class CommonTaskForTeacherDetailActivity extends KwbBaseActivity {

    private String mId = "";

    private TextView mContentText = null;
    private TextView mNameText = null;
    private TextView mStatusText = null;
    private TextView mTitle = null;

    public static void showActivity(Activity activity,String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        intent.putExtras(bundle);
        intent.setClass(activity,
                CommonTaskForTeacherDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mId = bundle.getString("id");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.classcircle_task_common_detail_activity);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initUI();
        new GetTasksInfoTask(mId,2,new TaskCallBack() {
            @Override
            public void onTaskFinished(DataResult result) {
                if(!result.hasError) {
                    setupData(result.detailinfo);
                } else {
                    Tips.showTips(result.message);
                }
            }
        }).execute();

    }

    private void initUI() {
        mTopTitleView.setTitle("任务");
        mTitle = (TextView)findViewById(R.id.title);
        mContentText = (TextView) findViewById(R.id.item_message_content);
        mNameText = (TextView) findViewById(R.id.item_name);
        mStatusText = (TextView) findViewById(R.id.item_status);
    }

    private void setupData(DataItem detail) {
        // An empty content or name leaves the text from the layout in place, while an empty
        // nickName hides its row entirely.
        if(!TextUtils.isEmpty(detail.getString("content"))) {
            mContentText.setText(detail.getString("content"));
        }

        if(!TextUtils.isEmpty(detail.getString("name"))) {
            mTitle.setText(detail.getString("name"));
        }

        if(!TextUtils.isEmpty(detail.getString("nickName"))) {
            mNameText.setText(detail.getString("nickName"));
            mNameText.setVisibility(View.VISIBLE);
        } else {
            mNameText.setVisibility(View.GONE);
        }

        // Status 1 shows "not accepted" in red, 2 "in progress" in green, 3 "completed" in gray;
        // any other value leaves the status view as laid out.
        int status = detail.getInt("status");
        switch (status) {
            case 1:
                mStatusText.setText("未接受");
                mStatusText.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                mStatusText.setText("进行中");
                mStatusText.setTextColor(getResources().getColor(R.color.green));
                break;
            case 3:
                mStatusText.setText("已完成");
                mStatusText.setTextColor(getResources().getColor(R.color.list_gray_text));
                break;
            default:
                break;
        }
    }
}
