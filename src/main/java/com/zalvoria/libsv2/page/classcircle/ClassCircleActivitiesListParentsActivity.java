/*
 * Shows a class's activities to parents as a paged list topped by an image banner, for the class
 * id that showActivity puts in the launch bundle. The list's DataLoader calls the API for each
 * page and returns the result unchanged. On the first page it also uses runOnUiThread to post two
 * view updates: one rebuilds the banner from "activityList", the other adds a manage button when
 * "activityFlag" is 1. Tapping a banner image or a list row opens the parents' detail screen with
 * the item's "id". The banner's cycling starts in onResume and stops in onPause, but only once
 * initBannerLayout has found the view, and swipe-to-refresh is allowed only while the list is
 * scrolled to its top.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.cell.ClassCircleActivitiesParentsCell;
import com.zalvoria.libsv2.page.classcircle.view.BannerHeaderListView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.ImageCycleView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClassCircleActivitiesListParentsActivity extends KwbBaseActivity {
	private String mClassId;
	private BannerHeaderListView mDataListView;
	/**
	 * Stays null until the first page loads and initBannerLayout finds the view, which is why
	 * onResume and onPause check it before use.
	 */
	private ImageCycleView mImageCycleView = null;
	private SwipeRefreshLayout mSwipeLayout;
	private TopTitleView mTopTitleView;
	
	/**
	 * Each banner page is a RelativeLayout holding R.id.imageview and R.id.text. A default item
	 * shows only the bundled image. Other items load "imgUrl" through Picasso, or the error
	 * drawable when the URL is empty, and hide the caption when "title" is empty.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener(){
		public void displayImage(DataItem imageData, Object imageView) {
			ImageView image = (ImageView) ((RelativeLayout) imageView).findViewById(R.id.imageview);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			TextView imageText = (TextView) ((RelativeLayout) imageView).findViewById(R.id.text);
			
			// "isDefault" is stamped on every item by initBannerLayout, so it is always present
			// here.
			boolean isDefaultImage = imageData.getBool("isDefault");
			if(isDefaultImage){
				image.setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.homepage_default_image));
			}else{
				if(!TextUtils.isEmpty(imageData.getString("imgUrl"))){
					Picasso.with(ClassCircleActivitiesListParentsActivity.this).load(imageData.getString("imgUrl")).placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.common_image_rectangle_placeholder_error).into(image);
				}else{
					Picasso.with(ClassCircleActivitiesListParentsActivity.this).load(R.drawable.common_image_rectangle_placeholder_error).into(image);
				}
				if(!TextUtils.isEmpty(imageData.getString("title"))){
					imageText.setVisibility(View.VISIBLE);
					imageText.setText(imageData.getString("title"));
				}else{
					imageText.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onImageClick(int position,View imageView, DataItem imageData) {
			ButtonBlockUtil.block300ms(imageView);
			if(!TextUtils.isEmpty(imageData.getString("id"))){
				ClassCircleActivitiesDetailForParentsActivity.showActivity(ClassCircleActivitiesListParentsActivity.this, imageData.getString("id"));
			}
			
		}
	};
	
	/**
	 * The bundle key "classId" must match the one read in onInitParams.
	 */
	public static void showActivity(Activity activity, String classId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("classId", classId);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleActivitiesListParentsActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mImageCycleView != null){
			mImageCycleView.startImageCycle();
		}
	}

	@Override
	public void onPause() {
		if(mImageCycleView != null){
			mImageCycleView.pushImageCycle();
		}
		super.onPause();
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mClassId = bundle.getString("classId");
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.class_circle_activities_parents_activity);
		mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		mTopTitleView.setTitle("班级活动");
		mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mDataListView = (BannerHeaderListView) findViewById(R.id.listview);
		mDataListView.setDataCellClass(ClassCircleActivitiesParentsCell.class);
		mDataListView.setSelector(new ColorDrawable(0));
		mDataListView.setDataLoader(new DataLoader(){
			@Override
			public DataResult fetchData(DataAdapter dataAdapter,int pageAt, int pageSize) {
				// Whether or not the call fails, r goes back to the list as is, and the banner and
				// title-bar work below only reads it.
				DataResult r = ApiClassGroup.getActivityListForParents(mClassId, 2, pageAt, pageSize);
				if (!r.hasError){
					final DataItem detailInfo = r.detailinfo;
					// Only page 1 touches the banner and the title bar, so loading later pages
					// does not rebuild the banner or add the listener again.
					if(pageAt == 1 && detailInfo != null){
						if(detailInfo.getDataItemArray("activityList") != null){
							runOnUiThread(new Runnable() {
								public void run() {
									initBannerLayout(detailInfo.getDataItemArray("activityList"));	
								}
							});
						}
						// For any other flag value the right button is left as the layout defines
						// it.
						if(detailInfo.getInt("activityFlag") == 1){
							runOnUiThread(new Runnable() {
								public void run() {
									mTopTitleView.setRightButtonText("管理");
									mTopTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ClassCircleActivitiesManageListActivity.showActivity(ClassCircleActivitiesListParentsActivity.this,mClassId);
										}
									});
								}
							});
						}
					}
				}
				return r;
			}
		}, true);
		mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DataItem itemData = mDataListView.getDataItem(position);
				if(!TextUtils.isEmpty(itemData.getString("id"))){
					ClassCircleActivitiesDetailForParentsActivity.showActivity(ClassCircleActivitiesListParentsActivity.this, itemData.getString("id"));
				}
			}  
		});
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.live_swipe_container);
		initSwipeRefreshLayout();
		mSwipeLayout.setVisibility(View.VISIBLE);
	}
	
	private void initBannerLayout(DataItemArray result){
		// The banner height follows the golden ratio of the screen width: 1080 px / 1.618 =
		// 667.49, which the int cast truncates to 667 px.
		RelativeLayout mBannerLayout = (RelativeLayout)mDataListView.findViewById(R.id.bannerLayout);
		if(mBannerLayout != null){
			ViewGroup.LayoutParams params = mBannerLayout.getLayoutParams();
			params.height = (int) (DeviceUtil.getScreenPixelsWidth()/1.618f);
		}
		
		List<DataItem> mBanner = new ArrayList<DataItem>();
		// A null or empty list becomes a single default item, so the banner never gets zero pages.
		// Null entries are skipped, and every real item is marked non-default on the response's
		// own objects.
		if(result != null && result.size()>0){
			for (int i = 0; i < result.size(); i++) {
				DataItem rnItem = result.getItem(i);
				if(rnItem != null){
					rnItem.setBool("isDefault", false);
					mBanner.add(rnItem);
				}
			}
		}else{
			DataItem imageItem = new DataItem();
			imageItem.setBool("isDefault", true);
			mBanner.add(imageItem);
		}
		
		// Looked up in the activity's layout each time the first page loads. If no view is found,
		// the banner gets no images and the lifecycle calls stay skipped.
		mImageCycleView = (ImageCycleView) findViewById(R.id.imageCycleView);
		if(mImageCycleView != null){
			mImageCycleView.setmBottomBgVisibility(true);
			mImageCycleView.setImageResources(mBanner, mAdCycleViewListener, new ImageCycleView.PointViewSytleSetListener() {
				@Override
				public void initPointStyle(View pointLayoutView) {
					// Centers the page-indicator dots. The casts assume the dots sit in a
					// LinearLayout whose parent is a RelativeLayout.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pointLayoutView.getLayoutParams();
			    	((LinearLayout) pointLayoutView).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
			    	pointLayoutView.setLayoutParams(params);
				}
			});
		}
	}
	
	/**
	 * Connects the pull gesture to a data refresh and stops the spinner when the list reports that
	 * a refresh has finished.
	 */
	private void initSwipeRefreshLayout(){
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,android.R.color.holo_blue_light, android.R.color.holo_green_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mDataListView.refreshData();
			}
		});
		
		AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Refresh is enabled only when item 0 is first and its top edge is at 0, or no
				// child is laid out yet. For example, with item 0 scrolled up 5 px its top is -5,
				// so a pull-down scrolls the list back instead of starting a refresh.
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
				// Runs after every refresh, whether started by a swipe or not, so the spinner does
				// not keep spinning.
				mSwipeLayout.setRefreshing(false);
			}
		};

		mDataListView.setDataListViewOnScrollListener(mOnScrollListener);
		mDataListView.setOnRefreshedListener(onDataRefreshedListener);
	}
}
