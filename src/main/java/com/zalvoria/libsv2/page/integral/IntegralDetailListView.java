/*
 * A DataListView that puts a fixed header, inflated from a layout, at the top of the list.
 */
package com.zalvoria.libsv2.page.integral;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;

public class IntegralDetailListView extends DataListView {
    public IntegralDetailListView(Context context) {
        super(context);
    }

    public IntegralDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntegralDetailListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The header is added before the parent's init runs, so it is in place before anything the
     * parent sets up there; it is inflated with a null parent, so its layout params come from the
     * ListView when it is attached.
     */
    protected void init(Context context) {
        View headView = LayoutInflater.from(context).inflate(R.layout.integral_detail_activity_listview_headview, null);
        addHeaderView(headView);

        super.init(context);
    }
}
