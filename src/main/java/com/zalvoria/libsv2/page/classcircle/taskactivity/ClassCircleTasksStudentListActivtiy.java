/*
 * Shows a paged list of one class's tasks for parents, loaded by a DataLoader that calls
 * ApiClassGroup.getTaskListForParents. The list reloads on every resume and on pull-to-refresh.
 * When the first page's detail carries taskFlag, a right-hand "manage" button appears in the title
 * bar and opens the manage list for the class. Tapping a row that has an id opens the student
 * detail screen with that task's type and status. Swipe refresh is enabled only while the list
 * sits at its top, and its spinner stops whenever the list reports a completed refresh.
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
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.taskactivity.cell.TasksStudentListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleTasksStudentListActivtiy extends KwbBaseActivity {
    private DataListView mListview;
    private SwipeRefreshLayout mSwipeLayout = null;
    private static boolean mDataNeedRefresh = false;
    private String mClassId = "";

    public static void showActivity(Activity activity,String classId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId",classId);
        intent.putExtras(bundle);
        intent.setClass(activity,
                ClassCircleTasksStudentListActivtiy.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on screens opened from here show up on return.
        mListview.refreshData();
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.classcircle_activity_manage_list_layout);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        mTopTitleView.setTitle("家园共育");

        mListview = (DataListView) findViewById(R.id.listview);
        mListview.setDataCellClass(TasksStudentListCell.class);
        mListview.setSelector(new ColorDrawable(0));
        mListview.setDataLoader(new DataLoader(){
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // The title bar changes below are posted with runOnUiThread, so views are touched
                // on the UI thread whichever thread fetchData runs on.
                DataResult result = ApiClassGroup.getTaskListForParents(mClassId,pageAt,pageSize);
                // Only page 1 is checked, so the manage button is set up once per full reload, not
                // again for each appended page.
                if(!result.hasError && pageAt == 1){
                    if(result.detailinfo.getBool("taskFlag")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTopTitleView.setRightButtonText("管理");
                                mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClassCircleTaskManageListActivity.showActivity(ClassCircleTasksStudentListActivtiy.this
                                                ,mClassId);
                                    }
                                });
                            }
                        });

                    }
                }
                return result;
            }

        },true);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataItem item = mListview.getDataAdapter().getDataItem(position);
                // Rows without an id are ignored on tap.
                if(!TextUtils.isEmpty(item.getString("id"))) {
                    ClassCircleTaskDetailForStudentActivity.showActivity(ClassCircleTasksStudentListActivtiy.this
                            ,mClassId,item.getString("id"),item.getInt("type"),item.getInt("status"));
                }
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
        initSwipeRefreshLayout();
        mSwipeLayout.setVisibility(View.VISIBLE);
    }

    private void initSwipeRefreshLayout() {
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mListview.refreshData();
            }
        });

        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Pull-to-refresh is only enabled while the list is scrolled to the very top
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstview = view.getChildAt(firstVisibleItem);
                // Example: with firstVisibleItem 0 and that child's top at 0, refresh is enabled.
                // Scrolled by one pixel, the top becomes negative and refresh is disabled. An
                // empty list gives a null child and keeps refresh enabled.
                if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }
            }
        };
        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter adapter) {
                // Stops the spinner after any reload, including those started by onResume rather
                // than by a swipe.
                mSwipeLayout.setRefreshing(false);
            }
        };

        mListview.setDataListViewOnScrollListener(mOnScrollListener);
        mListview.setOnRefreshedListener(onDataRefreshedListener);
    }

    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
    }
}
