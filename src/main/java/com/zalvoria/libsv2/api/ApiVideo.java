/*
 * Builds POST requests for the video endpoints. Each method fills a fresh DataItem with the
 * current user's token and id from UserInfo, adds its own paging or id fields, serializes it with
 * toUriBytes and passes it to DataCenter.doPost under a path starting with video/. The two list
 * methods also send the school id, while the two detail methods send only the item id. Nothing is
 * cached, so every call makes a new request and returns its DataResult.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiVideo {
	
	/**
	 * 获取直播视频列表
	 * 
	 * */
	public static DataResult getLssVideoList(int pageno,int pagesize) {
		
		// pageno and pagesize are forwarded unchecked, so range limits are whatever the server
		// enforces.
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("schoolId", UserInfo.getSchoolId());
		dataItem.setInt("pageno", pageno);
		dataItem.setInt("pagesize", pagesize);
		return DataCenter.doPost("video/getLssVideoList", dataItem.toUriBytes());
	}
	
	
	/**
	 * 获取视频列表
	 * 
	 * */
	public static DataResult getVideoList(int pageno,int pagesize) {
		
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("schoolId", UserInfo.getSchoolId());
		dataItem.setInt("pageno", pageno);
		dataItem.setInt("pagesize", pagesize);
		return DataCenter.doPost("video/getVideoList", dataItem.toUriBytes());
	}
	
	
	/**
	 * 获取视频详情
	 * @param id 视频号
	 * 
	 * */
	public static DataResult getVideoinfo(String id) {
		
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		// Detail requests carry no schoolId, unlike the two list requests.
		dataItem.setString("id", id);
		return DataCenter.doPost("video/getVideoinfo", dataItem.toUriBytes());
	}
	
	/**
	 * 获取直播详情
	 * 
	 * @param id 直播号
	 * 
	 * */
	public static DataResult getLssVideoinfo(String id) {
		
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("id", id);
		return DataCenter.doPost("video/getLssVideoinfo", dataItem.toUriBytes());
	}
	

}
