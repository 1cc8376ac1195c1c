/*
 * Lists one server dictionary in a DataListView and returns the tapped row. showDict packs
 * checkType, superId and title into the intent, and onInitParams reads them back. The loader
 * fetches the whole list on the first page, and onItemClick returns the item and finishes. With
 * checkType CHECK_CLASS_OF_GRADE the rows are the classes of the grade in superId; any other value
 * is passed to ApiDict.getDict as the dictionary type.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.api.ApiStudentInfo;

/**
 * Picks one value of a server dictionary; the caller gets checkType and the picked item
 * (id, value) back under the result code CHECK_DICT_RESULT.
 */
public class CheckDictActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Sent as the result code of a pick. showDict always starts this screen with request code 0,
	 * so this value is what marks a result as coming from this picker.
	 */
	public static final int	CHECK_DICT_RESULT	= CheckDictActivity.class.hashCode();
	/**
	 * Classes of one grade: the grade id comes as superId.
	 */
	public static final int	CHECK_CLASS_OF_GRADE	= 110;

	private int				mCheckType;
	private String			mSuperId;
	private String			mTitle;
	private DataListView	mListView;

	/**
	 * The calling activity receives the pick in its own onActivityResult.
	 */
	public static void showDict(Activity activity, int checkType, String superId, String title) {
		Intent intent = new Intent();
		intent.putExtra("checkType", checkType);
		intent.putExtra("superId", superId);
		intent.putExtra("title", title);
		intent.setClass(activity, CheckDictActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mCheckType = bundle.getInt("checkType");
		// superId defaults to "", so the class-list call never gets null when the extra is
		// missing.
		mSuperId = bundle.getString("superId", "");
		mTitle = bundle.getString("title");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_dict);
		// An empty or missing title shows the generic prompt instead.
		mTopTitleView.setTitle(TextUtils.isEmpty(mTitle) ? "请选择" : mTitle);

		mListView = (DataListView) findViewById(R.id.check_dict);
		mListView.setDataCellClass(CheckDictCell.class);
		mListView.setOnItemClickListener(this);
		mListView.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// A dictionary comes whole on the first page.
				if (pageAt > 1) {
					// Neither API call takes a page number, so any page after the first gets an
					// empty result rather than a second copy of the list.
					return new DataResult();
				}
				return (CHECK_CLASS_OF_GRADE == mCheckType) ? ApiStudentInfo.getClassListByGrade(mSuperId)
					: ApiDict.getDict(mCheckType);
			}
		}, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position with no data item behind it is ignored.
		DataItem item = mListView.getDataItem(position);
		if (item == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("checkType", mCheckType);
		// The caller reads the pick back under "checkType" and "selectedDetail".
		intent.putExtra("selectedDetail", item);
		setResult(CHECK_DICT_RESULT, intent);
		finish();
	}

	/**
	 * One dictionary row: its value, with an arrow when the item has sub-items.
	 */
	public static class CheckDictCell extends DataCell {
		private TextView	mValue;
		private ImageView	mArrow;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.check_dict_list_item;
		}

		@Override
		public void bindView() {
			mValue = (TextView) findViewById(R.id.item_value);
			mArrow = (ImageView) findViewById(R.id.item_arrow);
		}

		@Override
		public void bindData() {
			mValue.setText(mDetail.getString("value"));
			// CheckDictMultiActivity reuses this cell and sets "hassub" itself. Here the flag
			// comes from whatever the dictionary call returns.
			mArrow.setVisibility(mDetail.getBool("hassub") ? View.VISIBLE : View.GONE);
		}
	}
}
