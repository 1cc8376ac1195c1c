package com.zalvoria.libsv1.grid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * DataGridView measured to the full height of its items, for use inside a ScrollView or a list
 * row.
 */
public class DataGridMeasuredView extends DataGridView {
	public DataGridMeasuredView(Context context) {
		super(context);
	}

	public DataGridMeasuredView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataGridMeasuredView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a measure spec can hold lets the grid measure all its
		// rows, so it is as tall as its content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
