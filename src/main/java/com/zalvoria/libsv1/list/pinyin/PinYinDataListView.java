package com.zalvoria.libsv1.list.pinyin;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvoria.libsv1.list.DataListView;

/**
 * DataListView for rows loaded by a PinYinSortDataLoader, with a PinYinSideBar beside it.
 */
public class PinYinDataListView extends DataListView {
	public PinYinDataListView(Context context) {
		super(context);
	}

	public PinYinDataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinYinDataListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The loader set with setDataLoader, or null when it is not a PinYinSortDataLoader.
	 */
	public PinYinSortDataLoader getPinYinSortDataLoader() {
		return getDataLoader() instanceof PinYinSortDataLoader ? (PinYinSortDataLoader) getDataLoader() : null;
	}

	/**
	 * The row of the section header for a letter, or -1 when the list has none.
	 */
	int getSectionPosition(String letter) {
		for (int i = 0; i < getDataCount(); i++) {
			if (getDataItem(i).getBool("is_letter_section") && letter.equals(getDataItem(i).getString("sort_letter"))) {
				return i;
			}
		}
		return -1;
	}
}
