package com.zalvoria.libsv1.misc.repeater;

import android.content.Context;
import android.view.View;

import com.zalvoria.libsv1.data.model.DataItem;

/**
 * One row (or grid item, or page) of a DataView. The organizer creates it, inflates
 * getCellViewLayoutID(), calls bindView() once, and then, for every position it shows, sets
 * mPosition and mDetail and calls bindData().
 */
public abstract class DataCell {
	protected DataItem mDetail;
	protected DataAdapter mAdapter;
	protected int mPosition;
	private View mCellView;

	public abstract int getCellViewLayoutID();

	/**
	 * Finds the views of the cell; called once, after the layout is inflated.
	 */
	public abstract void bindView();

	/**
	 * Fills the views from mDetail; called each time the cell shows a row.
	 */
	public abstract void bindData();

	/**
	 * Returns null until the organizer has attached the cell view.
	 */
	public View findViewById(int id) {
		return mCellView == null ? null : mCellView.findViewById(id);
	}

	public Context getContext() {
		return mAdapter.getContext();
	}

	public View getCellView() {
		return mCellView;
	}

	public DataView getDataView() {
		return mAdapter.getDataView();
	}

	public int getPosition() {
		return mPosition;
	}

	public DataItem getCellData() {
		return mDetail;
	}

	/**
	 * Position is set first, and the item is read through the adapter. bindData then reads both.
	 */
	public void updateCellData(int position) {
		mPosition = position;
		mDetail = mAdapter.getDataItem(position);
	}

	/**
	 * Package-private: the organizer attaches the cell before bindView, which needs mCellView to
	 * find its views.
	 */
	void attach(DataAdapter adapter, View cellView) {
		mAdapter = adapter;
		mCellView = cellView;
	}
}
