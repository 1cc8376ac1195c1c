/*
 * Renders the kindergarten home tab: a header with school name, child name and school logo, a
 * fixed grid of eight feature modules, a banner carousel and a news list. initView binds the
 * views, builds the grid locally and starts GetHomePageTask, whose single response fills the logo,
 * the banner and the news list. Other screens raise two static flags through setDataNeedRefresh
 * and setDataNeedRefreshAllPage, and onResume consumes them to reload either the news list or the
 * whole page. The grid and the news list share one click handler, which tells them apart by the
 * AdapterView it is given.
 */
package com.zalvoria.app_student.pages.kindergarten.index;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiHome;
import com.zalvoria.app_student.pages.kindergarten.activities.ActivitiesDetailActivity;
import com.zalvoria.app_student.pages.kindergarten.activities.DynamicsHomeActivity;
import com.zalvoria.app_student.pages.kindergarten.activities.NewsDetailActivity;
import com.zalvoria.app_student.pages.kindergarten.activities.cell.NewsListViewCell;
import com.zalvoria.app_student.pages.kindergarten.dose.DoseListActivity;
import com.zalvoria.app_student.pages.kindergarten.studentfile.StudentFileHomeActivity;
import com.zalvoria.app_student.pages.square.SquareHomeActivity;
import com.zalvoria.app_student.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.grid.DataGridView;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.api.ApiPlan;
import com.zalvoria.libsv2.page.cells.IndexHomeCategoryGridCell;
import com.zalvoria.libsv2.page.classcircle.ClassCircleHomeActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.log.BabyGrowLogActivity;
import com.zalvoria.libsv2.page.recipes.RecipesHomeActivity;
import com.zalvoria.libsv2.page.video.VideoHomeListActvity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.ImageCycleView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GartenIndexHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private DataGridView mGridView;
	private DataListView mNewsListView;
	/**
	 * Static, so the flag is shared by every instance and can be raised from other screens without
	 * a reference to this fragment; onResume reads and clears it.
	 */
	private static boolean mDataNeedRefresh = false;
	private TextView mChangeChild;
	private ImageView mSchoolLogo;
	private TextView mSchoolChildName;
	/**
	 * One transformation instance is reused for every logo load in GetHomePageTask.
	 */
	private MaxInnerCircleTransformation mIconTransformation = new MaxInnerCircleTransformation();
	private ArrayList<ImageView> mViews = new ArrayList<>();
	private LinearLayout mAccessSquare;
	private DataResult mDataList;
	/**
	 * Shared the same way as mDataNeedRefresh; when both flags are set, this one wins in onResume.
	 */
	private static boolean mDataNeedRefreshAllPage = false;
	@Override
	public int getLayoutID() {
		return R.layout.garden_index_home_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A full-page refresh takes precedence and also clears the list-refresh flag, so at most
		// one action runs per resume. This branch rewrites the school and child name and reloads
		// logo, banner and news.
		if (mDataNeedRefreshAllPage) {
			mDataNeedRefreshAllPage = false;
			mDataNeedRefresh = false;
			// The reload runs only after initView has bound the name view; if it has not, both
			// flags are still cleared above and nothing reloads.
			if (mSchoolChildName != null) {
				mSchoolChildName.setText(UserInfo.getSchoolName()
						+ ">" + UserInfo.getStudentName());
				new GetHomePageTask().execute();
			}
		} else if (mDataNeedRefresh) {
			mDataNeedRefresh = false;
			new GetListDataTask().execute();
		}
		// Resumes the carousel paused in onPause; the view stays null until the first home-page
		// response has reached initBannerLayout.
		if (mImageCycleView != null) {
			mImageCycleView.startImageCycle();
		}
	}

	@Override
	public void onPause() {
		if (mImageCycleView != null) {
			mImageCycleView.pushImageCycle();
		}
		super.onPause();
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		mSchoolChildName = (TextView) findViewById(R.id.school_and_child_name);
		mSchoolChildName.setText(UserInfo.getSchoolName() + ">"
				+ UserInfo.getStudentName());
		mSchoolLogo = (ImageView) findViewById(R.id.school_logo);
		
		mChangeChild = (TextView) findViewById(R.id.index_page_change_child);
		// The student count arrives as a string and must parse as an integer, otherwise parseInt
		// throws NumberFormatException; the switch-child link shows only for two or more children.
		if(Integer.parseInt(UserInfo.getStudentCount())>1){
			mChangeChild.setVisibility(View.VISIBLE);
			mChangeChild.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChooseMyChildActivity.showChooseMyChildActivity(mFragmentActivity);
				}
			});
		}else{
			mChangeChild.setVisibility(View.GONE);
			
		}
		
		mGridView = (DataGridView) findViewById(R.id.homepage_gridview);
		mGridView.setDataCellClass(IndexHomeCategoryGridCell.class);
		// A transparent ColorDrawable as selector removes the pressed highlight from the grid
		// cells.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setScrollEnable(false);
		// The grid data is built here from local resources and is not reloaded from the server.
		mGridView.setupData(buildGridResult());
		mGridView.setOnItemClickListener(this);
		mNewsListView = (DataListView) findViewById(R.id.news_listview);
		mNewsListView.setDataCellClass(NewsListViewCell.class);
		mNewsListView.setOnItemClickListener(this);
		mAccessSquare = (LinearLayout) findViewById(R.id.access_into_square_layout);
		mAccessSquare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SquareHomeActivity.showSquareHomeActivity(mFragmentActivity);
			}
		});
		// The first load of logo, banner and news happens here; later reloads happen only
		// through setDataNeedRefresh, setDataNeedRefreshAllPage and onResume.
		new GetHomePageTask().execute();
	}

	/**
	 * Only raises the flag; the reload happens on this fragment's next onResume, so calling it
	 * while the fragment is already visible changes nothing until it resumes again.
	 */
	public static void setDataNeedRefresh() {
		mDataNeedRefresh = true;
	}

	public static void setDataNeedRefreshAllPage() {
		mDataNeedRefreshAllPage = true;
	}
	/**
	 * Builds the eight grid cells in display order. Each cell's ID is the same string resource
	 * used for its title, and onItemClick matches on that ID, so adding a module needs an entry
	 * here and a matching branch there.
	 */
	private DataResult buildGridResult() {
		DataResult result = new DataResult();
		DataItem item;

		item = new DataItem();
		item.setInt("ID", R.string.garten_module_activity);
		item.setString("title", getString(R.string.garten_module_activity));
		item.setInt("resId", R.drawable.homepage_news);
		result.addItem(item);
		
		item = new DataItem();
		item.setInt("ID", R.string.garten_module_class_circle);
		item.setString("title", getString(R.string.garten_module_class_circle));
		item.setInt("resId", R.drawable.home_classring_icon);
		result.addItem(item);

		item = new DataItem();
		item.setInt("ID", R.string.garten_module_recipe);
		item.setString("title", getString(R.string.garten_module_recipe));
		item.setInt("resId", R.drawable.homepage_meal);
		result.addItem(item);

		item = new DataItem();
		item.setInt("ID", R.string.garten_module_play_video);
		item.setString("title", getString(R.string.garten_module_play_video));
		item.setInt("resId", R.drawable.homepage_live);
		result.addItem(item);

		item = new DataItem();
		item.setInt("ID", R.string.garten_module_schedule);
		item.setString("title", getString(R.string.garten_module_schedule));
		item.setInt("resId", R.drawable.homepage_baby_timetable);
		result.addItem(item);

		item = new DataItem();
		item.setInt("ID", R.string.garten_module_files);
		item.setString("title", getString(R.string.garten_module_files));
		item.setInt("resId", R.drawable.homepage_baby_file);
		result.addItem(item);

		item = new DataItem();
		item.setInt("ID", R.string.garten_module_logs);
		item.setString("title", getString(R.string.garten_module_logs));
		item.setInt("resId", R.drawable.homepage_grow_mewsreel);
		result.addItem(item);
		
		item = new DataItem();
		item.setInt("ID", R.string.garten_module_dose);
		item.setString("title", getString(R.string.garten_module_dose));
		item.setInt("resId", R.drawable.dose_apply_medicine);
		result.addItem(item);
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both views register this fragment as their listener, so the parent reference decides
		// which data set the position indexes into.
		if (parent == mGridView) {
			DataItem item = mGridView.getDataItem(position);
				// An ID with no matching branch falls through and opens nothing.
				if (item.getInt("ID") == R.string.garten_module_activity) {
					DynamicsHomeActivity.showActivity(mFragmentActivity);
				} else if (item.getInt("ID") == R.string.garten_module_recipe) {
					RecipesHomeActivity.showRecipesHomeActivity(mFragmentActivity,true);
				} else if (item.getInt("ID") == R.string.garten_module_play_video) {
					VideoHomeListActvity.showActivity(mFragmentActivity);
				} else if (item.getInt("ID") == R.string.garten_module_schedule) {
					// The schedule opens as a web page whose address ApiPlan builds from the
					// current student id.
					ShowWebPageActivity.showWebPage(
							mFragmentActivity,
							"宝宝课表",
							ApiPlan.getWeeklyPlan(null,
									UserInfo.getStudentId()));
				} else if (item.getInt("ID") == R.string.garten_module_files) {
					StudentFileHomeActivity.showStudentFileHomeActivity(mFragmentActivity);
				} else if (item.getInt("ID") == R.string.garten_module_logs) {
					BabyGrowLogActivity.showBabyGrowLogActivity(mFragmentActivity,
							UserInfo.getStudentId());
				} else if (item.getInt("ID") == R.string.garten_module_dose) {
					DoseListActivity.show(mFragmentActivity);
				}else if(item.getInt("ID") == R.string.garten_module_class_circle){
					ClassCircleHomeActivity.show(mFragmentActivity,UserInfo.getClassId());
				}
		} else if (parent == mNewsListView) {
			// News rows open their detail screen by the row's "id" string, with the same false
			// flag the banner passes for news items.
			DataItem item = mNewsListView.getDataItem(position);
			NewsDetailActivity.showNewsDetailActivity(getActivity(),
					item.getString("id"), false);
		}
	}
	
	/**
	 * Stays null until the first successful home-page load reaches initBannerLayout, which is why
	 * onResume and onPause check it before use.
	 */
	private ImageCycleView mImageCycleView = null;

	/**
	 * Sizes the banner and hands the carousel its items; runs on every successful GetHomePageTask,
	 * each time giving the carousel a newly built item list.
	 */
	private void initBannerLayout(DataItemArray result) {
		RelativeLayout mBannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
		if (mBannerLayout != null){
			// Height follows the golden ratio of the screen width: a 1080-pixel-wide screen gives
			// 1080 / 1.618 ≈ 667.5, truncated by the int cast to 667 pixels.
			mBannerLayout.getLayoutParams().height = (int) (DeviceUtil.getScreenPixelsWidth()/ 1.618F);
		}
		List<DataItem> mBanner = new ArrayList<DataItem>();
		// Null entries are skipped, and real entries are marked isDefault false so displayImage
		// loads their imgUrl.
		if(result!=null && result.size()>0){
			for (int i=0; i<result.size(); i++) {
				DataItem item = result.getItem(i);
				if(item!=null){
					item.setBool("isDefault", false);
					mBanner.add(item);
				}
			}
		}else{
			// With a null or empty activity list, one item flagged isDefault keeps the carousel
			// non-empty; it carries no id, so onImageClick ignores taps on it.
			DataItem item = new DataItem();
			item.setBool("isDefault", true);
			mBanner.add(item);
		}

		//设置轮播 view
		mImageCycleView = (ImageCycleView) findViewById(R.id.imageCycleView);
		if (mImageCycleView != null)
			mImageCycleView.setImageResources(mBanner,
					mAdCycleViewListener, new ImageCycleView.PointViewSytleSetListener() {
				@Override
				public void initPointStyle(View view) {
					// Centers the indicator container while keeping its existing RelativeLayout
					// parameters.
					RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)view.getLayoutParams();
					((LinearLayout)view).setGravity(Gravity.CENTER);
					view.setLayoutParams(lp);
				}
			});
	}
	
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener(){
		@Override
		public void displayImage(DataItem imageData,Object imageAndText) {
			ImageView imageView = (ImageView)((RelativeLayout)imageAndText).findViewById(R.id.imageview);
			// Three cases: placeholder items get the bundled default image, items with an imgUrl
			// load it center-cropped to 320 by 198 dp (320 / 198 ≈ 1.616, close to the banner's
			// 1.618 ratio), and items with an empty imgUrl show the error drawable.
			if(imageData.getBool("isDefault")){
				imageView.setImageBitmap(BitmapUtil.getBitmapForResourceID(R.drawable.homepage_default_image));
			}else{
				if(!TextUtils.isEmpty(imageData.getString("imgUrl"))){
					Picasso.with(mFragmentActivity)
					.load(imageData.getString("imgUrl"))
					.resize(DeviceUtil.dip2px(320.0F), DeviceUtil.dip2px(198.0F))
					.centerCrop()
					.placeholder(R.drawable.common_image_rectangle_placeholder)
					.error(R.drawable.common_image_rectangle_placeholder_error)
					.into(imageView);
				}else{
					Picasso.with(mFragmentActivity)
					.load(R.drawable.common_image_rectangle_placeholder_error)
					.into(imageView);
				}
			}
		}

		@Override
		public void onImageClick(int position, View imageView, DataItem itemData) {
			ButtonBlockUtil.block300ms(imageView);
			String campusId = itemData.getString("id");
			// Items without an id, such as the placeholder, open nothing; type 1 opens the news
			// detail and any other type value opens the activity detail.
			if(!TextUtils.isEmpty(campusId)){
				if(itemData.getInt("type")==1){
					NewsDetailActivity.showNewsDetailActivity(getActivity(),itemData.getString("id"),false);
				}else{
						ActivitiesDetailActivity.showActivitesDetailActivity(getActivity(),itemData.getString("id"),false);
				}
			}
		}
	};

	/**
	 * Reloads only the news list from the parent home page. Logo and banner are loaded by
	 * GetHomePageTask.
	 */
	private class GetListDataTask extends SilentTask {

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiHome.getParentHomePage();
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (result.hasError) {
				Tips.showTips(result.message);
			} else {
				mNewsListView.setupData(result);
			}
		}

	}
	
	/**
	 * Loads the whole page from one home-page response: the logo and banner from detailinfo, and
	 * the news list from the result itself. It runs for the first load in initView and again after
	 * setDataNeedRefreshAllPage.
	 */
	private class GetHomePageTask extends SilentTask {

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiHome.getParentHomePage();
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On error only a tip is shown, and the current logo, banner and list stay as they
			// were.
			if (result.hasError) {
				Tips.showTips(result.message);
			} else {
				DataItem detailInfo = result.detailinfo;
				// A non-empty imgUrl is cropped to 48 by 48 dp and passed through the circle
				// transformation; otherwise the default logo is shown directly.
				if (!TextUtils.isEmpty(detailInfo.getString("imgUrl"))) {
					Picasso.with(mFragmentActivity)
							.load(detailInfo.getString("imgUrl"))
							.transform(mIconTransformation)
							.resize(DeviceUtil.dip2px(48),
									DeviceUtil.dip2px(48)).centerCrop()
							.placeholder(R.drawable.default_logo_icon)
							.error(R.drawable.default_logo_icon)
							.into(mSchoolLogo);
				} else {
					Picasso.with(mFragmentActivity)
							.load(R.drawable.default_logo_icon)
							.into(mSchoolLogo);
				}
				// The banner is rebuilt from the same activityList on every successful load.
				initBannerLayout(detailInfo.getDataItemArray("activityList"));
				
				DataResult adImgsResult = new DataResult();
				
				DataItemArray adImgsArray= detailInfo
						.getDataItemArray("activityList");
				mDataList = adImgsResult;
				
				if(adImgsArray!=null && adImgsArray.size()>0){
					adImgsResult.append(adImgsArray);
				}else{
					adImgsResult.addItem(new DataItem());
				}
				
				// The news list receives the same result that carried detailinfo, so its rows come
				// from that result's own items.
				mNewsListView.setupData(result);
				
			}

		}

	}
}
