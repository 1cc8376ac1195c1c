package com.zalvoria.app_student.pages.message;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv2.R;
import com.zalvoria.testing.AppTestSupport;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the messages tests do besides tapping: the other user's side, pushes and popups. */
final class MessagesTesting {

	private MessagesTesting() {
	}

	/**
	 * AppTestSupport.waitFor that also moves the main looper's clock on, for the screens that show
	 * their answer with postDelayed.
	 */
	static void waitFor(String what, final BooleanSupplier condition) {
		AppTestSupport.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/**
	 * Tests share one process: refresh flags a screen left behind for the next visit are cleared,
	 * as a fresh start of the app has them.
	 */
	static void forgetPendingRefreshes() throws Exception {
		for (Class<?> screen : new Class<?>[] { com.zalvoria.libsv2.page.sns.ChatView.class,
				com.zalvoria.libsv2.page.sns.MessageHomeView.class, com.zalvoria.libsv2.page.sns.GroupManageView.class }) {
			java.lang.reflect.Field flag = screen.getDeclaredField("mDataNeedRefresh");
			flag.setAccessible(true);
			flag.setBoolean(null, false);
		}
	}

	/** The text of the last tip shown (Tips shows them in a BaseToast). */
	static String lastTip() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		return toast == null ? null : findText(toast.getView());
	}

	private static String findText(View view) {
		if (view instanceof android.widget.TextView) {
			return ((android.widget.TextView) view).getText().toString();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				String text = findText(((android.view.ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/** Taps a row of the popup menu shown last (the picker popups of the chat and contacts). */
	static void tapPopupRow(int position) {
		PopupWindow popup = shadowOf(AppMain.getApp()).getLatestPopupWindow();
		View root = popup.getContentView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		DataListView list = (DataListView) root.findViewById(R.id.title_list);
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The other user, on their own phone: logs in and posts to the stand-in server directly. */
	static JSONObject postAs(AppTestSupport app, String phone, String call, String... keyValues) throws Exception {
		JSONObject login = post(app, "user/login", "phone", phone, "password", AppTestSupport.PASSWORD);
		JSONObject me = login.getJSONObject("detailinfo");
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
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), app.server().getPort(), "/1/" + call + ".do");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			answer.write(buffer, 0, n);
		}
		in.close();
		JSONObject result = new JSONObject(answer.toString("UTF-8"));
		if (result.getInt("status") != 1) {
			throw new AssertionError(call + ": " + result.optString("message"));
		}
		return result;
	}

	/** The id of the stand-in's conversation (chat group) that holds both users. */
	static String conversationOf(AppTestSupport app, String userId, String otherId) {
		for (Map<String, Object> g : app.server().getDb().rows("chatgroup")) {
			Object members = g.get("members");
			if (String.valueOf(members).contains(userId) && String.valueOf(members).contains(otherId)) {
				return String.valueOf(g.get("id"));
			}
		}
		throw new AssertionError("no conversation of " + userId + " and " + otherId);
	}

	/**
	 * Pushes a message through the push stand-in as the push service does, in a debug build (the
	 * only builds whose receiver hands pushes on).
	 */
	static void push(String content) {
		Context app = AppMain.getApp();
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Intent push = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
		push.setPackage(app.getPackageName());
		push.putExtra("mipush_type", "message");
		push.putExtra("mipush_content", content);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
