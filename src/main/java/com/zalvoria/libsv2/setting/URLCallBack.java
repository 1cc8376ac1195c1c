package com.zalvoria.libsv2.setting;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv2.ui.NativeToJSBridge;

/**
 * The app-native commands ("kwbapp:<command>?...") that web pages may run; AppUrlScheme calls the
 * method named by the command with the URI's query values.
 */
public class URLCallBack {

	/**
	 * Answers the page's callback with the signed-in user's id.
	 */
	public static boolean webview_fetch_user_info(DataItem dataItem) {
		// Method names are the command names that pages send; renaming one stops that command from
		// running.
		return NativeToJSBridge.webview_fetch_user_info(dataItem);
	}

	/**
	 * Closes the page and runs the native command given as "cmd".
	 */
	public static boolean webview_exit_and_runcmd(DataItem dataItem) {
		return NativeToJSBridge.webview_exit_and_runcmd(dataItem);
	}
}
