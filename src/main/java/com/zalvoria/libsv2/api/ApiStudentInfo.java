/*
 * Reads and updates a student's profile and lists classes under "studentinfo/". Each call posts a
 * DataItem holding the session userId and userToken from UserInfo through DataCenter.doPost.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiStudentInfo {
	
	public static DataResult getStudentInfo(String studentId,int stepType){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// The student id travels under "id", together with an int stepType passed through as
		// given.
		postItem.setString("id", studentId);
		postItem.setInt("stepType", stepType);
		return DataCenter.doPost("studentinfo/getStudentInfo", postItem.toUriBytes());
	}
	
	
	
	public static DataResult updateStudentInfo(DataItem postItem){
		// The caller's item is filled in place with the login fields and then posted as it stands.
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		return DataCenter.doPost("studentinfo/updateStudentInfo", postItem.toUriBytes());
	}
	
	
	/**
	 * 获取机构下班级列表
	 * @param gradeId  年级
	 * @return
	 */
	public static DataResult getClassListByGrade(String gradeId){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("gradeId", gradeId);
		// The school in this call comes from the session; only the grade is chosen by the caller.
		postItem.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("studentinfo/getClassListByGrade", postItem.toUriBytes());
	}
	
}
