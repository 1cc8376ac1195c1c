/*
 * Shows a scrollable grid of fixed choices and keeps exactly one of them highlighted. setupViews
 * inflates the layout, wires the back button and configures the grid with a cell class and a
 * loader, and the loader builds the whole item list in memory through initGridDta. A tap on a cell
 * stores its position in mSelectedIndex and refreshes the grid. Each SelectRangCell compares its
 * own position with that shared field when it binds, so the field is the only selection state and
 * drives every cell's colours.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ClassCircleSelectRangActivity extends KwbBaseActivity {
	private DataGridView mGridView;
	private Button mSeceltBtn;
	private Map<Integer, Integer> mClicckIndexMap = new HashMap<Integer, Integer>();
	/**
	 * Position of the highlighted cell, read by every SelectRangCell in bindData. It starts at 0,
	 * so the first item is highlighted before any tap.
	 */
	private int mSelectedIndex = 0;

	/**
	 * Starts this screen from the given activity with an explicit intent and no extras, which
	 * matches onInitParams reading nothing from its bundle.
	 */
	public static void showSelectRangActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ClassCircleSelectRangActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle paramBundle) {
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		// The layout has to be set before the findViewById calls below, since those look views up
		// in the content view.
		setContentView(R.layout.classcircle_select_rang_activity);
		TopTitleView topView = (TopTitleView) findViewById(R.id.top_title_view);
		topView.setTitle("发布范围");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this screen; no result is handed back to the caller.
				finish();
			}
		});
		mSeceltBtn = (Button) findViewById(R.id.select_rang_button);
		mSeceltBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mGridView = (DataGridView) findViewById(R.id.grid_view);
		// Each grid item is drawn by SelectRangCell, which reads the activity's mSelectedIndex
		// directly.
		mGridView.setDataCellClass(SelectRangCell.class);
		// A transparent selector hides the default press highlight, so the only visible selection
		// is the background and text colour chosen in bindData.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping the third cell sets this to 2. refreshData is what makes
				// the cells bind again, so the cell at position 2 takes the highlighted colours
				// and the previous one goes back to the plain ones.
				mSelectedIndex = position;
				mGridView.refreshData();
			}
		});
		mGridView.setScrollEnable(true);
		// The loader ignores pageIndex and pageSize and returns the complete list on every call,
		// so the grid gets all items in one page.
		mGridView.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter adapter, int pageIndex, int pageSize) {
				DataResult resultData = initGridDta();
				for (int i = 0; i < resultData.getItemsCount(); ++i) {
					mClicckIndexMap.put(i, 0);
				}
				return resultData;
			}
		}, true);
	}

	/**
	 * Builds 32 items in memory, each holding only a "nickName" string. That key is the only one
	 * SelectRangCell reads, so any new item needs at least that key to show text.
	 */
	private DataResult initGridDta() {
		DataResult result = new DataResult();
		DataItem item = new DataItem();
		item.setString("nickName", "小班全体老师");
		result.addItem(item);
		DataItem item1 = new DataItem();
		item1.setString("nickName", "小班全体老师");
		result.addItem(item1);
		DataItem item2 = new DataItem();
		item2.setString("nickName", "小班全体老师");
		result.addItem(item2);
		DataItem item3 = new DataItem();
		item3.setString("nickName", "小班全体老师");
		result.addItem(item3);
		DataItem item4 = new DataItem();
		item4.setString("nickName", "小班全体老师");
		result.addItem(item4);
		DataItem item5 = new DataItem();
		item5.setString("nickName", "小班全体老师");
		result.addItem(item5);
		DataItem item6 = new DataItem();
		item6.setString("nickName", "小班全体老师");
		result.addItem(item6);
		DataItem item7 = new DataItem();
		item7.setString("nickName", "小班全体老师");
		result.addItem(item7);
		DataItem item8 = new DataItem();
		item8.setString("nickName", "小班全体老师");
		result.addItem(item8);
		DataItem item9 = new DataItem();
		item9.setString("nickName", "小班全体老师");
		result.addItem(item9);
		DataItem item10 = new DataItem();
		item10.setString("nickName", "小班全体老师");
		result.addItem(item10);
		DataItem item11 = new DataItem();
		item11.setString("nickName", "小班全体老师");
		result.addItem(item11);
		DataItem item12 = new DataItem();
		item12.setString("nickName", "小班全体老师");
		result.addItem(item12);
		DataItem item13 = new DataItem();
		item13.setString("nickName", "小班全体老师");
		result.addItem(item13);
		DataItem item14 = new DataItem();
		item14.setString("nickName", "小班全体老师");
		result.addItem(item14);
		DataItem item15 = new DataItem();
		item15.setString("nickName", "小班全体老师");
		result.addItem(item15);
		DataItem item16 = new DataItem();
		item16.setString("nickName", "小班全体老师");
		result.addItem(item16);
		DataItem item17 = new DataItem();
		item17.setString("nickName", "小班全体老师");
		result.addItem(item17);
		DataItem item18 = new DataItem();
		item18.setString("nickName", "小班全体老师");
		result.addItem(item18);
		DataItem item19 = new DataItem();
		item19.setString("nickName", "小班全体老师");
		result.addItem(item19);
		DataItem item20 = new DataItem();
		item20.setString("nickName", "小班全体老师");
		result.addItem(item20);
		DataItem item21 = new DataItem();
		item21.setString("nickName", "小班全体老师");
		result.addItem(item21);
		DataItem item22 = new DataItem();
		item22.setString("nickName", "小班全体老师");
		result.addItem(item22);
		DataItem item23 = new DataItem();
		item23.setString("nickName", "小班全体老师");
		result.addItem(item23);
		DataItem item24 = new DataItem();
		item24.setString("nickName", "小班全体老师");
		result.addItem(item24);
		DataItem item25 = new DataItem();
		item25.setString("nickName", "小班全体老师");
		result.addItem(item25);
		DataItem item26 = new DataItem();
		item26.setString("nickName", "小班全体老师");
		result.addItem(item26);
		DataItem item27 = new DataItem();
		item27.setString("nickName", "小班全体老师");
		result.addItem(item27);
		DataItem item28 = new DataItem();
		item28.setString("nickName", "小班全体老师");
		result.addItem(item28);
		DataItem item29 = new DataItem();
		item29.setString("nickName", "小班全体老师");
		result.addItem(item29);
		DataItem item30 = new DataItem();
		item30.setString("nickName", "小班全体老师");
		result.addItem(item30);
		DataItem item31 = new DataItem();
		item31.setString("nickName", "小班全体老师");
		result.addItem(item31);
		return result;
	}

	/**
	 * Cell for one grid position. mDetail and mPosition come from DataCell, and the cell compares
	 * mPosition with the enclosing activity's mSelectedIndex to pick its look.
	 */
	private class SelectRangCell extends DataCell {
		private TextView mTextView;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.classcircle_select_rang_list_item;
		}

		@Override
		public void bindView() {
			// Looks up the TextView once here so bindData can reuse it each time the cell is bound
			// to another item.
			mTextView = (TextView) findViewById(R.id.rang_title);
		}

		@Override
		public void bindData() {
			mTextView.setText(mDetail.getString("nickName"));
			// The position equal to mSelectedIndex gets the first drawable and deep grey text.
			// Every other position gets the second drawable and white text, so after each refresh
			// exactly one cell differs from the rest.
			if (mPosition == mSelectedIndex) {
				mTextView.setBackgroundResource(R.drawable.classcircle_notification_btn_normal);
				mTextView.setTextColor(ClassCircleSelectRangActivity.this.getResources().getColor(
						R.color.deepthingrey));
			} else {
				mTextView.setBackgroundResource(R.drawable.classcircle_notification_btn_selected);
				mTextView.setTextColor(ClassCircleSelectRangActivity.this.getResources().getColor(
						R.color.white));
			}

		}
	}

}
