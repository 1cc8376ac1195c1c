/*
 * Checks the web page screen. It loads the given URL under the given title, and its back button
 * closes it. It also intercepts kwbapp: command URLs. For a page on the app's own domain, the
 * user-info command queues a JSON reply naming the page's callback and the account id. For a page
 * from another domain, the reply slot read from the queue is null.
 */
package com.zalvoria.libsv2.page.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvoria.app_student.constant.AppConfig;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.ui.contentshare.webex.WebViewEx;
import com.zalvoria.libsv2.user.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class ShowWebPageActivityTest {

	@Before
	public void setUp() {
		// Installs the app's settings handler, which the HTML URL builders and the domain check
		// read from.
		LocalSettings.setAppSettingsHandler(new AppConfig());
	}

	@Test
	public void opensTheRulesPageUnderItsTitle() {
		// The points page opens its rules this way.
		Activity points = Robolectric.buildActivity(Activity.class).setup().get();
		// The URL comes from ApiHtml built on those settings, and the expected value carries
		// htmlType=point.
		ShowWebPageActivity.showWebPage(points, "积分规则", ApiHtml.getHtmlIntegralRulesUrl());
		Intent started = shadowOf(points).getNextStartedActivity();
		ShowWebPageActivity page = Robolectric.buildActivity(ShowWebPageActivity.class, started).setup().get();

		assertEquals("积分规则", ((TextView) page.findViewById(R.id.base_top_title_main_title)).getText().toString());
		WebViewEx web = (WebViewEx) page.findViewById(R.id.web_view);
		assertEquals("http://www.service.example/1/html?htmlType=point", shadowOf(web).getLastLoadedUrl());

		page.findViewById(R.id.base_top_back_button).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void runsANativeCommandOnlyForAPageOfTheAppsOwnDomain() throws Exception {
		// Stores a token together with account id 132, which the user-info command sends back.
		UserInfo.saveUserToken("token", "132");
		// Opens the screen directly on a help page of the app's own domain, with an empty title.
		Intent intent = new Intent().putExtra("title", "").putExtra("url", "http://api.studentapp.example/1/help.html");
		ShowWebPageActivity page = Robolectric.buildActivity(ShowWebPageActivity.class, intent).setup().get();
		WebViewEx web = (WebViewEx) page.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The page asks for the user's id; the answer is queued for the page's callback.
		assertTrue(client.shouldOverrideUrlLoading(web, "kwbapp:webview_fetch_user_info?callback=onUser"));
		// The reply is queued as JSON: func holds the callback name taken from the URL, and
		// accountid holds the saved id.
		JSONObject answer = new JSONObject(web.getOperSequence().get(0));
		assertEquals("onUser", answer.getString("func"));
		assertEquals("132", answer.getString("accountid"));

		// A page from elsewhere gets no answer.
		web.loadUrl("http://www.elsewhere.example/page.html");
		// The command is still intercepted, so it never loads, but the next entry read from the
		// queue is null instead of user data.
		assertTrue(client.shouldOverrideUrlLoading(web, "kwbapp:webview_fetch_user_info?callback=onUser"));
		assertNull(web.getOperSequence().get(1));
	}
}
