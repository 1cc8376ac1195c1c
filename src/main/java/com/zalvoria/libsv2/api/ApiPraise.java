/*
 * Adds, checks and removes a like. All three methods send the same four fields (session userId and
 * userToken, plus relatedId and type) and differ only in the "praise/" path they post to through
 * DataCenter.doPost.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiPraise {

	
	public static DataResult addPraise(String relatedId, String type){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("relatedId", relatedId);
		postItem.setString("type", type);
		return DataCenter.doPost("praise/addPraise", postItem.toUriBytes());
	}
	
	
	/**
	 * Sends the same fields as addPraise, so one relatedId and type pair identifies the item for
	 * the flag check, the add and the cancel.
	 */
	public static DataResult getPraiseFlag(String relatedId, String type){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("relatedId", relatedId);
		postItem.setString("type", type);
		return DataCenter.doPost("praise/getPraiseFlag", postItem.toUriBytes());
	}
	
	/**
	 * Mirrors addPraise with the same relatedId and type pair, posted to the cancel path.
	 */
	public static DataResult cancelPraise(String relatedId, String type){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("relatedId", relatedId);
		postItem.setString("type", type);
		return DataCenter.doPost("praise/cancelPraise", postItem.toUriBytes());
	}
	
	
	
}
