/*
 * Loads the home page data by posting the caller's latitude, longitude and community id. The three
 * values go into one DataItem, and its toUriBytes() output becomes the POST body sent to
 * home/getHomePage.
 */
package com.zalvoria.app_student.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;

public class MApiHome {

	/**
	 * 获取首页数据
	 * 
	 * @param lat
	 * @param lng
	 * @param communityId
	 */
	public static DataResult getHomePage(String lat, String lng, String communityId) {
		DataItem postItem = new DataItem();
		postItem.setString("lat", lat);
		postItem.setString("lng", lng);
		postItem.setString("communityId", communityId);
		return DataCenter.doPost("home/getHomePage" , postItem.toUriBytes());
	}
}
