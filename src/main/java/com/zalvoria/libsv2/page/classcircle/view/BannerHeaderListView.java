/*
 * A DataListView with one fixed header, inflated from the banner header layout in init and added
 * before the parent's init runs. The header is inflated without a parent, and every constructor
 * only passes its arguments on to DataListView.
 */
package com.zalvoria.libsv2.page.classcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;

/**
 * 顶部带轮播图(bannerLayout / imageCycleView)的DataListView
 */
public class BannerHeaderListView extends DataListView {

	public BannerHeaderListView(Context context) {
		super(context);
	}

	public BannerHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		// The header is added before super.init, so it sits above the rows.
		addHeaderView(View.inflate(getContext(), R.layout.class_circle_banner_header_view, null));
		super.init(context);
	}
}
