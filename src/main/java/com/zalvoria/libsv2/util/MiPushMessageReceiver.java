/*
 * Turns MiPush SDK callbacks into app-wide broadcasts and registration follow-up work.
 * onReceiveMessage parses each message's JSON content and sends broadcasts for each section
 * present: message, group, classGroup and user. Receivers elsewhere match these broadcasts on the
 * action constants declared here. onCommandResult only logs outcomes in debug builds, except that
 * a successful register command calls onRegisterCommandResult. That method stores the registration
 * id in mRegId, sets the alias and topic, and reports the id on a background thread.
 */
package com.zalvoria.libsv2.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataItemArray;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv2.api.ApiUtil;
import com.zalvoria.libsv2.page.sns.MessageHomeView;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

	/**
	 * Receivers match on these action strings, so changing a value breaks any receiver registered
	 * for the old one.
	 */
	public static final String CHAT_PAGE_REFRESH_ACTION = "action.refresh.new_message";
	public static final String MESSAGE_HOME_PAGE_REFRESH_ACTION = "action.refresh.message_homepage";
	public static final String CLASS_CIRCLE_HOME_REFRESH_ACTION = "action.refresh.class_circle_new_message";
	public static final String GROUP_NAME_REFRESH_ACTION = "action.refresh.group_name";
	public static final String MY_FEED_BACK_ACTIVITY_ACTION = "action.refresh.my_feed_back_new_message";
	public static final String MINE_FEED_BACK_ACTIVITY_ACTION = "action.refresh.mine_feed_back_new_message";
	/**
	 * Empty until a successful register result arrives; the thread started in
	 * onRegisterCommandResult reads it when it runs.
	 */
	private String mRegId = "";

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		// Only the log line is limited to builds that allow debugging.
		if (AppUtil.allowDebug()) {
			Log.e(this.getClass().getSimpleName(), "onReceiveMessage: "
					+ message.getContent());
		}

		// Each top-level key read below is optional; a missing one yields null and skips its
		// branch.
		DataItem item = DataItem.fromJSONString(message.getContent());

		DataItem messageItem = item.getDataItem("message");
		DataItem groupItem = item.getDataItem("group");
		DataItem classGroup = item.getDataItem("classGroup");
		DataItem user = item.getDataItem("user");

		// One Intent is reused for every broadcast here except the group-name one, so extras from
		// earlier branches stay on later broadcasts. For example, a payload with both classGroup
		// and user sends user's content and headImgUrl over classGroup's, plus any groupId from
		// the message branch.
		Intent intent = new Intent();

		if (messageItem != null) {
			DataItemArray groupIds = messageItem.getDataItemArray("groupId");
			// Example: message {"msgHomePage":true,"groupId":[...]} first sends the home-page
			// refresh, then sends the same Intent again under the chat action with groupId and
			// isNewMessage set.
			if (messageItem.getBool("msgHomePage")) {
				intent.setAction(MESSAGE_HOME_PAGE_REFRESH_ACTION);
				AppMain.getApp().sendBroadcast(intent);
			}
			if (groupIds != null) {
				intent.putExtra("groupId", groupIds);
				intent.putExtra("isNewMessage", true);
				intent.setAction(CHAT_PAGE_REFRESH_ACTION);
				AppMain.getApp().sendBroadcast(intent);
			}
		}

		// 群名称修改
		if (groupItem != null && groupItem.getBool("updateGroupName")) {
			intent.setAction(MESSAGE_HOME_PAGE_REFRESH_ACTION);
			AppMain.getApp().sendBroadcast(intent);
			// Besides the broadcast, MessageHomeView's static refresh mark is set as well.
			MessageHomeView.setDataNeedRefresh();
			// Chat and group-name listeners hear of the rename only when the name is non-empty.
			if (!TextUtils.isEmpty(groupItem.getString("name"))) {
				DataItemArray groupId = groupItem
						.getDataItemArray("groupId");
				intent.putExtra("isUpdateGroupName", true);
				intent.putExtra("groupId", groupId);
				intent.putExtra("name", groupItem.getString("name"));
				intent.setAction(CHAT_PAGE_REFRESH_ACTION);
				AppMain.getApp().sendBroadcast(intent);

				// A fresh Intent keeps this broadcast down to groupId and name, without the flags
				// already piled onto the shared Intent.
				Intent nameIntent = new Intent();
				nameIntent.putExtra("groupId", groupId);
				nameIntent.putExtra("name", groupItem.getString("name"));
				nameIntent.setAction(GROUP_NAME_REFRESH_ACTION);
				AppMain.getApp().sendBroadcast(nameIntent);
			}

		}
		if (classGroup != null) {
			Bundle bundle = new Bundle();
			bundle.putString("content", classGroup.getString("content"));
			bundle.putString("headImgUrl",
					classGroup.getString("headImgUrl"));
			intent.putExtras(bundle);
			intent.setAction(CLASS_CIRCLE_HOME_REFRESH_ACTION);
			AppMain.getApp().sendBroadcast(intent);
		}
		// A user section is broadcast twice, under MINE_FEED_BACK and then MY_FEED_BACK, each time
		// with the same content and headImgUrl bundle.
		if (user != null) {
			Bundle bundle = new Bundle();
			bundle.putString("content", user.getString("content"));
			bundle.putString("headImgUrl", user.getString("headImgUrl"));
			intent.putExtras(bundle);
			intent.setAction(MINE_FEED_BACK_ACTIVITY_ACTION);
			AppMain.getApp().sendBroadcast(intent);
		}

		if (user != null) {
			Bundle bundle = new Bundle();
			bundle.putString("content", user.getString("content"));
			bundle.putString("headImgUrl", user.getString("headImgUrl"));
			intent.putExtras(bundle);
			intent.setAction(MY_FEED_BACK_ACTIVITY_ACTION);
			AppMain.getApp().sendBroadcast(intent);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list gives null for the missing positions, which then print as
		// "null" in the debug log.
		final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		final String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		String log;
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			// A result code of 0 counts as success in every branch; only a successful register
			// triggers extra work, and the other commands just pick a log text.
			if (message.getResultCode() == 0L) {
				onRegisterCommandResult(context, message);
				log = "注册成功！";
			} else {
				log = "注册失败！";
			}
		} else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "设置别名成功！";
			} else {
				log = "设置别名失败！";
			}
		} else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "取消别名成功！";
			} else {
				log = "取消别名失败！";
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "订阅话题成功！";
			} else {
				log = "订阅话题失败！";
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "取消订阅话题成功！";
			} else {
				log = "取消订阅话题失败！";
			}
		} else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = "设置推送消息可接受时间段成功！";
			} else {
				log = "设置推送消息可接受时间段失败！";
			}
		} else {
			// Commands not matched above log the SDK's reason text instead of a fixed message.
			log = message.getReason();
		}
		if (AppUtil.allowDebug()) {
			Log.e(this.getClass().getSimpleName(), "onCommandResult: " + command);
			AppUtil.print(log + "\r\n" + "cmdArg1:" + cmdArg1 + "\r\n"
					+ "cmdArg2:" + cmdArg2);
		}
	}

	private void onRegisterCommandResult(Context context,
			MiPushCommandMessage message) {
		List<String> arguments = message.getCommandArguments();
		// The first command argument is the registration id; an empty string is used when there is
		// none.
		mRegId = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : "");
		// Sets the device's app GUID as the alias and subscribes to a topic named by the partner
		// value, both with a null category.
		MiPushClient.setAlias(AppMain.getApp().getApplicationContext(),
				DeviceUtil.getAppGuid(), null);
		MiPushClient.subscribe(AppMain.getApp().getApplicationContext(),
				AppCoreInfo.getPartner(), null);
		((new Thread(new Runnable() {
			@Override
			public void run() {
				ApiUtil.addRegTarget(mRegId);
			}
		}))).start();
	}

}
