/*
 * Reads and changes the user's points: each method posts a new DataItem with the session userId
 * and userToken from UserInfo to a "point/" path through DataCenter.doPost.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiPoint {

	
	public static DataResult getTotalPoint(){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		return DataCenter.doPost("point/getTotalPoint", postItem.toUriBytes());
	}
	
	/**
	 * Pages through the point history: pagesize and pageno go as ints, and id goes as a string
	 * under "id".
	 */
	public static DataResult getPointDetail(int pagesize,int pageno,String id){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("id",id);
		postItem.setInt("pagesize", pagesize);
		postItem.setInt("pageno", pageno);
		return DataCenter.doPost("point/getPointDetail", postItem.toUriBytes());
	}
	
	/**
	 * The type string is passed through as given; nothing here checks or limits its value.
	 */
	public static DataResult gainOrReducePoint(String type){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("type", type);
		return DataCenter.doPost("point/gainOrReducePoint", postItem.toUriBytes());
	}
	
}
