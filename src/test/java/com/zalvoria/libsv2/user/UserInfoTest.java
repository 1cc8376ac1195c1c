/*
 * Runs UserInfo's auto-login against a JDK HttpServer on the loopback address, with the app's
 * debug proxy pointed at it. The server's single handler records the request line and body, then
 * answers with a fixed login JSON. A latch waits for the login callback, and the test checks what
 * the app sent, each field it saved from the answer, and what logout clears and keeps.
 */
package com.zalvoria.libsv2.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalvoria.app_student.constant.AppConfig;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.db.DataDbOperatorManager;
import com.zalvoria.libsv1.settings.LocalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class UserInfoTest {

	@Test
	public void autoLoginStoresTheAnswerAndReadsItBack() throws Exception {
		LocalSettings.setAppSettingsHandler(new AppConfig());
		// Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One-element arrays let the handler and callback lambdas store results the test reads
		// afterwards.
		final String[] request = new String[1];
		final boolean[] success = new boolean[1];
		server.createContext("/", exchange -> {
			// Through a proxy the request line carries the absolute URI, so the recorded string
			// starts with the API's full address, then the form body.
			request[0] = exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] answer = ("{\"status\":1,\"detailinfo\":{\"userToken\":\"t-9\",\"userId\":\"42\",\"schoolId\":\"7\","
					+ "\"relativeFlag\":\"1\",\"studentCount\":2,\"nickName\":\"小明\"}}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			// With the proxy enabled, requests for the API host reach this local server instead.
			AppUtil.setDebugProxyHttpHost(server.getAddress().getHostString(), server.getAddress().getPort());
			AppUtil.setDebugProxyEnable(true);
			UserInfo.saveUserPass("13800000000", "secret");

			final CountDownLatch done = new CountDownLatch(1);
			UserInfo.detectAndAutoLogin(ok -> {
				success[0] = ok;
				done.countDown();
			});
			// await returns false if the callback never comes within 20 seconds, failing the test
			// instead of hanging it.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			assertEquals("http://api.studentapp.example/1/user/login.do userId=&phone=13800000000&password=secret", request[0]);
		} finally {
			// Stopped in finally so the port is released even when an assertion above fails.
			server.stop(0);
		}

		assertTrue(success[0]);
		assertTrue(UserInfo.hasLogined());
		assertFalse(UserInfo.needAutoLogin());
		assertEquals("t-9", UserInfo.getUserToken());
		assertEquals("42", UserInfo.getUserId());
		assertEquals("7", UserInfo.getSchoolId());
		// The answer's relativeFlag "1" reads back as true, and the numeric studentCount 2 reads
		// back as the string "2".
		assertTrue(UserInfo.getRelativeFlag());
		assertEquals("2", UserInfo.getStudentCount());
		assertEquals("小明", UserInfo.getUserNickName());
		// The token stored under TOKEN in the CORE database's UserInfo row is not the raw value
		// from the answer.
		assertNotEquals("t-9", DataDbOperatorManager.CORE.getDbType("UserInfo").getString("TOKEN"));

		// Logout clears the login state and token but keeps the username, so the phone can still
		// be shown or reused.
		UserInfo.setUserLogout();
		assertFalse(UserInfo.hasLogined());
		assertEquals("", UserInfo.getUserToken());
		assertEquals("13800000000", UserInfo.getUsername());
	}
}
