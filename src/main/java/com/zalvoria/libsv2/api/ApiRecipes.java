/*
 * Posts and reads recipe messages under "recipe/" and includes one like call. Each method builds a
 * DataItem with the session userId and userToken from UserInfo and posts it with
 * DataCenter.doPost. The school-scoped calls take the school id from UserInfo rather than from an
 * argument.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiRecipes {

	/**
	  * @param lat 纬度
	 * @param lng 经度
	 * @param messageContent 内容
	 * @param imgUrls 图片地址
	 * @return
	 */
	public static DataResult saveRecipeMsg(String lng, String lat,String messageContent,String imgUrls){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("messageContent", messageContent);
		postItem.setString("imgUrls", imgUrls);
		// The message is tied to the session's school id, read from UserInfo when the call runs.
		postItem.setString("schoolId",UserInfo.getSchoolId());
		return DataCenter.doPost("recipe/saveRecipeMsg", postItem.toUriBytes());
	}
	
	
	public static DataResult getRecipeMsgById(String id){
		DataItem postItem = new DataItem();
		// A single message is fetched by its id alone; no school id is added.
		postItem.setString("id",id);
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		return DataCenter.doPost("recipe/getRecipeMsgById", postItem.toUriBytes());
	}
	/**
	 * @param pagesize 页面容量
	 * @param pageno 页码
	 * @return
	 */
	public static DataResult getRecipeList(int pagesize,int pageno){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// pagesize and pageno go as ints, next to the session school id added below.
		postItem.setInt("pagesize", pagesize);
		postItem.setInt("pageno", pageno);
		postItem.setString("schoolId",UserInfo.getSchoolId());
		return DataCenter.doPost("recipe/getRecipeList", postItem.toUriBytes());
	}
	
	/**
	 * 添加点赞
	 * @param relatedId 类型对应的ID
	 * @param type  类型
	 */
	public static DataResult addPraise(String relatedId, String type){
		// Posts to the same "praise/addPraise" path with the same four fields as
		// ApiPraise.addPraise.
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("relatedId", relatedId);
		postItem.setString("type", type);
		return DataCenter.doPost("praise/addPraise", postItem.toUriBytes());
	}
	
	
}
