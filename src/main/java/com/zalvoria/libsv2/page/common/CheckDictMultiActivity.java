/*
 * Loads a levelled dictionary once and walks it without further requests. LoadDictTask fetches the
 * top level, and showLevel puts a level into the list and flags the items that have children. Each
 * tap appends a trimmed copy of the item to mSelectedResult, then either descends into that item's
 * "list" or, at a leaf, returns the whole path and finishes. mLevel and mSelectedResult carry the
 * path from tap to tap. The loading view shows progress, and after an error a tap on it retries.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * Picks a value level by level from a levelled dictionary (types 100 and 200: province, city,
 * district, street, committee; 300: account nature, then its type), whose items carry their
 * sub-items in "list". The caller gets checkType and every picked item, each with its "level",
 * under CHECK_DICT_RESULT.
 */
public class CheckDictMultiActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Sent as the result code; showDict starts this screen with request code 0.
	 */
	public static final int	CHECK_DICT_RESULT	= CheckDictMultiActivity.class.hashCode();

	private int				mCheckType;
	private String			mTitle;
	/**
	 * The depth of the level on screen, 0 at the top. It is stamped on any picked item that has no
	 * "level" of its own.
	 */
	private int				mLevel				= 0;
	/**
	 * The picks in tap order, from the top level down to the leaf.
	 */
	private DataResult		mSelectedResult		= new DataResult();
	private DataListView	mListView;
	private LoadingTextView	mLoadingText;

	public static void showDict(Activity activity, int checkType, String superId, String title) {
		Intent intent = new Intent();
		intent.putExtra("checkType", checkType);
		intent.putExtra("title", title);
		intent.setClass(activity, CheckDictMultiActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mCheckType = bundle.getInt("checkType");
		mTitle = bundle.getString("title");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_dict_multi);
		mTopTitleView.setTitle(TextUtils.isEmpty(mTitle) ? "请选择" : mTitle);

		mListView = (DataListView) findViewById(R.id.check_dict);
		mListView.setDataCellClass(CheckDictActivity.CheckDictCell.class);
		mListView.setOnItemClickListener(this);
		mLoadingText = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingText.setOnErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LoadDictTask().execute();
			}
		});
		// The loading text shows until LoadDictTask reports back, and an error retries through the
		// listener above.
		mLoadingText.showLoadingText();
		new LoadDictTask().execute();
	}

	private void showLevel(DataItemArray items) {
		DataResult result = new DataResult();
		// The items are wrapped in a DataResult because the list is filled through setupData.
		result.append(items);
		// An arrow marks the items that lead to another level.
		for (int i = 0; i < result.getItemsCount(); i++) {
			// The flag is set on the shown items themselves, which is why onItemClick strips it
			// from the copy it keeps.
			result.getItem(i).setBool("hassub", result.getItem(i).getDataItemArray("list").size() > 0);
		}
		mListView.setupData(result);
		// Each new level starts scrolled to the top.
		mListView.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItem item = mListView.getDataItem(position);
		if (item == null) {
			return;
		}
		// The copy is trimmed so the shown item keeps its "list", which the next lines still need.
		// For example, tapping a province with 12 cities adds {id, value, level 0} and shows the
		// 12 cities at level 1.
		DataItem picked = item.makeCopy();
		picked.remove("list");
		picked.remove("hassub");
		// A level sent by the server is kept as it is.
		if (!item.has("level")) {
			picked.setInt("level", mLevel);
		}
		mSelectedResult.addItem(picked);

		DataItemArray subItems = item.getDataItemArray("list");
		if (subItems.size() > 0) {
			mLevel++;
			showLevel(subItems);
		} else {
			// A leaf ends the walk and returns every pick so far.
			Intent intent = new Intent();
			intent.putExtra("checkType", mCheckType);
			intent.putExtra("selectedResult", mSelectedResult);
			setResult(CHECK_DICT_RESULT, intent);
			finish();
		}
	}

	/**
	 * Fetches the whole levelled dictionary.
	 */
	private class LoadDictTask extends SilentTask {
		@Override
		protected DataResult doInBackground(String... params) {
			// The whole tree comes in this one call, so later levels need no fetching.
			return ApiDict.getDataWithLevel(mCheckType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (result.hasError) {
				mLoadingText.showErrorText(result.message);
			} else {
				mLoadingText.hide();
				mListView.setVisibility(View.VISIBLE);
				// The top level is copied into a DataItemArray so that showLevel takes the top
				// level and sub-levels the same way.
				DataItemArray items = new DataItemArray();
				for (int i = 0; i < result.getItemsCount(); i++) {
					items.add(result.getItem(i));
				}
				showLevel(items);
			}
		}
	}
}
