/*
 * Lets the user pick a child's interests from a dictionary list and returns the picks to the
 * caller. The picks passed in by showInterest fill mPickedInterest, which both grids and the cell
 * styling read. The lower grid shows every interest loaded by LoadChildInterestTask, with picked
 * ones drawn darker, and the upper grid shows only the picks. Taps on either grid change
 * mPickedInterest and redraw both. The done button returns the picks under the interest key of a
 * DataItem, as long as no more than five are picked.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.form.cells.FormSubItemsCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.widget.LoadingTextView;

public class ChildInterestPickerActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    private DataGridView mGridView, mGridViewSelected;
    private LoadingTextView mLoadingText;
    private LinearLayout mRealLayout;

    private TextView mNoSelectedTextView;

    /**
     * Each tap edits this list, both grids draw from it, and the done button returns it.
     */
    private DataItemArray mPickedInterest = new DataItemArray();

    /**
     * Used as the result code in place of RESULT_OK, so the caller can tell this result from the
     * dictionary pickers' results.
     */
    public static final int CHILD_INTEREST_DICT_RESULT = ChildInterestPickerActivity.class.hashCode();

    public static void showInterest(Activity from, DataItemArray pickedInterests) {
        Intent intent = new Intent();
        intent.putExtra("pickedInterest", pickedInterests);
        intent.setClass(from, ChildInterestPickerActivity.class);
        // Request code 0 is fixed; the caller tells this result apart by its result code.
        from.startActivityForResult(intent, 0);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mPickedInterest.append((DataItemArray) bundle.getParcelable("pickedInterest"));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.child_interest_picker_activity);

        TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
        topView.setTitle("选择宝宝兴趣");
        topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildInterestPickerActivity.this.finish();
            }
        });
        topView.setRightButtonText("完成");
        topView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five-pick limit is checked only here; taps may go past it, and the page
                // stays open with an alert until picks are removed.
                if (mPickedInterest.size() > 5)
                    Tips.showAlert("最多只能选择五个兴趣！");
                else {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    DataItem item = new DataItem();
                    item.setDataItemArray("interest", mPickedInterest);
                    bundle.putParcelable("selectedDetail", item);
                    data.putExtras(bundle);
                    setResult(CHILD_INTEREST_DICT_RESULT, data);
                    ChildInterestPickerActivity.this.finish();
                }
            }
        });

        mRealLayout = (LinearLayout) findViewById(R.id.real_layout);
        // The content stays hidden until the load succeeds; meanwhile the loading view shows
        // errors and retries the load on tap.
        mRealLayout.setVisibility(View.GONE);

        mLoadingText = (LoadingTextView) findViewById(R.id.loading_textview);
        mLoadingText.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadChildInterestTask().execute();
            }
        });

        mGridViewSelected = (DataGridView) findViewById(R.id.grid_view1);
        mGridViewSelected.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridViewSelected.setDataCellClass(InterestCellItem.class);
        mGridViewSelected.setOnItemClickListener(this);

        mGridView = (DataGridView) findViewById(R.id.grid_view2);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setDataCellClass(InterestCellItem.class);
        mGridView.setOnItemClickListener(this);

        mNoSelectedTextView = (TextView) findViewById(R.id.no_interest_selected);
        new LoadChildInterestTask().execute();
        // Runs right away so the picks passed in show before the load finishes.
        updatePickedInterest();
    }

    /**
     * Sizes the upper grid to its picks with at most three columns, in dp: 56 per column plus 5
     * times one more than the column count. Two picks give 2*56+3*5 = 127 dp; four or more give
     * the fixed 5*4+56*3 = 188 dp and wrap into more rows. With no picks the grid is hidden and a
     * placeholder text shown.
     */
    public void updatePickedInterest() {
        if (mPickedInterest.size() > 0) {
            int width;
            if (mPickedInterest.size() > 3) {
                width = 5 * 4 + 56 * 3;
                mGridViewSelected.setNumColumns(3);
            } else {
                width = mPickedInterest.size() * 56 + (mPickedInterest.size() + 1) * 5;
                mGridViewSelected.setNumColumns(mPickedInterest.size());
            }

            ViewUtil.width(mGridViewSelected).setWidthDp(width);
            DataResult result = new DataResult();
            result.append(mPickedInterest);
            mGridViewSelected.setupData(result);
            mGridViewSelected.setVisibility(View.VISIBLE);
            mNoSelectedTextView.setVisibility(View.GONE);
        } else {
            mGridViewSelected.setVisibility(View.GONE);
            mNoSelectedTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches by the id string rather than by object, so a loaded interest counts as picked when
     * an item with an equal id came in from the caller.
     */
    public boolean isInterestSelected(DataItem interest) {
        if (interest == null || mPickedInterest == null)
            return false;
        for (int i = 0; i < mPickedInterest.size(); i++) {
            DataItem item = mPickedInterest.getItem(i);
            if (item == null)
                continue;
            if (item.getString("id").equals(interest.getString("id"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In the picked grid the tapped item is removed as an object; in the full grid a tap
        // toggles by id. Both paths refresh the full grid so cell colors follow, then redraw the
        // picked grid.
        if (parent == mGridViewSelected) {
            DataItem item = mGridViewSelected.getDataItem(position);
            if (item != null) {
                mPickedInterest.remove(item);
                Tips.showTips("已移除兴趣 [" + item.getString("value") + "] ！");
                mGridView.notifySyncDataSet(false);
                updatePickedInterest();
            }
        } else {
            DataItem item = mGridView.getDataItem(position);
            if (item != null) {
                if (isInterestSelected(item)) {
                    // Removal goes by id because the tapped item from the loaded list may be a
                    // different object from the picked one.
                    mPickedInterest.removeItemsMatches("id", item.getString("id"));
                    Tips.showTips("已移除兴趣 [" + item.getString("value") + "] ！");
                } else {
                    mPickedInterest.add(item);
                }
                mGridView.notifySyncDataSet(false);
                updatePickedInterest();
            }
        }
    }

    /**
     * Cell used by both grids; bindData colors it from isInterestSelected, so refreshing a grid is
     * enough to update its look.
     */
    public class InterestCellItem extends FormSubItemsCell.FormSubItemsGridCell {
        @Override
        public void bindView() {
            super.bindView();
            ViewUtil.width(mTitleView).setHeightDp(40.0F);
        }

        @Override
        public void bindData() {
            super.bindData();
            if (isInterestSelected(mDetail)) {
                mTitleView.setTextColor(Color.parseColor("#ffffff"));
                mTitleView.setBackgroundResource(R.drawable.libsv2_corner_bg_grey);
            } else {
                mTitleView.setTextColor(Color.parseColor("#797979"));
                mTitleView.setBackgroundResource(R.drawable.libsv2_corner_bg_light_grey);
            }
        }
    }

    public class LoadChildInterestTask extends SilentTask {
        @Override
        protected DataResult doInBackground(String... params) {
            // The full list comes from dictionary type 7.
            return ApiDict.getDict(7);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (result.hasError) {
                mRealLayout.setVisibility(View.GONE);
                mLoadingText.showErrorText(result.message);
            } else if (result.getItemsCount() < 1) {
                mRealLayout.setVisibility(View.GONE);
                mLoadingText.showErrorText("服务器出了点小问题，请点击重试！");
            } else {
                mGridView.setupData(result);
                mRealLayout.setVisibility(View.VISIBLE);
                mLoadingText.hide();
            }
        }
    }
}
