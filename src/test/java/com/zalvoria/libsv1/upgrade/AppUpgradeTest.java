/*
 * Checks the upgrade flow against a local HttpServer reached through the app's debug proxy. A
 * version check offers a newer package, and the upgrade service downloads it, compares its MD5
 * with packageValid, and then either saves it on external storage or refuses it. The server
 * answers the version-check path with mVersionAnswer and every other path with the APK bytes.
 * download starts the requested service by hand, because Robolectric only records started
 * services. It then collects the what codes posted to mHandler until one is 2 or higher.
 */
package com.zalvoria.libsv1.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Message;


import com.sun.net.httpserver.HttpServer;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.digest.Md5;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.BasicActivity;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.settings.LocalStrings;
import com.zalvoria.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app reaches this test's server through its debug proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class AppUpgradeTest {

	/**
	 * The body served for every package download. Its MD5 goes into the version answer, and its
	 * bytes are compared with the saved file.
	 */
	private static final byte[] APK = "PK-new-version-package".getBytes();
	private static final String FOLDER = "/sampleapp/";

	private HttpServer mServer;
	private String mVersionAnswer;
	private final List<Message> mMessages = new ArrayList<>();
	private final MessageHandler mHandler = new MessageHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, because the looper recycles the delivered message
			// once handleMessage returns.
			mMessages.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", exchange -> {
			String url = exchange.getRequestURI().toString();
			// The proxy sends every URL here, including the package's own host, so the path alone
			// decides which body goes back.
			byte[] body = url.contains("/util/checkVersion") ? mVersionAnswer.getBytes("UTF-8") : APK;
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		AppUtil.setDebugProxyHttpHost("localhost", mServer.getAddress().getPort());
		AppUtil.setDebugProxyEnable(true);
		// The download writes under the external storage directory, so storage is reported as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(BasicActivity.class).setup();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/** What the download service told the handler, ending with 2 (done) or 3 (error). */
	private List<Integer> download(DataItem clientInfo) throws Exception {
		AppVersionCheck.checkIntent(clientInfo, FOLDER, mHandler);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), started.getComponent().getClassName());
		// Creates the service and delivers the recorded intent with no flags and start id 1.
		Robolectric.buildService(AppUpgradeService.class, started).create().startCommand(0, 1);
		// Waits on the last message's code, because code 0 and any progress codes come before the
		// final 2 or 3.
		AppTestSupport.waitFor("the download's end", () -> !mMessages.isEmpty() && mMessages.get(mMessages.size() - 1).what >= 2);
		List<Integer> whats = new ArrayList<>();
		for (Message msg : mMessages) {
			whats.add(msg.what);
		}
		return whats;
	}

	private File apkFile(String versionName) {
		// Expected path: external storage root, then FOLDER, the product name, a dash, the version
		// name and .apk.
		return new File(Environment.getExternalStorageDirectory().getPath() + FOLDER + LocalSettings.getProductName() + "-" + versionName + ".apk");
	}

	@Test
	public void userCheckOffersNewVersionAndServiceDownloadsIt() throws Exception {
		// A status of 1 and a packageValid equal to the served bytes' MD5 are expected to be
		// classed as NORMAL_UPGRADE.
		mVersionAnswer = "{\"status\":1,\"message\":\"\",\"detailinfo\":{\"appVersion\":{\"versionCode\":\"300\","
				+ "\"compatible\":\"0\",\"versionName\":\"3.0.0\",\"packageUrl\":\"http://dl.sampleapp.example/s-3.0.0.apk\","
				+ "\"packageValid\":\"" + Md5.md5(APK) + "\"}}}";
		final Object[] offer = new Object[2];
		AppVersionCheck.checkAppVersionByUser((status, clientInfo) -> {
			offer[0] = status;
			offer[1] = clientInfo;
		});
		AppTestSupport.waitFor("the version check", () -> offer[0] != null);
		assertEquals(AppVersionCheck.VERSION_CHECK_STATUS.NORMAL_UPGRADE, offer[0]);

		// The clientInfo handed to the callback is fed straight into the download.
		List<Integer> whats = download((DataItem) offer[1]);
		assertEquals(Integer.valueOf(0), whats.get(0));
		assertEquals(Integer.valueOf(2), whats.get(whats.size() - 1));
		assertArrayEquals(APK, Files.readAllBytes(apkFile("3.0.0").toPath()));
	}

	@Test
	public void packageFailingItsChecksumIsRefused() throws Exception {
		// Built by hand with no version check. packageValid is the MD5 of other text, so the
		// downloaded bytes cannot match.
		DataItem clientInfo = new DataItem();
		clientInfo.setString("versionName", "3.0.1");
		clientInfo.setString("packageUrl", "http://dl.sampleapp.example/s-3.0.1.apk");
		clientInfo.setString("packageValid", Md5.md5("another package"));

		List<Integer> whats = download(clientInfo);
		Message last = mMessages.get(mMessages.size() - 1);
		// A failed check ends with code 3 and the verify-failed string as obj, never reaches 2,
		// and leaves no file at the expected path.
		assertEquals(3, last.what);
		assertEquals(LocalStrings.version_check_tips_verify_failed, last.obj.toString());
		assertFalse(whats.contains(2));
		assertFalse(apkFile("3.0.1").exists());
	}
}
