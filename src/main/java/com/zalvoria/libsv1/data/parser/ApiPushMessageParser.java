package com.zalvoria.libsv1.data.parser;

import org.json.JSONObject;

/**
 * Sees every API answer before it is copied into a DataResult, to pick out messages carried
 * alongside it. The server's answers hold only status, message, detailinfo and items, so there is
 * nothing to pick out and nothing is done.
 */
public class ApiPushMessageParser {

	/**
	 * Does nothing, so the answer reaches the DataResult unchanged.
	 */
	public static void parserJson(JSONObject json) {
	}
}
