/*
 * A popup menu that lays its actions out in a grid instead of a list, reusing the parent's action
 * list, dirty flag and click handling. It inflates a grid layout, takes a DataGridView under the
 * same view id the parent uses for its list, and replaces the parent's setup and rebuild steps
 * with grid versions. Rebuilding sizes the grid from the column count and the item width.
 */
package com.zalvoria.libsv1.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;

import java.util.ArrayList;

public class DataPopupGridWindow extends DataPopupWindow {
    /**
     * Assigned by setupViews while the parent constructor runs; it has no initializer, so that
     * value is not overwritten when this class's own field setup follows.
     */
    private DataGridView mGridView;
    private int mMenuNumColumns = 3;

    public DataPopupGridWindow(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.base_popup_grid_window);
    }

    public static DataPopupGridWindow build() {
        return new DataPopupGridWindow(AppMain.getApp());
    }

    @Override
    protected void setupViews() {
        mGridView = (DataGridView) getContentView().findViewById(R.id.title_list);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (index >= 0 && mActionItems.size() > index) {
                    dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(DataPopupGridWindow.this, mActionItems.get(index), index);
                    }
                }
            }
        });
    }

    /**
     * Applies to the grid at once and is read again at the next rebuild; it does not set the dirty
     * flag.
     */
    public DataPopupGridWindow setMenuNumColumns(int numColumns) {
        mMenuNumColumns = numColumns;
        mGridView.setNumColumns(numColumns);
        return this;
    }

    public int getMenuNumColumns() {
        return mMenuNumColumns;
    }

    @Override
    protected synchronized void populateActions() {
        if (mIsDirty) {
            mIsDirty = false;
            DataResult results = new DataResult();
            for (int i = 0; i < mActionItems.size(); i++) {
                DataItem item = new DataItem();
                item.setInt("index", i);
                results.addItem(item);
            }
            if (mMenuCellClass != null) {
                mGridView.setDataCellClass(mMenuCellClass, mActionItems);
            } else {
                mGridView.setDataCellClass(PopupGridMenuCell.class, mActionItems);
            }
            // Cells are 100 dp wide unless a positive item width was set.
            int menuItemWidth = DeviceUtil.dip2px(100);
            if (mMenuItemWidth > 0) {
                menuItemWidth = mMenuItemWidth;
            }
            mGridView.setColumnWidth(menuItemWidth);
            // Columns never exceed the item count: with 3 columns and 2 items the grid gets 2
            // columns and, at 300 px per item, 600 px of width instead of 900.
            int numColumns = mMenuNumColumns;
            if (mActionItems.size() < numColumns) {
                numColumns = mActionItems.size();
            }
            mGridView.setNumColumns(numColumns);
            mGridView.setHorizontalSpacing(0);
            mGridView.setVerticalSpacing(0);
            ViewGroup.LayoutParams lp = mGridView.getLayoutParams();
            lp.width = menuItemWidth * numColumns;
            mGridView.setLayoutParams(lp);
            mGridView.setupData(results);
        }
    }

    public static class PopupGridMenuCell extends DataPopupWindow.PopupMenuCell {
        protected LinearLayout mRootView;

        PopupGridMenuCell(ArrayList<DataPopupItem> items) {
            super(items);
        }

        @Override
        public void bindView() {
            super.bindView();
            // The cast requires the item layout's root to be a LinearLayout; centering it places
            // the text view in the middle of the cell.
            mRootView = (LinearLayout) getCellView();
            mRootView.setGravity(Gravity.CENTER);
        }

        @Override
        public void bindData() {
            super.bindData();
            DataGridView gridView = (DataGridView) getDataView();
            // The cell in the last column of each row gets no background: with 3 columns,
            // positions 2, 5 and 8 stay plain and the rest get the item drawable.
            if (mPosition % gridView.getNumColumns() == gridView.getNumColumns() - 1) {
                mRootView.setBackgroundColor(0);
            } else {
                mRootView.setBackgroundResource(R.drawable.base_popup_window_item_bg);
            }
        }
    }
}
