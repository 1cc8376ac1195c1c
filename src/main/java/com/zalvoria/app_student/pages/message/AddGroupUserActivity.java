/*
 * Lets the user pick friends to add to an existing group. The launcher packs the group id and the
 * current members into the intent, and onInitParams reads them before setupViews builds the list.
 * The loader flags friends who are already members. The check listener keeps mCount, mFriendIds
 * and each item's "isChecked" in step. The confirm button joins the ids for AddGroupUserTask,
 * which on success opens the chat, flags GroupManageView to reload and closes this screen.
 */
package com.zalvoria.app_student.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.mine.contact.InviteFriendActivity;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.pinyin.PinYinDataListView;
import com.zalvoria.libsv1.list.pinyin.PinYinPopupWindow;
import com.zalvoria.libsv1.list.pinyin.PinYinSideBar;
import com.zalvoria.libsv1.list.pinyin.PinYinSortDataLoader;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.GroupManageView;

import java.util.ArrayList;

public class AddGroupUserActivity extends KwbBaseActivity{
	
	private TopTitleView mTopView;
	private PinYinDataListView mListViewFriends;//好友列表
	private PinYinSideBar mPinYinSideBar;//快速索引sidebar
	private Button mNoFriendButton;//没有好友按钮
	private ArrayList<String> mFriendIds = new ArrayList<String>();//选中好友的id
	private int mCount = 0;//选中的好友数量
	private String mGroupId;//群id
	private DataResult mUserIds;//群好友集合
	
	private static boolean mIsRefresh = false;//是否刷新视图
	
	
	/**
	 * @param activity
	 * 外部启动控件入口
	 */
	public static void showAddGroupUserActivity(Activity activity,String groupId,DataResult userIds) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("groupId", groupId);
		b.putParcelable("userIds", userIds);
		intent.putExtras(b);
		intent.setClass(activity, AddGroupUserActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mGroupId = params.getString("groupId");
		mUserIds = params.getParcelable("userIds");
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.message_add_group_user_activity);
		
		mTopView = (TopTitleView) findViewById(R.id.top_title_view);
		mTopView.setTitle("选择好友");
		mTopView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddGroupUserActivity.this.finish();
			}
		});
		// The count starts at 0 here and is rewritten by the check listener on every tick or
		// untick.
		mTopView.setRightButtonText("确定("+mCount+")");
		mTopView.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//确定，添加群成员
				if(mFriendIds.size() > 0){
					StringBuffer des = new StringBuffer();
					for(String id: mFriendIds){
						des.append(id);
						des.append(",");
					}
					// Drops the trailing comma left by the loop: ids [7, 9] give "7,9," and then
					// "7,9". mFriendIds is non-empty here, so there is always a character to
					// delete. If every id is an empty string, the result is empty and no task
					// starts.
					des.deleteCharAt(des.length()-1);
					if(!TextUtils.isEmpty(des)){
						new AddGroupUserTask(des.toString(), mGroupId).execute();
					}
				}else{
					Tips.showTips("未选择好友~");
				}
			}
		});
		
		mNoFriendButton = (Button) findViewById(R.id.no_friend_button);
		// Stays hidden until the loader finds no friends; tapping it opens the invite-friend
		// screen.
		mNoFriendButton.setVisibility(View.GONE);
		mNoFriendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InviteFriendActivity.showInviteFriendActivity(AddGroupUserActivity.this);
			}
		});
		
		mPinYinSideBar = (PinYinSideBar) findViewById(R.id.list_sidebar);
		mPinYinSideBar.setPopupWindow(PinYinPopupWindow.with(this)
    			.setParentView(findViewById(R.id.main_layout)));
		// INVISIBLE keeps the sidebar's space while the list loads; the loader's posted runnable
		// later shows it or removes it.
		mPinYinSideBar.setVisibility(View.INVISIBLE);
		
		mListViewFriends = (PinYinDataListView) findViewById(R.id.add_group_user_list_view);
		CreateGroupCellSelector cellSelector = new CreateGroupCellSelector();
		mListViewFriends.setDataCellSelector(cellSelector);
		cellSelector.setmOnCheckListener(new CreateGroupCellSelector.OnCheckListener() {
			
			@Override
			public void check(boolean isChecked, DataItem dataItem) {
				//选中好友
				if(isChecked){
					// mCount and mFriendIds move together, so the button text matches the number
					// of ids sent. The cell calls this only when the box differs from "isChecked",
					// and writing that flag here stops a later rebind from counting the same
					// friend twice.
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
				if(!list.hasError){
					if(list.getItemsCount()<=0){
						// Posting to a view runs the visibility changes on the UI thread's queue
						// 200 ms later, whichever thread calls the loader. With no friends, only
						// the invite button remains.
						mNoFriendButton.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mTopView.setRightButtonVisible(false);
								mPinYinSideBar.setVisibility(View.GONE);
								mNoFriendButton.setVisibility(View.VISIBLE);
							}
						}, 200);
						list.message = "您当前还没有好友。点击下面的按钮可以邀请好友。";
						
					}else{
						mNoFriendButton.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mTopView.setRightButtonVisible(true);
								mPinYinSideBar.setVisibility(View.VISIBLE);
								mNoFriendButton.setVisibility(View.GONE);
							}
						}, 200);
					}
					// Marks each friend who is already a member with "isAlreadyChecked", which the
					// cell uses to disable its box. The else branch keeps an earlier true, so the
					// flag ends true if any member matches. For example, with members [u1, u2] and
					// friends [u2, u3], the u1 pass leaves both false, and the u2 pass sets u2
					// true and leaves u3 false.
					if(mUserIds != null){
						for(int i = 0; i < mUserIds.getItemsCount();i++){
							for(int j = 0; j < list.getItemsCount();j++){
								if(mUserIds.getItem(i).getString("userId").equals(list.getItem(j).getString("id"))){
									list.getItem(j).setBool("isAlreadyChecked", true);
								}else{
									if(list.getItem(j).getBool("isAlreadyChecked")){
										list.getItem(j).setBool("isAlreadyChecked", true);
									}else{
										list.getItem(j).setBool("isAlreadyChecked", false);
									}									
								}
							}
						}
						
					}
						

					return list;
				}
				return list;
			}
		},true);
		mPinYinSideBar.setListView(mListViewFriends);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// mIsRefresh is static, so a flag set while this screen is away causes one reload on
		// return and is then cleared.
		if(mIsRefresh&&mListViewFriends!=null){
			mIsRefresh=false;
			mListViewFriends.refreshData();
		}
	}
	
	/**
	 * Holds the joined ids and the group id captured at click time; the params passed to execute
	 * are ignored.
	 */
	private class AddGroupUserTask extends ProgressTipsTask {
		
		private String mUserIds;
		private String mId;

		public AddGroupUserTask(String userIds, String id) {
			mUserIds = userIds;
			mId = id;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return ApiGroup.addUser(mId,mUserIds);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// The server's message is shown whether or not the call failed. Only on success does
			// it open the chat (when a group id comes back), flag GroupManageView to reload and
			// close this screen.
			Tips.showTips(result.message);
			if(!result.hasError){
				if(!TextUtils.isEmpty(result.detailinfo.getString("groupId"))){
					ChatAvtivity.showChatActivity(AddGroupUserActivity.this, result.detailinfo.getString("groupId"), null,true,false);
				}
				GroupManageView.setDataNeedRefresh();
				AddGroupUserActivity.this.finish();
			}
		}
		
	}

}
