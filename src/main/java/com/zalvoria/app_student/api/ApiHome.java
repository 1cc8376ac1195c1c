/*
 * Builds requests for home-screen data and posts them through DataCenter. Except for
 * getChildrenList, each method adds userId and userToken only when UserInfo.hasLogined() is true,
 * so these calls can run before login. getChildrenList sends the stored credentials
 * unconditionally.
 */
package com.zalvoria.app_student.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiHome {
    // 获取附件商家
    public static DataResult getBusiness(Double latitude,Double longitude) {
        DataItem data = new DataItem();
        // A logged-out user still gets a request, carrying just the coordinates.
        if (UserInfo.hasLogined()) {
            data.setString("userId", UserInfo.getUserId());
            data.setString("userToken", UserInfo.getUserToken());
        }
        // Coordinates are sent as doubles here, while getHomePageByLocation passes them as
        // caller-formatted strings.
        data.setDouble("lat",latitude);
        data.setDouble("lng",longitude);
        byte[] dataBytes = data.toUriBytes();
        return DataCenter.doPost("home/getBusiness", dataBytes);
    }
    
    //首页查询
    public static DataResult getHomePageByLocation(String lat,String lng) {
        DataItem data = new DataItem();
        if (UserInfo.hasLogined()) {
            data.setString("userId", UserInfo.getUserId());
            data.setString("userToken", UserInfo.getUserToken());
        }
        data.setString("lat",lat);
        data.setString("lng",lng);
        byte[] dataBytes = data.toUriBytes();
        return DataCenter.doPost("home/getHomePageByLocation", dataBytes);
    }

    public static DataResult getParentHomePage() {
        DataItem data = new DataItem();
        if (UserInfo.hasLogined()) {
            data.setString("userId", UserInfo.getUserId());
            data.setString("userToken", UserInfo.getUserToken());
        }
        // schoolId and studentId are sent even when logged out, using whatever UserInfo currently
        // holds.
        data.setString("schoolId",UserInfo.getSchoolId());
        data.setString("studentId",UserInfo.getStudentId());
        byte[] dataBytes = data.toUriBytes();
        return DataCenter.doPost("home/getParentHomePage", dataBytes);
    }

    public static DataResult getChildrenList() {
        DataItem data = new DataItem();
        // No login check here, unlike the other methods in this class.
        data.setString("userId",UserInfo.getUserId());
        data.setString("userToken",UserInfo.getUserToken());
        byte[] dataBytes = data.toUriBytes();
        return DataCenter.doPost("home/getChildrenList",dataBytes);
    }

}
