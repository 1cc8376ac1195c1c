/*
 * Builds the home tab: a top ad carousel, a category grid and a recommended-content list, all
 * filled from one home-page request. initView wires up IndexHomeLocationManager so that its first
 * callback, carrying a location and a community, starts GetHomePageTask; later callbacks only
 * update the grid's community. The task result feeds the carousel, the grid (also cached through
 * IndexHomeGridViewManager) and the list. Auto-advance runs on a Timer whose task posts message 1
 * to a Handler that moves the static pager, and every page change restarts that timer. onDestroy
 * stops the timer, drops any pending message and unregisters the location receiver.
 */
package com.zalvoria.app_student.pages.index;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiHome;
import com.zalvoria.app_student.pages.index.cell.IndexHomeRecommendListCell;
import com.zalvoria.app_student.pages.index.cell.IndexPageViewpagerDetail;
import com.zalvoria.app_student.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.EventScrollView;
import com.zalvoria.libsv1.viewpager.DataViewPager;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.widget.ScrollPoints;

import java.util.Timer;
import java.util.TimerTask;

public class IndexHomeFragment extends BaseFragment {

    private ScrollPoints mDotContainer;
    /**
     * Static so that the static MyHandler can reach it; it therefore points to the pager of the
     * most recently initialised fragment.
     */
    private static DataViewPager mPagerContainer;

    private IndexHomeGridViewManager mCategoryGridView;

    private DataGridView mListView;
    private IndexHomeLocationManager mLocationManager;

    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private Handler myHandler = new MyHandler(); // 更新UI的主线程Handler
    private EventScrollView mScrollView;
    private View mTitleBackground;

    /**
     * Ensures the home-page request runs once per fragment, on the first location callback.
     */
    private boolean mIsFirstAccess = true;

    @Override
    public int getLayoutID() {
        return R.layout.index_home_fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initTopAdsViewPager();

        mCategoryGridView = new IndexHomeGridViewManager(this.findViewById(R.id.homepage_gridview));
        mCategoryGridView.initView(savedInstanceState);

        //位置信息管理类
        mLocationManager = new IndexHomeLocationManager(this.findViewById(R.id.base_top_title_main_title));
        // The listener is set before initLocationManager runs, so a cached community, which that
        // call reports at once, already reaches it.
        mLocationManager.setLocationListener(new IndexHomeLocationManager.LocationListener() {
            @Override
            public void back(BDLocation location, String id, String value) {
                // Coordinates stay null when no location is known, and the request is still sent
                // with null latitude and longitude.
                String lat = null,lng = null;
                if (location != null){
                    lat = String.valueOf(location.getLatitude());
                    lng = String.valueOf(location.getLongitude());
                }

                //设置当前位置信息城市Id
                mCategoryGridView.setCurrentCommunityId(id, value);
                if (mIsFirstAccess) {
                    mIsFirstAccess = false;
                    //当前位置下请求主页数据
                    new GetHomePageTask(lat, lng).execute();
                }
            }
        });

        //注册监听广播
        mLocationManager.registerLocationReceiver();
        //初始化位置信息，如果有也执行了刷新操作
        mLocationManager.initLocationManager();

        //初始化滚动UI
        mTitleBackground = this.findViewById(R.id.base_top_title_bg_layout);
        mScrollView = (EventScrollView) this.findViewById(R.id.scrollview_layout);
        if (mScrollView != null) {
            mScrollView.setOnScrollListener(new EventScrollView.OnScrollListener() {
                // The scroll distance over which the title bar darkens is the banner height minus
                // 44dp; a 1080px-wide screen gives 667px minus 44dp.
                float mScrollChangeColorMaxDeltY = (DeviceUtil.getScreenPixelsWidth() / 1.618f) - DeviceUtil.dip2px(44.0f);

                @Override
                public void onScroll(EventScrollView scrollView, int scrollY) {
                    int maxColorDelt = 144 - 32;
                    // Alpha grows linearly from 32 to 144 with scroll and is capped beyond the
                    // range; a negative scrollY gives a negative delta, which is clamped to 0. For
                    // example, half the range gives delta 56, alpha 88 and the color "#58000000".
                    int currentColorDelt = scrollY > mScrollChangeColorMaxDeltY ? maxColorDelt : (int) (maxColorDelt * (scrollY / mScrollChangeColorMaxDeltY));
                    if (currentColorDelt < 0) {
                        currentColorDelt = 0;
                    }
                    String color = String.format("#%02x000000", currentColorDelt + 32);
                    mTitleBackground.setBackgroundColor(Color.parseColor(color));
                }
            });
        }

        //初始化内容页面
        mListView = (DataGridView) mLayout.findViewById(R.id.homepage_recommend_gridview);
        mListView.setDataCellClass(IndexHomeRecommendListCell.class);
        mListView.setScrollEnable(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final DataItem item = mListView.getDataItem(position);
                // Items flagged inApp open in ShowWebPageActivity with their title; all others
                // take the systemShowWebPage route with only the link.
                if (item.getBool("inApp")) {
                    ShowWebPageActivity.showWebPage(mFragmentActivity, item.getString("title"), item.getString("linkUrl"));
                } else {
                    ShowWebPageActivity.systemShowWebPage(mFragmentActivity, item.getString("linkUrl"));
                }
            }
        });
    }

    private void initTopAdsViewPager() {
        RelativeLayout mPagerContainerLayout = (RelativeLayout) this.findViewById(R.id.index_homepage_flip_widget);
        if (mPagerContainerLayout != null) {
            // Banner height is the screen width divided by 1.618, so it scales with the device; a
            // 1080px width gives 667px.
            mPagerContainerLayout.getLayoutParams().height = (int) (DeviceUtil.getScreenPixelsWidth() / 1.618f);
        }
        mDotContainer = (ScrollPoints) this.findViewById(R.id.index_homepage_dot);
        mPagerContainer = (DataViewPager) this.findViewById(R.id.index_homepage_flip);
        if (mPagerContainer != null) {
            mPagerContainer.setDataCellClass(IndexPageViewpagerDetail.class);
        }
        mPagerContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mDotContainer.changeSelectedPoint(position);
                // Each selection, manual or automatic, restarts the countdown, so the carousel
                // never advances sooner than 2.5 seconds after the last change.
                autoMoveToNextPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Until the request returns, the carousel shows a single empty placeholder item with its
        // dots hidden.
        final DataResult adImgsResult = new DataResult();
        adImgsResult.addItem(new DataItem());
        mDotContainer.setVisibility(View.GONE);

        mPagerContainer.setupData(adImgsResult);
    }

    private void autoMoveToNextPage() {
        // Only the old task is cancelled. A fresh daemon Timer is then created, which fires every
        // 2500 ms after a first 2500 ms delay.
        if (mTimer != null && mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimer = new Timer(true);
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask, 2500, 2500);
    }

    // 定时器线程通过Handler切回主线程翻页
    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread, so it only posts message 1; the paging itself happens in
            // MyHandler on the handler's thread.
            myHandler.sendEmptyMessage(1);
        }

    }

    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message advances the pager; its what value is not checked.
            mPagerContainer.moveToNextPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the application context, so it must be removed here or it
        // outlives the fragment.
        mLocationManager.unregisterLocationReceiver();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops any page move the timer has already posted, so none runs after destruction.
        myHandler.removeMessages(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCategoryGridView.onSaveInstanceState(outState);
    }

    //主页获取
    private class GetHomePageTask extends SilentTask {
        /**
         * Holds the coordinates for the request; note that the constructor takes lat first.
         */
        private String mLng, mLat;

        public GetHomePageTask(String lat, String lng) {
            mLng = lng;
            mLat = lat;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiHome.getHomePageByLocation(mLat, mLng);
        }

        @Override
        protected void onTaskFinished(final DataResult result) {
            // On an error result nothing changes, so the placeholder carousel and the cached grid
            // stay in place.
            if (!result.hasError) {
                DataItem detailInfo = result.detailinfo;
                //区域内的广告
                DataResult adImgsResult = new DataResult();
                DataItemArray adImgsArray = detailInfo.getDataItemArray("detailAds");
                // Shows one dot per ad with dot 0 selected. With no ads, a single empty item keeps
                // the pager non-empty and the dots stay hidden.
                if (adImgsArray != null && adImgsArray.size() > 0) {
                    mDotContainer.setVisibility(View.VISIBLE);
                    adImgsResult.append(adImgsArray);
                    mDotContainer.initPoints(mFragmentActivity, adImgsResult.getItemsCount(), 0);
                } else {
                    mDotContainer.setVisibility(View.GONE);
                    adImgsResult.addItem(new DataItem());
                }

                mPagerContainer.setupData(adImgsResult);
                autoMoveToNextPage();

                //商品分类
                DataResult categoryResult = new DataResult();
                // The grid and its cache change only when the response contains categories;
                // otherwise the cached or placeholder grid remains.
                if (detailInfo.getDataItemArray("categories") != null) {
                    DataItemArray itemArray = detailInfo.getDataItemArray("categories");
                    categoryResult.append(itemArray);
                    mCategoryGridView.refreshAndSaveData(categoryResult);
                }
                //内容列表
                mListView.setupData(result);
                // Posted so it runs after the list has laid out the new data, which returns the
                // page to its top.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.scrollTo(0, 0);
                    }
                });
            }
        }
    }
}
