/*
 * Sends family-member requests for the current student. Each one takes userId, userToken and
 * studentId from UserInfo, and adding a member also takes studentName and schoolId from there; the
 * fields are encoded with toUriBytes and posted to family/ paths.
 */
package com.zalvoria.app_student.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiFamily {
	
	
	//查询用户已绑定的家长列表
	
	public static DataResult getFamilyList() {
		DataItem data = new DataItem();
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("studentId", UserInfo.getStudentId());
		byte[] dataBytes = data.toUriBytes();
		return DataCenter.doPost("family/getFamilyList", dataBytes);
	}
	
	//增加家庭成员
	public static DataResult addFamily(String nickName, String phone,int flag) {
		// Only nickName, phone and flag come from the caller, with flag sent as an int field;
		// every other field comes from the stored user.
		DataItem data = new DataItem();
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("studentName", UserInfo.getStudentName());
		data.setString("schoolId", UserInfo.getSchoolId());
		data.setString("studentId", UserInfo.getStudentId());
		data.setString("nickName", nickName);
		data.setString("phone", phone);
		data.setInt("flag", flag);
		byte[] dataBytes = data.toUriBytes();
		return DataCenter.doPost("family/addFamily", dataBytes);
	}
}
