/*
 * Wraps course-related server calls as static methods. Each builds a fresh DataItem, adds the
 * current user's token and id from UserInfo, then adds its own fields. It posts the item's
 * toUriBytes form to a relative "course/..." path through DataCenter.doPost and returns that
 * DataResult unchanged. No state is kept between calls, so checking success or errors is left to
 * the caller.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiCourse {
	/**
	 * The course id goes under the generic key "id". getCourseInfo, saveCourseComment and
	 * buyCourse use the same key for a course, and getProviderInfo uses it for a provider id.
	 */
	public static DataResult clickCoursePraise(String courseid) {
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		postItem.setString("id", courseid);
		
		return DataCenter.doPost("course/clickCoursePraise",
				postItem.toUriBytes());
	}
	
	/**
	 * All filters and paging values are sent as given, with no defaulting or range checks in this
	 * method. lng and lat go as doubles and pagesize and pageno as ints, with pagesize listed
	 * before pageno in the parameters.
	 */
	public static DataResult getCourseList(String businessId,String categoryId,String filterId,double lng, double lat, int pagesize, int pageno) {
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		postItem.setString("businessId", businessId);
		postItem.setString("categoryId", categoryId);
		postItem.setString("filterId", filterId);
		postItem.setDouble("lng", lng);
		postItem.setDouble("lat", lat);
		postItem.setInt("pagesize", pagesize);
		postItem.setInt("pageno", pageno);
		
		return DataCenter.doPost("course/getCourseList",
				postItem.toUriBytes());
	}
	
	public static DataResult getCourseInfo(String courseId) {
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		postItem.setString("id", courseId);
		
		return DataCenter.doPost("course/getCourseInfo",
				postItem.toUriBytes());
	}
	
	/**
	 * rate is sent as an int beside the free-text content, and neither is validated here.
	 */
	public static DataResult saveCourseComment(String courseId,int rate,String content) {
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		postItem.setString("id", courseId);
		postItem.setInt("rate", rate);
		postItem.setString("content", content);
		
		return DataCenter.doPost("course/saveCourseComment",
				postItem.toUriBytes());
	}
	
	public static DataResult getProviderInfo(String providerId) {
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		postItem.setString("id", providerId);
		
		return DataCenter.doPost("course/getProviderInfo",
				postItem.toUriBytes());
	}
	
	public static DataResult buyCourse(String courseId) {
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		
		postItem.setString("id", courseId);
		
		return DataCenter.doPost("course/buyCourse",
				postItem.toUriBytes());
	}
}
