/*
 * Shows a child's growth records in a paged list, filtered by type tabs and broken up by year
 * headers. The loader sends the current type and student id to ApiGrowth and runs each page
 * through buildResultForGrowLog. That method inserts a header item each time the year changes, and
 * mCurrentCalculateYear carries the last year across pages. A background task loads the type
 * dictionary and turns it into tabs, with an "all" tab first. Clicking a tab changes mGrowType and
 * reloads. The static flag set by setPageNeedRefresh makes the next onResume reload the list.
 */
package com.zalvoria.libsv2.page.log;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.api.ApiGrowth;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.log.cell.BabyGrowLogListCellSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BabyGrowLogActivity extends KwbBaseActivity {

    private DataListView mListView;
    private BaseTabBar mTabBar;
    private TopTitleView mTopView;
    /**
     * Dictionary id sent to ApiDict.getDict to fetch the growth-record types shown as tabs.
     */
    private final int DICT_GROW_LOG = 21;
    /**
     * An empty string is the "all" type, and it matches the id of the tab that is added first.
     */
    private String mGrowType = "";
    private String mStudentId;
    /**
     * The year of the last header added, kept across pages so a year that spans two pages gets
     * only one header; 0 means no header yet.
     */
    private int mCurrentCalculateYear = 0;

    /**
     * Static, so any code can call setPageNeedRefresh before this page resumes; onResume clears
     * it, so it triggers only one reload.
     */
    private static boolean mIsRefresh = false;

    /**
     * A single parser shared by every caller of getYear.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public static void showBabyGrowLogActivity(Activity activity, String studentId) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("studentId", studentId);
        intent.putExtras(bundle);

        intent.setClass(activity, BabyGrowLogActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mStudentId = bundle.getString("studentId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.baby_grow_log_activity);

        mTopView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopView.setTitle("成长记录");
        mTopView.setRightButtonText("发布");
        mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BabyGrowLogActivity.this.finish();
            }
        });
        mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the publish page for the same student; the list reloads afterwards only if
                // setPageNeedRefresh has been called.
                PublishBabyGrowLogActivity.showPublishBabyGrowLogActivity(BabyGrowLogActivity.this, mStudentId);
            }
        });

        mListView = (DataListView) findViewById(R.id.baby_grow_log_listview);
        mListView.setDataCellSelector(new BabyGrowLogListCellSelector());
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setScrollEnable(true);
        // Old rows are dropped on refresh, so year headers from the old list cannot mix with the
        // new ones.
        mListView.setKeepDataWhenOnRefresh(false);
        mListView.setOnRefreshedListener(new OnDataRefreshedListener() {
            public void onRefreshed(DataAdapter adapter) {
                mListView.scrollTo(0, 0);
            }
        });

        // Passing true starts loading once setupViews has run, before the tabs arrive, with the
        // empty "all" type.
        mListView.setDataLoader(new DataLoader() {
            public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
                // Page 1 starts a new list, so the year is reset and its first record gets a
                // header again.
                if (pageAt == 1) {
                    mCurrentCalculateYear = 0;
                }
                DataResult result = ApiGrowth.getGrowthList(mGrowType, mStudentId, pageAt, pageSize);
                return buildResultForGrowLog(result);
            }
        }, true);

        mTabBar = (BaseTabBar) findViewById(R.id.tab_bar);

        (new GetDictGrowTask()).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsRefresh) {
            mIsRefresh = false;
            // The null check covers onResume running when setupViews has not set the list.
            if (mListView != null) {
                mListView.refreshData();
            }
        }
    }

    public static void setPageNeedRefresh() {
        mIsRefresh = true;
    }

    // Inserts a year header item before the first record of each new year
    private DataResult buildResultForGrowLog(DataResult result) {
        if (result != null) {
            // The count is read on every pass, so an inserted header moves the record to i+1,
            // which the loop then sees again. Example with 0 carried in and dates 2024-05-01,
            // 2024-03-02, 2023-12-30: header 2024 goes in at 0, and the record now at 1 matches
            // and gets studentId; 2024-03 matches; 2023 adds a header at 3, and its record at 4
            // gets studentId. Records with an empty date get no header and no studentId.
            for (int i = 0; i < result.getItemsCount(); i++) {
                DataItem item = result.getItem(i);
                if(!TextUtils.isEmpty(item.getString("recordDateStr"))){
                    int year = getYear(item.getString("recordDateStr"));
                    if (year != mCurrentCalculateYear) {
                        mCurrentCalculateYear = year;
                        DataItem dataItem = new DataItem();
                        dataItem.setBool("isTitleYear", true);
                        dataItem.setString("titleYear", year + "年");
                        dataItem.setString("studentId",mStudentId);
                        result.addItem(i, dataItem);
                    } else {
                        item.setString("studentId",mStudentId);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only the leading yyyy-MM-dd is parsed, because parse stops once the pattern is matched;
     * Date.getYear counts from 1900, so 124 becomes 2024. Text that does not parse returns 0.
     */
    public static int getYear(final String dateStr) {
        int year = 0;
        try {
            Date date = sdf.parse(dateStr);
            year = date.getYear() + 1900;
            int month = date.getMonth() + 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return year;
    }

    private class GetDictGrowTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiDict.getDict(DICT_GROW_LOG);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // A tab with an empty id and the value "全部" is put first, so the first tab shows all
            // types.
            DataItem item = new DataItem();
            item.setString("id", "");
            item.setString("value", "全部");
            result.addItem(0, item);

            // The tabs are built from a copy, with each item's "value" copied into "title" so the
            // tab bar can show it.
            BaseTabBar.with(BabyGrowLogActivity.this).addTabItems(result.makeCopy().syncItemsDataFromKey("value", "title")).setOnItemClickListener(new BaseTabBar.OnItemClickListener() {
                @Override
                public void onItemClick(BaseTabBar tabBar, BaseTabBar.BaseTabBarItem item, int position) {
                    // The year is cleared so the new list starts with its own header, and
                    // mListView reloads using the new type.
                    mCurrentCalculateYear = 0;
                    mGrowType = item.titleId;
                    mListView.refreshData();
                }
            }).into(mTabBar);
        }
    }
}
