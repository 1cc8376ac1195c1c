/*
 * Picks one of three private cell layouts for each row of an order-detail list and fills it from
 * flags and keys in the row's DataItem. getCellClass reads isTitle and isSingle to choose the
 * cell. Each cell finds its views in bindView and sets text, visibility and colors in bindData.
 * The only state the selector shares with its cells is the optional TextWatcher, which multi-line
 * cells attach to their edit field.
 */
package com.zalvoria.libsv2.page.order.cell;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataCellSelector;
import com.zalvoria.libsv2.R;

public class OrderDetailSelector extends DataCellSelector{
	
	/**
	 * Optional listener for edits in multi-line cells; the no-arg constructor leaves it null, and
	 * then edit fields get no listener.
	 */
	private TextWatcher mTextWatcher;
	
	public OrderDetailSelector(){}
	public OrderDetailSelector(TextWatcher textWatcher){
		super();
		mTextWatcher = textWatcher;
	}

	@Override
	protected Class<?>[] getCellClasses() {
		// Covers exactly the three classes getCellClass can return.
		return new Class<?>[] { TitleCell.class, MutilLinesTextCell.class, SingleTextCell.class};
	}

	@Override
	public Class<?> getCellClass(DataAdapter adapter, int position) {
		DataItem dataItem = adapter.getDataItem(position);
		// isTitle wins over isSingle: a row with both flags true gets TitleCell, a row with only
		// isSingle gets SingleTextCell, and a row with neither gets MutilLinesTextCell.
		return dataItem.getBool("isTitle")?TitleCell.class:dataItem.getBool("isSingle")?SingleTextCell.class:MutilLinesTextCell.class;
	}
	
	private class TitleCell extends DataCell {
		private TextView mTitle;
		@Override
		public int getCellViewLayoutID() {
			return R.layout.common_list_title_item;
		}
		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
		}
		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("title"));
		}
	}
	
	private class MutilLinesTextCell extends DataCell {
		private TextView mTitle;
		private TextView mValue;
		private EditText mEditValue;
		private View mBottomLine;
		private ImageView mRequiredIcon;
		@Override
		public int getCellViewLayoutID() {
			return R.layout.order_detail_mutil_text_cell;
		}
		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
			mValue = (TextView) findViewById(R.id.item_value);
			mEditValue = (EditText) findViewById(R.id.item_editvalue);
			// The same watcher instance is added to the edit field of each multi-line cell, so its
			// callbacks do not tell which row changed.
			if(mTextWatcher != null){
				mEditValue.addTextChangedListener(mTextWatcher);
			}
			mBottomLine = findViewById(R.id.item_bottom_line);
			mRequiredIcon = (ImageView) findViewById(R.id.item_required_icon);
		}
		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("title"));
			// Edit mode shows the EditText in place of the read-only value, and read mode does the
			// reverse; each branch sets both views' visibility so neither keeps the state of an
			// earlier bind.
			if(mDetail.getBool("isEdit")){
				mValue.setVisibility(View.GONE);
				mEditValue.setVisibility(View.VISIBLE);
				// Clears any text the field held, so each bind starts empty; with a watcher
				// attached, this reset also reaches the watcher.
				mEditValue.setText("");

				// Rows are told apart by the string resource ID stored under "ID"; only the remark
				// row shows the required-field icon in edit mode.
				if(mDetail.getInt("ID") == R.string.mine_order_remark){
					mRequiredIcon.setVisibility(View.VISIBLE);
				}else{
					mRequiredIcon.setVisibility(View.GONE);
				}
			}else{
				mRequiredIcon.setVisibility(View.GONE);
				mEditValue.setVisibility(View.GONE);
				mValue.setVisibility(View.VISIBLE);
				mValue.setText(mDetail.getString("value"));
				// Phone rows get 12sp blue text, the phone drawable on the right and a visible
				// bottom line; other rows are reset to 14sp, the title color, no drawable and a
				// hidden line.
				if(mDetail.getBool("isPhone")){
					mValue.setTextSize(12);
					mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.blue));
					mValue.setCompoundDrawablesWithIntrinsicBounds(null,null,AppMain.getApp().getResources().getDrawable(R.drawable.course_buyer_phone),null);
					mBottomLine.setVisibility(View.VISIBLE);
				}else{
					mValue.setTextSize(14);
					mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_title_text_color));
					mValue.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
					mBottomLine.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private class SingleTextCell extends DataCell {
		private TextView mTitle;
		private TextView mValue;
		private ImageView mArrow;
		private View mBottomLine;
		@Override
		public int getCellViewLayoutID() {
			return R.layout.order_detail_single_text_cell;
		}
		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_title);
			mValue = (TextView) findViewById(R.id.item_value);
			mArrow = (ImageView) findViewById(R.id.item_arrow);
			mBottomLine = findViewById(R.id.item_bottom_line);
		}
		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("title"));
			// An empty or null value hides the value view; its old text stays in place but unseen.
			if(TextUtils.isEmpty(mDetail.getString("value"))){
				mValue.setVisibility(View.GONE);
			}else{
				mValue.setVisibility(View.VISIBLE);
				mValue.setText(mDetail.getString("value"));
			}
			
			if(mDetail.getBool("isArrow")){
				mArrow.setVisibility(View.VISIBLE);
			}else{
				mArrow.setVisibility(View.GONE);
			}
			
			// Buyer account text is blue; the status row is colored by orderStatus (1 red, 2
			// green, any other value the default); every other row uses the default value color.
			if(mDetail.getInt("ID") == R.string.mine_order_buyer_account){
				mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.blue));
			}else if(mDetail.getInt("ID") == R.string.mine_order_status){
				int status = mDetail.getInt("orderStatus");
				if(1 == status){
					mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.red));
				}else if(2 == status){
					mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_text_status_green));
				}else{
					mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_item_value_color));
				}
			}else{
				mValue.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_item_value_color));
			}
			
			// Only the status and price rows hide their bottom line.
			if(mDetail.getInt("ID") == R.string.mine_order_status || mDetail.getInt("ID") == R.string.mine_order_price){
				mBottomLine.setVisibility(View.GONE);
			}else{
				mBottomLine.setVisibility(View.VISIBLE);
			}
		}
	}

}
