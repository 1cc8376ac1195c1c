/*
 * Lists square posts page by page: the DataListView asks the DataLoader for each page, passing the
 * last location given to setCurrentBDLocation. A swipe calls refreshData, and the refreshed
 * listener stops the spinner. The static mDataNeedRefresh flag lets other screens mark the list
 * stale, but the reload happens only when the host calls onResume.
 */
package com.zalvoria.libsv2.page.square;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiSquare;
import com.zalvoria.libsv2.page.square.cell.SquareHomeListCell;

/**
 * 广场首页
 */
public class SquareHomeView extends LinearLayout {

	private BDLocation mBDLocation;

	/**
	 * Static, so one flag serves every instance; onResume clears it before reloading, so one
	 * setDataNeedRefresh call causes at most one reload.
	 */
	private static boolean mDataNeedRefresh = false;
	/** 广场列表 */
	private DataListView mListView;
	/** 标题 */
	private TopTitleView mTopTitleView;
	/** 滚动刷新 */
	private SwipeRefreshLayout mSwipeContainer;

	/**
	 * 需要刷新数据
	 */
	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}

	/**
	 * 恢复时候调用
	 */
	public void onResume() {
		if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			setRefresh();
		}
	}

	public SquareHomeView(Context context) {
		super(context);
		initView(context);
	}

	public SquareHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SquareHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * 设置当前位置
	 * 
	 * @param bdLocation
	 */
	public void setCurrentBDLocation(BDLocation bdLocation) {
		mBDLocation = bdLocation;
	}

	/**
	 * 界面初始化
	 */
	private void initView(final Context context) {
		View rootView = LayoutInflater.from(context).inflate(R.layout.square_home_view, this, true);

		// 标题
		mTopTitleView = (TopTitleView) rootView.findViewById(R.id.top_title_view);
		mTopTitleView.setTitle("广场");
		mTopTitleView.getGoBackButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back and add buttons act only when the view sits in an Activity context;
				// otherwise taps do nothing.
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.finish();
				}
			}
		});

		mTopTitleView.setRightImageResource(R.drawable.libsv2_icon_title_add);
		mTopTitleView.getRightImageButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					SquarePublishNewActivity.showPublish(activity);
				}
			}
		});

		// 列表
		mListView = (DataListView) rootView.findViewById(R.id.list_view);
		mListView.setDataCellClass(SquareHomeListCell.class);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent == mListView) {
					DataItem item = mListView.getDataItem(position);
					// Unlike the title buttons, this casts context to Activity without checking,
					// so the view must be created with an Activity for post details to open.
					SquareDetailActivity.showSquareDetailActivity((Activity) context, item.getString("id"), false);
				}
			}
		});

		mListView.setDataLoader(new DataLoader() {

			@Override
			public DataResult fetchData(DataAdapter dataAdapter, int pageAt, int pageSize) {
				// Without a location set, 0 is sent for both longitude and latitude.
				double longitude = 0;
				double latitude = 0;
				if (mBDLocation != null) {
					longitude = mBDLocation.getLongitude();
					latitude = mBDLocation.getLatitude();
				}
				DataResult dataResult = ApiSquare.getSquareList(pageAt, pageSize, longitude, latitude);
				// A successful empty page with no server message gets a default prompt to publish.
				if (!dataResult.hasError && dataResult.getItemsCount() <= 0 && TextUtils.isEmpty(dataResult.message)) {
					dataResult.message = "还没有人发布广场哦，快去发布吧。";
				}
				return dataResult;
			}
		}, true);

		// 使用滚动刷新的容器
		mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		mSwipeContainer.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
			android.R.color.holo_blue_light, android.R.color.holo_green_light);
		mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mListView.refreshData();
			}
		});
		// 控制滚动刷新动作
		mListView.setDataListViewOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while the first item is the top visible row, so
				// dragging down mid-list scrolls instead of refreshing.
				if (firstVisibleItem == 0) {
					mSwipeContainer.setEnabled(true);
				}
				else {
					mSwipeContainer.setEnabled(false);
				}
			}
		});

		mListView.setOnRefreshedListener(new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter adapter) {
				// Stops the spinner when the list reports a refresh done, whether it was started
				// by a swipe or by setRefresh.
				mSwipeContainer.setRefreshing(false);
			}
		});
	}

	public void setBackButtonHidden() {
		mTopTitleView.hideGoBackButton();
	}

	/**
	 * 刷新列表
	 */
	public void setRefresh() {
		mListView.refreshData();
	}
}
