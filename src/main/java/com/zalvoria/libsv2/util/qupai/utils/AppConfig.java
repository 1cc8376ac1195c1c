/*
 * Holds PREF_VIDEO_EXIST_USER, a single string constant for use as a key.
 */
package com.zalvoria.libsv2.util.qupai.utils;

/**
 * @description 应用程序配置类：用于保存用户相关信息及设置
 */
public class AppConfig {
	public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref"; 

}
