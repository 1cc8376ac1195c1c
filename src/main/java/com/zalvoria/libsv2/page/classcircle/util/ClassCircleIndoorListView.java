/*
 * A DataListView that inflates a fixed top layout, adds it as a list header during initialization,
 * and exposes it through getTopView so callers can fill it in.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;

/**
 * 带有顶部自定义头部视图的DataListView
 */
public class ClassCircleIndoorListView extends DataListView {

  //列表顶部的自定义头部视图
    private View mTopInDoor ;
    public ClassCircleIndoorListView(Context context) {
        super(context);
    }

    public ClassCircleIndoorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassCircleIndoorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void init(Context context) {
        // Inflated with no parent, so the view stays unattached until addHeaderView; this runs
        // before super.init.
        mTopInDoor= View.inflate(getContext(), R.layout.class_circle_indoor_top_layout,null);
        addHeaderView(mTopInDoor);
        super.init(context);
    }

    /**
     * Returns null until init has run.
     */
    public View getTopView() {
        return mTopInDoor;
    }
}
