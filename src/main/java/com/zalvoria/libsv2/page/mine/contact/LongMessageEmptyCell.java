/*
 * Empty-list cell that shows the loaded result's message; bindView finds the text view once and
 * bindData copies the adapter's data-list message into it.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

/**
 * 文字内容空白页事件定义
 * ClassName: LongMessageEmptyCell
 * @Description: 文字内容空白页事件定义 
 */
public class LongMessageEmptyCell extends DataCell{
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
