package com.zalvoria.libsv2.page.video.util;

/**
 * 视频播放相关设置
 */
public class VideoUtil {

	/** 百度播放器(BVideoView.setAK)的AK；播放器的替身不校验它 */
	public static String BVideoKey = "";
}
