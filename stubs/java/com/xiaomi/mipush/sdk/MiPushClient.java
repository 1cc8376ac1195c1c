// Stand-in for the Xiaomi push SDK's MiPushClient (not served here). There is no push service on
// this machine: each command succeeds at once, and its result goes to the app's
// PushMessageReceiver as a broadcast of PushMessageReceiver.ACTION limited to the app's package
// (sent from the main thread). registerPush answers with a registration id made from the app's
// package and app id, the same on every run.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	private MiPushClient() {
	}

	public static void registerPush(Context context, String appId, String appKey) {
		String seed = context.getPackageName() + ":" + appId;
		String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		sendCommandResult(context, COMMAND_REGISTER, regId);
	}

	public static void setAlias(Context context, String alias, String category) {
		sendCommandResult(context, COMMAND_SET_ALIAS, alias);
	}

	public static void subscribe(Context context, String topic, String category) {
		sendCommandResult(context, COMMAND_SUBSCRIBE_TOPIC, topic);
	}

	private static void sendCommandResult(Context context, String command, String argument) {
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.setPackage(appContext.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
		intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
		intent.putExtra(PushMessageReceiver.EXTRA_ARGUMENTS, new String[] { argument });
		intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				appContext.sendBroadcast(intent);
			}
		});
	}
}
