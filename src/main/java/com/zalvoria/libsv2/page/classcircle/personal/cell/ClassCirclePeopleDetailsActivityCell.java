/*
 * Binds a cell layout holding a container and two text views, and keeps references to them in
 * bindView; bindData sets nothing, so each row shows the layout's own contents.
 */
package com.zalvoria.libsv2.page.classcircle.personal.cell;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class ClassCirclePeopleDetailsActivityCell extends DataCell {

    private LinearLayout mLinearLayoutAll;
    private TextView mTextViewBZ, mTextViewComment;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.class_circle_people_detail_cell;
    }

    @Override
    public void bindView() {
        mLinearLayoutAll = (LinearLayout) findViewById(R.id.linearlayout_all);
        mTextViewBZ = (TextView) findViewById(R.id.textview_beizhu);
        mTextViewComment = (TextView) findViewById(R.id.textview_comment);
    }

    @Override
    public void bindData() {

    }
}
