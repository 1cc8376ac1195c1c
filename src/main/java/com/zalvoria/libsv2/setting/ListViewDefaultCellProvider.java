/*
 * Supplies the list machinery with four row classes for states without data. Each row names a
 * layout, finds its text view in bindView and fills it from the detail's "message" in bindData, so
 * bindView must run before bindData. ErrorCell and MoreCell reuse EmptyCell's binding and only
 * swap the layout, so their layouts must hold a TextView with id item_text.
 */
package com.zalvoria.libsv2.setting;

import android.widget.TextView;

import com.zalvoria.libsv1.list.DataListCellCenter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/**
 * The rows every list shows besides its data: loading, empty, error (tap to retry) and more (tap
 * for the next page), each with the list's message.
 */
public class ListViewDefaultCellProvider implements DataListCellCenter.DefaultCellProvider {

	@Override
	public Class<?> getLoadingCellClass() {
		return LoadingCell.class;
	}

	@Override
	public Class<?> getEmptyCellClass() {
		return EmptyCell.class;
	}

	@Override
	public Class<?> getErrorCellClass() {
		return ErrorCell.class;
	}

	@Override
	public Class<?> getMoreCellClass() {
		return MoreCell.class;
	}

	public static class LoadingCell extends DataCell {
		private TextView mText;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.common_listview_loading_cell;
		}

		@Override
		public void bindView() {
			// The loading layout uses a different text id, textView1, so this row cannot share
			// EmptyCell's binding.
			mText = (TextView) findViewById(R.id.textView1);
		}

		@Override
		public void bindData() {
			mText.setText(mDetail.getString("message"));
		}
	}

	public static class EmptyCell extends DataCell {
		private TextView mText;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.list_default_empty_cell;
		}

		@Override
		public void bindView() {
			mText = (TextView) findViewById(R.id.item_text);
		}

		@Override
		public void bindData() {
			mText.setText(mDetail.getString("message"));
		}
	}

	/**
	 * Inherits bindView and bindData from EmptyCell; only the layout differs.
	 */
	public static class ErrorCell extends EmptyCell {
		@Override
		public int getCellViewLayoutID() {
			return R.layout.list_default_error_cell;
		}
	}

	public static class MoreCell extends EmptyCell {
		@Override
		public int getCellViewLayoutID() {
			return R.layout.list_default_more_cell;
		}
	}
}
