/*
 * Shows a single paged list of the activities the user joined, loaded through
 * ApiDynamics.getMyActivityList, and opens the activity detail page when a row is tapped. A static
 * flag set by setDataNeedRefresh makes the next onResume reload the list once.
 */
package com.zalvoria.app_student.pages.kindergarten.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.activities.cell.ActivitiesListViewCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 我参加的
 */
public class MyJoinedActivity extends KwbBaseActivity {

	/**
	 * Static, so it is shared across instances; it is cleared by the resume that consumes it.
	 */
	private static boolean mDataNeedRefresh = false;
	private DataListView mActivitiesListView = null;

	public static void showMyJoinedActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MyJoinedActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so one request causes one reload.
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			mActivitiesListView.refreshData();
		}
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.my_joined_dynamics);
		
		TopTitleView mTitleView = (TopTitleView) findViewById(R.id.top_title_view);

		mTitleView.setTitle("我参加的");
		mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mActivitiesListView = (DataListView) findViewById(R.id.joined_list_view);
		mActivitiesListView.setDataCellClass(ActivitiesListViewCell.class);
		//加载列表数据
		mActivitiesListView.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter mAdapter, int pageAt, int pageSize) {
				// Page size comes before page index, the reverse of fetchData's parameter order.
				DataResult result = ApiDynamics.getMyActivityList(pageSize,pageAt);
				// If the request succeeded with zero items and no server message, the same
				// empty-list string as the campus dynamics screen is shown instead of a blank
				// list.
				if (!result.hasError && result.getItemsCount() <= 0 && TextUtils.isEmpty(result.message)) 
					result.message = getString(R.string.activity_campus_dynamics_messages_nonews);
				return result;
			}
		}, true);
		
	
		mActivitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is checked for null before its "id" is read and passed to the detail
				// page.
				DataItem mItem = mActivitiesListView.getDataItem(position);
				if(mItem != null){
						ActivitiesDetailActivity.showActivitesDetailActivity(MyJoinedActivity.this,
								mItem.getString("id"),false);
				}
			}
		});
	}

	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}
}
