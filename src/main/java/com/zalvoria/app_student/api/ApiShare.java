/*
 * Asks the server to send the app to a friend by issuing a GET on the share/sendAppToFriend path.
 */
package com.zalvoria.app_student.api;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;

/**
 * 分享api
 *
 */
public class ApiShare {
	/**
	 * 发送给朋友
	 */
	public static DataResult sendAppToFriend() {
		return DataCenter.doGet("share/sendAppToFriend");
	}
}
