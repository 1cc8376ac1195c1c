/*
 * Wraps the "growth/..." calls that list, send and delete growth records and list related
 * students. Each posts a fresh DataItem with the user's id and token from UserInfo through
 * DataCenter.doPost. The growth type id travels under the key "type" in both the list and send
 * calls.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiGrowth {
	/**
	 * Parameters come as pageno then pagesize, the reverse of the course and activity list calls,
	 * though the keys sent are the same.
	 */
	public static DataResult getGrowthList(String growTypeId, String studentId, int pageno, int pagesize){
		DataItem postItem = new DataItem(); 
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		postItem.setString("studentId", studentId);
		postItem.setString("type", growTypeId);
		postItem.setInt("pageno", pageno);
		postItem.setInt("pagesize", pagesize);
		return DataCenter.doPost("growth/getGrowthList",postItem.toUriBytes());
	}
	
	public static DataResult sendGrowthRecord(String studentIds, String growTypeId, String messageContent, String imgUrls){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		// studentIds and imgUrls are each sent as one string, passed through unchanged with no
		// splitting or checks here.
		postItem.setString("studentIds", studentIds);
		postItem.setString("type", growTypeId);
		postItem.setString("messageContent", messageContent);
		postItem.setString("imgUrls", imgUrls);
		return DataCenter.doPost("growth/sendGrowthRecord",postItem.toUriBytes());
	}
	
	public static DataResult getRelStudentIList(){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// The school comes from the session via UserInfo rather than from a parameter.
		postItem.setString("schoolId", UserInfo.getSchoolId());
		
		return DataCenter.doPost("growth/getRelStudentIList",postItem.toUriBytes());
	}
	
	public static DataResult deleteGrowthRecord(String studentId, String id) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("studentId", studentId);
		postItem.setString("id", id);
		return DataCenter.doPost("growth/deleteGrowthRecord", postItem.toUriBytes());
	}
}
