/*
 * Wraps the square endpoints: post lists, one user's posts, a single message, posting, commenting
 * and liking. Each method builds a new DataItem holding userToken and userId from UserInfo plus
 * its own fields. It encodes the item with toUriBytes and posts it under square/ through
 * DataCenter, returning that DataResult unchanged. pageno and pagesize are passed through as
 * given, with no range checks.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class MApiSquare {
    /**
     * id is sent as its own field, next to the session's own userId, so it can name a different
     * account from the caller.
     */
    public static DataResult getSquareByUser(int pageno,int pagesize,String id){
        DataItem postItem=new DataItem();
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setInt("pageno",pageno);
        postItem.setInt("pagesize", pagesize);
        postItem.setString("id",id);
        return DataCenter.doPost("square/getSquareByUser",postItem.toUriBytes());
    }

    public static DataResult getSquareList(int pageno,int pagesize,double lng,double lat){
        DataItem postItem=new DataItem();
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setInt("pageno",pageno);
        postItem.setInt("pagesize", pagesize);
        // coordinates are only sent when at least one is set
        if (lng!=0||lat!=0){
            // Both values are sent together, so a point with one zero axis, such as lng 0 and lat
            // 31.2, still sends lng as 0. Only the exact pair (0, 0) leaves both out.
            postItem.setDouble("lng", lng);
            postItem.setDouble("lat",lat);
        }

        return DataCenter.doPost("square/getSquareList",postItem.toUriBytes());
    }

    /**
     * lng,lat,不需要可以传空字符串
     *imgUrls 图片地址,多个图片逗号分隔
     * @param messageContent 消息内容
     * @param imgUrls  img的地址
     */
    public static DataResult saveSquare(String lng,String lat,String messageContent,String imgUrls){
        // Here the coordinates are strings and skip the zero check used by getSquareList. They are
        // always put into the body, even when blank, and imgUrls is sent as one string without
        // splitting.
        DataItem postItem=new DataItem();
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("messageContent",messageContent);
        postItem.setString("lng",lng);
        postItem.setString("lat",lat);
        postItem.setString("imgUrls",imgUrls);
        return DataCenter.doPost("square/saveSquare",postItem.toUriBytes());
    }

    /**
     *
     * @param id  需求消息ID
     */
    public static DataResult getSquareMsg(String id){
        DataItem postItem=new DataItem();
        postItem.setString("id",id);
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("userId",UserInfo.getUserId());
        return DataCenter.doPost("square/getSquareMsg",postItem.toUriBytes());
    }

    /**
     *
     * @param id 需求消息ID
     * @param content 评论
     */
    public static DataResult saveSquareComment(String id,String content){
        DataItem postItem=new DataItem();
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("id",id);
        postItem.setString("content",content);
        return DataCenter.doPost("square/saveSquareComment",postItem.toUriBytes());
    }

    /**
     * 点赞
     * @param id 动态ID
     */
    public static DataResult clickPraise(String id){
        // Only the target id is sent; the request carries no like or unlike flag.
        DataItem postItem=new DataItem();
        postItem.setString("userToken",UserInfo.getUserToken());
        postItem.setString("userId",UserInfo.getUserId());
        postItem.setString("id",id);
        return DataCenter.doPost("square/clickPraise",postItem.toUriBytes());
    }
}
