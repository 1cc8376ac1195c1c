/*
 * Posts the current user's id and token, and nothing else, to group/getFamilyList and
 * group/addFamily. Each call builds its own DataItem and returns the DataResult from
 * DataCenter.doPost.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiFamily {

	public static DataResult getFamilyList() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId()); 
		postItem.setString("userToken", UserInfo.getUserToken());

		return DataCenter.doPost("group/getFamilyList", postItem.toUriBytes());
	}
	
	public static DataResult addFamily() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId()); 
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("group/addFamily", postItem.toUriBytes());
	}
}
