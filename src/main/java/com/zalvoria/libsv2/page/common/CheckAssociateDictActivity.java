/*
 * Lets the user search dictionary entries of one check type (community, school, provider, address
 * or signed provider) and returns the choice to the caller. Each change to the trimmed input goes
 * to a KeywordsAssociateTask, whose listener fetches matches from ApiDict and fills the list with
 * at most 20 items. Picking a community, provider or signed provider returns it at once. Picking a
 * school or address instead copies the item's text into the input, which the right button then
 * returns. When nothing is found, the empty cell can open AddCommunityActivity, and its result is
 * forwarded to this screen's caller unchanged.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.OsUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.KeywordsAssociateTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * just show and select the dict
 */
public class CheckAssociateDictActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The result code is derived from the class hash code at run time. Both this screen and
	 * AddCommunityActivity finish with it, and onActivityResult relies on it to recognise an added
	 * entry.
	 */
	public static final int	CHECK_ASSOCIATE_DICT_RESULT	= CheckAssociateDictActivity.class.hashCode();
	/**
	 * AddCommunityActivity uses the values 1 to 3 with the same meaning when choosing its hint and
	 * title.
	 */
	public static final int	CHECK_COMMUNITY				= 1;
	public static final int	CHECK_SCHOOL				= 2;
	public static final int	CHECK_PROVIDER				= 3;
	public static final int	CHECK_ADDRESS				= 4;
	public static final int	CHECK_PROVIDER_SIGNED		= 5;								//机构筛选

	/**
	 * Stays 0, which matches no type, if the launch extras carry no checkType.
	 */
	private int				mCheckType					= 0;
	private String			mOriKeywords				= "";

	private EditText		mInputKey;
	private DataListView	mListView;
	private BDLocation		mLocation;
	private TopTitleView	mTitleView;
	private LoadingTextView mLoadingText;

	//keyword associate task
	private KeywordsAssociateTask mKeywordsAssociateTask = new KeywordsAssociateTask();

	/**
	 * location may be null, in which case onInitParams falls back to the last known location.
	 */
	public static void showDict(Activity activity, int checkType, BDLocation location, String oriKeywords) {
		Intent intent = new Intent();
		intent.putExtra("checkType", checkType);
		intent.putExtra("location", location);
		intent.putExtra("oriKeywords", oriKeywords);
		intent.setClass(activity, CheckAssociateDictActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mCheckType = bundle.getInt("checkType");
		mLocation = bundle.getParcelable("location");
		if (mLocation == null) {
			mLocation = BDLocationManager.getLastLocation();
		}
		mOriKeywords = bundle.getString("oriKeywords", "");
	}

	@Override
	protected void setupViews(Bundle bundle) {
		setContentView(R.layout.activity_check_dict_associate);

		// top title view
		mTitleView = (TopTitleView) findViewById(R.id.check_dict_topview);
		mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Returns the raw typed text as the item value, with no id. The button is enabled only
		// while the trimmed input is non-empty, as set in the text watcher.
		mTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OsUtil.hideSoftInput(CheckAssociateDictActivity.this);
				Intent intent = new Intent();
				Bundle params = new Bundle();
				DataItem item = new DataItem();
				item.setString("value", mInputKey.getText().toString());
				params.putInt("checkType", mCheckType);
				params.putParcelable("selectedDetail", item);
				intent.putExtras(params);
				setResult(CHECK_ASSOCIATE_DICT_RESULT, intent);
				finish();
			}
		});
		// title depends on the check type
		if (CHECK_SCHOOL == mCheckType) {
			mTitleView.setTitle("输入学校名称");
			mTitleView.setRightButtonText("完成");
		} else if (CHECK_COMMUNITY == mCheckType) {
			mTitleView.setTitle("选择你所在的小区");
		} else if (CHECK_PROVIDER == mCheckType) {
			mTitleView.setTitle("选择课外辅导机构");
		} else if (CHECK_ADDRESS == this.mCheckType) {
			mTitleView.setTitle("输入详细地址");
			mTitleView.setRightButtonText("完成");
		} else if (CHECK_PROVIDER_SIGNED == this.mCheckType) {
			mTitleView.setTitle("选择签约机构");
		}

		mListView = (DataListView) findViewById(R.id.check_dict);
		mListView.setDataCellClass(CheckDictActivity.CheckDictCell.class);
		mListView.setOnItemClickListener(this);
		// Only the community and provider types get the empty cell with its add button, because
		// those are the types AddCommunityActivity can create.
		if (mCheckType == CHECK_COMMUNITY || mCheckType == CHECK_PROVIDER) {
			mListView.setEmptyCellClass(CheckDictEmptyCell.class);
		}

		// init input value
		mInputKey = (EditText) findViewById(R.id.check_dict_input);
		CommonTextWatcher.bind(mInputKey, R.id.check_dict_input_clean, new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// text changed
				if (msg.what == CommonTextWatcher.COMMON_TEXT_CHANGED) {
					String value = mInputKey.getText().toString().trim();
					mTitleView.getRightButton().setEnabled(value.length() > 0);
					mKeywordsAssociateTask.updateKeywords(value);
				}
			}
		});
		if (CHECK_SCHOOL == mCheckType) {
			mInputKey.setHint("输入学校的名称或拼音");
		} else if (CHECK_COMMUNITY == mCheckType) {
			mInputKey.setHint("输入小区的名称或拼音");
		} else if (CHECK_PROVIDER == mCheckType) {
			mInputKey.setHint("输入课外辅导机构的名称或拼音");
		} else if (this.mCheckType == CHECK_ADDRESS) {
			mInputKey.setHint("输入详细地址的名称或拼音");
		}

		mKeywordsAssociateTask.setDataListener(new MyKeywordsAssociateListener());
		// Done after the watcher and data listener are attached, so any change notification it
		// raises is handled with both in place.
		mInputKey.setText("");

		mLoadingText = (LoadingTextView)findViewById(R.id.loading_textview);
		mLoadingText.setOnErrorClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying sends the current trimmed input again, so the request repeats with the
				// same keywords.
				mKeywordsAssociateTask.updateKeywords(mInputKey.getText().toString().trim());
			}
		});
	}

	private class MyKeywordsAssociateListener implements KeywordsAssociateTask.DataListener {
		@Override
		public DataResult fetchData(KeywordsAssociateTask task, String keywords) {
			// Signed providers are searched by name alone. Every other type sends its check type
			// together with the coordinates of mLocation.
			return (CHECK_PROVIDER_SIGNED == mCheckType) ? ApiDict.getProviderName(keywords)
				: ApiDict.getAssociateDict(mCheckType, keywords, mLocation.getLongitude(), mLocation.getLatitude());
		}

		@Override
		public void onReceivedData(KeywordsAssociateTask task, String keywords, DataResult result) {
			if (!result.hasError) {
				if (result.getItemsCount() < 1) {
					// These messages are later shown by CheckDictEmptyCell, which reads
					// result.message from the adapter's data list.
					if (keywords.length() > 0 && CHECK_COMMUNITY == mCheckType) {
						result.message = "系统中没有找到你输入的小区名,你可以点击下方的按钮添加该小区。";
					} else if (keywords.length() > 0 && CHECK_PROVIDER == mCheckType) {
						result.message = "系统中没有找到你输入的机构名,你可以点击下方的按钮添加该机构。";
					} else {
						result.message = "暂无相关信息";
					}
				} else {
					if (CHECK_COMMUNITY == mCheckType || CHECK_PROVIDER == mCheckType) {
						// Sets hassub to true on every item, but only for community and provider
						// results.
						result.setAllItemsToBooleanValue("hassub", true);
					}
				}
				// The first successful result replaces the loading text with the list. Once the
				// list is visible, later errors are ignored and the previous items stay shown.
				if (mListView.getVisibility() != View.VISIBLE) {
					mLoadingText.hide();
					mListView.setVisibility(View.VISIBLE);
				}
				// show at most 20 items
				while (result.getItemsCount() > 20) {
					result.removeByIndex(20);
				}
				mListView.setupData(result);
			} else if (mListView.getVisibility() != View.VISIBLE) {
				mLoadingText.showErrorText(result.message);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// when select an dict item, set the result
		if (parent.getId() == R.id.check_dict) {
			DataItem dataItem = mListView.getDataItem(position);
			// Schools, addresses and any other type only copy the picked value into the input; the
			// user then confirms it with the right button.
			if ((mCheckType != CHECK_COMMUNITY) && (mCheckType != CHECK_PROVIDER) && (mCheckType != CHECK_PROVIDER_SIGNED)) {
				mInputKey.setText(dataItem.getString("value"));
			} else {
				OsUtil.hideSoftInput(this);
				Intent intent = new Intent();
				Bundle params = new Bundle();
				params.putInt("checkType", mCheckType);
				params.putParcelable("selectedDetail", dataItem);
				intent.putExtras(params);
				setResult(CHECK_ASSOCIATE_DICT_RESULT, intent);
				finish();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked, so any child result carrying this code and non-null data is
		// passed straight through to this screen's caller.
		if ((data != null) && (resultCode == CHECK_ASSOCIATE_DICT_RESULT)) {
			setResult(CHECK_ASSOCIATE_DICT_RESULT, data);
			finish();
		}
	}

	/**
	 * Declared as an inner class so it can read the enclosing activity's check type and current
	 * keywords.
	 */
	public class CheckDictEmptyCell extends DataCell {

		private TextView mText;
		private Button   mButton;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.activity_check_dict_list_empty_item;
		}

		@Override
		public void bindView() {
			mText = (TextView) findViewById(R.id.item_text);
			mButton = (Button) findViewById(R.id.item_button);

			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current keywords become the initial name on the add screen.
					AddCommunityActivity.showAddCommunityActivity((Activity) getContext(), mCheckType,
							mKeywordsAssociateTask.getKeywords());
				}
			});
		}

		@Override
		public void bindData() {
			String inputText = mKeywordsAssociateTask.getKeywords();
			DataResult result = mAdapter.getDataList();
			mText.setText(result.message);
			// The add button is hidden when there are no keywords, since there is then no name to
			// add.
			mButton.setVisibility(inputText.length() > 0 ? View.VISIBLE : View.GONE);
			if (CHECK_COMMUNITY == mCheckType) {
				mButton.setText("添加小区");
			} else if (CHECK_PROVIDER == mCheckType) {
				mButton.setText("添加课外辅导机构");
			} else {
				mButton.setText("添加");
			}
		}
	}
}
