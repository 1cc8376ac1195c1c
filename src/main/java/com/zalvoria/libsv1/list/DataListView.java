package com.zalvoria.libsv1.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.DataView;
import com.zalvoria.libsv1.misc.repeater.OnBackActionListener;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;

/**
 * ListView whose rows are DataCells over a DataResult, set directly (setupData) or loaded page by
 * page from a DataLoader (see DataListAdapter for the paging and the state rows).
 */
public class DataListView extends ListView implements DataView {
	protected DataListAdapter mDataAdapter;
	private OnItemClickListener mItemClickListener;
	private OnDataRefreshedListener mOnRefreshedListener;
	private boolean mScrollEnable;
	private boolean mEnableAutoHeight;

	public DataListView(Context context) {
		super(context);
		init(context);
	}

	public DataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DataListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Sets the adapter; subclasses add their header views before calling it.
	 */
	protected void init(Context context) {
		mScrollEnable = true;
		mDataAdapter = new DataListAdapter(this, true);
		super.setOnScrollListener(mDataAdapter);
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The state row after the data handles its own taps; the screen's listener gets
				// data positions (header views not counted), as it passes them to getDataItem.
				int dataPosition = position - getHeaderViewsCount();
				if (dataPosition < 0 || mDataAdapter.onStateRowClick(dataPosition)) {
					return;
				}
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(parent, view, dataPosition, id);
				}
			}
		});
		setAdapter(mDataAdapter);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * The list keeps its own scroll listener for automatic paging; this one is called beside it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		if (mDataAdapter == null) {
			super.setOnScrollListener(listener);
		} else {
			mDataAdapter.setSecondaryScrollListener(listener);
		}
	}

	public void setDataListViewOnScrollListener(AbsListView.OnScrollListener listener) {
		mDataAdapter.setSecondaryScrollListener(listener);
	}

	public void setEmptyCellClass(Class<?> cls) {
		mDataAdapter.setEmptyCellClass(cls);
	}

	public void appendData(DataResult result) {
		mDataAdapter.appendData(result);
	}

	public void setKeepDataWhenOnRefresh(boolean keep) {
		mDataAdapter.setKeepDataWhenOnRefresh(keep);
	}

	public void setOnRefreshedListener(OnDataRefreshedListener listener) {
		mOnRefreshedListener = listener;
	}

	public void setBackActionListener(OnBackActionListener listener) {
		mDataAdapter.setBackActionListener(listener);
	}

	/**
	 * False keeps the list from scrolling: touch moves are swallowed.
	 */
	public void setScrollEnable(boolean enable) {
		mScrollEnable = enable;
	}

	/**
	 * True makes the list as tall as all its rows, re-measured whenever the rows change.
	 */
	public void setEnableAutoHeight(boolean enable) {
		mEnableAutoHeight = enable;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mScrollEnable && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mEnableAutoHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// ---- DataView

	/**
	 * The list always uses its own adapter.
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
		mDataAdapter.setupData(result);
	}

	@Override
	public void refreshData() {
		mDataAdapter.refreshData();
	}

	@Override
	public void prepareToLoadData() {
		mDataAdapter.prepareToLoadData();
	}

	@Override
	public DataLoader getDataLoader() {
		return mDataAdapter.getDataLoader();
	}

	@Override
	public void setDataLoader(DataLoader dataLoader, boolean autoStartLoadData) {
		mDataAdapter.setDataLoader(dataLoader, autoStartLoadData);
	}

	@Override
	public void notifySyncDataSet(boolean onlyStatusChanged) {
		mDataAdapter.notifySyncDataSet(onlyStatusChanged);
	}

	@Override
	public void callEventsBeforeLoadData(DataAdapter adapter) {
	}

	@Override
	public void callEventsAfterLoadData(DataAdapter adapter) {
		if (mOnRefreshedListener != null) {
			mOnRefreshedListener.onRefreshed(adapter);
		}
	}
}
