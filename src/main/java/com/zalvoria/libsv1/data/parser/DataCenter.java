/*
 * Performs HTTP requests and local asset reads, and turns each response into a DataResult. doGet,
 * doPost and doFormPost follow the same path: send through a new DataHttpConnection, flag failures
 * by status, then parse the body as a JSON object, pass it to ApiPushMessageParser and append it
 * to the result. loadLocalAssets reads bytes from assets and skips the push parser. Failures are
 * not thrown; they come back as hasError with a trimmed message, and getNetworkErrorMessage
 * chooses the user-facing network text.
 */
package com.zalvoria.libsv1.data.parser;

import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppException;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.fs.AssetsLoader;
import com.zalvoria.libsv1.net.http.DataHttpConnection;
import com.zalvoria.libsv1.net.http.DataHttpConnectionListener;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.settings.LocalSettings;

import org.json.JSONObject;

public class DataCenter {

	/**
	 * Sends no body, so all of doPost's result handling applies unchanged.
	 */
	public static DataResult doGet(String URL) {
		return doPost(URL, null);
	}

	public static DataResult doPost(String URL, byte[] postData) {

		DataResult retVal = new DataResult();
		DataHttpConnection conn = new DataHttpConnection();
		conn.responseIsXML = true;
		byte[] data = conn.Request(URL, postData);

		// localError marks a missing body or a 504 and is set apart from hasError, so a 504 sets
		// both flags while a 404 sets only hasError.
		if (data == null) {
			retVal.localError = true;
		} else if (conn.getStatusCode() == 504) {
			// server service error
			retVal.localError = true;
		}

		if (data == null || conn.getStatusCode() != 200) {

			retVal.hasError = true;
			// getNetworkErrorMessage never returns null on any path, so the trim below cannot
			// throw.
			retVal.message = getNetworkErrorMessage(conn);
			retVal.message = retVal.message.trim();
			retVal.setErrorStack(conn.errorStack);

		} else {
			try {
				// The body is decoded with the platform default charset. Any Throwable from
				// parsing, the push parser or appending is caught, so a push-parser failure is
				// also reported as a parse error.
				JSONObject jsonResult = new JSONObject(new String(data));
				ApiPushMessageParser.parserJson(jsonResult);
				retVal.appendJSONObject(jsonResult);
			} catch (Throwable e) {
				retVal.hasError = true;
				retVal.message = "数据解析出错，错误信息如下：\r\n"
						+ AppException.getErrorString(e);
				retVal.message = retVal.message.trim();
				retVal.errorRecord(e);
			}
		}
		return retVal;
	}

	public static DataResult doFormPost(String URL, Part[] parts,
			DataHttpConnectionListener l) {

		DataResult retVal = new DataResult();
		DataHttpConnection conn = new DataHttpConnection();
		conn.responseIsXML = true;
		// The listener is set before SendMultiPart so the connection already holds it for the
		// whole send.
		conn.setListener(l);
		byte[] data = conn.SendMultiPart(URL, parts, null);

		if (data == null) {
			retVal.localError = true;
		} else if (conn.getStatusCode() == 504) {
			// server service error
			retVal.localError = true;
		}

		if (data == null || conn.getStatusCode() != 200) {

			retVal.hasError = true;
			retVal.message = getNetworkErrorMessage(conn);
			retVal.message = retVal.message.trim();
			retVal.setErrorStack(conn.errorStack);

		} else {
			try {
				JSONObject jsonResult = new JSONObject(new String(data));
				ApiPushMessageParser.parserJson(jsonResult);
				retVal.appendJSONObject(jsonResult);
			} catch (Throwable e) {
				retVal.hasError = true;
				retVal.message = "数据解析出错，错误信息如下：\r\n"
						+ AppException.getErrorString(e);
				retVal.message = retVal.message.trim();
				retVal.errorRecord(e);
			}
		}

		return retVal;
	}

	public static DataResult loadLocalAssets(String URL) {
		DataResult retVal = new DataResult();
		byte[] data = AssetsLoader.loadFileBytes(URL);

		if (data == null) {
			retVal.hasError = true;
			retVal.message = "Read local file [" + URL + "] error!";
			// No exception exists on this path, so a fresh Throwable supplies the stack that is
			// recorded with the error.
			retVal.errorRecord(new Throwable());
		} else {

			try {
				JSONObject jsonResult = new JSONObject(new String(data));
				retVal.appendJSONObject(jsonResult);
			} catch (Throwable e) {
				retVal.hasError = true;
				retVal.message = "数据解析出错，错误信息如下：\r\n"
						+ AppException.getErrorString(e);
				retVal.message = retVal.message.trim();
				retVal.errorRecord(e);
			}
		}

		return retVal;
	}

	// 得到网络错误信息
	private static String getNetworkErrorMessage(DataHttpConnection conn) {
		// 调试模式，输出详细的错误信息
		String defaultErrorTips = LocalSettings.getNetworkErrorCommonTips();
		// The configured common tip is returned as it is unless debug is allowed or no tip is set;
		// only in those cases is the connection's own message examined.
		if (AppUtil.allowDebug() || TextUtils.isEmpty(defaultErrorTips)) {
			if (conn != null) {
				String connErrorTips = conn.getErrorMessage();
				if (connErrorTips == null) {
					connErrorTips = "";
				} else {
					connErrorTips = connErrorTips.trim();
				}
				if (TextUtils.isEmpty(connErrorTips) && conn.getStatusCode() != 200) {
					// Example: status 500 with an empty message gives "HTTP 500 Error!", which is
					// then returned with the network-error prefix below.
					connErrorTips = "HTTP " + conn.getStatusCode() + " Error!";
				}
				String[] unkownErrorTips = {
						"请求的 URL 不合法！",
						"网络不可用，请检查网络后重试！",
						"写入文件失败！",
						"网络不太给力噢，请检查网络！",
						"连接服务器失败！"
				};
				// A message equal to one of these fixed tips is returned as it is, without the
				// prefix added below.
				for (String unkownErrorTip : unkownErrorTips) {
					if(unkownErrorTip.equals(connErrorTips)){
						defaultErrorTips = unkownErrorTip;
						return defaultErrorTips;
					}
				}
				if (!(TextUtils.isEmpty(connErrorTips) || TextUtils
						.isEmpty(connErrorTips.trim()))) {
					defaultErrorTips = "网络错误，错误信息如下：\r\n" + connErrorTips;
				} else {
					// Reached when the message is empty and the status is 200, for example a null
					// body that came with a 200 status.
					defaultErrorTips = "网络不太给力噢，请检查网络！";
				}
			} else {
				defaultErrorTips = "网络不太给力噢，请检查网络！";
			}
		}
		return defaultErrorTips;
	}
}
