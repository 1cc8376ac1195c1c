/*
 * A horizontal, centred row of ImageView dots. initPoints rebuilds the dots, and
 * changeSelectedPoint gives only the dot at the given index the chosen image and every other dot
 * the default one.
 */
package com.zalvoria.libsv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv2.R;

/**
 * Row of page dots; one dot is marked as the current page.
 */
public class ScrollPoints extends LinearLayout {

	public ScrollPoints(Context context) {
		super(context);
		init();
	}

	public ScrollPoints(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Makes count dots with the selected one marked.
	 */
	public void initPoints(Context context, int count, int selected) {
		// Clears the old dots first, so calling again replaces the row instead of adding to it.
		removeAllViews();
		int margin = DeviceUtil.dip2px(3);
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			point.setLayoutParams(params);
			addView(point);
		}
		changeSelectedPoint(selected);
	}

	public void changeSelectedPoint(int selected) {
		// An index outside 0..count-1 leaves every dot on the default image.
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == selected ? R.drawable.common_carousel_dot_chosen
				: R.drawable.common_carousel_dot_default);
		}
	}
}
