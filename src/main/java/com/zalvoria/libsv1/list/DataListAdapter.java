package com.zalvoria.libsv1.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCellOrganizer;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv1.misc.repeater.DataLoadControl;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.DataView;
import com.zalvoria.libsv1.misc.repeater.OnBackActionListener;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.settings.LocalStrings;
import com.zalvoria.libsv1.task.SilentTask;

/**
 * The adapter behind DataListView and DataGridView. It keeps its own copy of the rows, loads them
 * page by page through the DataLoader on a background task, and, for lists, adds one row after
 * the data for the state: loading, empty, error (tap to retry) or more (tap for the next page).
 *
 * A page that comes back with pageSize rows or more means more pages remain. A next page whose
 * first row equals the list's first row is a loader that ignores paging and returns the whole
 * list again: it replaces the rows and paging stops.
 */
public class DataListAdapter extends BaseAdapter implements DataAdapter, AbsListView.OnScrollListener {
	/**
	 * Sent to the loader as the page size. A page with at least this many rows means more pages
	 * may follow.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * Kinds of state row after the data; ROW_NONE means there is no extra row.
	 */
	private static final int ROW_NONE = 0;
	private static final int ROW_LOADING = 1;
	private static final int ROW_EMPTY = 2;
	private static final int ROW_ERROR = 3;
	private static final int ROW_MORE = 4;

	private final AbsListView mView;
	private final DataView mDataView;
	private final boolean mWithStateRows;
	private final DataCellOrganizer mOrganizer;
	/**
	 * Results are appended into this one object and the reference never changes, so getDataList
	 * always returns the current rows.
	 */
	private final DataResult mDataList = new DataResult();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private DataLoader mDataLoader;
	private Class<?> mEmptyCellClass;
	private boolean mKeepDataWhenOnRefresh;
	private OnBackActionListener mBackActionListener;
	private AbsListView.OnScrollListener mScrollListener;

	private SilentTask mLoadTask;
	/**
	 * Raised by every new load and by stopLoading. A finished task whose number no longer matches
	 * is ignored.
	 */
	private int mLoadSequence;
	private boolean mLoading;
	private int mLoadingPage;
	private boolean mError;
	private int mErrorPage;
	private boolean mLoaded;
	private boolean mHasMore;
	/**
	 * The last page loaded, or 0 before any load; the next page to load is mPageAt + 1.
	 */
	private int mPageAt;

	/**
	 * @param view          the list or grid, which must implement DataView
	 * @param withStateRows whether the loading/empty/error/more row is shown after the data
	 */
	public DataListAdapter(AbsListView view, boolean withStateRows) {
		mView = view;
		// The cast fails here, at construction, if the view is not a DataView.
		mDataView = (DataView) view;
		mWithStateRows = withStateRows;
		mOrganizer = new DataCellOrganizer(this, null);
	}

	// ---- BaseAdapter

	@Override
	public int getCount() {
		// The state row counts only when there is a cell class for it, so without state rows or a
		// provider this is just the data count.
		return getDataCount() + (getStateCellClass(getStateRow()) != null ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < getDataCount() ? getDataItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return DataCellOrganizer.VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < getDataCount()) {
			return mOrganizer.getViewType(mOrganizer.getCellClass(position));
		}
		return mOrganizer.getViewType(getStateCellClass(getStateRow()));
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled, so loading and empty rows cannot be tapped.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (position < getDataCount()) {
			return true;
		}
		int row = getStateRow();
		return row == ROW_ERROR || row == ROW_MORE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < getDataCount()) {
			return mOrganizer.getCellView(convertView, position);
		}
		int row = getStateRow();
		DataItem detail = new DataItem();
		detail.setString("message", getStateMessage(row));
		return mOrganizer.getCellView(convertView, position, getStateCellClass(row), detail);
	}

	private int getStateRow() {
		if (mLoading) {
			// A refresh that keeps its rows shows no loading row; the screen's own spinner shows it.
			return getDataCount() == 0 || mLoadingPage > 1 ? ROW_LOADING : ROW_NONE;
		}
		if (mError) {
			return ROW_ERROR;
		}
		// mLoaded keeps the empty row hidden until a load or setupData has actually finished.
		if (mLoaded && getDataCount() == 0) {
			return ROW_EMPTY;
		}
		if (mHasMore) {
			// With automatic paging the next page loads as soon as the last row shows.
			return LocalSettings.getListViewAutoTurnPage() ? ROW_LOADING : ROW_MORE;
		}
		return ROW_NONE;
	}

	private Class<?> getStateCellClass(int row) {
		if (row == ROW_NONE || !mWithStateRows) {
			return null;
		}
		if (row == ROW_EMPTY && mEmptyCellClass != null) {
			return mEmptyCellClass;
		}
		DataListCellCenter.DefaultCellProvider provider = DataListCellCenter.getDefaultCellProvider();
		// Without a provider there is no state row, and getCount stays at the data count.
		if (provider == null) {
			return null;
		}
		switch (row) {
			case ROW_LOADING:
				return provider.getLoadingCellClass();
			case ROW_EMPTY:
				return provider.getEmptyCellClass();
			case ROW_ERROR:
				return provider.getErrorCellClass();
			default:
				return provider.getMoreCellClass();
		}
	}

	private String getStateMessage(int row) {
		// A message from the last result, kept by copyStatus, replaces the default text on the
		// empty and error rows.
		String message = mDataList.message;
		switch (row) {
			case ROW_LOADING:
				return LocalStrings.common_text_data_loading;
			case ROW_EMPTY:
				return TextUtils.isEmpty(message) ? LocalStrings.common_text_data_is_empty : message;
			case ROW_ERROR:
				return TextUtils.isEmpty(message) ? LocalStrings.common_error_load_data_retry : message;
			default:
				return LocalStrings.common_text_show_next_page;
		}
	}

	/**
	 * A tap on the state row: an error row loads the failed page again, a "more" row the next one.
	 * Returns whether the position was the state row.
	 */
	boolean onStateRowClick(int position) {
		// False for data rows and for positions past the end, so the caller handles those taps
		// itself.
		if (position < getDataCount() || position >= getCount()) {
			return false;
		}
		int row = getStateRow();
		if (row == ROW_ERROR) {
			loadPage(mErrorPage);
		} else if (row == ROW_MORE) {
			loadPage(mPageAt + 1);
		}
		return true;
	}

	// ---- paging

	void setEmptyCellClass(Class<?> cls) {
		mEmptyCellClass = cls;
		notifyDataSetChanged();
	}

	void setKeepDataWhenOnRefresh(boolean keep) {
		mKeepDataWhenOnRefresh = keep;
	}

	void setBackActionListener(OnBackActionListener listener) {
		mBackActionListener = listener;
	}

	void setSecondaryScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	private void loadPage(int page) {
		final DataLoader loader = mDataLoader;
		if (loader == null) {
			return;
		}
		if (mLoadTask != null) {
			// cancel(false) does not interrupt a fetch that is running; its result is dropped by
			// the sequence check instead.
			mLoadTask.cancel(false);
		}
		final int sequence = ++mLoadSequence;
		final int pageAt = page;
		mLoading = true;
		mLoadingPage = page;
		mError = false;
		mDataView.callEventsBeforeLoadData(this);
		notifyDataSetChanged();
		mLoadTask = new SilentTask() {
			@Override
			protected DataResult doInBackground(String... params) {
				// Runs on a pool thread, so the loader must not touch any views.
				return loader.fetchData(DataListAdapter.this, pageAt, PAGE_SIZE);
			}

			@Override
			protected void onTaskFinished(DataResult result) {
				// A load overtaken by a newer one (refresh, setupData) is dropped.
				if (sequence == mLoadSequence) {
					onPageLoaded(pageAt, result);
				}
			}
		};
		mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void onPageLoaded(int page, DataResult result) {
		mLoadTask = null;
		mLoading = false;
		// A null result counts as an empty page without error: the list is marked loaded and
		// paging ends.
		if (result == null) {
			result = new DataResult();
		}
		if (result.hasError) {
			mError = true;
			// The rows are kept and mPageAt is not advanced, so a retry loads the same page again.
			mErrorPage = page;
		} else {
			// For example, a page 2 whose first row matches row 0 replaces all the rows and sets
			// mHasMore to false.
			boolean wholeList = page > 1 && isFirstPageAgain(result);
			if (page == 1 || wholeList) {
				replaceRows(result);
			} else {
				mDataList.append(result);
			}
			mPageAt = page;
			mLoaded = true;
			// With PAGE_SIZE 20, a page of 20 rows offers more and a page of 19 ends paging.
			mHasMore = !wholeList && result.getItemsCount() >= PAGE_SIZE;
		}
		// Runs on error too, so the error row shows the loader's message.
		copyStatus(result);
		notifyDataSetChanged();
		mDataView.callEventsAfterLoadData(this);
	}

	private boolean isFirstPageAgain(DataResult result) {
		DataItem first = mDataList.getItem(0);
		DataItem other = result.getItem(0);
		// True when the loader returned this adapter's own list, or when the first rows are the
		// same object or print the same text.
		return result == mDataList || (first != null && other != null
				&& (first == other || first.toString().equals(other.toString())));
	}

	private void replaceRows(DataResult result) {
		// Clearing first would empty the source before it is appended, so the adapter's own list
		// is left as it is.
		if (result != mDataList) {
			mDataList.clear();
			mDataList.append(result);
		}
	}

	/**
	 * The list keeps the status of the last result it took, so cells can show its message.
	 */
	private void copyStatus(DataResult result) {
		// The adapter's own list already carries its own status.
		if (result == mDataList) {
			return;
		}
		mDataList.hasError = result.hasError;
		mDataList.localError = result.localError;
		mDataList.statusCode = result.statusCode;
		mDataList.message = result.message;
		// A null detail info keeps the one from before.
		if (result.detailinfo != null) {
			mDataList.detailinfo = result.detailinfo;
		}
	}

	private void stopLoading() {
		// Raising the number drops any task in flight, even if the cancel comes too late.
		mLoadSequence++;
		if (mLoadTask != null) {
			mLoadTask.cancel(false);
			mLoadTask = null;
		}
		mLoading = false;
	}

	/**
	 * Screens call the list from loader threads too; the rows are only changed on the UI thread.
	 */
	private boolean runOnUiThread(Runnable action) {
		// Returns false on the UI thread, so the caller does the work itself; true means the work
		// was posted and the caller must return.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}
		mMainHandler.post(action);
		return true;
	}

	// ---- OnScrollListener

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// The last item is on screen, so the next page loads. An empty list never triggers this.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && canTurnPage()) {
			// onScroll also comes during layout, where the adapter must not change.
			view.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the state can change before the post runs; this avoids
					// loading the same page twice.
					if (canTurnPage()) {
						loadPage(mPageAt + 1);
					}
				}
			});
		}
	}

	private boolean canTurnPage() {
		return mHasMore && !mLoading && !mError && mDataLoader != null && LocalSettings.getListViewAutoTurnPage();
	}

	// ---- DataAdapter

	@Override
	public DataView getDataView() {
		return mDataView;
	}

	@Override
	public Context getContext() {
		return mView.getContext();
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
		return mDataLoader;
	}

	@Override
	public void setDataLoader(DataLoader dataLoader, boolean autoStartLoadData) {
		mDataLoader = dataLoader;
		if (autoStartLoadData) {
			// Posted, so the code that set the loader (a location, filters) runs before the first page.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					refreshData();
				}
			});
		}
	}

	@Override
	public void setDataCellClass(Class<?> cls, Object cellClassConstructorParameter) {
		mOrganizer.setCellClass(cls, cellClassConstructorParameter);
		notifyDataSetChanged();
	}

	@Override
	public void setDataCellClass(Class<?> cls) {
		setDataCellClass(cls, null);
	}

	@Override
	public void setDataCellSelector(DataCellSelector selector, Object cellClassConstructorParameter) {
		mOrganizer.setCellSelector(selector, cellClassConstructorParameter);
		notifyDataSetChanged();
	}

	@Override
	public void setDataCellSelector(DataCellSelector selector) {
		setDataCellSelector(selector, null);
	}

	/**
	 * Shows the given rows in place of the current ones; null clears the list.
	 */
	@Override
	public void setupData(final DataResult result) {
		if (runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupData(result);
			}
		})) {
			return;
		}
		// Stopped first, so a load in flight cannot overwrite the rows set here.
		stopLoading();
		mError = false;
		mHasMore = false;
		// A null result leaves mLoaded false, so the cleared list shows no empty row.
		mLoaded = result != null;
		if (result == null) {
			mDataList.clear();
			copyStatus(new DataResult());
		} else {
			replaceRows(result);
			copyStatus(result);
		}
		notifyDataSetChanged();
	}

	void appendData(final DataResult result) {
		if (runOnUiThread(new Runnable() {
			@Override
			public void run() {
				appendData(result);
			}
		})) {
			return;
		}
		// Appending the adapter's own list would double it. Paging state stays as it is.
		if (result != null && result != mDataList) {
			mDataList.append(result);
			mLoaded = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * Loads again from page 1; without a loader it only redraws the rows.
	 */
	@Override
	public void refreshData() {
		if (runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshData();
			}
		})) {
			return;
		}
		if (mDataLoader == null) {
			notifyDataSetChanged();
			return;
		}
		prepareToLoadData();
		loadPage(1);
	}

	/**
	 * Resets paging before a load from page 1; the rows go too unless they are kept on refresh.
	 */
	@Override
	public void prepareToLoadData() {
		stopLoading();
		mPageAt = 0;
		mHasMore = false;
		mError = false;
		// When rows are kept, they stay until page 1 arrives, which always replaces them.
		if (!mKeepDataWhenOnRefresh) {
			mDataList.clear();
			mLoaded = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public void doBackAction(DataResult result) {
		if (mBackActionListener != null) {
			mBackActionListener.onBackActionFinished(result);
		}
	}

	@Override
	public void notifySyncDataSet(boolean onlyStatusChanged) {
		if (runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		})) {
			return;
		}
		notifyDataSetChanged();
	}

	@Override
	public void initEditModeData() {
	}
}
