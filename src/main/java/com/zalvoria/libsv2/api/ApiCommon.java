/*
 * Posts comment requests that name their target by a type code from the list in the class doc plus
 * a relatedId. Each call builds a DataItem with the session's userId from UserInfo and posts its
 * URI bytes through DataCenter.doPost. The three addComment overloads all post to
 * comment/addComment and differ only in extra fields. getCommentList reads a paged list for the
 * same type and relatedId pair.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * 公共相关接口获取类 评论  点赞等接口 1 线下聚会 2随拍 3优课视频 4班级活动 5最佳老师 6宝贝成长 7优课讲堂 8班级圈 9直播 10视频评论
 */
public class ApiCommon {
    /**
     * 新建评论
     *
     * @param type
     * @param relatedId
     * @param content
     * @return
     */
    public static DataResult addComment(String type, String relatedId, String content) {
        // The plain comment sends only type, relatedId and content with the credentials.
        DataItem para = new DataItem();
        para.setString("userToken", UserInfo.getUserToken());
        para.setString("userId", UserInfo.getUserId());
        para.setString("type", type);
        para.setString("relatedId", relatedId);
        para.setString("content", content);
        return DataCenter.doPost("comment/addComment", para.toUriBytes());
    }

    /**
     * Adds three star ratings as ints to the same fields. A rating of 5, 4, 3 is (type, relatedId,
     * content, 5, 4, 3).
     */
    public static DataResult addComment(String type, String relatedId, String content, int star1, int star2, int star3) {
        DataItem para = new DataItem();
        para.setString("userToken", UserInfo.getUserToken());
        para.setString("userId", UserInfo.getUserId());
        para.setString("type", type);
        para.setString("relatedId", relatedId);
        para.setString("content", content);
        para.setInt("star1", star1);
        para.setInt("star2", star2);
        para.setInt("star3", star3);

        return DataCenter.doPost("comment/addComment", para.toUriBytes());
    }

    public static DataResult getCommentList(String type, String relatedId, int pageno, int pagesize) {
        // type and relatedId select the thread, and pageno and pagesize page it. Only userId is
        // added here, with no userToken.
        DataItem para = new DataItem();
        para.setString("type", type);
        para.setString("userId", UserInfo.getUserId());
        para.setString("relatedId", relatedId);
        para.setInt("pageno", pageno);
        para.setInt("pagesize", pagesize);
        return DataCenter.doPost("comment/getCommentList", para.toUriBytes());
    }

    public static DataResult addComment(String type, String relatedId,
                                        String content, String replyUserId, String replyName) {
        // replyUserId and replyName mark the comment as a reply to that user and are sent as
        // given.
        DataItem para = new DataItem();
        para.setString("userToken", UserInfo.getUserToken());
        para.setString("userId", UserInfo.getUserId());
        para.setString("type", type);
        para.setString("relatedId", relatedId);
        para.setString("content", content);
        para.setString("replyUserId", replyUserId);
        para.setString("replyName", replyName);
        return DataCenter.doPost("comment/addComment", para.toUriBytes());
    }
}
