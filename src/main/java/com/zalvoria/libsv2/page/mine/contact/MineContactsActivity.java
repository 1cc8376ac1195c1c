/*
 * Contacts screen with two data lists, friends and joined groups, switched by a two-tab bar so
 * only one is visible at a time. setupViews builds the title bar and its popup menu, then
 * initListView wires both lists to their API loaders, and only after that the tab bar is attached
 * and the friend list is shown. A static refresh flag lets other screens ask for both lists to
 * reload the next time this screen resumes. Taps on list rows open the group-management or
 * friend-info screen for the tapped item.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.BaseTabBar;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.mine.MineLocalContactsActivity;
import com.zalvoria.libsv2.page.sns.GroupManageAvtivity;

/**
 * 我的通讯录，好友列表和群列表
 * ClassName: MineContactsActivity
 * @Description: 我的通讯录，好友列表和群列表 
 */
public class MineContactsActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {
	private DataListView mGroupList;
	private DataListView mFriendList;
	/**
	 * Static, so it is shared by every instance and can be set while this screen is not in front;
	 * onResume consumes it.
	 */
	private static boolean mIsRefresh = false;

	/**
	 * Starts this screen from the given activity; no extras are passed, and onInitParams reads
	 * none.
	 */
	public static void showMineContactsActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MineContactsActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle extras) {}
	
	@Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.mine_contacts_acticity);
        TopTitleView mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle("通讯录");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mTopTitleView.setRightImageResource(R.drawable.mine_icon_user);
        mTopTitleView.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataPopupWindow popupWindow = DataPopupWindow.build();
                // The order in which actions are added sets the positions checked below: 0 is the
                // first action, 1 the second.
                popupWindow.addAction("发起群聊").addAction("添加好友");
                popupWindow.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem mPopupItem, int position) {
                        // Position 0 opens group creation; any other position opens the local
                        // contacts screen.
                        if (position == 0) {
                            CreateGroupActivity.showCreateGroupActivity(MineContactsActivity.this);
                        } else {
                        	MineLocalContactsActivity.showMineLocalContactsActivity(MineContactsActivity.this);
                        }
                    }
                });
                popupWindow.showAsLeftDropDown(v);
            }
        });
        
        // Must run before the tab bar and selectListView below, since both use mFriendList and
        // mGroupList, which are still null until this call.
        initListView();
		BaseTabBar mTabBar = (BaseTabBar) findViewById(R.id.tab_bar);
		BaseTabBar.with(this)
			.addTab("好友")
			.addTab("我的群")
			.setOnItemClickListener(new BaseTabBar.OnItemClickListener() {
				@Override
				public void onItemClick(BaseTabBar bar, BaseTabBar.BaseTabBarItem item, int position) {
					// 0 is the friends tab and 1 the groups tab, matching the addTab order; any
					// other position changes nothing.
					switch (position) {
					case 0 :
						selectListView(mFriendList);
						break;
					case 1:
						selectListView(mGroupList);
						break;
					}
				}
			})
			.into(mTabBar);
		// The friend list is shown first, matching tab 0.
		selectListView(mFriendList);
    }
	
	/**
	 * Called by other screens, for example after a friend's remark is saved, to make the next
	 * onResume reload both lists.
	 */
	public static void setRefreshPage(boolean isRefresh) {
	    mIsRefresh = isRefresh;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The flag is cleared before reloading, so one request causes exactly one reload even if
	    // onResume runs again.
	    if(mIsRefresh) {
	        mIsRefresh = false;
	        if(mFriendList != null) {
	            mFriendList.refreshData();
	        }
	        if(mGroupList != null) {
	            mGroupList.refreshData();
	        }
	    }
	}
	
	/**
	 * 初始化群列表和好友列表
	 * 
	 * @Title: initListView
	 */
	private void initListView(){
		mGroupList = (DataListView) findViewById(R.id.mine_contacts_my_group);
		mGroupList.setDataCellSelector(new MineContactsListCellSelector());
		mGroupList.setSelector(R.color.transparent);
		mGroupList.setScrollEnable(true);
		mGroupList.setOnItemClickListener(this);
		// Only the group list gets this empty cell, so an empty group list shows the result
		// message; the friend list sets no empty cell here.
		mGroupList.setEmptyCellClass(LongMessageEmptyCell.class);
		mGroupList.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				DataResult result=ApiGroup.getMyGroupList();
				// The server's message is kept when present; only a null or empty message is
				// replaced with the default hint, so the empty cell always has text.
				if(TextUtils.isEmpty(result.message)){
					result.message="您暂时还没加入任何群，别低调了，去爆发你的小宇宙吧。";
				}
				return result;
			}
		}, true);
		
		mFriendList = (DataListView) findViewById(R.id.mine_contacts_my_friend);
		mFriendList.setDataCellSelector(new MineContactsListCellSelector());
		mFriendList.setScrollEnable(true);
		mFriendList.setSelector(R.color.transparent);
		mFriendList.setOnItemClickListener(this);
		mFriendList.setDataLoader(new DataLoader() {
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				DataResult result=ApiGroup.getFriendList();
				if(TextUtils.isEmpty(result.message)){
					result.message="您还没有好友，快去添加好友进行互动吧。";
				}
				return result;
			}
		}, true);
	}
	
	/**
	 * 显示listview
	 */
	public void selectListView(DataListView listView) {
		// Hides each list that is not the argument, then shows the argument; for example, passing
		// mGroupList sets mFriendList to GONE and mGroupList to VISIBLE.
		setViewInVisibile(mGroupList, listView);
		setViewInVisibile(mFriendList, listView);
		listView.setVisibility(View.VISIBLE);
	}

	private void setViewInVisibile(View view, View visibileView) {
		if (view != visibileView) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent is compared by identity with the two list fields to tell which list was
		// tapped; a tap from any other view does nothing.
		if(parent == mGroupList) {			//群
			DataItem item = mGroupList.getDataItem(position);
			GroupManageAvtivity.showGroupManageAvtivity(MineContactsActivity.this, item.getString("id"), item.getString("name"), true);
		} else if(parent == mFriendList) {	//好友
			MineFriendInfoActivity.showMineFriendInfoActivity(this, mFriendList.getDataItem(position).getString("id"));
		}
	}
}
