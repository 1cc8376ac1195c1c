package com.zalvoria.app_student.pages.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.mine.contact.MineContactsActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;

/** What the messages tests do besides tapping: the start, the other user's side and pushes. */
final class MessagesTesting {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private MessagesTesting() {
	}

	/**
	 * Starts the app as the seed parent, a returning user who is logged in: the welcome screen opens
	 * the kindergarten home (the parent has a school).
	 */
	static GardenHomeActivity startApp(AppTestSupport app) throws Exception {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		// Marks the guide as already shown before launch, so the welcome screen goes straight to
		// the kindergarten home instead of the guide.
		UserInfo.setUserGuideDisplayed();
		app.launch();
		GardenHomeActivity home = app.openStarted(GardenHomeActivity.class);
		// The loop body is empty on purpose. Each call pops one started intent, so after draining,
		// the next started activity a test reads comes from its own taps.
		while (shadowOf(AppTestSupport.app()).getNextStartedActivity() != null) {
			// what the home's first tab started on its own is no part of these tests
		}
		return home;
	}

	/** Taps the home's message tab and returns its conversation list. */
	static DataListView messageTab(Activity home) {
		home.findViewById(R.id.garden_home_tabhost_message).performClick();
		// Runs the tab switch's posted main-thread work, so the list view exists before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (DataListView) home.findViewById(R.id.message_home_listview);
	}

	/** Opens 我的亲友圈 on the mine page (the home's last tab). */
	static MineContactsActivity contacts(AppTestSupport app, Activity home) {
		home.findViewById(R.id.garden_home_tabhost_log).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.mine_btn_my_friends).performClick();
		return app.openStarted(MineContactsActivity.class);
	}

	/** The other user, on their own phone: logs in and posts to the stand-in server directly. */
	static JSONObject postAs(AppTestSupport app, String phone, String call, String... keyValues) throws Exception {
		JSONObject me = post(app, "user/login", "phone", phone, "password", AppTestSupport.PASSWORD).getJSONObject("detailinfo");
		// The login's userId and userToken pairs come first, then the caller's pairs. For example,
		// two caller pairs (4 strings) make an array of 8.
		String[] all = new String[keyValues.length + 4];
		all[0] = "userId";
		all[1] = me.getString("userId");
		all[2] = "userToken";
		all[3] = me.getString("userToken");
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return post(app, call, all);
	}

	private static JSONObject post(AppTestSupport app, String call, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Entries alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key. Only values are URL-encoded; keys go in as written.
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), app.server().getPort(), "/1/" + call + ".do");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		// getInputStream throws IOException for an HTTP status of 400 or more, so only such
		// replies never reach the status check.
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(answer);
		}
		JSONObject result = new JSONObject(answer.toString("UTF-8"));
		// Any status other than 1 fails the test with the server's message, so callers only ever
		// get accepted replies.
		if (result.getInt("status") != 1) {
			throw new AssertionError(call + ": " + result.optString("message"));
		}
		return result;
	}

	/** 小红爸爸 writes to the parent in their private conversation and returns its id. */
	static String friendWrites(AppTestSupport app, String text) throws Exception {
		// Listing messages with chatUserId returns the private conversation's userGroupId, which
		// the send below targets.
		String conversation = postAs(app, AppTestSupport.PARENT2, "sns/getMsgList", "chatUserId", "132")
				.getJSONObject("detailinfo").getString("userGroupId");
		postAs(app, AppTestSupport.PARENT2, "sns/sendMsg", "groupId", conversation, "content", text, "contentType", "1");
		return conversation;
	}

	/** Pushes a new message of the conversation through the push stand-in, as the push service does. */
	static void push(String conversation) {
		Intent push = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
		push.setPackage(AppTestSupport.app().getPackageName());
		push.putExtra("mipush_type", "message");
		push.putExtra("mipush_content", "{\"message\":{\"msgHomePage\":true,\"groupId\":[\"" + conversation + "\"]}}");
		AppTestSupport.app().sendBroadcast(push);
		// Lets the receiver's main-thread work finish before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
