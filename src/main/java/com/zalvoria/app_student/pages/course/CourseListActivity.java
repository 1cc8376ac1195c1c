/*
 * Lists courses from the server page by page, filtered by business area, category and sort option
 * around a location. The launch bundle supplies the ids and names, plus optional coordinates;
 * without coordinates the home page's location is used. The DataLoader reads the current filter
 * fields each time it fetches, so the filter bar's callback only changes those fields and asks the
 * list to refresh. When the server sets a flag, a message row is inserted at the top of the loaded
 * page, and tapping a course row opens its detail screen.
 */
package com.zalvoria.app_student.pages.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.cells.CourseListCellSelector;
import com.zalvoria.app_student.pages.course.cells.CourseListEmptyCell;
import com.zalvoria.app_student.pages.index.IndexHomeLocationManager;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiCourse;
import com.zalvoria.libsv2.page.common.CommonFilterBar;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.filter.FilterType;

public class CourseListActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private DataListView mSearchResultView;
    /**
     * The point that course queries are made around. It is built from the launch coordinates, or
     * else taken from the home location manager.
     */
    private BDLocation mBDLocation;
    private String mBusinessId;
    private String mBusinessName;
    private String mCategoryId;
    private String mCategoryName;
    /**
     * Null until the user picks a sort option in the filter bar, and passed to the API as is.
     */
    private String mSortId;

    public static void showListActivity(Activity activity, String businessId, String businessName, String categoryId, String categoryName) {
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("businessId", businessId);
        data.putString("businessName", businessName);
        data.putString("categoryId", categoryId);
        data.putString("categoryName", categoryName);
        i.putExtras(data);
        i.setClass(activity, CourseListActivity.class);
        activity.startActivity(i);
    }

    /**
     * Opens the list around the given point instead of the home page's location; no names are
     * passed, so the business and category tabs stay hidden.
     */
    public static void showListActivity(Activity activity, String businessId, String categoryId, double lng, double lat) {
        Intent i = new Intent();
        Bundle data = new Bundle();
        data.putString("businessId", businessId);
        data.putString("categoryId", categoryId);
        data.putDouble("lng", lng);
        data.putDouble("lat", lat);
        i.putExtras(data);
        i.setClass(activity, CourseListActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onInitParams(@NonNull Bundle data) {
        mBusinessId = data.getString("businessId");
        mBusinessName = data.getString("businessName");
        mCategoryId = data.getString("categoryId");
        mCategoryName = data.getString("categoryName");
        // Coordinates are used only when both keys are present. A bundle with only one of them
        // falls back to the home location.
        if (data.containsKey("lng") && data.containsKey("lat")) {
            mBDLocation = new BDLocation();
            mBDLocation.setLongitude(data.getDouble("lng"));
            mBDLocation.setLatitude(data.getDouble("lat"));
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.course_list_activity);
        // Unless a point was passed, the location is read once here; the loader and the coordinate
        // getters later dereference it, so it must not be null when this screen opens.
        if (mBDLocation == null) {
            mBDLocation = IndexHomeLocationManager.getLocation();
        }
        TopTitleView mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle(R.string.course_search_result);
        mTopView.getGoBackButton().setOnClickListener(this);
        mSearchResultView = (DataListView) findViewById(R.id.search_result_datalist);
        mSearchResultView.setScrollEnable(true);
        // ColorDrawable(0) is fully transparent, so pressed rows show no highlight.
        mSearchResultView.setSelector(new ColorDrawable(0));
        mSearchResultView.setDataCellSelector(new CourseListCellSelector());
        mSearchResultView.setEmptyCellClass(CourseListEmptyCell.class);
        mSearchResultView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // The fields are read at fetch time, not captured when the loader is made, so each
                // refresh after a filter change queries with the new ids. The API takes the page
                // size before the page index.
                DataResult dataResult = ApiCourse.getCourseList(mBusinessId, mCategoryId, mSortId, mBDLocation.getLongitude(), mBDLocation.getLatitude(), pageSize, pageAt);
                // Runs on every fetched page, so when the flag is set, each page gets its own
                // message row at its start.
                applayMessageInfo(dataResult);
                return dataResult;
            }
        }, true);

        mSearchResultView.setOnItemClickListener(this);


        // The sort tab's flag stays false. The business and category tabs depend on whether a name
        // came in the bundle.
        boolean bVisibleBusiness = false;
        boolean bVisibleCategory = false;
        boolean bVisibleScreen = false;
        if (!TextUtils.isEmpty(mBusinessName))
            bVisibleBusiness = true;
        if (!TextUtils.isEmpty(mCategoryName))
            bVisibleCategory = true;
        // When no name was passed, the tab titles fall back to fixed placeholder labels.
        String titleBusinessName = TextUtils.isEmpty(mBusinessName) ? "全部商圈" : mBusinessName;
        String titleCategoryName = TextUtils.isEmpty(mCategoryName) ? "分类" : mCategoryName;
        String titleScreenName = "筛选";
        CommonFilterBar mfilterBar = (CommonFilterBar) findViewById(R.id.filter_bar);

        mfilterBar.initDataBindPopWindow(new CommonFilterBar.CommonFilterViewItemClickListener() {
            @Override
            public void onItemClick(int Id, String optId, String optName, DataResult data) {

                // Any id other than business or category is taken as the sort choice and stored in
                // mSortId.
                if (Id == FilterType.BUSINESS.toInt())
                    mBusinessId = optId;
                else if (Id == FilterType.CATEGORY.toInt())
                    mCategoryId = optId;
                else
                    mSortId = optId;

                // Reloading and then selecting row 0 keeps the list from staying scrolled down
                // among the old results.
                mSearchResultView.refreshData();
                mSearchResultView.setSelection(0);
            }
        }, new String[]{titleBusinessName, titleCategoryName, titleScreenName}, new FilterType[]{FilterType.BUSINESS, FilterType.CATEGORY, FilterType.SORT}, new boolean[]{bVisibleBusiness, bVisibleCategory, bVisibleScreen});
    }

    private void applayMessageInfo(DataResult dataResult) {
        // The message row is a plain DataItem with isRecommend set to true and the server message.
        // It is inserted at index 0, so it appears before the course rows of that page.
        if (dataResult.detailinfo.getBool("flag")) {
            DataItem messageInfo = new DataItem();
            messageInfo.setBool("isRecommend", true);
            messageInfo.setString("message", dataResult.message);
            dataResult.addItem(0, messageInfo);

        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.search_result_datalist:
                // Position i indexes the list's data, which includes any inserted message row.
                // Only rows with a non-empty id open the detail screen.
                DataItem itemDetail = mSearchResultView.getDataItem(i);
                String courseId = itemDetail.getString("id");
                String courseName = itemDetail.getString("title");
                if (!TextUtils.isEmpty(courseId)) {
                    CourseDetailActivity.showDetailActivity(CourseListActivity.this, courseId, courseName);
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_top_back_button:
                finish();
                break;
        }
    }

    /**
     * These getters read the current point. X is paired with latitude and Y with longitude, the
     * reverse of the lng and lat order.
     */
    public double getmParamLng() {
        return mBDLocation.getLongitude();
    }

    public double getmParamLat() {
        return mBDLocation.getLatitude();
    }

    public double getmParamCoordX() {
        return mBDLocation.getLatitude();
    }

    public double getmParamCoordY() {
        return mBDLocation.getLongitude();
    }
}
