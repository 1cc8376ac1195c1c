/*
 * Checks the reverse geocoder end to end against a local HttpServer. The coder's request goes
 * through the app's debug proxy to this server, which records the request target and replies with
 * a fixed JSON address at a status code each test sets. The server binds port 0 to get a free
 * port, and that port goes into the proxy setting before any request is made. geoCode blocks until
 * the callback has filled its one-slot array.
 */
package com.zalvoria.libsv1.misc.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The geocoder reaches this test's server through the app's debug proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppMain.class)
public class BDApiGeoCoderTest {

	private HttpServer mServer;
	/**
	 * volatile because these fields are written on the test thread and read on the server's
	 * handler thread, or the other way round for mQuery.
	 */
	private volatile int mStatus;
	private volatile String mQuery;
	private final String mAnswer = "{\"status\":0,\"result\":{\"formatted_address\":\"北京市海淀区中关村大街27号\","
			+ "\"addressComponent\":{\"city\":\"北京市\",\"district\":\"海淀区\"}}}";

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", exchange -> {
			// A request sent through a proxy carries the full absolute URL in its request line,
			// which is why the test can check the service address it was meant for.
			mQuery = exchange.getRequestURI().toString();
			byte[] body = mAnswer.getBytes("UTF-8");
			// The same body goes out whatever the status, so the failure test shows the coder
			// reacts to the status code and not to the content.
			exchange.sendResponseHeaders(mStatus, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		AppUtil.setDebugProxyHttpHost("localhost", mServer.getAddress().getPort());
		AppUtil.setDebugProxyEnable(true);
	}

	@After
	public void tearDown() {
		// Stopping with no delay keeps the server's threads from outliving the test.
		mServer.stop(0);
	}

	private BDApiPoiResult geoCode(LatLng position) {
		// A one-slot array, because the lambda can only capture effectively final locals.
		final BDApiPoiResult[] received = new BDApiPoiResult[1];
		BDApiGeoCoder geoCoder = new BDApiGeoCoder();
		geoCoder.setCallBack(result -> received[0] = result);
		geoCoder.updateLocation(position);
		AppTestSupport.waitFor("the geocoder's answer", () -> received[0] != null);
		return received[0];
	}

	@Test
	public void addressOfAPositionReachesTheCallBack() throws Exception {
		mStatus = 200;
		LatLng position = new LatLng(39.98, 116.31);
		BDApiPoiResult result = geoCode(position);
		assertTrue(mQuery, mQuery.startsWith("http://api.map.baidu.com/geocoder/v2/"));
		assertEquals(0, result.status);
		// The reply holds no coordinates, so the location must be the position that was asked for.
		assertEquals(position, result.location);
		assertEquals("北京市海淀区中关村大街27号", result.formatted_address);
		// district comes from the nested addressComponent object.
		assertEquals("海淀区", result.district);
	}

	@Test
	public void failedRequestReportsStatusMinusOne() throws Exception {
		mStatus = 500;
		// A 500 answer is reported as status -1, even though the body it carries says status 0.
		assertEquals(-1, geoCode(new LatLng(39.98, 116.31)).status);
	}
}
