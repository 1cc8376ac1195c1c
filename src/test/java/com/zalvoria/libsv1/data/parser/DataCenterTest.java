/*
 * Robolectric tests check DataCenter's HTTP calls against a local HttpServer set up as the debug
 * proxy. startServer serves three cases by path: a success with nested detailinfo and items, a
 * refusal with status "0", and HTTP 500 for anything else. Its handler records the last request
 * line and body for the tests to check. Requests reach the proxy with the app's absolute URL, so
 * the tests see the URL and body DataCenter built and how it parses answers, server errors and an
 * unreachable host. stopServer closes the server after each test.
 */
package com.zalvoria.libsv1.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalvoria.app_student.constant.AppConfig;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.settings.LocalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class DataCenterTest {

	private HttpServer mServer;
	private String mRequestLine;
	private String mRequestBody;

	@Before
	public void startServer() throws Exception {
		LocalSettings.setAppSettingsHandler(new AppConfig());
		// Port 0 lets the system pick a free port; the real port is read back from getAddress for
		// the proxy.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			// Each request overwrites these fields, so the tests check only the latest one.
			mRequestLine = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			mRequestBody = read(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			byte[] answer;
			int status = 200;
			if (path.endsWith("/home/getBusiness.do")) {
				answer = ("{\"status\":1,\"message\":\"ok\",\"detailinfo\":{\"name\":\"Sunny\",\"age\":\"7\"},"
						+ "\"items\":[{\"id\":3,\"tags\":[{\"t\":\"a\"}]},{\"id\":\"4\"}]}").getBytes("UTF-8");
			} else if (path.endsWith("/user/login.do")) {
				// Status here is the string "0" rather than a number, and DataCenter reads it as a
				// refusal carrying the message.
				answer = "{\"status\":\"0\",\"message\":\"密码错误\"}".getBytes("UTF-8");
			} else {
				status = 500;
				answer = "{\"status\":1}".getBytes("UTF-8");
			}
			// The body's length is known up front, so it is sent as a fixed Content-Length.
			exchange.sendResponseHeaders(status, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		mServer.start();
		// With the proxy on, each call goes to this server with the absolute app URL in its
		// request line.
		AppUtil.setDebugProxyHttpHost(mServer.getAddress().getHostString(), mServer.getAddress().getPort());
		AppUtil.setDebugProxyEnable(true);
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// InputStream.read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void postsThroughDebugProxyAndReadsServerAnswer() {
		DataItem post = new DataItem();
		post.setString("city", "北京");
		post.setInt("page", 2);
		// home/getBusiness becomes the path /1/home/getBusiness.do on the app host; the body is
		// form-encoded, with 北京 sent as its percent-encoded UTF-8 bytes.
		DataResult result = DataCenter.doPost("home/getBusiness", post.toUriBytes());

		assertEquals("POST http://api.studentapp.example/1/home/getBusiness.do", mRequestLine);
		assertEquals("city=%E5%8C%97%E4%BA%AC&page=2", mRequestBody);
		assertFalse(result.hasError);
		assertEquals(1, result.statusCode);
		assertEquals("Sunny", result.detailinfo.getString("name"));
		// Numbers sent as strings, such as "7" here and "4" below, read back as ints.
		assertEquals(7, result.detailinfo.getInt("age"));
		assertEquals(2, result.getItemsCount());
		assertEquals(4, result.getItem(1).getInt("id"));
		assertEquals("a", result.getItem(0).getDataItemArray("tags").getItem(0).getString("t"));

		// A refusal from the server is an error that is not local and carries the server's
		// message.
		DataResult refused = DataCenter.doPost("user/login", new DataItem().toUriBytes());
		assertTrue(refused.hasError);
		assertFalse(refused.localError);
		assertEquals("密码错误", refused.message);
	}

	@Test
	public void httpErrorAndUnreachableServerBecomeErrorMessages() throws Exception {
		DataResult serverError = DataCenter.doGet("home/broken");
		assertEquals("GET http://api.studentapp.example/1/home/broken.do", mRequestLine);
		assertTrue(serverError.hasError);
		assertFalse(serverError.localError);
		assertEquals("网络错误，错误信息如下：\r\nHTTP 500 Error!", serverError.message);

		// Binds a free port and closes it at once, so nothing listens there and the connection
		// fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int deadPort = closed.getLocalPort();
		closed.close();
		AppUtil.setDebugProxyHttpHost(mServer.getAddress().getHostString(), deadPort);
		// A failed connection is a local error with its own message, unlike the HTTP 500 above.
		DataResult unreachable = DataCenter.doPost("home/getBusiness", new byte[0]);
		assertTrue(unreachable.hasError);
		assertTrue(unreachable.localError);
		assertEquals("连接服务器失败！", unreachable.message);
	}
}
