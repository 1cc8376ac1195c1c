/*
 * Filter panel showing either one list (sort and growth-log types) or a two-level list in which
 * picking a category on the left fills the sub-items on the right. initView must run first: it
 * re-inflates the layout, finds the three lists and posts a background fetch whose source depends
 * on the filter type. When the fetch finishes, the matching lists are shown and filled, or the
 * loading text shows the error. Clicks on the single list or the right list report type, id and
 * value to OnItemClickListener; clicks on the left list only change the selection.
 */
package com.zalvoria.libsv2.page.course;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.misc.repeater.OnDataRefreshedListener;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiDict;
import com.zalvoria.libsv2.widget.LoadingTextView;

/**
 * 筛选模块
 * 运营列表筛选
 * 分类列表筛选
 * 排序
 *
 */
public class CourseFilterView extends LinearLayout implements AdapterView.OnItemClickListener {
	protected Context mContext;
	protected OnItemClickListener mItemClickListener;
	private int mFilterType;
	/**
	 * Filter-type codes given to initView; they choose both the data source in GetDictResultTask
	 * and whether one list or two are shown.
	 */
	public static final int BUSINESS = 0;
	public static final int CATEGORY = 1;
	public static final int SORT = 2;
	public static final int GROWTH_LOG = 21;

	private View mLayout;
	private LoadingTextView mLoadingTextView;
	private DataListView mBigTypeListView,mSmallTypeListView,mListView;
	private RelativeLayout mPageContentLayout;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mItemClickListener = onItemClickListener;
	}

	public CourseFilterView(Context context) {
		super(context);
		this.mContext = context;
	}

	public CourseFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CourseFilterView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Each call inflates the layout again into this view, replacing the previous copy of its
	 * children, and restarts loading.
	 */
	public void initView(int filterType){
		mFilterType = filterType;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		removeAllViews();
		// With attachToRoot true, inflate returns this view itself, so later lookups through
		// mLayout search the freshly inflated children.
		mLayout = inflater.inflate(R.layout.course_filter_view_layout, this, true);
		initListViewData();
	}

	private void initListViewData() {
		mLoadingTextView = (LoadingTextView) mLayout.findViewById(R.id.loading_textview);
		mPageContentLayout =(RelativeLayout) mLayout.findViewById(R.id.page_content_layout);
		mListView = (DataListView)mLayout.findViewById(R.id.sort_list);
		mListView.setDataCellClass(FilterViewSmallTypeCell.class);
		mListView.setOnItemClickListener(this);
		ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
		// The single list is a third of the screen width, e.g. 360 px on a 1080 px screen.
		layoutParams.width = DeviceUtil.getScreenPixelsWidth()/3;
		mListView.setLayoutParams(layoutParams);

		mSmallTypeListView = (DataListView)mLayout.findViewById(R.id.filter_small_type_listview);
		mSmallTypeListView.setSelector(R.color.transparent);
		mSmallTypeListView.setDataCellClass(FilterViewSmallTypeCell.class);
		mSmallTypeListView.setOnItemClickListener(this);
		mBigTypeListView = (DataListView)mLayout.findViewById(R.id.filter_big_type_listview);
		mBigTypeListView.setSelector(R.color.transparent);
		mBigTypeListView.setDataCellClass(FilterViewBigTypeCell.class);
		mBigTypeListView.setOnItemClickListener(this);
		mBigTypeListView.setKeepDataWhenOnRefresh(false);//关闭“缓存优先”功能
		mBigTypeListView.setOnRefreshedListener(new OnDataRefreshedListener() {
			@Override
			public void onRefreshed(DataAdapter adapter) {
				//缺省（主页刷新时）: 选中第0项
				setLeftBigCategorySelected(0);
			}
		});

		populateActions();
	}

	/**将主布局背景设为常规背景色*/
	public void decreaseBlackBackgroud() {
		RelativeLayout mainLayout = (RelativeLayout) mLayout.findViewById(R.id.layout);
		mainLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_kwb_bg));
	}

	/** 
	 * 设置选中的筛选大类
	 */
	private void setLeftBigCategorySelected(int itemPosition){
		//1. 选中指定Item: 背景变白, 文字变绿
		DataItem bigCategoryItem = mBigTypeListView.getDataItem(itemPosition);
		// Nothing changes when getDataItem returns null for the position.
		if(bigCategoryItem != null){
			// Clearing the flag on all items first leaves one left item marked;
			// FilterViewBigTypeCell reads this flag to pick its colours.
			mBigTypeListView.getDataList().setAllItemsToBooleanValue(FilterViewBigTypeCell.ITEM_SELECTED_KEY, false);
			bigCategoryItem.setBool(FilterViewBigTypeCell.ITEM_SELECTED_KEY, true);
			mBigTypeListView.notifySyncDataSet(true);//立刻进行本地更新

			//2. 刷新相应的小类列表
			DataResult smallCatergoryData = new DataResult();
			// A category with no "list" array leaves the right list showing its previous contents.
			if(bigCategoryItem.getDataItemArray("list") != null){
				smallCatergoryData.append(bigCategoryItem.getDataItemArray("list"));
				mSmallTypeListView.setupData(smallCatergoryData);
				// setSelection is posted so it runs after the new data has been set, scrolling the
				// right list back to the top.
				mSmallTypeListView.post(new Runnable(){
					@Override
					public void run() {
						mSmallTypeListView.setSelection(0);
					}
				});
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Right-list and single-list clicks report the row's id and value with the current filter
		// type; a left-list click only moves the selection and is not reported.
		if(parent == mSmallTypeListView){
			DataItem typeItem = mSmallTypeListView.getDataItem(position);
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(mFilterType,typeItem.getString("id"), typeItem.getString("value"));
			}
		}else if(parent == mListView){
			DataItem typeItem = mListView.getDataItem(position);
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(mFilterType,typeItem.getString("id"), typeItem.getString("value"));
			}
		} else if(parent == mBigTypeListView){
			setLeftBigCategorySelected(position);
		}
	}

	private void populateActions() {
		// Posted so the loading state and fetch begin after the freshly inflated views are
		// attached; the content stays hidden until the task finishes.
		post(new Runnable() {
			@Override
			public void run() {
				mLoadingTextView.showLoadingText();
				mPageContentLayout.setVisibility(GONE);
				// A new task object is made each time; an existing one is cancelled before being
				// replaced.
				if (mGetDictResultTask == null) {
					mGetDictResultTask = new GetDictResultTask();
					mGetDictResultTask.execute();
				} else {
					mGetDictResultTask.cancel(true);
					mGetDictResultTask = new GetDictResultTask();
					mGetDictResultTask.execute();
				}
			}
		});
	}

	private GetDictResultTask mGetDictResultTask;
	private class GetDictResultTask extends SilentTask {
		@Override
		protected DataResult doInBackground(String... arg0) {
			DataResult dataResult = null;
		// GROWTH_LOG fetches its own dictionary by type code, BUSINESS and CATEGORY have their own
		// lists, and every other type, SORT included, fetches dictionary 9.
		if (mFilterType == GROWTH_LOG){
			dataResult = ApiDict.getDict(mFilterType);
		} else if (mFilterType == BUSINESS) {
			dataResult = ApiDict.getBusinessList();
		} else if (mFilterType == CATEGORY) {
			dataResult = ApiDict.getCategoryList();
		} else {
			dataResult = ApiDict.getDict(9);
		}
			
			return dataResult;
		}
		
		@Override
		protected void onTaskFinished(DataResult result) {
			// result is used without a null check; on error the content stays hidden and only the
			// message is shown.
			if(!result.hasError){
				mLoadingTextView.hide();
				mPageContentLayout.setVisibility(VISIBLE);
				if(mFilterType == SORT || mFilterType == GROWTH_LOG) {//排序、成长记录：单列表
					mBigTypeListView.setVisibility(GONE);
					mSmallTypeListView.setVisibility(GONE);
					mListView.setVisibility(VISIBLE);
					mListView.setupData(result);
				} else{//不包括排序
					mBigTypeListView.setVisibility(VISIBLE);
					mSmallTypeListView.setVisibility(VISIBLE);
					mListView.setVisibility(GONE);
					mBigTypeListView.setupData(result);
					// Selecting item 0 fills the right list straight after loading.
					setLeftBigCategorySelected(0);
				}
			}else{
				mLoadingTextView.showErrorText(result.message);
			}
		}
	}

	/**
	 * Row for the right list and the single list: shows the item's "value" with its bottom divider
	 * always visible.
	 */
	private static class FilterViewSmallTypeCell extends DataCell{
		private TextView mTitle;
		private View mBottomView;

		@Override
		public int getCellViewLayoutID() {
			return R.layout.filter_single_text_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView)findViewById(R.id.item_title);
			mBottomView = findViewById(R.id.item_bottom_line);
		}

		@Override
		public void bindData() {
			mBottomView.setVisibility(View.VISIBLE);
			mTitle.setText(mDetail.getString("value"));
		}
	}

	/**
	 * Row for the left list; when ITEM_SELECTED_KEY is set the title gets a white background and
	 * green text, otherwise the other background and the normal title colour.
	 */
	public static class FilterViewBigTypeCell extends DataCell {
		private TextView mTitle = null;
		public static final String ITEM_SELECTED_KEY = "item-selected";

		@Override
		public int getCellViewLayoutID() {
			return R.layout.filter_single_text_item;
		}

		@Override
		public void bindView() {
			mTitle = (TextView)findViewById(R.id.item_title);
		}

		@Override
		public void bindData() {
			mTitle.setText(mDetail.getString("value"));
			if (mDetail.getBool(ITEM_SELECTED_KEY)) {
				mTitle.setBackgroundColor(Color.parseColor("#ffffffff"));
				mTitle.setTextColor(AppMain.getApp().getResources().getColor(R.color.green));
			}else{
				mTitle.setBackgroundColor(Color.parseColor("#ffedf0f0"));
				mTitle.setTextColor(AppMain.getApp().getResources().getColor(R.color.common_list_title_text_color));
			}
		}
	}


	/**
	 * Receives the filter type given to initView plus the clicked row's "id" and "value" strings.
	 */
	public interface OnItemClickListener {
		void onItemClick(int type,String id, String value);
	}
}
