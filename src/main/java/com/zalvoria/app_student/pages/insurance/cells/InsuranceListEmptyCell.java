/*
 * Shown in place of insurance rows when the list has no data. bindData copies the adapter's result
 * message into the text view, and the button opens NewInsuranceActivity.
 */
package com.zalvoria.app_student.pages.insurance.cells;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.insurance.NewInsuranceActivity;
import com.zalvoria.libsv1.misc.repeater.DataCell;

/**
 * 数据列表为空的Cell
 *
 */
public class InsuranceListEmptyCell extends DataCell {

    private TextView mTextView;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.insurance_list_empty_item;
    }

    @Override
    public void bindView() {
        mTextView = (TextView) findViewById(R.id.item_text);
        Button mButton = (Button) findViewById(R.id.item_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the cell's context to be an Activity; any other context type
                // throws ClassCastException.
                NewInsuranceActivity.showNewInsuranceActivity((Activity) getContext());
            }
        });
    }

    @Override
    public void bindData() {
        mTextView.setText(mAdapter.getDataList().message);
    }

}
