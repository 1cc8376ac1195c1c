package com.zalvoria.libsv2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItemArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class MiPushMessageReceiverTest {

	@Test
	public void aPushedChatMessageRefreshesTheMessageTabAndTheOpenChat() {
		Context app = AppMain.getApp();
		final List<Intent> home = listen(app, MiPushMessageReceiver.MESSAGE_HOME_PAGE_REFRESH_ACTION);
		final List<Intent> chat = listen(app, MiPushMessageReceiver.CHAT_PAGE_REFRESH_ACTION);

		// The push stand-in hands a pushed message to the manifest's receiver this way.
		Intent push = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
		push.setPackage(app.getPackageName());
		push.putExtra("mipush_type", "message");
		push.putExtra("mipush_content", "{\"message\":{\"msgHomePage\":true,\"groupId\":[\"201\",\"202\"]}}");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, home.size());
		assertEquals(1, chat.size());
		assertTrue(chat.get(0).getBooleanExtra("isNewMessage", false));
		DataItemArray groups = chat.get(0).getParcelableExtra("groupId");
		assertEquals("202", groups.getString(1));
	}

	private static List<Intent> listen(Context app, String action) {
		final List<Intent> heard = new ArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter(action));
		return heard;
	}
}
