/*
 * Renders one insurance record as a row of a DataCell-based list. bindView looks up the six child
 * views once, and bindData then fills them from the row's mDetail item. bindData uses mPosition
 * and the adapter's data count to style the divider lines. Each text field is set INVISIBLE rather
 * than GONE when its value is empty, so the row keeps its layout.
 */
package com.zalvoria.app_student.pages.insurance.cells;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

/**
 * 数据显示的Cell
 */
public class InsuranceListCell extends DataCell {

    private TextView mName;//被保人姓名
    private TextView mTime;//被保人时间
    private TextView mNumber;//保单编号
    private TextView mStatus;//保单状态
    protected View mTopLine;//cell顶层分割线
    protected View mBottomLine;//cell底层分割线

    @Override
    public int getCellViewLayoutID() {
        return R.layout.insurance_list_item;
    }

    @Override
    public void bindView() {
        // bindView must run before bindData, because bindData uses these fields without null
        // checks.
        mName = (TextView) findViewById(R.id.item_name);
        mTime = (TextView) findViewById(R.id.item_time);
        mNumber = (TextView) findViewById(R.id.item_number);
        mStatus = (TextView) findViewById(R.id.item_status);
        mTopLine = findViewById(R.id.item_top_line);
        mBottomLine = findViewById(R.id.item_bottom_line);
    }

    @Override
    public void bindData() {
        // Only the first row draws a top divider. With one item, position 0 is both first and
        // last, so it gets both plain grey lines.
        if (mPosition == 0) {
            mTopLine.setVisibility(View.VISIBLE);
            mTopLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
        } else {
            mTopLine.setVisibility(View.GONE);
        }
        // The last row's bottom line is a plain grey colour instead of the split-line drawable
        // used between rows. Example: with 3 items, position 2 gets the colour and positions 0 and
        // 1 get the drawable.
        if (mPosition == mAdapter.getDataCount() - 1) {
            mBottomLine.setBackgroundColor(Color.parseColor("#d7d7d7"));
        } else {
            mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        }
        if (!TextUtils.isEmpty(mDetail.getString("insuredName"))) {
            mName.setVisibility(View.VISIBLE);
            mName.setText(mDetail.getString("insuredName"));
        } else {
            mName.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mDetail.getString("date"))) {
            mTime.setVisibility(View.VISIBLE);
            mTime.setText(mDetail.getString("date"));
        } else {
            mTime.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mDetail.getString("policyNo"))) {
            mNumber.setVisibility(View.VISIBLE);
            mNumber.setText("保单编号：" + mDetail.getString("policyNo"));
        } else {
            mNumber.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mDetail.getString("policyStatus"))) {
            mStatus.setVisibility(View.VISIBLE);
            // The colour is chosen from the raw status code: "1" is orange, "2" is green, and any
            // other non-empty value is grey. The code string itself is the text the row shows.
            if ("1".equals(mDetail.getString("policyStatus"))) {
                mStatus.setTextColor(mAdapter.getContext().getResources().getColor(R.color.common_text_status_orange));
            } else if ("2".equals(mDetail.getString("policyStatus"))) {
                mStatus.setTextColor(mAdapter.getContext().getResources().getColor(R.color.common_text_status_green));
            } else {
                mStatus.setTextColor(mAdapter.getContext().getResources().getColor(R.color.common_text_status_gray));
            }
            mStatus.setText(mDetail.getString("policyStatus"));
        } else {
            mStatus.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(mDetail.getString("status"))) {
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(mDetail.getString("status"));
        } else {
            mStatus.setVisibility(View.INVISIBLE);
        }
    }

}
