package com.zalvoria.libsv1.app;

import android.net.Uri;

import com.zalvoria.libsv1.data.model.DataItem;

import java.lang.reflect.Method;

/**
 * App-native URIs "kwbapp:<command>?<name>=<value>&...", also as a link relative to a page
 * ("./kwbapp:..."). A command runs the public static method of that name, taking a DataItem of the
 * query values, in the callback class.
 */
public class AppUrlScheme {

	private static final String SCHEME = "kwbapp:";

	private static Class<?> mCallbackClass;

	public static void setUrlSchemeCallbackClass(Class<?> cls) {
		mCallbackClass = cls;
	}

	public static boolean isAppNativeURI(String url) {
		return commandPart(url) != null;
	}

	/**
	 * The text after the scheme, or null when the URL is not app-native.
	 */
	private static String commandPart(String url) {
		if (url == null) {
			return null;
		}
		// Lowercased only for matching, so "KWBAPP:" matches too; the command is cut from the
		// original url and keeps its case.
		String lower = url.toLowerCase();
		int at = 0;
		if (!lower.startsWith(SCHEME)) {
			// A relative link such as "./kwbapp:open" matches here; at then points just past the
			// slash.
			int slash = lower.indexOf("/" + SCHEME);
			if (slash < 0) {
				return null;
			}
			at = slash + 1;
		}
		String command = url.substring(at + SCHEME.length());
		while (command.startsWith("/")) {
			command = command.substring(1);
		}
		return command;
	}

	/**
	 * Runs the URI's command in cbClass (the class set with setUrlSchemeCallbackClass when null).
	 */
	public static void parserAppNativeURI(Class<?> cbClass, String url) {
		String command = commandPart(url);
		Class<?> target = cbClass != null ? cbClass : mCallbackClass;
		if (command == null || target == null) {
			return;
		}
		int query = command.indexOf('?');
		String name = query < 0 ? command : command.substring(0, query);
		DataItem params = new DataItem();
		if (query >= 0) {
			Uri uri = Uri.parse("native://command" + command.substring(query));
			for (String key : uri.getQueryParameterNames()) {
				params.setString(key, uri.getQueryParameter(key));
			}
		}
		try {
			// Only a public method taking exactly one DataItem matches; a failed lookup or a
			// throwing call is logged, not rethrown.
			Method method = target.getMethod(name, DataItem.class);
			method.invoke(null, params);
		} catch (Throwable e) {
			AppUtil.print(e);
		}
	}
}
