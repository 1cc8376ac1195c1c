/*
 * Fixed UI message texts as compile-time string constants, grouped into general dialog labels,
 * version-update notices, client error messages for network, parsing and storage failures, and a
 * crash notice. Because each is a static final String literal, javac copies its value into every
 * class that reads it, so changing a text here reaches callers only after they are recompiled.
 */
package com.zalvoria.libsv1.settings;

/**
 * 应用本地化的UI提示文字
 */
public class LocalStrings
{
	// ==== 通用UI提示文字
	public static final String	common_text_tips_processing			= "处理中请等待…";
	/**
	 * Title texts for message and confirmation dialogs, unlike the button labels that follow.
	 */
	public static final String	common_text_message_tips				= "信息提示";
	public static final String	common_text_message_confirm				= "信息确认";
	public static final String	common_text_sure						= "确定";
	public static final String	common_text_cancel						= "取消";
	public static final String	common_text_data_loading				= "数据加载中…";
	public static final String	common_text_data_is_empty				= "数据为空！";
	public static final String	common_text_show_next_page				= "下一页";

	// ==== 版本升级提示文字
	public static final String	version_check_tips_network_error		= "网络出错，检测新版本失败！";
	public static final String	version_check_tips_no_new_version		= "当前应用已经是最新版本！";
	public static final String	version_check_tips_has_submited			= "程序更新检查请求已经提交";
	public static final String	version_check_tips_check_version		= "正在进行版本检测";
	public static final String	version_check_tips_no_sdcard			= "你没有安装SD卡，无法升级应用程序！";
	public static final String	version_check_tips_invalid_response		= "应用程序升级失败：无效的升级信息！";
	public static final String	version_check_tips_verify_failed		= "安全校验不通过，升级应用失败！";
	/**
	 * Ends with a colon so the download location can be appended right after it.
	 */
	public static final String	version_check_tips_download_success		= "新版客户端已经下载到以下位置（你可以手动安装）：";

	// ==== 通用的客户端错误提示文字
	// 网络类错误：Server请求，图片请求，资源下载，数据上报等（常见原因：网络未连接，URL无效，网络连接异常，返回数据异常等）
	public static final String	common_error_no_available_network		= "网络不可用，请检查网络后重试！";
	public static final String	common_error_load_data_retry			= "数据加载失败，点击重试！";
	public static final String	common_error_network_url_invalid		= "请求的 URL 不合法！";
	public static final String	common_error_network_timeout			= "网络连接超时，请检查网络连接状况";
	public static final String	common_error_network_unkown_host		= "无法连接网络，请确认网络连接是否开启";
	/**
	 * Holds the same text as common_error_network_recv_data; changing one leaves the other as it
	 * is.
	 */
	public static final String	common_error_network_error_tips			= "网络不太给力噢，请检查网络！";
	public static final String	common_error_network_connect_server		= "连接服务器失败！";
	public static final String	common_error_network_recv_data			= "网络不太给力噢，请检查网络！";
	/**
	 * Ends with CRLF so the appended error detail starts on its own line.
	 */
	public static final String	common_error_network_prefix				= "网络错误，错误信息如下：\r\n";
	// 数据解析类错误：Server请求（常见原因是Server返回错误，数据格式不一致，JSON/XML解析异常等）
	public static final String	common_error_parser_prefix				= "数据解析出错，错误信息如下：\r\n";
	// 文件写入错误：资源下载、缓存写入等
	public static final String	common_error_disk_is_full				= "系统存储空间已满！";
	public static final String	common_error_disk_no_write_permission	= "无外部存储写入权限！";
	public static final String	common_error_write_to_file_failed		= "写入文件失败！";
	public static final String	common_error_file_not_found				= "文件管理器繁忙，请先关闭文件管理器进程后再试";
	// 其他錯誤
	public static final String	common_error_unkown_reason				= "出现错误，请重试";
	/**
	 * Shown when the app has crashed and is about to restart.
	 */
	public static final String	common_error_crash_tips					= "系统故障，稍后应用将重新启动！";
}
