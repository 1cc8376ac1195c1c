/*
 * Empty-state list cell that shows the data list's message in one text view. bindView finds the
 * view once, and bindData sets its text each time the cell is bound.
 */
package com.zalvoria.app_student.pages.mine.cells;

import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class LongMessageEmptyCell extends DataCell {
    protected TextView mTextView;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.long_message_empty_item;
    }

    @Override
    public void bindView() {
        mTextView = (TextView) findViewById(R.id.item_text);
    }

    @Override
    public void bindData() {
        mTextView.setText(mAdapter.getDataList().message);

    }
}
