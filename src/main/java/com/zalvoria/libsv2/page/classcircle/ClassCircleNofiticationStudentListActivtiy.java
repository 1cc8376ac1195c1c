/*
 * Shows a class's notices as a pull-to-refresh paged list, for the class id passed in the
 * launching intent, and opens a notice's detail on tap. The data loader fetches each page from
 * ApiClassGroup.getNoticeListForParents. When the first page's detailinfo carries noticeFlag, the
 * title bar gets a right button that opens ClassCircleNotificationListActivity for the same class.
 * A static flag set through setDataNeedRefresh makes the next onResume reload the list. The swipe
 * gesture is enabled only while the list sits at its top, and the list's refreshed callback stops
 * the spinner.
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
import com.zalvoria.libsv2.page.classcircle.cell.NotificationStudentListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleNofiticationStudentListActivtiy extends KwbBaseActivity {
	private String mClassId = "";
	private DataListView mListview;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Static, so it is shared by every instance of this activity: whichever instance resumes first
	 * after setDataNeedRefresh reloads the list and clears the flag.
	 */
	private static boolean mDataNeedRefresh = false;

	/**
	 * Packs classId into the intent extras; onInitParams reads it back under the same key.
	 */
	public static void showActivity(Activity activity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleNofiticationStudentListActivtiy.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle datas) {
		mClassId = datas.getString("classId");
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
		// The flag is cleared before the reload, so a later resume with no new setDataNeedRefresh
		// does not reload again.
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			mListview.refreshData();
		}
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		mTopTitleView.setTitle("通知");
		mListview = (DataListView) findViewById(R.id.listview);
		mListview.setDataCellClass(NotificationStudentListCell.class);
		mListview.setSelector(new ColorDrawable(0x00000000));
		mListview.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				// A result with an error skips the flag check and goes back to the list unchanged.
				DataResult result = ApiClassGroup.getNoticeListForParents(mClassId, pageAt, pageSize);
				if(!result.hasError){
					// Only the first page is checked, so the manage button is set once per reload
					// rather than once per page.
					if(pageAt==1){
						boolean  noticeFlag = result.detailinfo.getBool("noticeFlag");
						if(noticeFlag){
							// The title view is changed through runOnUiThread, so the update lands
							// on the UI thread whichever thread runs fetchData.
							ClassCircleNofiticationStudentListActivtiy.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									
									mTopTitleView.setRightButtonText("管理");
									mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ClassCircleNotificationListActivity.showActivity(ClassCircleNofiticationStudentListActivtiy.this,mClassId);
										}
									});
									
								}
							});

							
						}
					}
					
				}
				return result;
			}
		}, true);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				DataItem dataItem = mListview.getDataAdapter().getDataItem(position);
				// Rows without an id are ignored instead of opening a detail page with no id.
				if (!TextUtils.isEmpty(dataItem.getString("id"))) {
					NotificationDetailActivtiy.showActivity(ClassCircleNofiticationStudentListActivtiy.this,dataItem.getString("id"));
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
				// getChildAt takes an index among the laid-out children; the check below relies on
				// it only when the first visible position is 0, where index 0 is the top row.
				View firstview = listView.getChildAt(firstVisiableItem);
				// Pull-to-refresh is enabled only at the very top. For example, first position 0
				// with its row's top at 0 enables it, while first position 0 with top -40 or first
				// position 3 disables it, so the gesture does not fight ordinary scrolling.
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
				// Stops the spinner after every finished refresh, whether a swipe or onResume
				// started it.
				mSwipeLayout.setRefreshing(false);
			}
		};
		mListview.setDataListViewOnScrollListener(mOnScrollListener);
		mListview.setOnRefreshedListener(onDataRefreshedListener);
	}
}
