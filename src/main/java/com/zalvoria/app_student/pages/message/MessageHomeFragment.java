package com.zalvoria.app_student.pages.message;

import android.app.Activity;
import android.os.Bundle;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.app_student.pages.index.IndexHomeLocationManager;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.app_student.util.BaseFragment;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv2.page.mine.MineLocalContactsActivity;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.page.sns.MessageHomeView;

/**
 * The message tab of both home shells: hosts MessageHomeView and passes its listeners on.
 */
public class MessageHomeFragment extends BaseFragment {

	private MessageHomeView mMessageHomeView;

	@Override
	public int getLayoutID() {
		return R.layout.message_home_fragment;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		mMessageHomeView = (MessageHomeView) findViewById(R.id.message_home_view);
		// Passes whatever location IndexHomeLocationManager holds at this moment.
		mMessageHomeView.setCurrentBDLocation(IndexHomeLocationManager.getLocation());
		// A loaded list means the new messages are seen, so the tab's badge goes.
		mMessageHomeView.setMessageListRefreshed(new MessageHomeView.MessageListRefreshedListener() {
			@Override
			public void isRefreshed(boolean isNeedRefreshed) {
				// instanceof is false for a null host, so a callback after the fragment detaches
				// does nothing.
				Activity host = getActivity();
				if (host instanceof AppHomeActivity) {
					((AppHomeActivity) host).setMessagePop(false);
				} else if (host instanceof GardenHomeActivity) {
					((GardenHomeActivity) host).setMessagePop(false);
				}
			}
		});
		// Every row of the list is a conversation and its id the chat's group id.
		mMessageHomeView.setmJumpToPageListener(new MessageHomeView.JumpToPageListener() {
			@Override
			public void back(DataItem dataItem) {
				ChatAvtivity.showChatActivity(getActivity(), dataItem.getString("id"), dataItem.getString("name"), true);
			}
		});
		// The empty list's button reads "发送消息" for type 1 and "邀请好友" otherwise.
		mMessageHomeView.setmNoMessageButtonClick(new MessageHomeView.OnNoMessageButtonClick() {
			@Override
			public void click(int type) {
				if (type == 1) {
					MineContactsActivity.showMineContactsActivity(getActivity());
				} else {
					MineLocalContactsActivity.showMineLocalContactsActivity(getActivity());
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mMessageHomeView.onResume();
	}

	/**
	 * The shells switch tabs by hiding and showing, which calls no onResume.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			mMessageHomeView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMessageHomeView.onDestroy();
	}
}
