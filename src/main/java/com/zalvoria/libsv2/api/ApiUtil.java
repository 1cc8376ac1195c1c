/*
 * Sends registration-target and do-not-disturb time requests to util/ endpoints through
 * DataCenter.doPost, each as a URL-encoded DataItem carrying the current user's id and token from
 * UserInfo. Registration adds the id and token only when a user is logged in. It also attaches a
 * check value built from the device UUID and the registration id passed in.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.digest.Md5;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiUtil {

	//注册mipush推送目标
	public static DataResult addRegTarget(String regId){
		String str=DeviceUtil.getUUID() + "-mipush-" + regId;
		// regCheck hashes twice with Md5.md5: first the device UUID, the fixed joiner and regId
		// joined in that order, then that digest with kwb appended. The result changes if any of
		// the three inputs changes.
		String summd5=Md5.md5(Md5.md5(str)+"kwb");
		DataItem item=new DataItem();
		if(UserInfo.hasLogined())
		{
			item.setString("userId",UserInfo.getUserId());
			item.setString("userToken",UserInfo.getUserToken());
		}
		item.setString("regCheck", summd5);
		item.setString("regId", regId);
		item.setInt("clientType", 1);
		return DataCenter.doPost("util/addRegTarget", item.toUriBytes());
	}
	/**
	 * 获取免打扰时间
	 */
	public static DataResult getNoDisturbTime() {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		return DataCenter.doPost("util/getNoDisturbTime", item.toUriBytes());
	}
	/**
	 * 新增免打扰时间
	 */
	public static DataResult newNoDisturbTime(DataItem entity) {
		// The caller's entity is changed in place: token and userId are added, and startTime and
		// endTime are read and stored again under the same keys.
		entity.setString("userToken", UserInfo.getUserToken());
		entity.setString("userId", UserInfo.getUserId());
		entity.setString("startTime", entity.getString("startTime"));
		entity.setString("endTime", entity.getString("endTime"));
		return DataCenter.doPost("util/newNoDisturbTime", entity.toUriBytes());
	}
	/**
	 * 设置免打扰时间
	 */
	public static DataResult setNoDisturbTime(DataItem entity) {
		entity.setString("userToken", UserInfo.getUserToken());
		entity.setString("userId", UserInfo.getUserId());
		entity.setString("id", entity.getString("id"));
		entity.setInt("effect", entity.getInt("effect"));
		entity.setString("startTime", entity.getString("startTime"));
		entity.setString("endTime", entity.getString("endTime"));
		return DataCenter.doPost("util/setNoDisturbTime", entity.toUriBytes());
	}
	/**
	 * 删除免打扰时间
	 */
	public static DataResult delNoDisturbTime(String id) {
		DataItem item = new DataItem();
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("userId", UserInfo.getUserId());
		item.setString("id", id);
		return DataCenter.doPost("util/delNoDisturbTime", item.toUriBytes());
	}
}
