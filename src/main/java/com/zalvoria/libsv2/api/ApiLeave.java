/*
 * Sends leave requests to the server. Each static method fills a DataItem with the session's
 * userId and userToken from UserInfo, adds its own fields, and posts the item's toUriBytes form to
 * a "leave/" or "dict/" path through DataCenter.doPost, returning the DataResult. The methods keep
 * no state of their own and read everything session-related from UserInfo at call time, so they
 * belong after UserInfo holds the login. requestForLeave and modifyLeaveInfo take an item the
 * caller built and add the session fields to it rather than creating one.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiLeave {
	
	/**
	 * 机构审批请假
	 * @param ids  请假ID
	 * @param status  审批状态值
	 * @return
	 */
	public static DataResult approvalLeave(String ids,int status){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("ids", ids);
		postItem.setInt("status", status);
		return DataCenter.doPost("leave/approvalLeave", postItem.toUriBytes());
	}
	/**
	 *机构查看请假列表
	 * @param operType  当前内容操作类型
	 * 
	 * @return
	 */
	public static DataResult getLeaveListForOrg(int operType){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setInt("operType", operType);
		return DataCenter.doPost("leave/getLeaveListForOrg", postItem.toUriBytes());
	}
	
	/**
	 * 获取 请假详情
	 * @param id  请假ID
	 * @return
	 */
	public static DataResult getLeaveInfo(String id){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("id", id);
		return DataCenter.doPost("leave/getLeaveInfo", postItem.toUriBytes());
	}
	/**
	 * 申请请假
	 * @param postItem 请假信息
	 * @return
	 */
	public static DataResult requestForLeave(DataItem postItem){
		// The caller's item is changed in place: the session's user, token, student, school and
		// class ids are added to the leave details it already holds, and that same object is then
		// serialized.
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("studentId", UserInfo.getStudentId());
		postItem.setString("schoolId",UserInfo.getSchoolId());
		postItem.setString("classId",UserInfo.getClassId());
		return DataCenter.doPost("leave/requestForLeave", postItem.toUriBytes());
	}
	/**
	 * 获取用于添加的老师列表
	 * @return
	 */
	public static DataResult getTeacherList() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("studentId", UserInfo.getStudentId());
		postItem.setString("schoolId",UserInfo.getSchoolId());
		return DataCenter.doPost("leave/getTeacherList", postItem.toUriBytes());
	}
	/**
	 * 请假的类型
	 * @return
	 */
	public static DataResult getDataWithLevel() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		// Sends only the userId and a fixed type value, with no userToken, and posts to the
		// dictionary path rather than a leave path.
		postItem.setString("type", "2");
		return DataCenter.doPost("dict/getDataWithLevel", postItem.toUriBytes());
	}
	/**
	 * 请假列表
	 * @return
	 */
	public static DataResult getLeaveList() {
		DataItem postItem = new DataItem();
		// The token pair is added only when UserInfo reports a login; studentId and schoolId below
		// are sent either way.
		if(UserInfo.hasLogined()){
			postItem.setString("userId", UserInfo.getUserId());
			postItem.setString("userToken", UserInfo.getUserToken());
		}
		postItem.setString("studentId", UserInfo.getStudentId());
		postItem.setString("schoolId",UserInfo.getSchoolId());
		return DataCenter.doPost("leave/getLeaveList", postItem.toUriBytes());
	}
	/**
	 *修改请假信息
	 * @param postItem 请假信息
	 * @return
	 */
	public static DataResult modifyLeaveInfo(DataItem postItem){
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		return DataCenter.doPost("leave/modifyLeaveInfo", postItem.toUriBytes());
	}
}
