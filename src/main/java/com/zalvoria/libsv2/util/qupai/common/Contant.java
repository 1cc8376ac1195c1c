/*
 * Static defaults for video recording: a length limit, a bitrate, an output path fixed once at
 * class load, a thumbnail path beside it, and a watermark asset.
 */
package com.zalvoria.libsv2.util.qupai.common;

import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

public class Contant {
    public static int DEFAULT_DURATION_LIMIT = 60;// 限制视频长度
    public static int DEFAULT_BITRATE = 1000000;   //1M
    public static String VIDEOPATH = FileUtils.newOutgoingFilePath();
    public static String THUMBPATH = Contant.VIDEOPATH + ".jpg";// 存本地路径
    public static String WATER_MARK_PATH = "assets://Qupai/watermark/qupai-logo.png";
	
}
