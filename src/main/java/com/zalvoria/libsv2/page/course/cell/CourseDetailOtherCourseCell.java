/*
 * Renders one row of a course list: the title and price text come from the row's data, and the top
 * and bottom divider lines are chosen by the row's position among all rows.
 */
package com.zalvoria.libsv2.page.course.cell;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class CourseDetailOtherCourseCell extends DataCell {
    private TextView mCourseName;
    private TextView mCoursePrice;
    protected View mTopLine;
    protected View mBottomLine;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.course_detail_extra_course;
    }

    @Override
    public void bindView() {
        mCourseName = (TextView) findViewById(R.id.course_detail_other_course_name);
        mCoursePrice = (TextView) findViewById(R.id.course_detail_other_course_price);
        mTopLine = findViewById(R.id.item_top_line);
        mBottomLine = findViewById(R.id.item_bottom_line);
    }

    @Override
    public void bindData() {
        mCourseName.setText(mDetail.getString("title"));
        mCoursePrice.setText(mDetail.getString("priceStr"));

        // Only the first row draws a top line, so neighbouring rows do not stack two dividers
        // between them.
        if (mPosition == 0) {
            mTopLine.setVisibility(View.VISIBLE);
            mTopLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        } else {
            mTopLine.setVisibility(View.GONE);
        }
        // The last row (position equals count minus one, e.g. 4 of 5) gets a flat colour bottom
        // line instead of the split-line drawable; with a single row, position 0 matches both
        // rules.
        if (mPosition == mAdapter.getDataCount() - 1) {
            mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        }
    }

}
