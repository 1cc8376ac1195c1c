package com.zalvoria.libsv2.page.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.page.integral.IntegralHomeActivity;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class SettingsTest {
	@Rule
	public final AppTestSupport app = new AppTestSupport();

	private Activity mTab;

	@Before
	public void logIn() {
		app.login(AppTestSupport.PARENT, AppTestSupport.PASSWORD);
		mTab = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theDebugProxySetHereRoutesTheAppsRequests() throws Exception {
		StandInServer other = StandInServer.start(0);
		try {
			Map<String, Object> me = other.getDb().get(UserInfo.getUserId());
			me.put("userToken", UserInfo.getUserToken());
			me.put("point", 99);

			MineDevSettingsActivity.showDevActivity(mTab);
			MineDevSettingsActivity dev = app.openStarted(MineDevSettingsActivity.class);
			EditText port = (EditText) dev.findViewById(R.id.http_port);
			assertEquals(String.valueOf(app.server().getPort()), port.getText().toString());
			assertEquals(true, ((CheckBox) dev.findViewById(R.id.http_proxy_enable)).isChecked());
			((EditText) dev.findViewById(R.id.http_host)).setText(InetAddress.getLoopbackAddress().getHostAddress());
			port.setText(String.valueOf(other.getPort()));
			dev.findViewById(com.zalvoria.libsv1.R.id.base_top_back_button).performClick();
			assertEquals(other.getPort(), AppUtil.getDebugProxyHttpHost().getPort());

			IntegralHomeActivity.showIntegralHomeActivity(mTab);
			IntegralHomeActivity points = app.openStarted(IntegralHomeActivity.class);
			TextView total = (TextView) points.findViewById(R.id.integral_count);
			AppTestSupport.waitFor("the total from the other server", () -> "积分：99".equals(total.getText().toString()));
		} finally {
			other.stop();
		}
	}

	@Test
	public void aboutShowsTheVersionTheAgreementTheSiteAndTheServiceNumber() {
		MineAboutUsActivity.showAboutUsActivity(mTab);
		MineAboutUsActivity about = app.openStarted(MineAboutUsActivity.class);
		TextView version = (TextView) about.findViewById(R.id.app_version);
		assertEquals(AppUtil.appName() + " v-2.2.8", version.getText().toString());

		about.findViewById(R.id.app_terms).performClick();
		assertEquals("课外表用户协定", app.openStarted(ShowWebPageActivity.class).getIntent().getStringExtra("title"));
		version.performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals("http://www.app-home.example/?from=app", site.getDataString());
		about.findViewById(R.id.app_customer_service).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-00000000", dial.getDataString());
	}
}
