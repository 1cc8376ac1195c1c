/*
 * Drives the home category grid. initView fills it from a saved Bundle, else from a database
 * cache, else with six placeholder cells. Later results from the home-page request replace the
 * grid and are written back to that cache. The community id and name set from the location
 * callback are passed, together with the clicked category, to CourseListActivity.
 */
package com.zalvoria.app_student.pages.index;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.CourseListActivity;
import com.zalvoria.app_student.pages.index.cell.IndexHomeCategoryGridCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.db.DataDbOperator;
import com.zalvoria.libsv1.db.DataDbOperatorManager;
import com.zalvoria.libsv1.grid.DataGridView;

/**
 * 分类网格管理器
 */
public class IndexHomeGridViewManager implements AdapterView.OnItemClickListener {
    private final DataResult mGridData = new DataResult();
    private DataGridView mGridView;
    private static final String SAVE_INSTANCE_KEY = "SAVE_INSTANCE_KEY";

    public IndexHomeGridViewManager(View view) {
        mGridView = (DataGridView) view;
    }

    /**
     * This cache entry is read on first display and rewritten by refreshAndSaveData, so the last
     * categories are available on the next start.
     */
    private DataDbOperator mCategoryCaher = DataDbOperatorManager.CORE.getOperator("CORE_APP_HOME", "CategoryGridView");

    public void initView(Bundle savedInstanceState) {
        // Cleared first so that calling initView again does not duplicate items.
        mGridData.clear();
        mGridView.setOnItemClickListener(this);

        if (savedInstanceState != null) {
            DataResult saveResult = savedInstanceState.getParcelable(SAVE_INSTANCE_KEY);
            mGridData.append(saveResult);
        } else {
            mGridData.append(mCategoryCaher.getDataResult());
        }

        // When neither source yields a usable list, six local cells are shown with a placeholder
        // drawable and the isnative flag that makes clicks ignore them.
        if (!mGridData.isValidListData()) {
            for (int i = 0; i < 6; ++i) {
                DataItem item = new DataItem();
                item.setInt("icon", R.drawable.common_image_square_placeholder_error);
                item.setBool("isnative", true);
                mGridData.addItem(item);
            }
        }

        mGridView.setDataCellClass(IndexHomeCategoryGridCell.class);
        // A transparent selector removes the default press highlight.
        mGridView.setSelector(new ColorDrawable(0x0));
        mGridView.setScrollEnable(false);
        mGridView.setupData(mGridData);
    }

    private String mBusinessId;
    private String mBusinessName;

    public void setCurrentCommunityId(String id, String value) {
        mBusinessId = id;
        mBusinessName = value;
    }

    /**
     * Shows the new result and stores it in the database cache for the next initView.
     */
    public void refreshAndSaveData(DataResult result) {
        mGridView.setupData(result);
        mCategoryCaher.setDataResult(result);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SAVE_INSTANCE_KEY, mGridData);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        DataItem item = mGridView.getDataItem(position);
        // Null items and placeholders do nothing, so taps before real data arrives are ignored.
        if (item == null || item.getBool("isnative")) {
            return;
        }
        // Casts the grid's context to Activity, so the grid must be inflated with an Activity
        // context.
        CourseListActivity.showListActivity((Activity) mGridView.getContext(), mBusinessId, mBusinessName, item.getString("id"), item.getString("value"));
    }
}
