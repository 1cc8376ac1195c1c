/*
 * Profile page for one user, identified by the friendId extra. The list's loader fetches the
 * user's info, merges it into the shared mFrinedInfo item and replaces the result with menu rows
 * built from it; a delayed post then fills the header and the action button on the UI thread. The
 * action button opens a private chat for friends or runs an add-friend task for others, and it
 * stays hidden when the page shows the signed-in user. Tapping the remark row opens a form popup,
 * and its update task saves the remark, reloads the list and flags the contacts screen to refresh.
 */
package com.zalvoria.libsv2.page.mine.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiGroup;
import com.zalvoria.libsv2.form.FormPopupWindow;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;
import com.zalvoria.libsv2.page.integral.IntegralDetailActivity;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.squareup.picasso.Picasso;

/**
 * 好友、群主、群员信息管理页面
 * 
 * ClassName: MineFriendInfoActivity
 * @Description: 好友、群主、群员信息管理页面 
 */
public class MineFriendInfoActivity extends KwbBaseActivity implements
											View.OnClickListener,AdapterView.OnItemClickListener{
	private MineFrinendInfoListView mListview;
	private String mFriendId;							//好友 id
	/**
	 * Created empty so reads before loading finishes return defaults; the loader, refreshPageInfo,
	 * buildDataResult and both click handlers all read it.
	 */
	private DataItem mFrinedInfo = new DataItem();	//朋友的信息
	private Button mGoToChat;	//进入聊天

	public static void showMineFriendInfoActivity(Activity activity, String friendId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("friendId", friendId);
		intent.putExtras(bundle);
		intent.setClass(activity, MineFriendInfoActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitParams(@NonNull Bundle extras) {
		// Requires the friendId extra set by showMineFriendInfoActivity; every API call and screen
		// launch here uses it.
		mFriendId = extras.getString("friendId");
	}
	
	@Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.mine_friend_info_activity);
        TopTitleView mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle("好友资料");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mGoToChat = (Button) findViewById(R.id.go_to_chat_button);
        // Hidden until the friend info loads; refreshPageInfo then decides whether it is shown and
        // what it says.
        mGoToChat.setVisibility(View.GONE);
        mGoToChat.setOnClickListener(this);
        initListView();
    }
	
	/**
	 * 初始化好友信息列表
	 * 
	 * @Title: initListView 
	 * @Description: 初始化好友信息列表
	 */
	private void initListView(){
		mListview = (MineFrinendInfoListView) findViewById(R.id.mine_friend_manage_listview);
		mListview.setVisibility(View.VISIBLE);
		mListview.setDataCellClass(CommonSingleTextCell.class);
		mListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListview.setScrollEnable(false); //禁止滚动
		mListview.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData(DataAdapter adapter, int pageAt, int pageSize) {
				DataResult result  = ApiGroup.getFriendInfo(mFriendId);
				if(!result.hasError) {
					// Merges the server detail into the shared item; a later reload, such as after
					// a remark update, appends into the same item again.
					mFrinedInfo.append(result.detailinfo);
					// View.postDelayed runs refreshPageInfo on the UI thread 200 ms later, so the
					// header and button are only updated after the info has been merged.
					mGoToChat.postDelayed(new Runnable() {
						
						@Override
						public void run() {
						    //刷新主人的信息
						    refreshPageInfo();
						}
					}, 200);
					// On success the server result is replaced by the built menu rows, so the list
					// shows menu entries, not raw friend data; on error the original result and
					// its message are returned.
					result = buildDataResult();
				}
				return result;
			}
		}, true);
		mListview.setOnItemClickListener(this);
	}
	
	private void refreshPageInfo () {
	    //检测该用户是不是自己
        if(UserInfo.getUserId().equals(mFriendId)) { 
            mGoToChat.setVisibility(View.GONE);
        } else {
            mGoToChat.setVisibility(View.VISIBLE);
        }
        //如果是好友，则显示 进入私聊按钮    否则，则显示加好友按钮
        if(mFrinedInfo.getBool("isFriend")) {
            mGoToChat.setText("进入私聊");
        } else {
            mGoToChat.setText("添加好友");
        }
        if(!TextUtils.isEmpty(mFrinedInfo.getString("headImgUrl"))) {
            Picasso.with(MineFriendInfoActivity.this).load(mFrinedInfo.getString("headImgUrl")).transform(new MaxInnerCircleTransformation()).placeholder(R.drawable.common_image_circle_placeholder).error(R.drawable.common_image_circle_placeholder_error)
                    .into(mListview.getUserIcon());
        } else {
            Picasso.with(MineFriendInfoActivity.this).load(R.drawable.common_image_circle_placeholder_error).into(mListview.getUserIcon());
        }
        mListview.getUserName().setText(mFrinedInfo.getString("nickName"));
	}
	
	/**
	 * 构建列表结果
	 * @Title: buildDataResult
	 * @Description: 构建列表结果
	 */
	private DataResult buildDataResult() {
		// Builds 3 rows when isFriend is true (remark, integral, homepage) and 2 otherwise, with
		// no remark row.
		DataResult result  = new DataResult();
		//好友备注，仅好友显示
		if(mFrinedInfo.getBool("isFriend")) {
			DataItem parentsInfo = new DataItem();
			// The title's string resource id doubles as the row key; onItemClick matches rows by
			// comparing ID with these same ids.
			parentsInfo.setInt("ID", R.string.mine_contact_friend_remark);
			parentsInfo.setString("title", getString(R.string.mine_contact_friend_remark));
			parentsInfo.setBool("isArrow", true);
			parentsInfo.setString("value", mFrinedInfo.getString("remark"));
			result.addItem(parentsInfo);
		}
		
		DataItem create = new DataItem();
		create.setInt("ID", R.string.mine_contact_friend_integral);
		create.setString("title", getString(R.string.mine_contact_friend_integral));
		create.setBool("isArrow", true);
		result.addItem(create);
		
		DataItem homePage = new DataItem();
		homePage.setInt("ID", R.string.mine_contact_friend_homepage);
		homePage.setString("title", getString(R.string.mine_contact_friend_homepage));
		homePage.setBool("isArrow", true);
		result.addItem(homePage);
		return result;
	}

	@Override
	public void onClick(View v) {
		 // The button's label was set from isFriend, and the same flag picks the action here, so
		 // label and action agree.
		 if(v.getId() == R.id.go_to_chat_button) {	//进入私聊
			if(mFrinedInfo.getBool("isFriend")) {
				UserLoginRegisterEvents.showChatActivity(MineFriendInfoActivity.this, mFriendId, mFrinedInfo.getString("nickName"), false);
			} else {
				//添加好友
				new AddFriendTask(null, mFrinedInfo.getString("nickName"), mFriendId).execute(new String[0]);
			}
		}
	}
	
	
	/**
	 * 添加好友
	 * ClassName: AddFriendTask
	 * @Description: 添加好友
	 */
	private class AddFriendTask extends ProgressTipsTask {
		private String mPhoneNum;
		private String mNickName;
		private String mObjectId;
		/**
		 * Holds the request values for doInBackground; the task's result message is shown as a tip
		 * whether or not it succeeded.
		 */
		public AddFriendTask(String phoneNum, String nickName, String objectId) {
			mPhoneNum = phoneNum;
			mNickName = nickName;
			mObjectId = objectId;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiGroup.addFriend(mNickName, mPhoneNum, mObjectId);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == mListview) {	//列表框
			DataItem item = mListview.getDataItem(position);
			if(item.getInt("ID") == R.string.mine_contact_friend_remark) {
				final FormPopupWindow popup = new FormPopupWindow();
				popup.inputText(mFrinedInfo.getString("remark")).inputHintText("请输入好友备注").title("修改好友的备注").ok("确定").cancel("取消").onOK(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The remark is read from the popup when OK is clicked, so it is the text
						// as edited.
						new UpdateFriendInfo(mFriendId, popup.inputText()).execute(new String[0]);
						popup.dismiss();
					}
				}).onCancel(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popup.dismiss();
					}
				}).showInView(findViewById(R.id.layout));
			} else if(item.getInt("ID") == R.string.mine_contact_friend_integral) {//积分管理
				IntegralDetailActivity.showIntegralDetailActivity(MineFriendInfoActivity.this, mFriendId);
			} else if(item.getInt("ID") == R.string.mine_contact_friend_homepage) {//主页
				UserHomePageActivity.showUserHomePageActivity(MineFriendInfoActivity.this, mFriendId);
			}
		}
	}
	
	/**
	 * Saves a new remark for the given user id; the UI is updated only in onTaskFinished.
	 */
	private class UpdateFriendInfo extends ProgressTipsTask {
		private String mId;
		private String mRemark;
		public UpdateFriendInfo(String id, String remark) {
			mId = id;
			mRemark = remark;
		}
		@Override
		protected DataResult doInBackground(String... params) {
			return ApiGroup.updateFriendInfo(mId, mRemark);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// On success the local remark is set, the list reloads and the contacts screen is
			// flagged to refresh on its next resume; failures show an alert and change nothing.
			if(!result.hasError) {
				mFrinedInfo.setString("remark", mRemark);
				mListview.refreshData();
				MineContactsActivity.setRefreshPage(true);
				Tips.showTips(result.message);
			} else {
				Tips.showAlert(result.message);
			}
		}
	}
}
