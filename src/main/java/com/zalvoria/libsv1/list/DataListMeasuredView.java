package com.zalvoria.libsv1.list;

import android.content.Context;
import android.util.AttributeSet;

/**
 * DataListView measured to the full height of its rows, for use inside a ScrollView.
 */
public class DataListMeasuredView extends DataListView {
	public DataListMeasuredView(Context context) {
		super(context);
	}

	public DataListMeasuredView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataListMeasuredView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
