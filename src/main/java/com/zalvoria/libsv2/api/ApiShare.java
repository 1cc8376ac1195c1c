/*
 * Holds two sharing calls: a plain GET with no parameters, and a POST carrying the session login
 * and an invite type.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiShare {

	public static DataResult sendAppToFriend() {
		// No DataItem is built, so this method adds no userId, token or other field to the
		// request.
		return DataCenter.doGet("share/sendAppToFriend");
	}
	
	
	/**
	 * 邀请用户
	 * @param type 邀请类型
	 * @return
	 */
	public static DataResult inviteUser(int type){
		DataItem postItem = new DataItem();
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setInt("type", type);
		return DataCenter.doPost("share/inviteUser", postItem.toUriBytes());
	}
}
