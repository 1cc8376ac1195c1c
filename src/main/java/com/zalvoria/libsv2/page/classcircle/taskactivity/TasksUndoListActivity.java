/*
 * Shows the people who have not yet finished a task, with the undone count from the passed detail
 * item in a header and a button that sends a repush request for the task. showActivity stores the
 * id and the detail under the keys that onInitParams reads, and setupViews depends on mDetail
 * being set. The list is loaded through ApiClassGroup.getTaskListUndone for that id.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.taskactivity.cell.ClassCircleUndoListCell;
import com.zalvoria.libsv2.page.classcircle.util.TaskRepushTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class TasksUndoListActivity extends KwbBaseActivity {
    private DataListView mListView;
    private DataItem mDetail;
    private String mId = "";
    private TextView mRePushBtn = null;
    private TextView mTipTitle = null;

    public static void showActivity(Activity act, String id, DataItem data) {
        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putParcelable("detail", data);
        it.putExtras(b);
        it.setClass(act, TasksUndoListActivity.class);
        act.startActivity(it);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        mId = params.getString("id");
        mDetail = params.getParcelable("detail");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.tasks_undo_list_activity);
    }

    @Override
    protected void setupViews(Bundle params) {
        // mDetail must be non-null here, so this screen has to be started through showActivity
        // with a detail item.
        if (!TextUtils.isEmpty(mDetail.getString("name"))) {
            mTopTitleView.setTitle(mDetail.getString("name"));
        }
        mTipTitle = (TextView) findViewById(R.id.tips_txt);
        // The integer undoneCount from the detail item fills the placeholder in the format string.
        String tips = String.format(getString(R.string.classcircle_tasks_undo_num), mDetail.getInt("undoneCount"));
        mTipTitle.setText(tips);
        findViewById(R.id.repush).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new TaskRepushTask for this task id, so a second tap starts
                // another one.
                new TaskRepushTask(mId).execute();
            }
        });
        mListView = (DataListView) findViewById(R.id.listview);
        mListView.setDataCellClass(ClassCircleUndoListCell.class);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageNo, int pageSize) {
                // The paging arguments are ignored, so each fetch returns the whole undone list.
                return ApiClassGroup.getTaskListUndone(mId);
            }
        }, true);
    }
}
