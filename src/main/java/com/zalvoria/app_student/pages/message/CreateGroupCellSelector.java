/*
 * Supplies the two row types for the pinyin-sorted friend list: a letter heading and a selectable
 * friend row. getCellClass picks the type from each item's "is_letter_section" flag. A content row
 * turns box changes into calls to the OnCheckListener that the owning activity registers.
 */
package com.zalvoria.app_student.pages.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;

public class CreateGroupCellSelector extends DataCellSelector {
	
	private OnCheckListener mOnCheckListener;

	public void setmOnCheckListener(OnCheckListener listener) {
		this.mOnCheckListener = listener;
	}
	
	/**
	 * Lists every class that getCellClass can return.
	 */
	@Override
	protected Class<?>[] getCellClasses() {
		return new Class[] { CreateGroupTitleCell.class, CreateGroupContentCell.class };
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		DataItem dataItem = adapter.getDataItem(position);
		// 标题
		if (dataItem.getBool("is_letter_section")) {
			return CreateGroupTitleCell.class;
		}
		return CreateGroupContentCell.class;
	}
	
	/**
	 * @Note
	 * 分组的title
	 */
	private class CreateGroupTitleCell extends DataCell{
		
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
			mTitle.setText(mDetail.getString("sort_letter"));
		}
	}
	
	/**
	 * @Note
	 * 分组的内容
	 */
	private class CreateGroupContentCell extends DataCell{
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
			
			// The listeners are set once in bindView but read mDetail when they fire, so they act
			// on whichever item the cell currently shows. The listener is called only when the box
			// differs from the stored "isChecked", so a setChecked from bindData that matches the
			// flag raises no call.
			mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked != mDetail.getBool("isChecked")){
						if(mOnCheckListener != null){
							mOnCheckListener.check(isChecked, mDetail);
						}
					}
					
				}
			});
			
			mCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Rows for existing members ignore taps. Otherwise a tap flips the box: with
					// "isChecked" false, setChecked(true) makes onCheckedChanged report true to
					// the listener, which then stores true.
					if(!mDetail.getBool("isAlreadyChecked")){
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
			// Falls back to "nickName" when "name" is empty.
			if(TextUtils.isEmpty(mDetail.getString("name"))){
				mName.setText(mDetail.getString("nickName"));
			}else{
				mName.setText(mDetail.getString("name"));
			}
			// Existing members get a disabled box and a half-transparent row; other rows are
			// enabled at full opacity, with the box matching "isChecked".
			if(mDetail.getBool("isAlreadyChecked")){
				mCheck.setEnabled(false);
				mCheckBoxLayout.setAlpha((float) 0.5);
			}else{
				mCheckBoxLayout.setAlpha((float) 1.0);
				mCheck.setEnabled(true);
				if(mDetail.getBool("isChecked")){
					mCheck.setChecked(true);
				}else{
					mCheck.setChecked(false);
				}
			}
			
		}
		

	}
	
	public interface OnCheckListener{
		public void check(boolean isChecked, DataItem dataItem);
	}
	
	
}
