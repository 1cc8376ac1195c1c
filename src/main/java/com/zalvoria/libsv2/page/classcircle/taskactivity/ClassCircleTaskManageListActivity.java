/*
 * Lists a class's tasks for a manager, paged from ApiClassGroup.getTaskListForManager, with a
 * title-bar button that opens ClassCircleTaskPublishActivity. Tapping a row with an id opens
 * ClassCircleTaskDetailForOrgActivity for type 1 or CommonTaskForTeacherDetailActivity for any
 * other type. A static flag set through setDataNeedRefresh makes the next onResume reload the list
 * once. The swipe-to-refresh layout is enabled only while the list sits at its top, and its
 * spinner stops whenever the list reports a refresh.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.TasksManageListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleTaskManageListActivity extends KwbBaseActivity {

    private TopTitleView mTopView=null;
    private String mClassId="";
    private DataListView mListview;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Stores the class id under "classId", the key onInitParams reads back.
     */
    public static void showActivity(Activity activity,String classid)
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",classid);
        intent.putExtras(bundle);
        intent.setClass(activity,ClassCircleTaskManageListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId=bundle.getString("classId");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.classcircle_activity_manage_list_layout);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initUI();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Consumes the static flag so a flagged change triggers exactly one reload.
        if (mDataNeedRefresh) {
            mDataNeedRefresh=false;
            mListview.refreshData();
        }
    }

    private void initUI() {
        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle(R.string.acitvity_classcircle_title_task_manage_list);
        mTopView.setRightButtonText(R.string.classcircle_action_add);
        mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassCircleTaskPublishActivity.showActivity(ClassCircleTaskManageListActivity.this,mClassId);
            }
        });
        mListview = (DataListView) findViewById(R.id.listview);
        mListview.setDataCellClass(TasksManageListCell.class);
        // A ColorDrawable of 0 is fully transparent, so tapped rows show no selection highlight.
        mListview.setSelector(new ColorDrawable(0));
        mListview.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // Page position and size from the list are passed straight through, scoped to this
                // activity's class id.
                return ApiClassGroup.getTaskListForManager(mClassId,pageAt, pageSize);
            }
        },true);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem item = mListview.getDataAdapter().getDataItem(position);
                int type = item.getInt("type");
                String taskId = item.getString("id");
                // Rows without an id are ignored. A type of 1 goes to the org detail screen, and
                // every other type goes to the teacher detail screen.
                if (!TextUtils.isEmpty(taskId)) {
                    if (type == 1) {
                        ClassCircleTaskDetailForOrgActivity.showActivity(ClassCircleTaskManageListActivity.this, taskId);
                    } else {
                        CommonTaskForTeacherDetailActivity.showActivity(ClassCircleTaskManageListActivity.this,taskId);
                    }
                }
            }
        });
        mSwipeLayout=(SwipeRefreshLayout)findViewById(R.id.live_swipe_container);
        initSwipeRefreshLayout();
        mSwipeLayout.setVisibility(View.VISIBLE);
    }


    private void initSwipeRefreshLayout()
    {
        // The spinner cycles through these four framework colours while refreshing.
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                mListview.refreshData();
            }
        });
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // When firstVisibleItem is 0, the child at index 0 is the top row. A top of 0
                // means the list is scrolled fully up. A null child, as with an empty list, counts
                // as at the top.
                View firstview = view.getChildAt(firstVisibleItem);
                // Enabling the swipe only at the very top lets a downward drag in mid-list scroll
                // the list instead of starting a refresh.
                if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        };
        OnDataRefreshedListener onDataRefreshedListener=new OnDataRefreshedListener(){
            @Override
            public void onRefreshed(DataAdapter adapter) {
                // Stops the spinner after any refresh, whether it was started by a swipe or by
                // onResume.
                mSwipeLayout.setRefreshing(false);
            }
        };
        mListview.setDataListViewOnScrollListener(mOnScrollListener);
        mListview.setOnRefreshedListener(onDataRefreshedListener);

    }

    /**
     * Static, so a flag set while this screen is not showing is still seen by the next onResume;
     * it is shared by all instances.
     */
    private static boolean mDataNeedRefresh=false;
    public static void setDataNeedRefresh()
    {
        mDataNeedRefresh=true;
    }
}
