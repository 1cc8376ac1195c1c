/*
 * Lists the user's children loaded by ApiChildren.getChildrenList. The title's add button opens
 * ChildAddFormActivity, and tapping a row opens ChildActivity with that child's id and data. A
 * static refresh flag, raised by ChildListActivity.setListDataNeedRefresh, makes onResume reload
 * the list once.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiChildren;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ChildrenHomeActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	
	public static void showMyChildrenList(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ChildrenHomeActivity.class);
		activity.startActivity(intent);
	}
	/**
	 * Static and shared by every instance; onResume resets it after reloading.
	 */
	public static boolean mListDataNeedRefresh=false;
	
	public static void setListDataNeedRefresh() {
		mListDataNeedRefresh=true;
	}
	
	private DataListView mListview;
	
	/**
	 * This screen reads no extras.
	 */
	@Override
	protected void onInitParams(@NonNull Bundle params) {
	}
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mine_my_children_activity);
		TopTitleView topView = (TopTitleView)findViewById(R.id.top_title_view);
		topView.setTitle("我的宝宝");
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				backToParentActivity();
			}
		});
		topView.setRightImageResource(R.drawable.libsv2_icon_title_add);
		topView.getRightImageButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ChildAddFormActivity.showForm(ChildrenHomeActivity.this);
			}
		});
		mListview=(DataListView) findViewById(R.id.children_list);
		mListview.setDataCellClass(ChildrenHomeListCell.class);
		mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListview.setOnItemClickListener(this);
		mListview.setDataLoader(new DataLoader(){
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageIndex,
					int offset) {
				DataResult result= ApiChildren.getChildrenList();
				// An empty result with no message from the server gets a hint to use the top-right
				// button. A message that is already present, such as error text, is kept.
				if(result.getItemsCount()<1 && TextUtils.isEmpty(result.message)){
					result.message="点击右上角的按钮，添加宝宝信息。";
				}
				return result;
			}
		},true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mListDataNeedRefresh){
			// Cleared before refreshData so each flag raise leads to only one reload.
			mListDataNeedRefresh=false;
			mListview.refreshData();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(parent==mListview){
			DataItem childDetail=mListview.getDataItem(position);
			ChildActivity.showModifyChild(this, childDetail.getString("id"),childDetail);
		}
	}
}
