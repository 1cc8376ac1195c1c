/*
 * Draws one row of the leave home list. The title joins the start date and the type text, and the
 * status code chooses the label's text and colour; an unknown code hides the label.
 */
package com.zalvoria.app_student.pages.kindergarten.leave.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class LeaveHistoryListCell extends DataCell {

    private TextView mTitle;
    private TextView mValue;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.leave_history_item;
    }

    @Override
    public void bindView() {
        mTitle = (TextView) findViewById(R.id.item_title);
        mValue = (TextView) findViewById(R.id.item_value);
    }

    @Override
    public void bindData() {
        // The title is set only when the start date is non-empty. The type text is appended with
        // no separator, so "A" and "B" give "AB".
        if (!TextUtils.isEmpty(mDetail.getString("startDateStr"))) {
            mTitle.setText(mDetail.getString("startDateStr") + mDetail.getString("typeStr"));
        }


        int mStatus = mDetail.getInt("status");


        setLeaveStatus(mStatus);
    }

    /**
     * Codes 1 to 4 each choose a string and a colour resource, matching the colours of the detail
     * screen. Each branch sets the label visible again, so a label hidden by an earlier bind of
     * this cell reappears. Any other code hides it.
     */
    private void setLeaveStatus(int status) {
        if (status == 1) {
            mValue.setText(R.string.leave_type_need_check);
            mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_need_check));
            mValue.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            mValue.setText(R.string.leave_type_approved);
            mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_approved));
            mValue.setVisibility(View.VISIBLE);
        } else if (status == 3) {
            mValue.setText(R.string.leave_type_not_approved);
            mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_not_approved));
            mValue.setVisibility(View.VISIBLE);
        } else if (status == 4) {
            mValue.setText(R.string.leave_type_has_cancle);
            mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.vacation_type_not_has_cancel));
            mValue.setVisibility(View.VISIBLE);
        } else {
            mValue.setVisibility(View.GONE);
        }

    }
}
