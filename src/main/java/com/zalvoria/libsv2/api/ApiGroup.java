/*
 * Wraps the "group/..." calls for groups, friends and relatives. Each builds a fresh DataItem with
 * the current user's id and token from UserInfo, adds its own fields, and posts the toUriBytes
 * form through DataCenter.doPost. The DataResult is returned unchanged. The generic key "id"
 * carries a group id in some calls and a friend id in others. In createGroup, addUser and
 * deleteUser the members go as one string under "groupUserId". No state is kept between calls.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiGroup {
	public static DataResult getMyGroupList(){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("group/getMyGroupList", postItem.toUriBytes());
	}

	public static DataResult getRelative(){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("group/getRelative", postItem.toUriBytes());
	}
	
	public static DataResult getFriendList(){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("group/getFriendList", postItem.toUriBytes());
	}
	
	/**
	 * The parameter objectId is sent under the key "friendUserId", next to the nickname and phone
	 * given by the caller.
	 */
	public static DataResult addFriend(String nickName, String phone, String objectId){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("nickName", nickName);
		postItem.setString("phone", phone);
		postItem.setString("friendUserId", objectId);
		
		return DataCenter.doPost("group/addFriend", postItem.toUriBytes());
	}
	
	public static DataResult getGroupUserList(String id) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		item.setString("id", id);

		return DataCenter.doPost("group/getGroupUserList", item.toUriBytes());
	}
	
	
	/**
	 * friendIds is passed through as one string under "groupUserId". Any joining of several ids
	 * into that string has to be done by the caller.
	 */
	public static DataResult createGroup(String friendIds) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("groupUserId", friendIds);

		return DataCenter.doPost("group/createGroup", postItem.toUriBytes());
	}
	
	/**
	 * Takes the group id first and the members second, the reverse of deleteUser's parameter
	 * order.
	 */
	public static DataResult addUser(String groupId, String friendIds) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("groupUserId", friendIds);
		postItem.setString("id", groupId);

		return DataCenter.doPost("group/addUser", postItem.toUriBytes());
	}
	
	/**
	 * Takes the member first and the group id second. Passing arguments in addUser's order would
	 * send the group id as the member and the member as the group.
	 */
	public static DataResult deleteUser(String friendId, String groupId) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("groupUserId", friendId);
		postItem.setString("id", groupId);
		

		return DataCenter.doPost("group/deleteUser", postItem.toUriBytes());
	}
	
	public static DataResult updateGroup(String name, String id) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("name", name);
		postItem.setString("id", id);

		return DataCenter.doPost("group/updateGroup", postItem.toUriBytes());
	}
	
	public static DataResult updateGroupUser(String nickName, String id) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("nickName", nickName);
		postItem.setString("id", id);

		return DataCenter.doPost("group/updateGroupUser", postItem.toUriBytes());
	}
	
	/**
	 * frinedId goes under "id", the same key updateFriendInfo and changeRelativeGroupStatus use
	 * for it.
	 */
	public static DataResult getFriendInfo(String frinedId) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("id", frinedId);

		return DataCenter.doPost("group/getFriendInfo", postItem.toUriBytes());
	}
	
	public static DataResult updateFriendInfo(String frinedId, String remark) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("id", frinedId);
		postItem.setString("remark", remark);

		return DataCenter.doPost("group/updateFriendInfo", postItem.toUriBytes());
	}
	
	public static DataResult changeRelativeGroupStatus(String frinedId, boolean isAdd) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("id", frinedId);
		// The boolean is sent as an int: true becomes isAdd=1 and false becomes isAdd=0.
		postItem.setInt("isAdd", isAdd ? 1 : 0);

		return DataCenter.doPost("group/changeRelativeGroupStatus", postItem.toUriBytes());
	}
}
