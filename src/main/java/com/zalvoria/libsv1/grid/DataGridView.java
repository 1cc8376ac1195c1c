/*
 * Provides a GridView that implements DataView by forwarding each data call to its own
 * DataListAdapter. That adapter is built with state rows off, so the grid shows only data cells
 * and no loading, empty, error or more cell. Each constructor runs init, which creates the
 * adapter, makes it the scroll listener so it can load the next page when the last cell shows, and
 * sets it as the grid's adapter. Subclasses that override init must call super.init first, because
 * mDataAdapter exists only after that call. setScrollEnable(false) blocks move events in
 * dispatchTouchEvent.
 */
package com.zalvoria.libsv1.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListAdapter;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.DataView;

/**
 * GridView whose items are DataCells over a DataResult, set directly or loaded through a
 * DataLoader. Unlike the list it shows no loading, empty, error or "more" item.
 */
public class DataGridView extends GridView implements DataView {
	/**
	 * This field is null until init runs and is never replaced afterward.
	 */
	protected DataListAdapter mDataAdapter;
	private boolean mScrollEnable;

	public DataGridView(Context context) {
		super(context);
		init(context);
	}

	public DataGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DataGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		mScrollEnable = true;
		// With false, getCount equals the data count, and positions past the data are never shown.
		mDataAdapter = new DataListAdapter(this, false);
		// Only one scroll listener exists, so setting another later would replace the adapter and
		// stop automatic paging.
		super.setOnScrollListener(mDataAdapter);
		setAdapter(mDataAdapter);
	}

	/**
	 * False keeps the grid from scrolling: touch moves are swallowed.
	 */
	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only moves are swallowed; down and up events still reach the grid, so taps and item
		// clicks keep working.
		if (!mScrollEnable && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	// ---- DataView

	/**
	 * The grid always uses its own adapter.
	 */
	@Override
	public void setDataAdapter(DataAdapter adapter) {
	}

	@Override
	public DataAdapter getDataAdapter() {
		return mDataAdapter;
	}

	@Override
	public DataItem getDataItem(int position) {
		return mDataAdapter.getDataItem(position);
	}

	@Override
	public int getDataCount() {
		return mDataAdapter.getDataCount();
	}

	@Override
	public DataResult getDataList() {
		return mDataAdapter.getDataList();
	}

	@Override
	public void setDataCellClass(Class<?> cls, Object cellClassConstructorParameter) {
		mDataAdapter.setDataCellClass(cls, cellClassConstructorParameter);
	}

	@Override
	public void setDataCellClass(Class<?> cls) {
		mDataAdapter.setDataCellClass(cls);
	}

	@Override
	public void setDataCellSelector(DataCellSelector selector, Object cellClassConstructorParameter) {
		mDataAdapter.setDataCellSelector(selector, cellClassConstructorParameter);
	}

	@Override
	public void setDataCellSelector(DataCellSelector selector) {
		mDataAdapter.setDataCellSelector(selector);
	}

	@Override
	public void setupData(DataResult result) {
		// This cancels any running load. When called from a background thread, the work is posted
		// to the UI thread and runs there.
		mDataAdapter.setupData(result);
	}

	@Override
	public void refreshData() {
		// With a loader set, this starts again from page 1; without one, it only redraws the
		// cells.
		mDataAdapter.refreshData();
	}

	@Override
	public void prepareToLoadData() {
		// This resets paging and, unless the adapter keeps its rows on refresh, clears them.
		mDataAdapter.prepareToLoadData();
	}

	@Override
	public DataLoader getDataLoader() {
		return mDataAdapter.getDataLoader();
	}

	@Override
	public void setDataLoader(DataLoader dataLoader, boolean autoStartLoadData) {
		// With autoStartLoadData true, the first refresh is posted to the main thread instead of
		// running here.
		mDataAdapter.setDataLoader(dataLoader, autoStartLoadData);
	}

	@Override
	public void notifySyncDataSet(boolean onlyStatusChanged) {
		mDataAdapter.notifySyncDataSet(onlyStatusChanged);
	}

	/**
	 * This is left empty; the adapter calls it before every page load, so a subclass can react to
	 * it.
	 */
	@Override
	public void callEventsBeforeLoadData(DataAdapter adapter) {
	}

	/**
	 * This is left empty; the adapter calls it after each page result is applied.
	 */
	@Override
	public void callEventsAfterLoadData(DataAdapter adapter) {
	}
}
