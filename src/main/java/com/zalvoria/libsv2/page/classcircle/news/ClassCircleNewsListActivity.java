/*
 * Lists one class's news items for management and lets the user add new ones. The class id comes
 * from the launch bundle and goes both to the list loader and to the build-news screen. The
 * DataListView pulls pages through its DataLoader and stamps each item with the class id for
 * NewsManageListCell. The list reloads on pull-to-refresh, or in onResume when the static flag has
 * been set through setDataNeedRefresh, which also marks the class-circle home page.
 */
package com.zalvoria.libsv2.page.classcircle.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.ClassCircleHomeActivity;
import com.zalvoria.libsv2.page.classcircle.cell.NewsManageListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleNewsListActivity extends KwbBaseActivity {
    /**
     * Static, so other screens can request a reload without holding an instance. The flag is
     * shared by every instance of this activity.
     */
    private static boolean mDataNeedRefresh = false;
    private TopTitleView mTopTitleView;
    private DataListView mListview;
    private String mClassId;
    /*
     *下拉刷新的组件
     */
    private SwipeRefreshLayout mSwipeLayout;

    public static void showActivity(Activity activity, String classId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleNewsListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mClassId = bundle.getString("classId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one request causes exactly one reload on the
        // next resume.
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            mListview.refreshData();
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.classcircle_activity_manage_list_layout);
        initUI();
    }

    private void initUI() {
        mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle(R.string.acitvity_classcircle_title_news_list);
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTopTitleView.setRightButtonText(R.string.classcircle_action_add);
        mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the build-news screen for the same class id. The list is reloaded on
                // return only if setDataNeedRefresh has been called.
                ClassCircleBuildNewsActivity.showClassCircleBuildNewsActivity(ClassCircleNewsListActivity.this, mClassId);
            }
        });

        mListview = (DataListView) findViewById(R.id.listview);
        mListview.setDataCellClass(NewsManageListCell.class);
        mListview.setSelector(new ColorDrawable(0));//去掉listview默认的背景颜色
        mListview.setDataLoader(new DataLoader() {

            @Override
            public DataResult fetchData(DataAdapter adapter, int offset, int count) {
                // Arguments go to the API as count then offset; a failed call shows the server
                // message and is returned as is so the list shows its error state.
                final DataResult rlt = ApiClassGroup.getActivityListForManager("1", mClassId, count, offset);
                if (rlt.hasError) {
                    Tips.showAlert(rlt.message);
                    return rlt;
                }
                // A successful page is copied into a fresh DataResult, and every item gets a
                // "classId" value so each cell knows its class.
                final DataResult result = new DataResult();
                result.append(rlt.items);
                result.setAllItemsToStringValue("classId", mClassId);
                return result;
            }
        }, true);

        //下拉刷新的组件
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
        initSwipeRefreshLayout();
        mSwipeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化下拉刷新的使用
     */
    private void initSwipeRefreshLayout() {
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);
        // A pull starts a list reload. The spinner is stopped by the onRefreshed listener below,
        // not here.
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

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row sits at the very top, or
                // when no child exists, so scrolling up inside the list is not taken as a refresh
                // gesture. firstVisibleItem is used as the child index, which picks the first
                // child when it is 0.
                View firstview = view.getChildAt(firstVisibleItem);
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
                // Stops the spinner after each list refresh, whether the swipe or the onResume
                // flag started it.
                mSwipeLayout.setRefreshing(false);
            }
        };

        mListview.setDataListViewOnScrollListener(mOnScrollListener);
        mListview.setOnRefreshedListener(onDataRefreshedListener);
    }

    /**
     * Marks this list and the ClassCircleHomeActivity page for reload. The list reloads on its
     * next onResume.
     */
    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
        ClassCircleHomeActivity.setPageNeedRefresh();
    }
}
