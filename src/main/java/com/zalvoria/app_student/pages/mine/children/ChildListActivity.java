/*
 * Shows one child's list of schools or of tutoring agencies, picked by the "isChildSchoolList"
 * extra that only showSchoolList sets. setupViews sets the title and add-button text, then
 * installs a loader that calls ApiChildren.getChildOrganList with type "2" for schools or "3"
 * otherwise. Tapping a row opens the matching edit form. The add button, or the empty cell's
 * button, opens the matching add form. A static refresh flag, raised through
 * setListDataNeedRefresh (ChildSchoolFormActivity calls it after a save), makes onResume reload
 * the list once.
 */
package com.zalvoria.app_student.pages.mine.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.api.ApiChildren;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ChildListActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	//获取课外辅导机构列表
	public static void showAgencyList(Activity activity,String childId) {
		Intent intent = new Intent();
		intent.putExtra("childId", childId);
		intent.setClass(activity, ChildListActivity.class);
		activity.startActivity(intent);
	}
//	获取学校列表
	public static void showSchoolList(Activity activity,String childId) {
		Intent intent = new Intent();
		intent.putExtra("childId", childId);
		intent.putExtra("isChildSchoolList", true);
		intent.setClass(activity, ChildListActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Static, so every instance in the process shares it; onResume consumes it and resets it to
	 * false.
	 */
	public static boolean mListDataNeedRefresh=false;
	/**
	 * Also flags the children home list, so both screens reload after a school or agency changes.
	 */
	public static void setListDataNeedRefresh() {
		mListDataNeedRefresh=true;
		ChildrenHomeActivity.setListDataNeedRefresh();
	}
	private Button mAddButton;
	
	private String mChildId;
	
	private DataListView mListview;
	private boolean mIsChildSchoolList;
	
	
	
	@Override
	protected void onInitParams(@NonNull Bundle params) {
		// A missing extra gives agency mode and an empty child id.
		mIsChildSchoolList = params.getBoolean("isChildSchoolList", false);
		mChildId = params.getString("childId", "");
	}
	
	public boolean isChildSchoolList(){
		return mIsChildSchoolList;
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.children_school_list_activity);
		mAddButton=(Button) findViewById(R.id.next_button);
		mAddButton.setOnClickListener(this);
		// Stays hidden until fetchData finds at least one item; an empty list shows
		// ChildListEmptyCell, which has its own add button.
		mAddButton.setVisibility(View.GONE);
		TopTitleView topView = (TopTitleView)findViewById(R.id.top_title_view);
		if(mIsChildSchoolList){
			topView.setTitle("宝宝就读学校");
			mAddButton.setText("添加学校");
		}else{
			topView.setTitle("宝宝课外辅导机构");
			mAddButton.setText("添加课外辅导机构");
		}
		topView.getGoBackButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ChildListActivity.this.finish();
			}
		});
		mListview=(DataListView) findViewById(R.id.modify_children_listview);
		mListview.setDataCellClass(ChildListCell.class);
		mListview.setEmptyCellClass(ChildListEmptyCell.class);
		mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListview.setOnItemClickListener(this);
		mListview.setDataLoader(new DataLoader(){
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageIndex,
					int offset) {
				String type;
				if(mIsChildSchoolList){
					// "2" is the same type ChildSchoolFormActivity posts when saving a school.
					type="2";
				}else{
					type="3";
				}
				DataResult result= ApiChildren.getChildOrganList(mChildId,type);
				// The button is shown through runOnUiThread so the change runs on the main thread
				// whichever thread the loader uses. An error or empty result leaves it as it was.
				if(!result.hasError && result.getItemsCount()>0){
					ChildListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAddButton.setVisibility(View.VISIBLE);
						}
					});
				}
				return result;
			}
		},true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mListDataNeedRefresh){
			// Cleared before refreshData so one save causes one reload.
			mListDataNeedRefresh=false;
			mListview.refreshData();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(parent==mListview){
			DataItem detail=mListview.getDataItem(position);
			if(mIsChildSchoolList){
				ChildSchoolFormActivity.showEditForm(this, mChildId,detail.getString("id"), detail);
			}else{
				ChildAgencyFormActivity.showEditForm(this, mChildId,detail.getString("id"), detail);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// Clicks from ChildListEmptyCell's button also arrive here, because that button has the
		// same next_button id.
		switch (view.getId()) {
		case R.id.next_button:
			if(mIsChildSchoolList){
				ChildSchoolFormActivity.showAddForm(this, mChildId);
			}else{
				ChildAgencyFormActivity.showAddForm(this, mChildId);
			}
			break;
		default:
			break;
		}
	}
}
