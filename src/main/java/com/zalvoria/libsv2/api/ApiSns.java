/*
 * Wraps the chat and messaging calls under "sns/". Every method creates a DataItem with the
 * session userToken and userId from UserInfo, adds its arguments and posts it with
 * DataCenter.doPost. getMsgList pages by a firstId with a fixed page size, while getNewMsg and
 * sendMsg carry a lastId, so callers keep those ids from earlier results.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiSns {

	/**
	 * 获取机构群
	 */
	public static DataResult getChatGroupsMsg(String classId) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		// The school comes from the session, while the class is the caller's argument.
		item.setString("schoolId",UserInfo.getSchoolId());
		item.setString("classId",classId);
		return DataCenter.doPost("sns/getChatGroupsMsg", item.toUriBytes());
	}
	
	public static DataResult getMsgHome(int grouptype, double lng, double lat) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		item.setInt("groupType", grouptype);
		// Coordinates are sent only when at least one is non-zero, so (0, 0) means no location:
		// lng 0 with lat 31.2 still sends both, and lng 0 with lat 0 sends neither.
		if(lng != 0 || lat != 0){
			item.setDouble("lng", lng);
			item.setDouble("lat", lat);
		}
		return DataCenter.doPost("sns/getMsgHome", item.toUriBytes());
	}
	
	/**
	 * 获取聊天记录
	 */
	public static DataResult getMsgList(String objectid, String firstid, boolean isgroup,String seeuserid,String type) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		item.setString("firstId", firstid);
		item.setString("seeUserId", seeuserid);
		item.setString("type", type);
		// The page size is fixed at ten here; callers cannot change it.
		item.setInt("pagesize", 10);
		// The same objectid goes under "groupId" for a group chat or under "chatUserId" otherwise,
		// never under both.
		if (isgroup) {
			item.setString("groupId", objectid);
		} else {
			item.setString("chatUserId", objectid);
		}
		return DataCenter.doPost("sns/getMsgList", item.toUriBytes());
	}
	
	/**
	 * 获取新消息
	 */
	public static DataResult getNewMsg(String groupId,String lastId,String type,String seeUserId) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		item.setString("groupId", groupId);
		item.setString("lastId", lastId);
		item.setString("seeUserId", seeUserId);
		item.setString("type", type);
		return DataCenter.doPost("sns/getNewMsg", item.toUriBytes());
	}
	
	/**
	 * 发送消息
	 */
	public static DataResult sendMsg(String groupId,String content,String lastId,String type,String seeUserId,String imgUrls,int contentType,String seconds) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		item.setString("groupId", groupId);
		item.setString("content", content);
		item.setString("lastId", lastId);
		item.setString("type", type);
		item.setString("seeUserId", seeUserId);
		item.setString("imgUrls", imgUrls);
		// contentType goes as an int field, while seconds is sent as a string.
		item.setInt("contentType", contentType);
		item.setString("seconds", seconds);
		return DataCenter.doPost("sns/sendMsg", item.toUriBytes());
	}
	/**
	 * 发送消息给用户
	 */
	public static DataResult sendMsgToUser(String content,String ids,String imgUrls,int contentType,String seconds) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		item.setString("content", content);
		// Targets users through the ids string instead of a group, with no lastId or type field.
		item.setString("ids", ids);
		item.setString("imgUrls", imgUrls);
		item.setInt("contentType", contentType);
		item.setString("seconds", seconds);
		return DataCenter.doPost("sns/sendMsgToUser", item.toUriBytes());
	}
	
	/**
	 * 获取群发消息
	 */
	public static DataResult getMass(String id) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		// A mass message is fetched by its id alone.
		item.setString("id", id);
		return DataCenter.doPost("sns/getMass", item.toUriBytes());
	}
	
}
