/*
 * Two-pane category filter: the left list shows big categories, each with a checked flag and a
 * "list" of small categories whose own checked flags the right list shows and toggles. initView
 * inflates the layout and stores the data; on first load it selects everything, and
 * populateActions fills the left list and opens category 0. Each checkbox change writes into the
 * shared mBigResult, recomputes the category flag and both select-all boxes, reloads the left list
 * and reselects the current category, which rebuilds the right list. Confirm hands mBigResult to
 * the back listener, and exit calls its exit method.
 */
package com.zalvoria.libsv2.page.activities.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv2.R;

public class ClassFilterView extends LinearLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public ClassFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public ClassFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ClassFilterView(Context context) {
		super(context);
		mContext = context;
	}

	protected Context mContext;
	/**
	 * These three fields are static so the nested static cell classes can read them, and every
	 * instance of this view shares them.
	 */
	private static DataListView mBigTypeListView;
	private DataListView mSmallTypeListView;
	private static DataResult mBigResult = null;
	/**
	 * Index into mBigResult of the category whose small categories the right list shows;
	 * CheckedBigClassCell compares ids against it to color the selected title.
	 */
	private static int mBigClassIndex = 0;
	private TextView mConfirm, mExitText;
	private LinearLayout mLeftSelectAll = null;
	private LinearLayout mRightSelectAll = null;
	private ImageView mLeftCheckImg = null;
	private ImageView mRightCheckImg = null;
	/**
	 * State of the left select-all box, which covers every small category in every big category.
	 */
	private Boolean ALL_SELECTED = true;
	/**
	 * State of the right select-all box for the category at mBigClassIndex; getRightCheckedStatus
	 * rewrites it from the data.
	 */
	private Boolean mRight_All_Tag = true;
	private Boolean mIsFirstInit = true;

	/**
	 * Callbacks for the two buttons: back receives the edited data on confirm, and exit is called
	 * from the exit text.
	 */
	public interface OnClickBackListener {
		public void back(DataResult result);

		public void exit();
	}

	protected OnClickBackListener mBackClickListener;

	// /按钮的回调
	public void setOnbackClickListener(OnClickBackListener l) {
		mBackClickListener = l;
	}

	protected View mLayout;

	/**
	 * With isfirstinit true, every category and small category is marked checked before the boxes
	 * are drawn; with false, the flags already in result are kept.
	 */
	public void initView(DataResult result, Boolean isfirstinit) {
		mLayout = LayoutInflater.from(mContext).inflate(
				R.layout.class_filter_view_layout, this, true);
		mBigResult = result;
		mIsFirstInit = isfirstinit;
		initListViewData();
	}

	private void initListViewData() {
		mConfirm = (TextView) findViewById(R.id.confirm_selected);
		mConfirm.setOnClickListener(this);
		mExitText = (TextView) findViewById(R.id.exit);
		mExitText.setOnClickListener(this);
		mLeftSelectAll=(LinearLayout) findViewById(R.id.left_all_selected);
		mRightSelectAll=(LinearLayout) findViewById(R.id.right_all_selected);
		mLeftCheckImg = (ImageView) findViewById(R.id.left_check_item);
		mRightCheckImg = (ImageView) findViewById(R.id.right_check_item);
		mLeftSelectAll.setOnClickListener(this);
		mRightSelectAll.setOnClickListener(this);
		mLeftCheckImg.setOnClickListener(this);
		mRightCheckImg.setOnClickListener(this);
		mSmallTypeListView = (DataListView) mLayout
				.findViewById(R.id.filter_small_type_listview);
		mSmallTypeListView.setSelector(R.color.transparent);
		mSmallTypeListView.setDataCellClass(CheckedSmallClassCell.class);
		mSmallTypeListView.setOnItemClickListener(this);
		mBigTypeListView = (DataListView) mLayout
				.findViewById(R.id.filter_big_type_listview);
		mBigTypeListView.setSelector(R.color.transparent);
		mBigTypeListView.setDataCellClass(CheckedBigClassCell.class);
		mBigTypeListView.setOnItemClickListener(this);
		mBigTypeListView.setKeepDataWhenOnRefresh(false);
		// After every refresh of the left list, the right pane is reset to category 0.
		mBigTypeListView.setOnRefreshedListener(new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter adapter) {
				setLeftBigCategorySelected(0);
			}
		});
		if (mIsFirstInit) {
			setAllSelected(mBigResult, true);
		}
		// The left box starts from the data itself; a null result counts as all selected.
		ALL_SELECTED = getIsAllSelected(mBigResult);
		mLeftCheckImg.setImageResource(ALL_SELECTED.booleanValue() == true ? R.drawable.common_checkbox_style_checked
				: R.drawable.common_checkbox_style_unchecked);
		populateActions();
	}

	/**
	 * A position past the end gives a null item, which is skipped; the right select-all box is
	 * only recomputed for a category that has a list.
	 */
	private void setLeftBigCategorySelected(int position) {
		// The left cells read mBigClassIndex on bind to pick the highlighted title, so it is set
		// before the left list is notified.
		mBigClassIndex = position;
		DataItem item = mBigResult.getItem(position);
		if (item != null) {
			mBigTypeListView.notifySyncDataSet(true);
			// The right list gets a new result holding this category's list, after the right box
			// has been recomputed from that list.
			DataResult result = new DataResult();
			if (item.getDataItemArray("list") != null) {
				getRightCheckedStatus(item, mRight_All_Tag);
				result.append(item.getDataItemArray("list"));
				mSmallTypeListView.setupData(result);
				// Posted so the scroll to the top runs on a later pass of the UI thread, after the
				// new data has been set.
				mSmallTypeListView.post(new Runnable() {
					@Override
					public void run() {
						mSmallTypeListView.setSelection(0);
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A small-category tap flips its flag on the shown item and on the same position in
		// mBigResult, which is what confirm returns; the category flag and both boxes are then
		// recomputed.
		if (parent == mSmallTypeListView) {
			DataItem item = mSmallTypeListView.getDataItem(position);
			try {
				if (item.getBool("checked")) {
					item.setBool("checked", false);
					mBigResult.getItem(mBigClassIndex)
							.getDataItemArray("list").getItem(position)
							.setBool("checked", false);
				} else {
					item.setBool("checked", true);
					mBigResult.getItem(mBigClassIndex)
							.getDataItemArray("list").getItem(position)
							.setBool("checked", true);
				}
				mBigResult = setmBigTypeListViewCheckedStatue(mBigResult,
						mBigClassIndex);
				initListData(mBigResult);
			} catch (NullPointerException e) {
				AppUtil.print(e);
			}
		} else if (parent == mBigTypeListView) {
			// A big-category tap only switches the right pane and changes no flag.
			setLeftBigCategorySelected(position);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirm) {
			mBackClickListener.back(mBigResult);
		} else if (v == mRightSelectAll || v == mRightCheckImg) {
			// The right box flips, and its new value is written to every small category of the
			// current category; for example, unchecking it clears all of them and the category
			// flag becomes false.
			mRight_All_Tag = mRight_All_Tag ? false : true;
			mBigResult.getItem(mBigClassIndex).getDataItemArray("list")
					.setAllItemsToBooleanValue("checked", mRight_All_Tag);
			mBigResult = setmBigTypeListViewCheckedStatue(mBigResult,
					mBigClassIndex);
			initListData(mBigResult);
		} else if (v == mLeftSelectAll || v == mLeftCheckImg) {
			// The left box flips, and every flag in every category is set to the new value.
			ALL_SELECTED = ALL_SELECTED ? false : true;
			initListData(setAllSelected(mBigResult, ALL_SELECTED));
		} else if (v == mExitText) {
			mBackClickListener.exit();
		}
	}

	/**
	 * The box states are computed from the data before the left list is reloaded, and reselecting
	 * the current category last rebuilds the right list from the updated flags.
	 */
	private void initListData(DataResult result) {
		ALL_SELECTED = getLeftCheckedStatue(result, ALL_SELECTED);
		getRightCheckedStatus(result.getItem(mBigClassIndex), mRight_All_Tag);
		mBigTypeListView.getDataAdapter().setupData(result);
		setLeftBigCategorySelected(mBigClassIndex);
	}

	/**
	 * Marks the category checked when at least one of its small categories is checked, and skips
	 * null entries; for example, one of three checked gives true and none gives false.
	 */
	private static DataResult setmBigTypeListViewCheckedStatue(
			DataResult result, int position) {
		DataItemArray itemArray = result.getItem(position).getDataItemArray(
				"list");
		Boolean isAllChecked = false;
		for (int i = 0; i < itemArray.size(); i++) {
			DataItem dataItem = itemArray.getItem(i);
			if (dataItem == null) {
				continue;
			} else {
				if (dataItem.getBool("checked") == true) {
					isAllChecked = true;
				}
			}
		}
		result.getItem(mBigClassIndex).setBool("checked", isAllChecked);
		return result;
	}

	/**
	 * Both branches return true only if every small category in every category is checked, and the
	 * left box image is updated to match before returning.
	 */
	private boolean getLeftCheckedStatue(DataResult result, Boolean isAllCheck) {
		if (isAllCheck) {
			for (int i = 0; i < result.getItemsCount(); i++) {
				for (int j = 0; j < result.getItem(i).getDataItemArray("list")
						.size(); j++) {
					if (!result.getItem(i).getDataItemArray("list").getItem(j)
							.getBool("checked")) {
						isAllCheck = false;
					}
				}
			}
		} else {
			isAllCheck = true;
			for (int i = 0; i < result.getItemsCount(); i++) {
				for (int j = 0; j < result.getItem(i).getDataItemArray("list")
						.size(); j++) {
					if (!result.getItem(i).getDataItemArray("list").getItem(j)
							.getBool("checked")) {
						isAllCheck = false;
					}
				}
			}
		}
		mLeftCheckImg.setImageResource(isAllCheck.booleanValue() == true ? R.drawable.common_checkbox_style_checked
				: R.drawable.common_checkbox_style_unchecked);
		return isAllCheck.booleanValue();
	}

	/**
	 * Returns true only if every small category of this one category is checked; for example, two
	 * of three gives false. The result is also stored in mRight_All_Tag and shown on the right
	 * box.
	 */
	private Boolean getRightCheckedStatus(DataItem item, Boolean isAllCheck) {
		if (isAllCheck) {
			for (int i = 0; i < item.getDataItemArray("list").size(); i++) {
				if (!item.getDataItemArray("list").getItem(i)
						.getBool("checked")) {
					isAllCheck = false;
				}
			}
		} else {
			isAllCheck = true;
			for (int i = 0; i < item.getDataItemArray("list").size(); i++) {
				if (!item.getDataItemArray("list").getItem(i)
						.getBool("checked")) {
					isAllCheck = false;
				}
			}
		}
		mRightCheckImg.setImageResource(isAllCheck.booleanValue() == true ? R.drawable.common_checkbox_style_checked
				: R.drawable.common_checkbox_style_unchecked);
		mRight_All_Tag = isAllCheck;
		return isAllCheck;
	}

	/**
	 * Sets the flag on each category and on each of its small categories, changing result in place
	 * and returning it.
	 */
	private static DataResult setAllSelected(DataResult result,
			boolean isSelected) {
		result.setAllItemsToBooleanValue("checked", isSelected);
		for (int i = 0; i < result.getItemsCount(); i++) {
			result.getItem(i).getDataItemArray("list")
					.setAllItemsToBooleanValue("checked", isSelected);
		}
		return result;
	}

	/**
	 * Returns false at the first unchecked small category and skips null lists and items, so data
	 * with none of them counts as all selected.
	 */
	private Boolean getIsAllSelected(DataResult result) {
		if (result == null) {
			return true;
		}
		for (int i = 0; i < result.getItemsCount(); i++) {
			DataItemArray itemArray = result.getItem(i).getDataItemArray("list");
			if (itemArray == null) {
				continue;
			}
			for (int j = 0; j < itemArray.size(); j++) {
				DataItem item = itemArray.getItem(j);
				if (item == null) {
					continue;
				} else {
					if (!item.getBool("checked")) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private void populateActions() {
		mBigTypeListView.setupData(mBigResult);
		setLeftBigCategorySelected(0);
	}

	private static class CheckedBigClassCell extends DataCell {
		private TextView mTitle = null;
		private ImageView mCheckImg = null;

		/**
		 * Only the box image follows the flag; the title color follows the selected index in
		 * bindData.
		 */
		private void setChecked(Boolean isChecked) {
			if (mCheckImg != null) {
				mCheckImg.setImageResource(isChecked.booleanValue() == true ? R.drawable.common_checkbox_style_checked
						: R.drawable.common_checkbox_style_unchecked);
			}
		}

		@Override
		public int getCellViewLayoutID() {
			return R.layout.filter_check_text_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_value);
			mCheckImg = (ImageView) findViewById(R.id.checked_img);
		}

		@Override
		public void bindData() {
			setChecked(mDetail.getBool("checked"));
			// The selected category's title uses the selected color and the others the need-check
			// color; when the selected item is missing or has no id, the color is left as it was.
			DataItem selectedItem = mBigResult.getItem(mBigClassIndex);
			if (selectedItem == null|| TextUtils.isEmpty(selectedItem.getString("id"))) {
			} else {
				if (selectedItem.getString("id").equals(mDetail.getString("id"))) {
					mTitle.setTextColor(AppMain
							.getApp()
							.getResources()
							.getColor(R.color.class_selected_text_color));
				}else{
					mTitle.setTextColor(AppMain
							.getApp()
							.getResources()
							.getColor(R.color.vacation_type_need_check));
				}
			}
			if (!TextUtils.isEmpty(mDetail.getString("value"))) {
				mTitle.setText(mDetail.getString("value"));
			}
		}
	}

	private static class CheckedSmallClassCell extends DataCell {
		private TextView mTitle = null;
		private ImageView mCheckImg = null;

		private void setChecked(Boolean isChecked) {
			// Checked rows get the checked box and the selected text color, and unchecked rows get
			// the normal color.
			if (isChecked) {
				mCheckImg
						.setImageResource(R.drawable.common_checkbox_style_checked);
				mTitle.setTextColor(AppMain.getApp().getResources()
						.getColor(
								R.color.class_selected_text_color));
			} else {
				mCheckImg
						.setImageResource(R.drawable.common_checkbox_style_unchecked);
				mTitle.setTextColor(AppMain.getApp().getResources()
						.getColor(
								R.color.class_normal_text_color));
			}
		}

		@Override
		public int getCellViewLayoutID() {
			return R.layout.filter_check_text_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView) findViewById(R.id.item_value);
			mCheckImg = (ImageView) findViewById(R.id.checked_img);
		}

		@Override
		public void bindData() {
			if (!TextUtils.isEmpty(mDetail.getString("value"))) {
				mTitle.setText(mDetail.getString("value"));
			}
			// An item with no checked value is written as checked, so small categories start
			// selected unless the data says otherwise.
			if (TextUtils.isEmpty(mDetail.getString("checked"))) {
				mDetail.setBool("checked", true);
			}
			if (!mDetail.getBool("checked")) {
				setChecked(false);
			} else {
				setChecked(true);
			}
		}
	}

}
