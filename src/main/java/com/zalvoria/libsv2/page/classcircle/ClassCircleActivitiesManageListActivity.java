/*
 * Lists a class's activities for managing, and its title-bar add button opens the editor for the
 * class. The DataLoader builds each page from the manager API and stamps every item with the class
 * id. Another screen can call setDataNeedRefresh to set a static flag, and this screen reloads
 * once the next time onResume sees the flag. Swipe-to-refresh works as on the parents' list: it is
 * enabled only while the list is at its top, and it stops spinning when the list reports a
 * refresh.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.ActivitiesManageListCell;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

//班级活动管理列表
public class ClassCircleActivitiesManageListActivity extends KwbBaseActivity{
	private DataListView mListview;
	/**
	 * The "" default is overwritten in onInitParams, and Bundle.getString gives null if the launch
	 * intent had no "classId".
	 */
	private String mClassId = "";
	/**
	 * Static, so a call to setDataNeedRefresh from anywhere reaches the next instance that
	 * resumes, even one that is not created yet.
	 */
	private static boolean mDataNeedRefresh = false;
	private SwipeRefreshLayout mSwipeLayout;
	
	public static void showActivity(Activity activity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleActivitiesManageListActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mClassId = bundle.getString("classId");
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.classcircle_activity_manage_list_layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the reload, so one request causes exactly one refresh.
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
		// mTopTitleView is not declared in this class, so it is inherited from KwbBaseActivity and
		// must be set before setupViews runs.
		mTopTitleView.setTitle(R.string.acitvity_classcircle_title_activities);
		mTopTitleView.setRightButtonText(R.string.classcircle_action_add);
		mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassCircleNewOrEditActivity.showEditActivity(ClassCircleActivitiesManageListActivity.this, mClassId);
			}
		});
		
		mListview = (DataListView) findViewById(R.id.listview);
		mListview.setDataCellClass(ActivitiesManageListCell.class);
		mListview.setSelector(new ColorDrawable(0));

		mListview.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int pageAt,
					int pageSize) {
				// The argument order differs from the parents' API: the fixed "2" comes first,
				// then the class id, then pageSize before pageAt.
				DataResult r = ApiClassGroup.getActivityListForManager("2", mClassId, pageSize, pageAt);
				// A failed call is returned as is so the list shows its error state. Otherwise only
				// the items are copied into a fresh result, each stamped with classId for the cells.
				if (r.hasError) {
					return r;
				}
				DataResult r2 = new DataResult();
				r2.append(r.items);
				r2.setAllItemsToStringValue("classId", mClassId);
				return r2;
			}
		}, true);
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
		initSwipeRefreshLayout();
		mSwipeLayout.setVisibility(View.VISIBLE);
	}
	
	private void initSwipeRefreshLayout(){
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,android.R.color.holo_blue_light, android.R.color.holo_green_light);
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
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Same top-of-list check as on the parents' list: the pull gesture refreshes only
				// when item 0 sits flush at the top.
				View firstview = view.getChildAt(firstVisibleItem);
				boolean enable = false;
				if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
					enable = true;
				}
				if (enable) {
					mSwipeLayout.setEnabled(true);
				} else {
					mSwipeLayout.setEnabled(false);
				}
			}
		};
		
		OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter adapter) {
				mSwipeLayout.setRefreshing(false);
			}
		};

		mListview.setDataListViewOnScrollListener(mOnScrollListener);
		mListview.setOnRefreshedListener(onDataRefreshedListener);
	}
	
	/**
	 * Also calls ClassCircleHomeActivity.setPageNeedRefresh, so one call flags this list and the
	 * home screen together.
	 */
	public static void setDataNeedRefresh(){
		mDataNeedRefresh = true;
		ClassCircleHomeActivity.setPageNeedRefresh();
	}
}
