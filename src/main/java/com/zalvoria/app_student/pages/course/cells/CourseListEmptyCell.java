/*
 * Renders a placeholder row whose text is the message of the adapter's whole data list, not a
 * field of any single item.
 */
package com.zalvoria.app_student.pages.course.cells;

import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class CourseListEmptyCell extends DataCell {

	@Override
	public int getCellViewLayoutID() {
		return R.layout.course_list_empty_item_layout;
	}

	@Override
	public void bindView() {
		mTextView = (TextView) findViewById(R.id.item_text);
	}

	@Override
	public void bindData() {
		mTextView.setText(mAdapter.getDataList().message);
	}

	protected TextView mTextView;

}
