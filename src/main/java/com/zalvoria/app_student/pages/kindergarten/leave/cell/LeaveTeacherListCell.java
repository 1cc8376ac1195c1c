/*
 * Draws one list row showing the item's "askTeacher" value, taken from mDetail, in a single text
 * view.
 */
package com.zalvoria.app_student.pages.kindergarten.leave.cell;

import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class LeaveTeacherListCell extends DataCell{

    private TextView mTextView;
    @Override
    public int getCellViewLayoutID() {
        return R.layout.parent_student_leave_for_teacher_cell;
    }

    @Override
    public void bindView() {
        mTextView = (TextView) findViewById(R.id.subject_button_teacher);
    }

    @Override
    public void bindData() {
        mTextView.setText(mDetail.getString("askTeacher"));
    }
}
