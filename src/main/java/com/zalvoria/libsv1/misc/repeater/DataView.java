package com.zalvoria.libsv1.misc.repeater;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;

/**
 * A view that shows a DataResult through a DataAdapter: lists, grids and the pager.
 */
public interface DataView {
	void setDataAdapter(DataAdapter adapter);

	DataAdapter getDataAdapter();

	DataItem getDataItem(int position);

	int getDataCount();

	DataResult getDataList();

	/**
	 * The parameter is offered by type to the cell's constructors, as on DataAdapter.
	 */
	void setDataCellClass(Class<?> cls, Object cellClassConstructorParameter);

	void setDataCellClass(Class<?> cls);

	void setDataCellSelector(DataCellSelector selector, Object cellClassConstructorParameter);

	void setDataCellSelector(DataCellSelector selector);

	void setupData(DataResult result);

	void refreshData();

	void prepareToLoadData();

	DataLoader getDataLoader();

	void setDataLoader(DataLoader dataLoader, boolean autoStartLoadData);

	void notifySyncDataSet(boolean onlyStatusChanged);

	/**
	 * Called by the adapter on the UI thread just before a load starts.
	 */
	void callEventsBeforeLoadData(DataAdapter adapter);

	/**
	 * Called by the adapter on the UI thread once a load's rows are shown.
	 */
	void callEventsAfterLoadData(DataAdapter adapter);
}
