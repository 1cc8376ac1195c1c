/*
 * Empty-list cell whose button text follows the host's school or agency mode and whose clicks go
 * to ChildListActivity.onClick, so it must be hosted by ChildListActivity because getContext() is
 * cast to it.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;

public class ChildListEmptyCell extends DataCell {
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.mine_children_school_list_empty_item;
	}
	private Button mButton;
	
	@Override
	public void bindView() {
		mButton=(Button)findViewById(R.id.next_button);
		// The button id is next_button, which the activity's switch sends to the add form.
		mButton.setOnClickListener((ChildListActivity) getContext());
	}

	@Override
	public void bindData() {
		if(((ChildListActivity)getContext()).isChildSchoolList()){
			mButton.setText("添加学校");
		}else{
			mButton.setText("添加课外辅导机构");
		}
	}
}
