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
 * Picks a value level by level: a region (types 100 and 200: province, city, district, street,
 * committee) or a levelled dictionary (other types, whose items carry their sub-items in "list").
 * The caller gets checkType and every picked item, each marked with its "level", under
 * CHECK_DICT_RESULT.
 */
public class CheckDictMultiActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	public static final int	CHECK_DICT_RESULT	= CheckDictMultiActivity.class.hashCode();
	public static final int	CHECK_REG_ADDRESS	= 100;
	public static final int	CHECK_NOW_ADDRESS	= 200;
	private static final int	MAX_REGION_LEVEL	= 4;

	private int				mCheckType;
	private String			mSuperId;
	private String			mTitle;
	private int				mLevel				= 0;
	private DataResult		mSelectedResult		= new DataResult();
	private DataListView	mListView;
	private LoadingTextView	mLoadingText;
	private LoadLevelTask	mLoadTask;

	public static void showDict(Activity activity, int checkType, String superId, String title) {
		Intent intent = new Intent();
		intent.putExtra("checkType", checkType);
		intent.putExtra("superId", superId);
		intent.putExtra("title", title);
		intent.setClass(activity, CheckDictMultiActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mCheckType = bundle.getInt("checkType");
		mSuperId = bundle.getString("superId", "");
		mTitle = bundle.getString("title");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_dict);
		mTopTitleView.setTitle(TextUtils.isEmpty(mTitle) ? "请选择" : mTitle);

		mListView = (DataListView) findViewById(R.id.check_dict);
		mListView.setDataCellClass(CheckDictActivity.CheckDictCell.class);
		mListView.setOnItemClickListener(this);
		mLoadingText = (LoadingTextView) findViewById(R.id.loading_textview);
		mLoadingText.setOnErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLevel(mLevel, mSuperId);
			}
		});
		loadLevel(0, mSuperId);
	}

	private boolean isRegion() {
		return mCheckType == CHECK_REG_ADDRESS || mCheckType == CHECK_NOW_ADDRESS;
	}

	private void loadLevel(int level, String superId) {
		mLevel = level;
		mSuperId = superId;
		mListView.setVisibility(View.GONE);
		mLoadingText.showLoadingText();
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadLevelTask(level, superId);
		mLoadTask.execute();
	}

	private void showLevel(DataResult result) {
		mLoadingText.hide();
		mListView.setVisibility(View.VISIBLE);
		mListView.setupData(result);
		mListView.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataItem item = mListView.getDataItem(position);
		if (item == null) {
			return;
		}
		DataItem picked = item.makeCopy();
		picked.remove("list");
		picked.setInt("level", mLevel);
		mSelectedResult.addItem(picked);

		if (isRegion()) {
			if (mLevel < MAX_REGION_LEVEL) {
				loadLevel(mLevel + 1, item.getString("id"));
			} else {
				finishWithSelection();
			}
		} else {
			DataItemArray subItems = item.getDataItemArray("list");
			if (subItems != null && subItems.size() > 0) {
				mLevel++;
				DataResult result = new DataResult();
				result.append(subItems);
				showLevel(result);
			} else {
				finishWithSelection();
			}
		}
	}

	private void finishWithSelection() {
		Intent intent = new Intent();
		intent.putExtra("checkType", mCheckType);
		intent.putExtra("selectedResult", mSelectedResult);
		setResult(CHECK_DICT_RESULT, intent);
		finish();
	}

	/**
	 * Fetches one level: a region level below superId, or the whole levelled dictionary.
	 */
	private class LoadLevelTask extends SilentTask {
		private final int		mTaskLevel;
		private final String	mTaskSuperId;

		LoadLevelTask(int level, String superId) {
			mTaskLevel = level;
			mTaskSuperId = superId;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return isRegion() ? ApiDict.getRegionList(mTaskLevel, mTaskSuperId) : ApiDict.getDataWithLevel(mCheckType);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (this != mLoadTask) {
				return;
			}
			mLoadTask = null;
			if (result.hasError) {
				mLoadingText.showErrorText(result.message);
			} else if (result.getItemsCount() < 1 && mTaskLevel > 0) {
				// A region without lower levels ends the pick at the level above.
				finishWithSelection();
			} else {
				showLevel(result);
			}
		}
	}
}
