/*
 * Fetches the current student's details by posting userId, userToken and the stored studentId,
 * which is sent under the key id, to studentinfo/getChildInfo, returning DataCenter's result.
 */
package com.zalvoria.app_student.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiStudentInfo {
	
	public static DataResult getChildInfo() {
		DataItem data = new DataItem();
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("id", UserInfo.getStudentId());
		byte[] dataBytes = data.toUriBytes();
		return DataCenter.doPost("studentinfo/getChildInfo", dataBytes);
	}
	
}
