/*
 * Draws one row of the leave history list. bindView looks up the views, and bindData fills them
 * from mDetail for the row at mPosition. Text fields with an empty value show a fixed placeholder
 * through the setText helper. The reply line is coloured by comparing it with one specific
 * literal.
 */
package com.zalvoria.app_student.pages.kindergarten.leave.cell;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class LeaveHistoryCell extends DataCell {
    private TextView mTextViewReason;
    private TextView mTextViewLeaveTimeStart;
    private TextView mTextViewLeaveTimeEnd;
    private TextView mTextViewAnswer;
    private TextView mTextViewTime;
    private LinearLayout mLinearLayout;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.classcircle_leave_history_cell;
    }

    @Override
    public void bindView() {
        mTextViewReason = (TextView) findViewById(R.id.leave_reason);
        mTextViewLeaveTimeStart = (TextView) findViewById(R.id.leave_time_start);
        mTextViewLeaveTimeEnd = (TextView) findViewById(R.id.leave_time_end);
        mTextViewAnswer = (TextView) findViewById(R.id.answer);
        mTextViewTime = (TextView) findViewById(R.id.time);
        mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_leave_list_cell);
    }

    @Override
    public void bindData() {
        // The first row gets no top padding, and every later row gets 15 px, since setPadding
        // takes pixels.
        if (mPosition == 0) {
            mLinearLayout.setPadding(0, 0, 0, 0);
        } else {
            mLinearLayout.setPadding(0, 15, 0, 0);
        }
        setText(mTextViewReason, "reasonStr"); //请假事由
        setText(mTextViewLeaveTimeStart, "startDateStr");//请假开始时间
        setText(mTextViewLeaveTimeEnd, "endDateStr");//请假结束时间
        setText(mTextViewTime, "createDateStr");

        //回答
        if (!TextUtils.isEmpty(mDetail.getString("reply"))) {
            if (mDetail.getString("reply").equals("暂无消息")) {
                mTextViewAnswer.setText(mDetail.getString("reply"));
                mTextViewAnswer.setTextColor(getContext().getResources().getColor(R.color.green));
            } else {
                mTextViewAnswer.setText(mDetail.getString("reply"));
                mTextViewAnswer.setTextColor(getContext().getResources().getColor(R.color.course_details_text_color));
            }
        } else {
            mTextViewAnswer.setText("暂无数据");
        }


    }

    /**
     * Writes the value of key s into textView, or the placeholder when that value is empty.
     */
    private void setText(TextView textView, String s) {
        if (!TextUtils.isEmpty(mDetail.getString(s))) {
            textView.setText(mDetail.getString(s));
        } else {
            textView.setText("暂无信息");
        }
    }
}
