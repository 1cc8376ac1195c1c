/*
 * Wraps the medicine-record calls under the "mornexamina/" path. Each method creates a DataItem,
 * puts in the session userId and userToken from UserInfo, adds its arguments, posts it with
 * DataCenter.doPost and returns the DataResult. The staff-side calls take school and student ids
 * as arguments, while getParentMedicineList reads both from the current session.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiMorncheck {
	
	/**
	 * 提交用药信息
	 */
	public static DataResult saveMedRecordByHealth(String studentId,String imgUrls, String remark, String medicineName){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("studentId", studentId);
		postItem.setString("remark", remark);
		postItem.setString("medicineName", medicineName);
		// imgUrls is sent as one string, exactly as the caller passes it.
		postItem.setString("imgUrls", imgUrls);
		return DataCenter.doPost("mornexamina/saveMedRecordByHealth", postItem.toUriBytes());
	}

	/**
	 * 删除用药信息
	 */
	public static DataResult deleteMedicineRecord(String medicineId){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// The record id goes under the generic key "id", not under "medicineId".
		postItem.setString("id", medicineId);
		return DataCenter.doPost("mornexamina/deleteMedicineRecord", postItem.toUriBytes());
	}
	
	/**
	 * 确认用药信息
	 */
	public static DataResult confirmMedicineList(String medicineIds, String medicineDateStr){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// Several ids are passed together in one string under the key "mIds", along with the
		// medicineDateStr string.
		postItem.setString("mIds", medicineIds);
		postItem.setString("medicineDateStr", medicineDateStr);
		return DataCenter.doPost("mornexamina/confirmMedicineList", postItem.toUriBytes());
	}
	
	/**
	 * 查看机构用药信息
	 */
	public static DataResult getMedicineList(String schoolId,String studentId){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("schoolId", schoolId);
		postItem.setString("studentId", studentId);
		return DataCenter.doPost("mornexamina/getMedicineList", postItem.toUriBytes());
	}
	
	/**
	 * 家长查看用药信息
	 */
	public static DataResult getParentMedicineList(){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// Unlike getMedicineList, school and student come from UserInfo, so the result follows
		// whichever student the session currently holds.
		postItem.setString("schoolId", UserInfo.getSchoolId());
		postItem.setString("studentId", UserInfo.getStudentId());
		return DataCenter.doPost("mornexamina/getParentMedicineList", postItem.toUriBytes());
	}
}
