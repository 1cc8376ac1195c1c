/*
 * Holds application-wide constants: cache folder names, user role codes, image sizes in dp, time
 * spans, and the type codes sent with comments, praise, image links and courseware queries. Every
 * field is static final except APP_SAVE_FOLDER. That field is computed once when the class loads,
 * from LocalSettings.getProductName() wrapped in slashes, and it stays reassignable.
 */
package com.zalvoria.libsv2.constant;

import com.zalvoria.libsv1.settings.LocalSettings;

/**
 * 应用常量定义
 * 
 */
public class STORE {
	/** cache files */
	public static final String IMAGE_CACHE = "image_cache";
	public static final String VIDEO_CACHE = "video_cache";
	/** 本地存储的其他文件夹名称 */
	public static String APP_SAVE_FOLDER = "/" + LocalSettings.getProductName() + "/";

	/** 用户角色 */
	public static final String USER_ROLE_JGFZR = "1";
	/**
	 * Role codes are strings, so compare them with equals rather than ==.
	 */
	public static final String USER_ROLE_JGNLS = "2";
	/**
	 * This value carries no surrounding spaces, so it equals a plain "3" in a string
	 * comparison.
	 */
	public static final String USER_ROLE_DLLL_OR_TB = "3";
	public static final String USER_ROLE_YEYYZ = "4";
	public static final String USER_ROLE_YERBZR = "5";
	/**
	 * No role constant here uses code 6; the numbering jumps from 5 to 7.
	 */
	public static final String USER_ROLE_BJLS = "7";
	public static final String USER_ROLE_XXGLY = "8";
	public static final String USER_ROLE_RS = "9";
	public static final String USER_ROLE_NJZZ = "10";
	public static final String USER_ROLE_BYY = "11";

	/** 默认分享链接 */
	public static final String APP_DEFAULT_SHARE_URL = "http://www.baidu.com";

	/**
	 * app首页模块, 流媒体列表头像, 点赞列表头像, 相关图片
	 */
	public static final int HEADPIC_DEFAULT_WIDTH_OR_HEIGHT_DP = 48;
	/**
	 * All *_DP sizes are density-independent pixels and must be scaled by the screen density
	 * before use as pixel sizes; for example, 70 dp at density 2.0 is 140 px.
	 */
	public static final int COURSE_LIST_PIC_HEIGHT_OR_WIDTH_DP = 70;
	public static final int SQUARE_LIST_PIC_WIDTH_DP = 240;
	/**
	 * With the width above, 240 by 149 dp gives an aspect ratio of about 1.61 to 1.
	 */
	public static final int SQUARE_LIST_PIC_HEIGHT_DP = 149;
	public static final int INDEX_PAGE_HOT_RECOMMEND_WIDTH_DP = 145;
	/**
	 * With the width above, 145 by 90 dp also gives about 1.61 to 1.
	 */
	public static final int INDEX_PAGE_HOT_RECOMMEND_HEIGH_DP = 90;
	public static final int CLASS_OVER_IMAGE_DP = 110;
	public static final int GROUP_MANAGE_GRID_PIC_WIDTH_OR_HEIGHT_DP = 64;
	public static final int HEADPIC_GRIDVIEW_WIDTH_OR_HEIGHT_DP = 75;
	public static final int COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP = 30;
	public static final int GOROWTH_LOG_LIST_GRID_PIC_WIDTH_OR_HEIGHT_DP = 50;
	public static final int LIST_DETAIL_PIC_WIDTH_DP = 320;
	/**
	 * With the width above, 320 by 198 dp gives about 1.62 to 1.
	 */
	public static final int LIST_DETAIL_PIC_HEIGH_DP = 198;
	public static final int ACTIVITIES_OR_NEWS_LIST_PIC_WIDTH_OR_HEIGHT_DP = 100;
	public static final int CHAT_PAGE_LIST_PIC_WIDTH_OR_HEIGHT_DP = 150;
	public static final int COURSEWARE_DETAILS_TOP_IMAGEVIEW_DP = 220;
	public static final int COURSEWARE_RESULT_LIST_ACTIVITY_DP = 133;
	public static final int COURSEWARE_ELITE_ACTIVITY_IMAGE_DP = 174;
	public static final int INDEX_PAGE_MODULE_ICON_HEIGHT_OR_WIDTH_DP = 80;

	/** 第三方分享 */
	public static final int WEIBO_SHARE_MAX_CONTENT = 140;

	/** 时间设置 */
	public static final int TEN_MINUTES_WITH_MILLISECOND = 600000;
	/**
	 * 7776000 is 90 × 86400 seconds, so three months here means three 30-day months. The value
	 * above is in milliseconds (10 × 60 × 1000 = 600000), while this one and the next are in
	 * seconds, so the units must not be mixed.
	 */
	public static final int FANS_IMAGE_SECONDS_IN_THREE_MONTHS = 7776000;
	public static final int SECONDS_IN_ONE_DAY = 86400;

	/** 用于课件详情页赞和踩 */
	public static final String COCHE_IMAGE_DOSE = "dose";

	/** 评论类型 */
	public static final String ADDED_COMMENTS_TYPE_SQUARE = "1";
	/**
	 * The comment types and the praise types below use the same values, 1 to 3, for square,
	 * recipes and campus.
	 */
	public static final String ADDED_COMMENTS_TYPE_RECIPES = "2";
	public static final String ADDED_COMMENTS_TYPE_CAMPUS = "3";
	/** 点赞类型 */
	public static final String PRAISE_TYPE_SQUARE = "1";
	public static final String PRAISE_TYPE_RECIPES = "2";
	public static final String PRAISE_TYPE_CAMPUS_DYNAMICS = "3";
	/** 魔法空间编辑器缓存话题数据 */
	public static final String CORE_CAMPUS_SHARE = "CORE_CAMPUS_SHARE";
	/** 坚持打卡缓存所有动态图片 */
	public static final String CACHE_ALL_TRENDS_IMAGE = "CACHE_ALL_TRENDS_IMAGE";
	/** 视频播放页面评论点赞 */
	public static final String PRAISE_TYPE_VIDEO_RECORD = "5";
	/**
	 * Recorded video uses 5 and live video uses 6 for both praise and comment lookups, so each
	 * praise and comment pair of one kind holds the same value.
	 */
	public static final String GET_COMMENTS_TYPE_VIDEO_RECORD = "5";
	public static final String PRAISE_TYPE_VIDEO_LIVE = "6";
	public static final String GET_COMMENTS_TYPE_VIDEO_LIVE = "6";
	/**
	 * Courseware comments use 7, and there is no matching praise constant for it.
	 */
	public static final String GET_COMMENTS_TYPE_COURSEWARE = "7";

	/** 班级圈模块 头部标签 */
	public static final int CLASS_CIRCLE_CHAT = 1;
	/**
	 * Class-circle header tabs are the ints 1 to 7, in declaration order.
	 */
	public static final int CLASS_CIRCLE_ASK_FOR_LEAVE = 2;
	public static final int CLASS_CIRCLE_ACTIVITIES = 3;
	public static final int CLASS_CIRCLE_NEWS = 4;
	public static final int CLASS_CIRCLE_NOTIFICATION = 5;
	public static final int CLASS_CIRCLE_MISSION = 6;
	public static final int CLASS_CIRCLE_AUTHORITY = 7;

	/** imageurl相关种类：1-动态，2-课程，3-保险，4-消息，5-活动，6-食谱，7-成长日志，8-头像，9-其他，10-晨检 */
	public static final int IMAGEURL_RELATED_SQUARE = 1;
	/**
	 * Values follow the numbering in the comment above, 1 through 10.
	 */
	public static final int IMAGEURL_RELATED_COURSE = 2;
	public static final int IMAGEURL_RELATED_INSURANCE = 3;
	public static final int IMAGEURL_RELATED_MESSAGE = 4;
	public static final int IMAGEURL_RELATED_ACTIVITY = 5;
	public static final int IMAGEURL_RELATED_RECIPE = 6;
	public static final int IMAGEURL_RELATED_GROWTHLOG = 7;
	public static final int IMAGEURL_RELATED_HEADPIC = 8;
	public static final int IMAGEURL_RELATED_OTHERS = 9;
	public static final int IMAGEURL_RELATED_MORNCHECK = 10;

	/** 课件相关（分类、排行榜）：1-分类课件，2-标签课件，3-推荐课件,4-课件排行榜历史 */
	public static final int COURSSEWARE_GETLIST_CATAGORY = 1;
	public static final int COURSSEWARE_GETLIST_LABEL = 2;
	public static final int COURSSEWARE_GETLIST_ELITE = 3;/* 推荐课件 */

	/**
	 * The GETLIST and GETRANKLIST codes both start at 1 and overlap, so a value only has meaning
	 * together with the request it is sent with.
	 */
	public static final int COURSSEWARE_GETRANKLIST_HOT = 1;
	public static final int COURSSEWARE_GETRANKLIST_NEW = 2;
	public static final int COURSSEWARE_GETRANKLIST_THIS_MOUTH = 3;
	public static final int COURSSEWARE_GETRANKLIST_HISTORY = 4;// 课件排行榜历史
}
