/*
 * Builds request bodies for the dictionary endpoints and hands each one to DataCenter. Most
 * methods start a fresh DataItem and add the current session's userId and userToken read from
 * UserInfo. They then add their own fields, encode the item with toUriBytes and post it to a path
 * under dict/. convertCommunity adds the session fields only for a logged-in user, and
 * getUserIdentity sends a bare GET. No state is kept here, since each call reads UserInfo again.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class MApiDict {
    /**
     * 获取字典数据
     *
     * @param type 字典类型
     * @return 返回值
     */
    public static DataResult getDict(int type) {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setInt("type", type);
        return DataCenter.doPost("dict/getDict", postItem.toUriBytes());
    }

    /**
     * 获取关联名称
     *
     * @param type 字典类型
     * @param key 关键字
     * @return 返回值
     */
    public static DataResult getAssociateDict(int type, String key, double lng,
                                             double lat) {
        // The keyword and both coordinates are always set, even when lng and lat are zero, so this
        // call has no "no location" case.
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setInt("type", type);
        postItem.setString("key", key);
        postItem.setDouble("lng", lng);
        postItem.setDouble("lat", lat);

        return DataCenter.doPost("dict/getAssociateDict", postItem.toUriBytes());
    }

    /**
     * 保存用户地址
     *
     * @param addressType 地址类型
     * @return 返回值
     */
    public static DataResult saveDataAddress(String name, int addressType,
                                            String address, double lng, double lat) {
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

    /**
     * 获取列表
     */
    public static DataResult getCategoryList(String id) {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("id", id);
        return DataCenter.doPost("dict/getCategoryList", postItem.toUriBytes());
    }

    /**
     * 通过经纬度获取小区名称
     *
     * @param lng 经度
     * @param lat 纬度
     */
    public static DataResult convertCommunity(double lat, double lng) {
        DataItem postItem = new DataItem();
        // Session fields are added only when hasLogined is true, so a guest can still make this
        // lookup with a body of just lat and lng.
        if (UserInfo.hasLogined()) {
            postItem.setString("userId", UserInfo.getUserId());
            postItem.setString("userToken", UserInfo.getUserToken());
        }
        // The parameter order is (lat, lng), the reverse of the other methods here, so callers
        // must pass latitude first.
        postItem.setDouble("lat", lat);
        postItem.setDouble("lng", lng);
        return DataCenter.doPost("dict/convertCommunity", postItem.toUriBytes());
    }

    /**
     * 获取用户身份类型
     *
     * @return 返回值
     */
    public static DataResult getUserIdentity() {
        // A GET with no body, so no userId or userToken is sent and the result does not depend on
        // the session.
        return DataCenter.doGet("dict/getUserIdentity");
    }

}
