/*
 * Lists one class's notices for managing, with a title-bar add button that opens
 * ClassCircleNotificationPublishActvity in new mode for the same class. Each page comes from
 * ApiClassGroup.getNoticeList and is repacked into a fresh DataResult whose items all carry the
 * class id. Tapping a row that has an id opens NotificationDetailActivtiy. Reloads come from the
 * swipe gesture, allowed only at the top of the list, and from a static flag that the publish
 * screen sets after a successful save and that onResume consumes.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.NotificationManageListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleNotificationListActivity extends KwbBaseActivity {

	private String mClassId = "";
	private DataListView mListview;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Static and therefore shared across instances; other screens set it through
	 * setDataNeedRefresh, and the first onResume that sees it clears it.
	 */
	private static boolean mDataNeedRefresh = false;

	public static void showActivity(Activity activity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleNotificationListActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		// Null when the launching intent lacks classId; this id then goes on to the API call, the
		// add button and every loaded item.
		mClassId = params.getString("classId");
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.classcircle_activity_manage_list_layout);
	}

	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag before refreshData means one save causes one reload, not one per
		// resume.
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			mListview.refreshData();
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		initUI();
	}

	private void initUI() {
		mTopTitleView.setTitle(R.string.acitvity_classcircle_title_notification_list);
		// The add button always opens the publish screen in new mode, with no item attached.
		mTopTitleView.setRightButtonText(R.string.classcircle_action_add);
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassCircleNotificationPublishActvity.showActivitesDetailActivity(ClassCircleNotificationListActivity.this, mClassId);
			}
		});

		mListview = (DataListView) findViewById(R.id.listview);
		mListview.setDataCellClass(NotificationManageListCell.class);
		// Asks the list to keep its current rows while a refresh is in progress.
		mListview.setKeepDataWhenOnRefresh(true);
		mListview.setSelector(new ColorDrawable(0x00000000));
		mListview.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// A failed call is returned as is so the list shows its error state.
				DataResult result = ApiClassGroup.getNoticeList(mClassId, pageAt, pageSize);
				if (result.hasError) {
					return result;
				}
				// copy the items and tag each with the class id
				DataResult returnResult = new DataResult();
				// Only the items are carried into the new result; no other field of the API result
				// is copied here.
				returnResult.append(result.items);
				// For example, with mClassId "c1" a page of three notices returns three items,
				// each holding classId "c1" beside its notice fields.
				returnResult.setAllItemsToStringValue("classId", mClassId);
				
				return returnResult;
			}

		}, true);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				DataItem dataItem = mListview.getDataAdapter().getDataItem(position);
				// Rows without an id are skipped rather than opening a detail page with no id.
				if (!TextUtils.isEmpty(dataItem.getString("id"))) {
					NotificationDetailActivtiy.showActivity(ClassCircleNotificationListActivity.this, dataItem.getString("id"));
				}

			}
		});

		mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.live_swipe_container);
		initSwipeRefreshLayout();
		mSwipeLayout.setVisibility(View.VISIBLE);
	}

	private void initSwipeRefreshLayout() {

		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_blue_light, android.R.color.holo_green_light);

		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mListview.refreshData();
			}
		});
		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisiableItem, int vititem, int totalItems) {
				View firstview = listView.getChildAt(firstVisiableItem);
				// The swipe is enabled only when position 0 is first and its row's top is at 0, or
				// no row is laid out yet; any scroll away from the top disables it.
				if (0 == firstVisiableItem && (null == firstview || 0 == firstview.getTop())) {
					mSwipeLayout.setEnabled(true);
				} else {
					mSwipeLayout.setEnabled(false);
				}
			}
		};

		OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter dataAdapter) {
				// Stops the spinner after every finished refresh, including one started by
				// onResume.
				mSwipeLayout.setRefreshing(false);
			}
		};
		mListview.setDataListViewOnScrollListener(mOnScrollListener);
		mListview.setOnRefreshedListener(onDataRefreshedListener);
	}

}
