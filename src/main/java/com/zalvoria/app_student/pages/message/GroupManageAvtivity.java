/*
 * Hosts a GroupManageView for one group and turns its done-callbacks into navigation. The launcher
 * passes the group id, the name and the contact flag. onInitParams reads them before setupViews
 * hands them to the view, and onResume is forwarded to the view.
 */
package com.zalvoria.app_student.pages.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.GroupManageView;
import com.zalvoria.libsv2.page.sns.MessageHomeView;

public class GroupManageAvtivity extends KwbBaseActivity {
	
	private String mGroupId;//群id
	private String mGroupName;//群名称
	private GroupManageView mGroupManageView;
	private boolean mIsContact;
	
	/**
	 * @param activity
	 * 外部启动控件入口
	 */
	public static void showGroupManageAvtivity(Activity activity,String groupId,String groupName,boolean isContact) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("groupId", groupId);
		b.putString("groupName", groupName);
		b.putBoolean("isContact", isContact);
		intent.putExtras(b);
		intent.setClass(activity, GroupManageAvtivity.class);
		// Started for a result with request code 0, so the result set in doneChangeGroupName
		// reaches the starting activity.
		activity.startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle params) {
		mGroupId = params.getString("groupId");
		mGroupName = params.getString("groupName");
		mIsContact = params.getBoolean("isContact");
		
	}
	
	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.group_manage_activity);
		mGroupManageView = (GroupManageView) findViewById(R.id.group_manage_view);
		mGroupManageView.showGroupManageActivity(mGroupId, mGroupName, mIsContact);
		mGroupManageView.setOnClickDoneListener(new GroupManageView.OnClickDoneListener() {
			
			@Override
			public void doneFinish() {
				backToParentActivity();
			}
			
			@Override
			public void doneAccessChat(String groupName) {
				// Opens the chat with the group id held here and the name the view supplies, then
				// flags the message home list to reload.
				ChatAvtivity.showChatActivity(GroupManageAvtivity.this, mGroupId, groupName,true,false);
				MessageHomeView.setDataNeedRefresh();
			}

			@Override
			public void doneAddGroupFriend(DataResult groupUsers) {
				// Passes the view's current members so the add screen can disable their rows.
				AddGroupUserActivity.showAddGroupUserActivity(GroupManageAvtivity.this, mGroupId,groupUsers);
			}

			@Override
			public void doneChangeGroupName(String groupName) {
				Intent intent = new Intent();
				intent.putExtra("groupName", groupName);
				// Result code 520520 carries the new name under "groupName"; this screen stays
				// open.
				GroupManageAvtivity.this.setResult(520520, intent);
				MessageHomeView.setDataNeedRefresh();
			}

		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mGroupManageView != null){
			mGroupManageView.onResume();
		}
	}
	
}
