package com.zalvoria.libsv2.page.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.course.CourseFilterView;

/**
 * The course filter view as a standalone page part; it can also fill its parent.
 */
public class CommonFilterView extends CourseFilterView {

	public CommonFilterView(Context context) {
		super(context);
	}

	public CommonFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonFilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Call after initView: the lists take the whole view on the plain page background.
	 */
	public void setViewFullScreen() {
		decreaseBlackBackgroud();
		// Returns null until the layout holding page_content_layout is inflated, and the next line
		// then throws.
		View content = findViewById(R.id.page_content_layout);
		ViewGroup.LayoutParams params = content.getLayoutParams();
		// Overrides whatever height the layout gives the content.
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		content.setLayoutParams(params);
	}
}
