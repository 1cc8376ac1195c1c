/*
 * Wraps activity calls under "activity/..." paths. Each builds or receives a DataItem and adds the
 * current user's id and token from UserInfo. Some calls also add schoolId, studentId or
 * relativeFlag from UserInfo. The item's toUriBytes form is posted through DataCenter.doPost and
 * the DataResult goes back unchanged. The only state read is the session held by UserInfo, so
 * results follow whichever user is logged in at call time.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiDynamics {
	/**
	 * 保存活动
	 * @param postItem 活动数据
	 */
	public static DataResult saveActivity(DataItem postItem) {
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("schoolId", UserInfo.getSchoolId());
		
		return DataCenter.doPost("activity/saveActivity",
				postItem.toUriBytes());
	}
	
	/**
	 * 参与活动
	 * @param id 活动id
	 */
	public static DataResult joinActivity(String id) {
		DataItem postItem = new DataItem();
		postItem.setString("id", id);
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		return DataCenter.doPost("activity/joinActivity",
				postItem.toUriBytes());
	}
	
	/**
	 * 删除活动
	 * @param id 活动id
	 */
	public static DataResult deleteActivity(String id) {
		DataItem postItem = new DataItem();
		postItem.setString("id", id);
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		return DataCenter.doPost("activity/deleteActivity",
				postItem.toUriBytes());
	}
	
	/**
	 * 活动详细信息
	 * @param id 活动id
	 */
	public static DataResult getActivcityInfo(String id) {
		DataItem postItem = new DataItem();
		postItem.setString("id", id);
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		// relativeFlag is read from UserInfo on each call and sent as a boolean; the caller
		// supplies only the activity id.
		postItem.setBool("relativeFlag", UserInfo.getRelativeFlag());
		
		return DataCenter.doPost("activity/getActivcityInfo",
				postItem.toUriBytes());
	}
	
	/**
	 * 获取全部活动列表
	 * @param type 活动类型
	 * @param pagesize 每页大小
	 * @param pageno 页数
	 */
	public static DataResult getActivityList(String type,
			int pagesize, int pageno) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("type", type);
		postItem.setInt("pagesize", pagesize);
		postItem.setInt("pageno", pageno);
		// schoolId, studentId and relativeFlag come from the session rather than from parameters,
		// so callers control only type and paging.
		postItem.setString("schoolId", UserInfo.getSchoolId());
		postItem.setString("studentId", UserInfo.getStudentId());
		postItem.setBool("relativeFlag", UserInfo.getRelativeFlag());
		
		return DataCenter.doPost("activity/getActivityList",
				postItem.toUriBytes());
	}
	
	/**
	 * 获取我的活动列表
	 * @param pagesize 每页大小
	 * @param pageno 页数
	 */
	public static DataResult getMyActivityList(int pagesize, int pageno) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setInt("pagesize", pagesize);
		postItem.setInt("pageno", pageno);
		// Unlike getActivityList, this call sends schoolId but no studentId, relativeFlag or type.
		postItem.setString("schoolId", UserInfo.getSchoolId());
		
		return DataCenter.doPost("activity/getMyActivityList",
				postItem.toUriBytes());
	}
	
	
	/**
	 * 获取班级列表
	 */
	public static DataResult getClassList() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("activity/getClassList",
				postItem.toUriBytes());
	}
	
}
