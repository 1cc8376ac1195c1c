/*
 * Lets cells and screens reach the adapter's view, context, rows and loader, choose the cell class
 * or selector that draws each row, and push results or reloads through it.
 */
package com.zalvoria.libsv1.misc.repeater;

import android.content.Context;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;

/**
 * What cells and screens see of the adapter behind a DataView.
 */
public interface DataAdapter {
	DataView getDataView();

	Context getContext();

	DataLoadControl getDataLoadControl();

	DataItem getDataItem(int position);

	int getDataCount();

	DataResult getDataList();

	DataLoader getDataLoader();

	void setDataLoader(DataLoader dataLoader, boolean autoStartLoadData);

	/**
	 * The parameter is one more object DataCellOrganizer offers, matched by type, to the cell
	 * class's constructors.
	 */
	void setDataCellClass(Class<?> cls, Object cellClassConstructorParameter);

	void setDataCellClass(Class<?> cls);

	void setDataCellSelector(DataCellSelector selector, Object cellClassConstructorParameter);

	void setDataCellSelector(DataCellSelector selector);

	void setupData(DataResult result);

	void refreshData();

	void prepareToLoadData();

	void doBackAction(DataResult result);

	void notifySyncDataSet(boolean onlyStatusChanged);

	void initEditModeData();
}
