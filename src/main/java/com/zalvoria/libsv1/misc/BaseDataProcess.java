/*
 * Static helpers that send data to server endpoints. A crash report is packed into a `DataItem`,
 * encrypted and sent through `DataHttpConnection`. The other two methods post the caller's bytes
 * with `DataCenter.doPost` to a URL built by `DataHttpUri.buildFullURL`.
 */
package com.zalvoria.libsv1.misc;

import android.text.TextUtils;

import com.zalvoria.libsv1.data.encrypt.DataTransferEncrypt;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.net.http.DataHttpConnection;
import com.zalvoria.libsv1.net.http.DataHttpUri;
import com.zalvoria.libsv1.settings.LocalSettings;

public class BaseDataProcess {
	/**
	 * Returns the raw response bytes, or null if any step throws, because every `Throwable` is
	 * caught and ignored.
	 */
	public static byte[] util_report_crash(String crashData) {
		try {
			DataItem item = new DataItem();
			item.setString("data", crashData);
			item.setString("ver", "2");
			item.setString("action", "crash-report");
			item.setString("productname", LocalSettings.getProductName());

			DataHttpConnection oconn = new DataHttpConnection();
			String requestURL = DataHttpUri.buildFullURL(LocalSettings.getCrashReportUrl(), false, 0);
			// The body is the item's URI-encoded bytes after encryption, and the third argument is
			// the product name followed by "-android-crash".
			byte[] result = oconn.Request(requestURL, DataTransferEncrypt.encrypt(item.toUriBytes(), true), LocalSettings.getProductName()
					+ "-android-crash");
			return result;
		} catch (Throwable e) {

		}
		return null;
	}

	/**
	 * 跟踪活跃用户
	 */
	public static DataResult utilTrackActive(byte[] postData) {
		String URL = LocalSettings.getAppOpenTraceUrl();
		// A null or empty configured URL falls back to the fixed relative path.
		if (TextUtils.isEmpty(URL)) {
			URL = "util/trackActive";
		}
		String requestURL = DataHttpUri.buildFullURL(URL, false, 0);
		return DataCenter.doPost(requestURL, postData);
	}

	/**
	 * 检查更新
	 */
	public static DataResult checkVersion(byte[] postData) {
		// Unlike `utilTrackActive`, this path comes from no setting.
		String URL = "util/checkVersion";

		String requestURL = DataHttpUri.buildFullURL(URL, false, 0);
		return DataCenter.doPost(requestURL, postData);
	}
}
