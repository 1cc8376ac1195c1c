/*
 * Shows a two-tab screen of live sessions and recorded videos, each a DataListView inside its own
 * SwipeRefreshLayout. Tab clicks set mPostion and show one swipe layout while hiding the other. A
 * pull-to-refresh gesture and a pending static refresh flag both go through setRefresh, which
 * reloads only the list that matches mPostion. Each list's loader calls ApiVideo and adds a
 * fallback message when a successful page is empty. setupViews must look up the lists before the
 * two swipe-init methods run, because those methods attach listeners to mLiveList and mRecordList.
 */
package com.zalvoria.libsv2.page.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiVideo;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.TopTabView;
import com.zalvoria.libsv2.page.video.cell.LiveListCell;
import com.zalvoria.libsv2.page.video.cell.RecordListCell;

public class VideoHomeListActvity extends KwbBaseActivity {

    /**
     * Selected tab: 0 for live and 1 for recorded; setRefresh reads it. It starts at 0 to match
     * the live layout being made visible in setupViews.
     */
    private int mPostion = 0;
    /**
     * Static, so a request can be raised without an activity instance; it is cleared by the next
     * onResume of any instance of this class.
     */
    private static boolean mDataNeedRefresh = false;
    private SwipeRefreshLayout mLiveSwipeLayout, mRecordSwipeLayout;
    private DataListView mLiveList = null;
    private DataListView mRecordList = null;

    /**
     * Starts this screen with no extras.
     */
    public static void showActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, VideoHomeListActvity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.video_home_list_activity);

        // The left tab is live and the right tab is recorded; the isLeft flag in the item callback
        // maps onto these two.
        TopTabView titleView = (TopTabView) findViewById(R.id.top_title_view);
        titleView.addLeftTabText("直播");
        titleView.addRightTabText("录播");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // mPostion is updated before the layout switch, so a later setRefresh reloads the tab now
        // shown. The other layout's refreshing indicator is cleared so it does not stay set while
        // that layout is hidden.
        titleView.setOnItemClickListener(new TopTabView.OnItemClickListener() {
            @Override
            public void onItemClick(boolean isLeft) {

                if (isLeft) {
                    mPostion = 0;
                    selectListView(mLiveSwipeLayout);
                    if (mRecordSwipeLayout != null) {
                        mRecordSwipeLayout.setRefreshing(false);
                    }
                } else {
                    mPostion = 1;
                    selectListView(mRecordSwipeLayout);
                    if (mLiveSwipeLayout != null) {
                        mLiveSwipeLayout.setRefreshing(false);
                    }
                }
            }
        });

        // Both lists must be found before the init calls below, which register scroll and
        // refreshed listeners on them.
        mLiveList = (DataListView) findViewById(R.id.video_live_list_view);
        mRecordList = (DataListView) findViewById(R.id.video_record_list_view);
        mLiveSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
        mRecordSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.record_swipe_container);
        initLiveSwipeRefreshLayout();
        initRecordSwipeRefreshLayout();
        // Only the live layout is set visible here, in line with mPostion = 0; the recorded layout
        // keeps the visibility set by the XML until a tab is clicked.
        mLiveSwipeLayout.setVisibility(View.VISIBLE);
        initListView();
    }

    /**
     * Attaches the cell class and a page loader to each list; the lists are looked up again, but
     * these are the same views already assigned in setupViews.
     */
    private void initListView() {
        mLiveList = (DataListView) findViewById(R.id.video_live_list_view);

        mLiveList.setDataCellClass(LiveListCell.class);
        mLiveList.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // The list passes in the page index and size. If the call succeeds with zero items
                // and no message, a fallback text is set for the list to show: hasError false, 0
                // items and a null message gets the live fallback. A result with an error keeps
                // its own message.
                DataResult result = ApiVideo.getLssVideoList(pageAt, pageSize);
                if (!result.hasError && result.getItemsCount() <= 0 && TextUtils.isEmpty(result.message)) {
                    result.message = "当前没有直接数据，请稍后再试，谢谢!";
                }
                return result;
            }
        }, true);

        mRecordList = (DataListView) findViewById(R.id.video_record_list_view);
        mRecordList.setDataCellClass(RecordListCell.class);
        mRecordList.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                DataResult result = ApiVideo.getVideoList(pageAt, pageSize);
                if (!result.hasError && result.getItemsCount() <= 0 && TextUtils.isEmpty(result.message)) {
                    result.message = "当前没有录播数据，请稍后再试，谢谢!";
                }
                return result;
            }
        }, true);
    }

    /**
     * A pull calls setRefresh, which picks the list by mPostion rather than by which layout was
     * pulled; the two agree because only the visible layout can be pulled and tab clicks keep
     * mPostion in step.
     */
    private void initLiveSwipeRefreshLayout() {
        mLiveSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mLiveSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                VideoHomeListActvity.this.setRefresh();
            }
        });

        // Swipe is enabled only when the list is at its very top, so a downward drag elsewhere
        // scrolls the list instead of refreshing. With firstVisibleItem 0, child 0 is the first
        // row and its top must be 0 (or the row is absent). With firstVisibleItem 3, swipe is
        // disabled.
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                View firstview = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0
                        && (firstview == null || firstview.getTop() == 0)) {
                    mLiveSwipeLayout.setEnabled(true);
                } else {
                    mLiveSwipeLayout.setEnabled(false);
                }
            }
        };

        // Clears the spinner once the live list reports that its data was refreshed.
        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter adapter) {
                mLiveSwipeLayout.setRefreshing(false);
            }
        };
        mLiveList.setDataListViewOnScrollListener(mOnScrollListener);
        mLiveList.setOnRefreshedListener(onDataRefreshedListener);
    }

    /**
     * Mirrors the live setup for the recorded list: the same colours, pull handler and refreshed
     * callback.
     */
    private void initRecordSwipeRefreshLayout() {
        mRecordSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);

        mRecordSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                VideoHomeListActvity.this.setRefresh();
            }
        });
        // Uses the same top-of-list rule as the live list: swipe is on only at position 0 with its
        // top at 0.
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                View firstview = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0
                        && (firstview == null || firstview.getTop() == 0)) {
                    mRecordSwipeLayout.setEnabled(true);
                } else {
                    mRecordSwipeLayout.setEnabled(false);
                }
            }
        };
        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
            @Override
            public void onRefreshed(DataAdapter adapter) {
                mRecordSwipeLayout.setRefreshing(false);
            }
        };
        mRecordList.setDataListViewOnScrollListener(mOnScrollListener);
        mRecordList.setOnRefreshedListener(onDataRefreshedListener);
    }

    /**
     * Hides every swipe layout other than the argument, compared by reference, and then makes the
     * argument visible.
     */
    public void selectListView(SwipeRefreshLayout swipeRefreshLayout) {
        setViewInVisibile(mLiveSwipeLayout, swipeRefreshLayout);
        setViewInVisibile(mRecordSwipeLayout, swipeRefreshLayout);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void setViewInVisibile(View view, View visibileView) {
        if (view != visibileView) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads only the current tab's list; an mPostion other than 0 or 1, or a null list, does
     * nothing.
     */
    public void setRefresh() {
        if (mPostion == 0) {
            if (mLiveList != null) {
                mLiveList.refreshData();
            }
        } else if (mPostion == 1) {
            if (mRecordList != null) {
                mRecordList.refreshData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before the refresh, so one setDataNeedRefresh call gives exactly one
        // reload of the current tab.
        if (mDataNeedRefresh) {
            mDataNeedRefresh = false;
            setRefresh();
        }
    }

    /**
     * Marks the data stale without needing an instance; the reload happens at the next onResume.
     */
    public static void setDataNeedRefresh() {
        mDataNeedRefresh = true;
    }

}
