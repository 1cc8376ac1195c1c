/*
 * A ViewPager that acts as a repeater DataView by delegating each data call to a DataViewAdapter
 * it creates and attaches on construction. Data enters through setupData; the adapter stores it
 * and then calls back into notifySyncDataSet here to refresh the pages. moveToNextPage steps
 * forward one page and wraps to the first. Loader-related methods are empty or return null.
 */
package com.zalvoria.libsv1.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.DataView;

public class DataViewPager extends ViewPager implements DataView {
    /**
     * Assigned only through setDataAdapter. Every delegate below assumes it is non-null, which
     * init ensures from both constructors.
     */
    protected DataViewAdapter mPagerAdapter;

    public DataViewPager(Context context) {
        super(context);
        init();
    }

    public DataViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        DataViewAdapter mPagerAdapter = new DataViewAdapter(this);
        mPagerAdapter.initEditModeData();
		// The field is assigned inside setDataAdapter, which also attaches the adapter to the
		// pager.
		setDataAdapter(mPagerAdapter);
	}

    public boolean moveToNextPage(){
        int nextItem = getCurrentItem();
        // Wraps at the last page: with 3 items, index 2 goes to 0 and index 1 goes to 2. With no
        // items the bound is -1, so it just sets item 0.
        if(nextItem >= getDataCount()-1){
            setCurrentItem(0,true);
            nextItem = 0;
        }else{
            setCurrentItem(++nextItem,true);
        }
        return true;
    }

    @Override
    public void setDataAdapter(DataAdapter adapter) {
        // Accepts only a DataViewAdapter different from the current one; null and other adapter
        // types are ignored without notice.
        if (!(adapter instanceof DataViewAdapter) || adapter == mPagerAdapter) {
            return;
        }
        mPagerAdapter = (DataViewAdapter) adapter;
        setAdapter(mPagerAdapter);
    }

    @Override
    public DataAdapter getDataAdapter() {
        return mPagerAdapter;
    }

    @Override
    public DataItem getDataItem(int position) {
        return mPagerAdapter.getDataItem(position);
    }

    @Override
    public int getDataCount() {
        return mPagerAdapter.getDataCount();
    }

    @Override
    public DataResult getDataList() {
        return mPagerAdapter.getDataList();
    }

    @Override
    public void setDataCellClass(Class<?> cls, Object cellClassConstructorParameter) {
        mPagerAdapter.setDataCellClass(cls, cellClassConstructorParameter);
    }

    @Override
    public void setDataCellClass(Class<?> cls) {
        mPagerAdapter.setDataCellClass(cls);
    }

    @Override
    public void setDataCellSelector(DataCellSelector selector, Object cellClassConstructorParameter) {
        mPagerAdapter.setDataCellSelector(selector, cellClassConstructorParameter);
    }

    @Override
    public void setDataCellSelector(DataCellSelector selector) {
        mPagerAdapter.setDataCellSelector(selector);
    }

    /**
     * 绑定数据
     */
    @Override
    public void setupData(DataResult result) {
        mPagerAdapter.setupData(result);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void prepareToLoadData() {
    }

    @Override
    public DataLoader getDataLoader() {
        return null;
    }

    @Override
    public void setDataLoader(DataLoader dataLoader, boolean autoStartLoadData) {
    }

    @Override
    public void notifySyncDataSet(boolean onlyStatusChanged) {
        // notifyDataSetChanged makes the ViewPager count pages again, and the layout asked for
        // here calls setPrimaryItem, where outdated pages are rebound.
        mPagerAdapter.notifyDataSetChanged();
        requestLayout();
    }

    @Override
    public void callEventsBeforeLoadData(@NonNull DataAdapter adapter) {

    }

    @Override
    public void callEventsAfterLoadData(@NonNull DataAdapter adapter) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Errors thrown while intercepting touches are logged and the event is not intercepted
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Throwable e) {
            AppUtil.print(e);
        }
        return false;
    }
}
