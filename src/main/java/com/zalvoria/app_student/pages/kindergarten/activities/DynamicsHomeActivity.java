/*
 * Shows two paged lists, news and activities, each inside its own pull-to-refresh container, and
 * switches between them with a two-tab bar that hides one container and shows the other. Both
 * lists load pages through ApiDynamics.getActivityList with a different type code, and a tapped
 * row opens its detail page. Any pull gesture, or the first resume after setDataNeedRefresh was
 * called, reloads both lists. Each list's refreshed callback stops only its own container's
 * spinner.
 */
package com.zalvoria.app_student.pages.kindergarten.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.activities.cell.ActivitiesListViewCell;
import com.zalvoria.app_student.pages.kindergarten.activities.cell.NewsListViewCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiDynamics;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class DynamicsHomeActivity extends KwbBaseActivity {
	
	/**
	 * Static, so one flag is shared by every instance; it is set from outside through
	 * setDataNeedRefresh and consumed once by the next onResume.
	 */
	private static boolean mDataNeedRefresh = false;
	private DataListView mNewsListView = null;
	private DataListView mActivitiesListView = null;
	
	private SwipeRefreshLayout mNewsSwipeLayout;
	private SwipeRefreshLayout mAcitivitiesSwipeLayout;

	/**
	 * Type codes passed as the first argument of getActivityList; each tab's loader sends its own
	 * code so the two lists are fetched separately.
	 */
	private static final String DYNAMICS = "1";//新闻
	private static final String ACTIVITIES = "2"; //活动
	
	/**
	 * Starts this screen from the given activity with an explicit intent that carries no extras.
	 */
	public static void showActivity(
			Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, DynamicsHomeActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle savedInstanceState) {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {

		setContentView(R.layout.dynamics_home_layout);
		
		TopTitleView mTitleView = (TopTitleView) this
				.findViewById(R.id.top_title_view);

		mTitleView.setTitle(getString(R.string.activity_title_campus_dynamics));
		mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mTitleView.setRightButtonText("我参加的");
		mTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyJoinedActivity.showMyJoinedActivity(DynamicsHomeActivity.this);
			}
		});
		
		// The list views must be found before the two init*SwipeRefreshLayout calls below, because
		// those install scroll and refreshed listeners on them.
		mNewsListView = (DataListView) findViewById(R.id.news_list_view);
		mActivitiesListView = (DataListView) findViewById(R.id.activities_list_view);
		mNewsSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.news_swipe_container);
		mAcitivitiesSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.activities_swipe_container); 
		
		initNewsSwipeRefreshLayout();
		initActivitiesSwipeRefreshLayout();
		initListView();
		BaseTabBar mTabBar = (BaseTabBar) findViewById(R.id.tab_bar);
			// Tab index 0 shows the news container and index 1 the activities container; any other
			// index is ignored.
			BaseTabBar.with(this)
				.addTab("新闻")
				.addTab("活动")
				.setOnItemClickListener(new BaseTabBar.OnItemClickListener() {
					
					@Override
					public void onItemClick(BaseTabBar tabBar,
							BaseTabBar.BaseTabBarItem item, int position) {
						switch(position){
						case 0:
							selectListView(mNewsSwipeLayout);
							break;
						case 1:
							selectListView(mAcitivitiesSwipeLayout);
							break;
						default:
							break;
						}
					}
				}).into(mTabBar);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so one setDataNeedRefresh call causes exactly one
		// reload.
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			setRefresh();
		}
	}
	
	private void initListView() {
		mNewsListView = (DataListView) findViewById(R.id.news_list_view);
		mNewsListView.setDataCellClass(NewsListViewCell.class);
		mNewsListView.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter mAdapter, int pageAt, int pageSize) {
				// The API takes page size before page index, the reverse of fetchData's parameter
				// order.
				DataResult result = ApiDynamics.getActivityList(DYNAMICS,pageSize,pageAt);
				// When the request succeeded but returned no items and the server sent no message,
				// the local empty-list text is filled in so the list shows a reason instead of
				// staying blank.
				if (!result.hasError && result.getItemsCount() <= 0 && TextUtils.isEmpty(result.message)) 
					result.message = getString(R.string.activity_campus_dynamics_messages_nonews);
				return result;
			}
		}, true);
		
		
		mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is checked for null before its "id" is read and passed to the detail
				// page.
				DataItem mItem = mNewsListView.getDataItem(position);
				if(mItem != null){
					NewsDetailActivity.showNewsDetailActivity(DynamicsHomeActivity.this,
						mItem.getString("id"),false);
				}
			}
		});
		
		mActivitiesListView = (DataListView) findViewById(R.id.activities_list_view);
		mActivitiesListView.setDataCellClass(ActivitiesListViewCell.class);
		//加载列表数据
		mActivitiesListView.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter mAdapter, int pageAt, int pageSize) {
				DataResult result = ApiDynamics.getActivityList(ACTIVITIES,pageSize,pageAt);
				if (!result.hasError && result.getItemsCount() <= 0 && TextUtils.isEmpty(result.message)) 
					result.message = getString(R.string.activity_campus_dynamics_messages_nonews);
				return result;
			}
		}, true);
		
	
		mActivitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DataItem mItem = mActivitiesListView.getDataItem(position);
				if(mItem != null){
						ActivitiesDetailActivity.showActivitesDetailActivity(DynamicsHomeActivity.this,
							mItem.getString("id"),false);
				}
			}
			
		});
	}
	private void initNewsSwipeRefreshLayout(){
		mNewsSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, 
        		android.R.color.holo_blue_light, android.R.color.holo_green_light);
        mNewsSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull on the news tab reloads both lists through setRefresh, not just this one.
                setRefresh();
            }
        });
        
        //监听ListView 滚动位置
        AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Swipe is enabled only at the very top: first visible position 0 and its view's
                // top at 0, or no view at all. For example, firstVisibleItem 0 with a top of -20
                // disables it, so a downward drag scrolls the list instead of starting a refresh.
                View firstview = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
                    mNewsSwipeLayout.setEnabled(true);
                } else {
                    mNewsSwipeLayout.setEnabled(false);
                }
            }
        };
        //监听刷新完成
        OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {

            @Override
            public void onRefreshed(DataAdapter adapter) {
                // Runs when the list finishes a refresh and clears the spinner the swipe started;
                // without it the indicator would keep spinning.
                mNewsSwipeLayout.setRefreshing(false);
            }
        };
        //设置监听器
        mNewsListView.setDataListViewOnScrollListener(mOnScrollListener);
        mNewsListView.setOnRefreshedListener(onDataRefreshedListener);
	}
	
	/**
	 * Same setup as the news container, bound to the activities container and list.
	 */
	private void initActivitiesSwipeRefreshLayout(){
		mAcitivitiesSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, 
				android.R.color.holo_blue_light, android.R.color.holo_green_light);
		mAcitivitiesSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}
		});
		
		//监听ListView 滚动位置
		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				View firstview = view.getChildAt(firstVisibleItem);
				// Same top-of-list test as the news list; see the example there.
				if (firstVisibleItem == 0 && (firstview == null || firstview.getTop() == 0)) {
					mAcitivitiesSwipeLayout.setEnabled(true);
				} else {
					mAcitivitiesSwipeLayout.setEnabled(false);
				}
			}
		};
		//监听刷新完成
		OnDataRefreshedListener onDataRefreshedListener = new OnDataRefreshedListener() {
			
			@Override
			public void onRefreshed(DataAdapter adapter) {
				mAcitivitiesSwipeLayout.setRefreshing(false);
			}
		};
		//设置监听器
		mActivitiesListView.setDataListViewOnScrollListener(mOnScrollListener);
		mActivitiesListView.setOnRefreshedListener(onDataRefreshedListener);
	}
    /**
     * Shows the given container and hides the other. The check is by reference, so the argument
     * must be one of the two fields. Example: passing the activities layout sets news to GONE,
     * skips activities in setViewInVisibile, then makes activities VISIBLE.
     */
    public void selectListView(SwipeRefreshLayout listViewSwipe){
		setViewInVisibile(mNewsSwipeLayout,listViewSwipe);
		setViewInVisibile(mAcitivitiesSwipeLayout,listViewSwipe);
		listViewSwipe.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides view unless it is the one to keep.
	 */
	private void setViewInVisibile(View view,View mView){
		if(view != mView){
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes effect at the next onResume of any instance, because the flag is static.
	 */
	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}
    /**
     * Reloads both lists; the null checks cover calls made before setupViews has found the views.
     */
    public void setRefresh(){
    	if(mNewsListView != null){
    		mNewsListView.refreshData();
    	}
    	if(mActivitiesListView != null){
    		mActivitiesListView.refreshData();
    	}
		
	}

}
