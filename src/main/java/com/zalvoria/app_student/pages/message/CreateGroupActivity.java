/*
 * Lets the user pick friends and start a new group chat with them. setupViews wires the title bar,
 * pinyin sidebar and friend list. The check listener tracks the chosen ids and their count, and
 * the confirm button joins the ids for CreateGroupTask. A static flag set through setRefreshPage
 * makes onResume reload the list once.
 */
package com.zalvoria.app_student.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.message.cell.NoFriendsEmptyCell;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinPopupWindow;
import com.zalvoria.libsv1.list.pinyin.PinYinSideBar;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

import java.util.ArrayList;

public class CreateGroupActivity extends KwbBaseActivity{
	
	private TopTitleView mTopView;
	private PinYinDataListView mListViewFriends;//好友列表
	private PinYinSideBar mPinYinSideBar;//快速索引sidebar
	
	
	private ArrayList<String> mFriendIds = new ArrayList<String>();//选中好友的id
	private int mCount = 0;//选中的好友数量
	
	private static boolean mIsRefresh = false;//是否刷新视图
	

	/**
	 * @param activity
	 * 外部启动控件入口
	 */
	public static void showCreateGroupActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CreateGroupActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle params) {
		
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.message_create_group_activity);
		
		mTopView = (TopTitleView) findViewById(R.id.top_title_view);
		mTopView.setTitle("发起群聊");
		mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CreateGroupActivity.this.finish();
			}
		});
		// The label "确定(n)" is not set here; the loader's posted runnable writes it first, once
		// friends are found.
		mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//确定，创建群聊
				if(mFriendIds.size() > 0){
					StringBuffer des = new StringBuffer();
					for(String id: mFriendIds){
						des.append(id);
						des.append(",");
					}
					// Removes the trailing comma: ids [3, 5] become "3,5," and then "3,5".
					// mFriendIds is non-empty here, so the buffer holds at least one character.
					des.deleteCharAt(des.length()-1);
					if(!TextUtils.isEmpty(des)){
						new CreateGroupTask(des.toString()).execute();
					}
				}else{
					Tips.showTips("未选择好友~");
				}
			}
		});
		
		mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
		mPinYinSideBar.setPopupWindow(PinYinPopupWindow.with(this)
				.setParentView(findViewById(R.id.main_layout)));
		mPinYinSideBar.setVisibility(View.INVISIBLE);
		
		mListViewFriends = (PinYinDataListView) findViewById(R.id.create_group_list_view);
		CreateGroupCellSelector cellSelector = new CreateGroupCellSelector();
		mListViewFriends.setDataCellSelector(cellSelector);
		// With no friends, the list shows NoFriendsEmptyCell in place of rows.
		mListViewFriends.setEmptyCellClass(NoFriendsEmptyCell.class);
		cellSelector.setmOnCheckListener(new CreateGroupCellSelector.OnCheckListener() {
			
			@Override
			public void check(boolean isChecked, DataItem dataItem) {
				//选中好友
				if(isChecked){
					// The count and the id list change together, and writing "isChecked" keeps the
					// cell from reporting the same state again when it is rebound.
					mCount++;
					mFriendIds.add(dataItem.getString("id"));
					dataItem.setBool("isChecked", true);
					mTopView.setRightButtonText("确定("+mCount+")");
				}else{
					mCount--;
					dataItem.setBool("isChecked", false);
					mFriendIds.remove(dataItem.getString("id"));
					mTopView.setRightButtonText("确定("+mCount+")");
				}
			}
		});
		
		mListViewFriends.setDataLoader(new PinYinSortDataLoader("name") {
			
			@Override
			public DataResult fetchOriginalData(DataAdapter adapter,int pageAt, int countPerPage) {
				
				DataResult list=ApiGroup.getFriendList();
				// Any result with zero items hides the confirm button and the sidebar. The
				// runnables are posted to the list view, so the changes run on its UI thread 200
				// ms later.
				if(list.getItemsCount()<=0){
					mListViewFriends.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mTopView.setRightButtonVisible(false);
							mPinYinSideBar.setVisibility(View.GONE);
						}
					}, 200);
					list.message = "您当前还没有好友。点击下面的按钮可以邀请好友。";
				}else{
					mListViewFriends.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mTopView.setRightButtonVisible(true);
							// Rewriting the label here also restores the current count after a
							// reload.
							mTopView.setRightButtonText("确定("+mCount+")");
							mPinYinSideBar.setVisibility(View.VISIBLE);
						}
					}, 200);
				}
				

				return list;
			}
		},true);
		mPinYinSideBar.setListView(mListViewFriends);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is static and shared by every instance; it is cleared before refreshData, so
		// each request causes only one reload.
		if(mIsRefresh&&mListViewFriends!=null){
			mIsRefresh=false;
			mListViewFriends.refreshData();
		}
	}
	
	/**
	 * @param isRefresh
	 * 外部设置是否刷新视图
	 */
	public static void setRefreshPage(boolean isRefresh){
		mIsRefresh=isRefresh;
	}
	
	/**
	 * Runs ApiGroup.createGroup with the joined ids captured at click time; the params passed to
	 * execute are ignored.
	 */
	private class CreateGroupTask extends SilentTask {
		private String mFriendId;
		public CreateGroupTask(String mFiendId) {
			mFriendId = mFiendId;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiGroup.createGroup(mFriendId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On success with an id in detailinfo, opens the new chat with its id and name and
			// closes this screen. On success without an id, the screen stays open with no message.
			// On failure, the server message is shown in an alert.
			if(!result.hasError) {
				if(result.detailinfo!= null && !TextUtils.isEmpty(result.detailinfo.getString("id"))) {
					ChatAvtivity.showChatActivity(CreateGroupActivity.this, result.detailinfo.getString("id"), result.detailinfo.getString("name"),true,false);
					CreateGroupActivity.this.finish();
				}
			}
			else {
				Tips.showAlert(result.message);
			}
		}
		
	}
	
}
