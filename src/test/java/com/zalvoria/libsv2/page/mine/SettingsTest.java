/*
 * Exercises the settings reached from the Mine tab: clearing caches, the update check, the debug
 * proxy, the about screen and sharing the app. Each test starts from the Mine tab opened in
 * openMine. Settings rows are found by the title in the list's data, so the taps do not depend on
 * row order. The proxy test starts a second server and points the app at it through the debug
 * screen, which shows that requests follow the setting. That server is stopped in finally even
 * when an assertion fails.
 */
package com.zalvoria.libsv2.page.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvoria.app_student.pages.mine.MineKit;
import com.zalvoria.libsv1.app.AppCoreInfo;
import org.robolectric.shadows.ShadowToast;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.integral.IntegralHomeActivity;
import com.zalvoria.libsv2.page.share.ShareActivityTest;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;
import com.zalvoria.testing.ShownTips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
/** A phone of the usual size: the Mine menu doesn't scroll, and Robolectric's default screen hides its last rows. */
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private Activity mMine;

	@Before
	public void openMine() {
		mMine = MineKit.openMine(app);
	}

	/** Settings from the Mine tab; the debug rows show, the build being a debug one. */
	private MineSettingsActivity openSettings() {
		return MineKit.openFromMine(app, mMine, "设置", MineSettingsActivity.class);
	}

	/**
	 * Searches the list's data titles, not the text on screen, and throws AssertionError when no
	 * row has the title, so a renamed row fails loudly.
	 */
	private static int row(MineSettingsActivity settings, String title) {
		com.zalvoria.libsv1.list.DataListView list = (com.zalvoria.libsv1.list.DataListView) settings.findViewById(R.id.settings_listview2);
		for (int i = 0; i < list.getDataCount(); i++) {
			if (title.equals(list.getDataItem(i).getString("title"))) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static void tap(MineSettingsActivity settings, String title) {
		android.widget.ListView list = (android.widget.ListView) settings.findViewById(R.id.settings_listview2);
		// Passes the about row's index plus one together with the wanted row's index; because row
		// throws on a missing title, a missing about row also stops any tap.
		AppTestSupport.tapRow(list, row(settings, "关于我们") + 1, row(settings, title));
	}

	@Test
	public void clearsTheCacheAndChecksForAnUpdate() throws Exception {
		// Seeds both caches that the clear must empty: a value in the cache database and a
		// 4096-byte file under the image cache directory.
		AppCoreInfo.getCacheDB().setStrValue("course", "list", "cached answer");
		java.io.File picasso = new java.io.File(AppTestSupport.app().getCacheDir(), "picasso-cache");
		picasso.mkdirs();
		java.nio.file.Files.write(new java.io.File(picasso, "img").toPath(), new byte[4096]);
		MineSettingsActivity settings = openSettings();
		tap(settings, "清除缓存");
		// Clearing asks first, and the dialog's message must match the app's string resource.
		assertEquals(settings.getString(R.string.mine_setting_clear_msg), app.answerDialog());
		String cleared = settings.getString(R.string.mine_setting_clear_cache);
		AppTestSupport.waitFor("the cache to be cleared", () -> cleared.equals(ShownTips.last()));
		assertEquals(false, picasso.exists());
		assertEquals("", AppCoreInfo.getCacheDB().getStrValue("course", "list"));
		// The clear-cache row's desc field is emptied as well.
		assertEquals("", ((com.zalvoria.libsv1.list.DataListView) settings.findViewById(R.id.settings_listview2)).getDataItem(row(settings, "清除缓存")).getString("desc"));

		tap(settings, "检查更新");
		// This answer is read from ShadowToast, because it is shown as a toast.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDebugProxySetHereRoutesTheAppsRequests() throws Exception {
		// Port 0 asks for any free port, which is read back later through getPort.
		StandInServer other = StandInServer.start(0);
		try {
			// The second server gets the logged-in user's token and a point total of 99 that only
			// it holds, so the total screen shows which server answered.
			Map<String, Object> me = other.getDb().get(UserInfo.getUserId());
			me.put("userToken", UserInfo.getUserToken());
			me.put("point", 99);

			tap(openSettings(), "调试代理服务器");
			MineDevSettingsActivity dev = app.openStarted(MineDevSettingsActivity.class);
			EditText port = (EditText) dev.findViewById(R.id.http_port);
			// The dev screen opens already set to the main test server's port, with the proxy
			// switched on.
			assertEquals(String.valueOf(app.server().getPort()), port.getText().toString());
			assertEquals(true, ((CheckBox) dev.findViewById(R.id.http_proxy_enable)).isChecked());
			((EditText) dev.findViewById(R.id.http_host)).setText(InetAddress.getLoopbackAddress().getHostAddress());
			port.setText(String.valueOf(other.getPort()));
			dev.findViewById(com.zalvoria.libsv1.R.id.base_top_back_button).performClick();
			// After going back, AppUtil reports the second server's port as the proxy port.
			assertEquals(other.getPort(), AppUtil.getDebugProxyHttpHost().getPort());

			IntegralHomeActivity points = MineKit.openFromMine(app, mMine, "我的积分", IntegralHomeActivity.class);
			TextView total = (TextView) points.findViewById(R.id.integral_count);
			AppTestSupport.waitFor("the total from the other server", () -> "积分：99".equals(total.getText().toString()));
		} finally {
			// Stopped in finally so that a failing assertion does not leave the server running.
			other.stop();
		}
	}

	@Test
	public void aboutShowsTheVersionTheAgreementTheSiteAndTheServiceNumber() {
		tap(openSettings(), "关于我们");
		MineAboutUsActivity about = app.openStarted(MineAboutUsActivity.class);
		TextView version = (TextView) about.findViewById(R.id.app_version);
		assertEquals("课外表 v-2.2.8", version.getText().toString());
		// getCreatedFromResId confirms that the logo background comes from that drawable.
		assertEquals(R.drawable.kwb_student, shadowOf(about.findViewById(R.id.app_logo).getBackground()).getCreatedFromResId());

		about.findViewById(R.id.app_terms).performClick();
		assertEquals("课外表用户协定", app.openStarted(ShowWebPageActivity.class).getIntent().getStringExtra("title"));
		version.performClick();
		// getNextStartedActivity takes the started intents in order, so the site intent is read
		// here and the dial intent is read next.
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals("http://www.app-home.example/?from=app", site.getDataString());
		about.findViewById(R.id.app_customer_service).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-00000000", dial.getDataString());
	}

	@Test
	public void sharesTheAppBySmsAndWeChat() {
		MineAppShareActivity share = MineKit.openFromMine(app, mMine, "给好友分享课外表", MineAppShareActivity.class);
		android.widget.GridView grid = (android.widget.GridView) share.findViewById(R.id.grid_view);
		// Three targets are shown; position 2 is the message app and position 0 is WeChat, as the
		// checks below show.
		AppTestSupport.waitFor("the share targets", () -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// The message app intent is read from the application's shadow, not from the activity's.
		AppTestSupport.waitFor("the message app", () -> shadowOf(AppTestSupport.app()).peekNextStartedActivity() != null);
		Intent sms = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals("我在用课外表找课程、看孩子在园动态，推荐给你！", sms.getStringExtra("sms_body"));

		// WeChat must count as installed before its target hands anything over.
		ShareActivityTest.install("com.tencent.mm");
		// Keeps the last request sent so that the wait can tell when a new one arrives.
		Object before = WXAPIFactory.lastSentForTests();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppTestSupport.waitFor("the hand-over to WeChat", () -> WXAPIFactory.lastSentForTests() != before);
		// WeChat gets the same text as the SMS body, with the share URL.
		ShareActivityTest.assertWeChatGot(SendMessageToWX.Req.WXSceneSession, "课外表", sms.getStringExtra("sms_body"), "http://www.app-home.example/?from=share");
	}
}
