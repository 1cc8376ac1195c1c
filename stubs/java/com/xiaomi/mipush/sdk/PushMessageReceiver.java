// Stand-in for the Xiaomi push SDK's PushMessageReceiver (not served here). The app's subclass is
// declared in the manifest as a receiver of the action ACTION (com.xiaomi.mipush.RECEIVE_MESSAGE);
// the stand-in MiPushClient sends it command results that way, and a pushed message is handed to
// it the same way, as an Intent of that action with the extras
//   "mipush_type" = "message", "mipush_content" = the message text (JSON for this app)
// which runs onReceiveMessage. A command result has "mipush_type" = "command",
// "mipush_command", "mipush_arguments" (String[]), "mipush_result_code" (long) and
// "mipush_reason", and runs onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	static final String EXTRA_TYPE = "mipush_type";
	static final String TYPE_MESSAGE = "message";
	static final String TYPE_COMMAND = "command";
	static final String EXTRA_CONTENT = "mipush_content";
	static final String EXTRA_COMMAND = "mipush_command";
	static final String EXTRA_ARGUMENTS = "mipush_arguments";
	static final String EXTRA_RESULT_CODE = "mipush_result_code";
	static final String EXTRA_REASON = "mipush_reason";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION.equals(intent.getAction())) {
			return;
		}
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (TYPE_MESSAGE.equals(type)) {
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
		} else if (TYPE_COMMAND.equals(type)) {
			String[] arguments = intent.getStringArrayExtra(EXTRA_ARGUMENTS);
			List<String> argumentList = arguments == null ? new ArrayList<String>()
					: new ArrayList<String>(Arrays.asList(arguments));
			onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
					argumentList, intent.getLongExtra(EXTRA_RESULT_CODE, 0L), intent.getStringExtra(EXTRA_REASON)));
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
