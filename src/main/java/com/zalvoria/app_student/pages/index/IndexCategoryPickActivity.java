/*
 * Two-pane category picker: big categories in a list on the left, their child categories in a grid
 * on the right. showPickActivity passes a community id, a category id and name and a BDLocation as
 * extras, which onInitParams reads back. setupViews posts initListViewData, which sets up both
 * views and starts LoadCatagoryDataTask for mCatagoryId. On success the list gets the big
 * categories and, 300 ms later, the first is selected, which fills the grid from its "list" array.
 * Tapping a grid item or the all-courses label opens CourseListActivity with the stored location.
 */
package com.zalvoria.app_student.pages.index;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.course.CourseListActivity;
import com.zalvoria.app_student.pages.index.cell.IndexCategoryPickGridCell;
import com.zalvoria.app_student.pages.index.cell.IndexCategoryPickListCell;
import com.zalvoria.libsv1.app.AppTasks;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.grid.AnimationGridView;
import com.zalvoria.libsv1.list.AnimationListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.MApiDict;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

/**
 * 分类选择页面所对应的activity
 * 
 */
public class IndexCategoryPickActivity extends KwbBaseActivity{
	
	private String mCommunityId;
	private String mCatagoryId;
	private String mCatagoryName;
	/**
	 * No default exists for the location; callers must pass a non-null one, since
	 * openCourseListPage reads its coordinates directly.
	 */
	private BDLocation mBDLocation;
	
	private AnimationListView mListView;
	private AnimationGridView mGridView;
	
	/**
	 * 打开选择页面选择
	 * 
	 * @param fromActivity
	 * @param communityId
	 * @param catagoryId 当前选择的行业id
	 * @param catagoryName 当前选择的行业名称
	 * @param location
	 */
	public static void showPickActivity(Activity fromActivity , String communityId ,
			String catagoryId , String catagoryName , BDLocation location){
		Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    // These extra keys must match the ones read in onInitParams.
	    bundle.putString("communityId", communityId);
	    bundle.putString("catagoryId", catagoryId);
	    bundle.putString("catagoryName", catagoryName);
	    bundle.putParcelable("bdLocation", location);
	    
	    intent.putExtras(bundle);
	    intent.setClass(fromActivity, IndexCategoryPickActivity.class);
	    fromActivity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		// A missing string extra becomes "", so the fields are never null after this.
		mCommunityId = bundle.getString("communityId", "");
		mCatagoryId = bundle.getString("catagoryId" , "");
		mCatagoryName = bundle.getString("catagoryName" , "");
		mBDLocation = (BDLocation) bundle.getParcelable("bdLocation");
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.index_category_pick_activity);
		
		TextView mTextViewAllCourses = (TextView) findViewById(R.id.category_all_courses);
		mListView = (AnimationListView) findViewById(R.id.category_big_type);
		mGridView = (AnimationGridView) findViewById(R.id.category_small_type);
		
		
		TopTitleView mTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		mTitleView.setTitle(mCatagoryName);
		mTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextViewAllCourses.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The all-courses label opens the list for the whole current category, not a child
				// category.
				openCourseListPage(mCatagoryId);
			}
		});
		// Posting defers data setup to the UI thread's queue, after setupViews has returned.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				initListViewData();
			}
		});
	}
	
	/**
	 * 打开课程列表页
	 * @param categoryId
	 */
	private void openCourseListPage(String categoryId){
		// Longitude is passed before latitude.
		CourseListActivity.showListActivity(this, mCommunityId, categoryId,
				mBDLocation.getLongitude(), mBDLocation.getLatitude());
		
	}
	
	private void initListViewData(){
		// The selector is transparent; the chosen big category is tracked by the item-selected
		// flag set in setLeftBigCategorySelected.
		mListView.setSelector(R.color.transparent);
		mListView.setDataCellClass(IndexCategoryPickListCell.class);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setLeftBigCategorySelected(position);
			}
		});

		mGridView.setSelector(R.color.transparent);
		mGridView.setDataCellClass(IndexCategoryPickGridCell.class);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataItem item = mGridView.getDataItem(position);
				if (item != null) {
					openCourseListPage(item.getString("id"));					
				}
			}
		});
		
		// The "" argument is unused; the task loads using the id given to its constructor.
		new LoadCatagoryDataTask(mCatagoryId).execute("");
	}
	
	/**
	 * 设置左侧指定排列的大分类item桉下去后的视图变化<br>
	 * 右侧小分类需要对应变化
	 * 
	 * @param position 当前选中的大分类的下标
	 */
	private void setLeftBigCategorySelected(int position){
		// Clears item-selected on every big category, sets it on the chosen one and refreshes the
		// list. Then wraps that item's "list" array in a new DataResult for the grid and scrolls
		// the grid to its top after layout. If no item is at position, nothing changes.
		DataItem item = mListView.getDataItem(position);
		if(item != null){
			mListView.getDataList().setAllItemsToBooleanValue("item-selected", false);
			item.setBool("item-selected", true);
			mListView.notifySyncDataSet(true);
			
			DataResult result = new DataResult();
			result.append(item.getDataItemArray("list"));
			mGridView.setupData(result);
			
			mGridView.post(new Runnable() {
				@Override
				public void run() {
					mGridView.setSelection(0);
				}
			});
		}
	}
	
	
	private class LoadCatagoryDataTask extends ProgressTipsTask{
		private String mId;
		public LoadCatagoryDataTask(String id){
			mId = id;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			//加载分类数据
			return MApiDict.getCategoryList(mId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On error an alert is shown, and its button closes the page.
			if(result.hasError){
				Tips.showAlert(IndexCategoryPickActivity.this, result.message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}else{
				//设置大分类以及小分类的数据
				mListView.setupData(result);
				// Selects index 0, 300 ms after the list data is set, so the grid starts with the
				// first big category's children.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						setLeftBigCategorySelected(0);
					}
				}, 300);
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Registers the task with AppTasks for this activity before showing the waiting tip.
			AppTasks.AddTask(IndexCategoryPickActivity.this, this);
			Tips.showWaitingTips("处理中请等待…", this,new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					// Back while waiting closes the page; returning false leaves the key event
					// unconsumed.
					case KeyEvent.KEYCODE_BACK: 
						finish();break;
					default:break;
					}
					return false;
				}
			});
		}
	}
	
}
