/*
 * Sends phone-based account requests. Registration and password change each post the stored userId
 * together with the phone, password and code given by the caller, encoded with toUriBytes.
 */
package com.zalvoria.app_student.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiStudentUser {

    /**
     *  手机注册
     * @param phone
     * @param pwd
     * @param code
     * @return
     */
    public static DataResult registerAccountForHome(String phone, String pwd, String code) {
        // No userToken is added in either method; only the userId held by UserInfo identifies the
        // client.
        DataItem data = new DataItem();
        data.setString("userId",UserInfo.getUserId());
        data.setString("phone", phone);
        data.setString("password", pwd);
        data.setString("code", code);
        byte[] dataBytes = data.toUriBytes();
        return DataCenter.doPost("user/RegisterAccountForHome", dataBytes);
    }

    
    /**
     * 修改密码
     * @param phone
     * @param password
     * @param code
     * @return 
     */
    public static DataResult changePasswordForHome(String phone, String password,String code) {
        DataItem data = new DataItem();
        data.setString("phone", phone);
        data.setString("userId",UserInfo.getUserId());
        data.setString("password", password);
        data.setString("code",code);
        byte[] dataBytes = data.toUriBytes();
        // The fields are added in a different order than in registration, but the same four keys
        // are sent.
        return DataCenter.doPost("user/changePasswordForHome", dataBytes);
    }
}
