/*
 * Shows a task's detail for one id passed in the starting intent. The id is read in onInitParams,
 * setupViews finds the text views and runs GetTasksInfoTask, and a successful result fills the
 * title, content, done and undone counts, and done rate. The loaded item is kept in mDetail and
 * handed, with the id, to the done and undone list screens.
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

public class ClassCircleTaskDetailForOrgActivity extends KwbBaseActivity {
    /**
     * Starts empty, but onInitParams overwrites it with the bundle value, which is null if the
     * extra is absent.
     */
    private String mId = "";
    private TextView mTitle = null;
    private TextView mContent = null;
    private TextView mHasDoneText = null;
    private TextView mNotDoneText = null;
    private TextView mHasDonePercentText = null;
    /**
     * Stays null until the task succeeds, so the list openers pass null if they are used before
     * then.
     */
    private DataItem mDetail;

    public static void showActivity(Activity activity, String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleTaskDetailForOrgActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mId = bundle.getString("id");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.classcircle_task_detail_activity);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initUI();
        // On failure only the server message is shown, and the views keep their layout contents.
        new GetTasksInfoTask(mId, 1, new TaskCallBack() {
            @Override
            public void onTaskFinished(DataResult data) {
                if (!data.hasError) {
                    setupData(data.detailinfo);
                } else {
                    Tips.showTips(data.message);
                }
            }
        }).execute();
    }

    private void initUI() {
        // mTopTitleView comes from the base class; initUI must run after the layout is set so that
        // each lookup finds its view.
        mTopTitleView.setTitle("任务");
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mHasDoneText = (TextView) findViewById(R.id.has_done_value);
        mNotDoneText = (TextView) findViewById(R.id.not_done_value);
        mHasDonePercentText = (TextView) findViewById(R.id.has_done_percent);
    }

    private void setupData(DataItem detailInfo) {
        mDetail = detailInfo;
        setText(mTitle, "name", detailInfo);
        setText(mContent, "content", detailInfo);
        setText(mHasDoneText, "doneCount", detailInfo);
        setText(mNotDoneText, "undoneCount", detailInfo);
        // The rate is shown with a percent sign appended, so "75" becomes "75%"; an empty rate
        // hides the view with GONE, whereas setText uses INVISIBLE and keeps the space.
        if (!TextUtils.isEmpty(detailInfo.getString("doneRate"))) {
            mHasDonePercentText.setText(detailInfo.getString("doneRate") + "%");
            mHasDonePercentText.setVisibility(View.VISIBLE);
        } else {
            mHasDonePercentText.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or missing value makes the view INVISIBLE, so the layout keeps its spacing; a later
     * call with a value makes the view visible again.
     */
    private void setText(TextView textView, String key, DataItem mDetail) {
        if (!TextUtils.isEmpty(mDetail.getString(key))) {
            textView.setText(mDetail.getString(key));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The View parameter is unused; only the id and the loaded item are forwarded.
     */
    public void openHasDoneListActivity(View view) {
        TasksHasDoneListActivity.showActivity(this, mId, mDetail);
    }

    public void openUnDoneListActivity(View view) {
        TasksUndoListActivity.showActivity(this, mId, mDetail);
    }
}
