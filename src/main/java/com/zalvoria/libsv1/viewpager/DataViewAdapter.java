/*
 * A ViewPager adapter that also fills the repeater DataAdapter role. It holds its own DataResult
 * and builds one page per item through a DataCellOrganizer, whose cell class defaults to
 * DataViewPagerDetailView. setupData replaces the list, asks the owning pager to refresh and
 * returns to page 0. Existing pages are not recreated on refresh, so setPrimaryItem rebinds the
 * current page whenever its cell holds another position or item. Loader methods return null or do
 * nothing.
 */
package com.zalvoria.libsv1.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellOrganizer;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.misc.repeater.DataLoadControl;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.DataView;

public class DataViewAdapter extends PagerAdapter implements DataAdapter {
    private DataViewPager mViewPager;
    private final DataResult mDataList = new DataResult();
    private final DataCellOrganizer mOrganizer = new DataCellOrganizer(this, DataViewPagerDetailView.class);

    public DataViewAdapter(DataViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        return mDataList.getItemsCount();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Each page gets a new cell view, with null meaning there is nothing to reuse. The view
        // itself is returned as the page key, which isViewFromObject compares by identity.
        View detailView = mOrganizer.getCellView(null, position);
        container.addView(detailView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return detailView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only views tagged with a DataCell can be rebound; anything else is left as it is.
        if (object == null || !(object instanceof View)) {
            return;
        }

        View detailView = (View) object;

        if (detailView.getTag() == null) {
            return;
        }

        if (!(detailView.getTag() instanceof DataCell)) {
            return;
        }

        DataCell detailCell = (DataCell) detailView.getTag();

        // Both tests compare by reference. After setupData, the same position can hold a new
        // DataItem, and PagerAdapter's default getItemPosition keeps existing pages, so their
        // content is refreshed here. A cell left with null data is not bound.
        if (detailCell.getPosition() != position || detailCell.getCellData() != mDataList.getItem(position)) {
            detailCell.updateCellData(position);
            if (detailCell.getCellData() != null) {
                detailCell.bindData();
            }
        }
    }

    @Override
    public DataView getDataView() {
        return mViewPager;
    }

    @Override
    public Context getContext() {
        return mViewPager.getContext();
    }

    @Override
    public DataLoadControl getDataLoadControl() {
        return null;
    }

    @Override
    public DataItem getDataItem(int position) {
        return mDataList.getItem(position);
    }

    @Override
    public int getDataCount() {
        return mDataList.getItemsCount();
    }

    @Override
    public DataResult getDataList() {
        return mDataList;
    }

    @Override
    public DataLoader getDataLoader() {
        return null;
    }

    @Override
    public void setDataLoader(DataLoader dataLoader, boolean autoStartLoadData) {
    }

    @Override
    public void setDataCellClass(Class<?> cls, Object cellClassConstructorParameter) {
        mOrganizer.setCellClass(cls, cellClassConstructorParameter);
    }

    @Override
    public void setDataCellClass(Class<?> cls) {
        mOrganizer.setCellClass(cls, null);
    }

    @Override
    public void setDataCellSelector(DataCellSelector selector, Object cellClassConstructorParameter) {
        mOrganizer.setCellSelector(selector, cellClassConstructorParameter);
    }

    @Override
    public void setDataCellSelector(DataCellSelector selector) {
        mOrganizer.setCellSelector(selector, null);
    }

    /**
     * 绑定数据
     */
    @Override
    public void setupData(DataResult result) {
        mDataList.clear();
        mDataList.append(result);

        // The argument does not matter; the pager runs notifyDataSetChanged and then
        // requestLayout.
        notifySyncDataSet(false);

        if (getDataCount() > 0) {
            // Any non-empty result returns the pager to its first page; an empty result leaves the
            // current index as it is.
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void doBackAction(DataResult result) {
    }

    @Override
    public void prepareToLoadData() {
    }

    @Override
    public void notifySyncDataSet(boolean onlyStatusChanged) {
        // Always forwards true, whatever onlyStatusChanged is.
        mViewPager.notifySyncDataSet(true);
    }
    
    @Override  
    public void initEditModeData(){
    	return;
    }
}
