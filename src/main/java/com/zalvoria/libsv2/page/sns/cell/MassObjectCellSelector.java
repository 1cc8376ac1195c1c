/*
 * Builds the rows of a list for picking members: rows flagged is_letter_section show a sort-letter
 * header, and every other row shows a name with a checkbox. getCellClass chooses the cell type
 * from that flag. Content cells report a checkbox change to the registered OnCheckListener only
 * when it differs from the item's stored "isChecked" value. The current user's own row is shown
 * disabled and dimmed and ignores taps. Taps on any other row's checkbox area flip the checkbox,
 * which then goes through the same reporting path.
 */
package com.zalvoria.libsv2.page.sns.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.user.UserInfo;

public class MassObjectCellSelector extends DataCellSelector {
	
	/**
	 * Set through setmOnCheckListener; while null, checkbox changes still show on screen but are
	 * reported to no one.
	 */
	private OnCheckListener mOnCheckListener;
	
	public void setmOnCheckListener(OnCheckListener onCheckListener){
		mOnCheckListener = onCheckListener;
	}
	
	@Override
	protected Class<?>[] getCellClasses() {
		// Lists the two cell types that getCellClass can return.
		return new Class<?>[] {CreateGroupTitleCell.class, CreateGroupContentCell.class};
	}

	@Override
	public Class<?> getCellClass(DataAdapter dataAdapter, int position) {
		DataItem messageDetail = dataAdapter.getDataItem(position);
		// A true is_letter_section gives a header row; every other item becomes a selectable
		// member row.
		if(messageDetail.getBool("is_letter_section")){
			return CreateGroupTitleCell.class;
		}else{
			return CreateGroupContentCell.class;
		}
	}

	private class CreateGroupContentCell extends DataCell  {
		private CheckBox mCheck;
		private TextView mName;
		private RelativeLayout mCheckBoxLayout;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.create_group_content_item;
		}

		@Override
		public void bindView() {
			mCheck = (CheckBox) findViewById(R.id.item_checkbox);
			mName = (TextView) findViewById(R.id.item_name);
			mCheckBoxLayout = (RelativeLayout) findViewById(R.id.check_box_layout);
			mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
					// Comparing with the stored "isChecked" filters out the setChecked calls in
					// bindData, which only restore the stored value. For example, stored false and
					// the user checks the box: checked is true, it differs, and check(true, item)
					// is called.
					if(checked!=mDetail.getBool("isChecked") && mOnCheckListener != null)
					mOnCheckListener.check(checked, mDetail);
				}
			});
			
			mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new state is the opposite of the stored flag, not of the box's current
					// state: stored true gives setChecked(false). The onCheckedChanged handler
					// above then reports it.
					if(!mDetail.getString("userId").equals(UserInfo.getUserId())){
						if(mDetail.getBool("isChecked")){
							mCheck.setChecked(false);
						}else{
							mCheck.setChecked(true);
						}
					}
				}
			});
		}

		@Override
		public void bindData() {
			// Falls back to nickName when name is null or empty.
			if(TextUtils.isEmpty(mDetail.getString("name"))){
				mName.setText(mDetail.getString("nickName"));
			}else{
				mName.setText(mDetail.getString("name"));
			}
			
			// On the current user's row the checked state is left as it is and only enabled state
			// and alpha are set.
			if(mDetail.getString("userId").equals(UserInfo.getUserId())){
				mCheck.setEnabled(false);
				mCheckBoxLayout.setAlpha(0.5f);
			}else{
				mCheckBoxLayout.setAlpha(1f);
				mCheck.setEnabled(true);
				// Because this matches the stored flag, the change handler does not report it.
				if(mDetail.getBool("isChecked")){
					mCheck.setChecked(true);
				}else{
					mCheck.setChecked(false);
				}
			}
		}
	}
	
	private class CreateGroupTitleCell extends DataCell {
		private TextView mTitle;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.create_group_title_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
		}

		@Override
		public void bindData() {
			// Header text is the item's sort_letter.
			mTitle.setText(mDetail.getString("sort_letter"));
		}
	}

	/**
	 * Receives the new checked state and the row's item.
	 */
	public interface OnCheckListener{
		public void check(boolean check, DataItem item);
	}
}
