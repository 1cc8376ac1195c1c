/*
 * Wraps the public square feed under "square/": listing posts by id or by location, saving a post,
 * reading one, commenting and liking. Each method builds its own DataItem with the session
 * userToken and userId from UserInfo, adds its arguments and posts it through DataCenter.doPost.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiSquare {
	
	/**
	 * 查看用户相关的活动
	 * @param pageno
	 * @param pagesize
	 * @param id
	 * @return
	 */
	public static DataResult getSquareByUser(int pageno, int pagesize,String id){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setInt("pageno", pageno);
		postItem.setInt("pagesize", pagesize);
		// The parameters come as pageno then pagesize, the reverse of getPointDetail and
		// getRecipeList, so callers must match this order.
		postItem.setString("id", id);
		return DataCenter.doPost("square/getSquareByUser", postItem.toUriBytes());
	}
	public static DataResult getSquareList(int pageno,int pagesize,double lng,double lat){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setInt("pageno", pageno);
		postItem.setInt("pagesize", pagesize);
		// As in ApiSns.getMsgHome, the location is left out only when both lng and lat are exactly
		// zero; for example, lng 121.5 with lat 0 still sends both.
		if(lng != 0 || lat != 0){
			postItem.setDouble("lng", lng);
			postItem.setDouble("lat", lat);
		}
		return DataCenter.doPost("square/getSquareList", postItem.toUriBytes());
	}
	
	
	public static DataResult saveSquare(String lng, String lat,String messageContent,String imgUrls){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("messageContent", messageContent);
		// Here lng and lat arrive as strings and are sent without the zero check that
		// getSquareList uses.
		postItem.setString("lng", lng);
		postItem.setString("lat", lat);
		postItem.setString("imgUrls", imgUrls);
		return DataCenter.doPost("square/saveSquare", postItem.toUriBytes());
	}
	
	
	public static DataResult getSquareMsg(String id){
		DataItem postItem = new DataItem();
		postItem.setString("id", id);
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		return DataCenter.doPost("square/getSquareMsg", postItem.toUriBytes());
	}
	

	
	public static DataResult saveSquareComment(String id,String content){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("id",id);
		postItem.setString("content", content);
		return DataCenter.doPost("square/saveSquareComment", postItem.toUriBytes());
	}
	
	public static DataResult clickPraise(String id){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		// Liking sends only the id; unlike ApiPraise, there is no type field.
		postItem.setString("id",id);
		return DataCenter.doPost("square/clickPraise", postItem.toUriBytes());
	}
	
}
