/*
 * Builds and posts the courseware requests. Each method fills a DataItem with the current user's
 * id and token from UserInfo, adds the school id for some calls, and adds its own arguments. It
 * then sends the bytes from toUriBytes to a relative path through DataCenter.doPost and returns
 * that DataResult unchanged.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiCourseware {
    /**
     * 获取课件主页
     */
    public static DataResult getCoursewareHomePage() {
        // No paging fields are sent here; the request carries only the user's identity and school.
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("schoolId", UserInfo.getSchoolId());
        return DataCenter.doPost("courseware/getCoursewareHomePage", postItem.toUriBytes());
    }

    /**
     * 获取课件排行榜
     */
    public static DataResult getCoursewareRankList(String type, int pagesize, int pageno) {
        // Unlike most list calls in this class, this rank request sends no schoolId; type is a
        // string here, while getCoursewareList takes an int type.
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("type", type);
        // Paging values are passed through as given, with no range check; for example, pagesize 20
        // and pageno 2 are sent as those two numbers.
        postItem.setInt("pagesize", pagesize);
        postItem.setInt("pageno", pageno);
        return DataCenter.doPost("courseware/getCoursewareRankList", postItem.toUriBytes());
    }

    /**
     * 获取课件列表
     */
    public static DataResult getCoursewareList(int type, String id, String rangeId, int pagesize, int pageno) {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("schoolId", UserInfo.getSchoolId());
        // type goes out as an int; id and rangeId are added even when null or empty, so DataItem
        // and the server decide how such values are handled.
        postItem.setInt("type", type);
        postItem.setString("id", id);
        postItem.setString("rangeId", rangeId);
        postItem.setInt("pagesize", pagesize);
        postItem.setInt("pageno", pageno);
        return DataCenter.doPost("courseware/getCoursewareList", postItem.toUriBytes());
    }

    /**
     * 获取课件著名列表
     */
    public static DataResult getCoursewareFamousList(String type, int pagesize, int pageno) {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("schoolId", UserInfo.getSchoolId());
        postItem.setString("type", type);
        postItem.setInt("pagesize", pagesize);
        postItem.setInt("pageno", pageno);
        return DataCenter.doPost("courseware/getCoursewareFamousList", postItem.toUriBytes());
    }

    /**
     * 获取我的课件列表
     */
    public static DataResult getMyCoursewareList(String type, String pagesize, String pageno) {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("type", type);
        // Here the paging values are strings set with setString, so callers must format them
        // themselves, for example "20" and "1".
        postItem.setString("pagesize", pagesize);
        postItem.setString("pageno", pageno);
        return DataCenter.doPost("courseware/getMyCoursewareList", postItem.toUriBytes());
    }

    /**
     * 获取课件详情
     */
    public static DataResult getCoursewareInfo(String coursewarId) {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("schoolId", UserInfo.getSchoolId());
        // The courseware id goes under the key id, the same key getCoursewareList uses for its own
        // id argument.
        postItem.setString("id", coursewarId);
        return DataCenter.doPost("courseware/getCoursewareInfo", postItem.toUriBytes());
    }

    /**
     * 下载课件
     */
    public static DataResult downloadCourseware(String coursewarId) {
        // The download request posts the same identity fields and id as getCoursewareInfo, but
        // without schoolId.
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("id", coursewarId);
        return DataCenter.doPost("courseware/downloadCourseware", postItem.toUriBytes());
    }
}
