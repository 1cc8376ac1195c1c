/*
 * Wraps dictionary and lookup calls under "dict/..." paths, each returning the DataResult from
 * DataCenter unchanged. The credentials sent differ by call. getDict, getAssociateDict,
 * saveDataAddress and getCategoryList post both userId and userToken. getProviderName,
 * getRegionList and getDataWithLevel post userId without a token. getBusinessList adds both only
 * when a user is logged in, and getUserIdentity sends no parameters at all.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/**基础数据
 */
public class ApiDict {
	
	/**获取数据字典
	 * @param type  dictType类型
	 */
	public static DataResult getDict(int type){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setInt("type", type);
		
		return DataCenter.doPost("dict/getDict", postItem.toUriBytes());
	}
	
	/**联想地点
	 * @param key 输入关键字
	 * @param lng 经度
	 * @param lat 纬度
	 * @return 地点json数据
	 */
	public static DataResult getAssociateDict(int type,String key, double lng, double lat) {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setInt("type", type);
		postItem.setString("key", key);
		postItem.setDouble("lng", lng);
		postItem.setDouble("lat", lat);
		
		return DataCenter.doPost("dict/getAssociateDict", postItem.toUriBytes());
	}
	
	
	/**保存地点
	 * @param name 名称
	 * @param address 地址
	 * @param lng 经度
	 * @param lat 纬度
	 */
	public static DataResult saveDataAddress(String name, int addressType,String address ,double lng, double lat){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		postItem.setString("name", name);
		postItem.setString("address", address);
		postItem.setInt("addressType", addressType);
		postItem.setDouble("lng", lng);
		postItem.setDouble("lat", lat);
		
		return DataCenter.doPost("dict/saveDataAddress", postItem.toUriBytes());
	}
	
	
	/**获取分类列表
	 */
	public static DataResult getCategoryList() {
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		// The category list is requested with the fixed id "0" rather than an id chosen by the
		// caller.
		postItem.setString("id", "0");
		
		return DataCenter.doPost("dict/getCategoryList", postItem.toUriBytes());
	}
	
	/**获取用户身份
	 */
	public static DataResult getUserIdentity() {
		// Uses doGet with only the path, so no user id, token or body goes with this request.
		return DataCenter.doGet("dict/getUserIdentity");
	}
	
	/**查询业务列表 
	 */
	public static DataResult getBusinessList() {
		DataItem postItem = new DataItem();
		// When UserInfo reports no login, the request is still posted, carrying an item with no
		// fields set.
		if(UserInfo.hasLogined()){
			postItem.setString("userId", UserInfo.getUserId());
			postItem.setString("userToken", UserInfo.getUserToken());
		}
		return DataCenter.doPost("dict/getBusinessList", postItem.toUriBytes());
	}
	
	public static DataResult getProviderName(String key) {
		DataItem postItem = new DataItem();
		postItem.setString("key", key);
		postItem.setString("userId", UserInfo.getUserId());
		
		return DataCenter.doPost("dict/getProviderName",
				postItem.toUriBytes());
	}
	
	/**获取区域列表
	 * @param level 级别
	 * @param superId 上级id
	 */
	public static DataResult getRegionList(int level, String superId) {
		DataItem postItem = new DataItem();
		postItem.setInt("level", level);
		postItem.setString("userId", UserInfo.getUserId());
		// superId is sent under the key "id", with level sent beside it as an int.
		postItem.setString("id", superId);
		
		return DataCenter.doPost("dict/getRegionList", postItem.toUriBytes());
	}
		
	public static DataResult getDataWithLevel(int type) {
		DataItem postItem = new DataItem();
		postItem.setInt("type", type);
		postItem.setString("userId", UserInfo.getUserId());
		
		return DataCenter.doPost("dict/getDataWithLevel", postItem.toUriBytes());
	}
	
}
