/*
 * Static settings lookup over an optional AppSettingsAbstract handler. Each getter asks the
 * handler registered through setAppSettingsHandler and falls back to a built-in default when no
 * handler is set, when a string comes back null or empty, or when a timeout is zero or negative.
 * The handler lives in one static field shared by every caller, so getters called before
 * registration return their defaults.
 */
package com.zalvoria.libsv1.settings;

import android.text.TextUtils;

/**
 * 应用配置：内部使用可直接赋值的配置信息
 */
public final class LocalSettings
{
	/**
	 * Null until setAppSettingsHandler runs; while null, every getter returns its default.
	 */
	private static AppSettingsAbstract mAppSettings;

	public static void setAppSettingsHandler(AppSettingsAbstract settings)
	{
		// Replaces any earlier handler; passing null brings back all defaults.
		mAppSettings = settings;
	}
	/**
	 * 产品名称
	 * 
	 * @return
	 */
	public static String getProductName()
	{
		String name = null;
		if (null != mAppSettings)
		{
			name = mAppSettings.getProductName();
		}
		// TextUtils.isEmpty treats null and "" alike, so a handler that returns "" still gets the
		// default name.
		if (TextUtils.isEmpty(name))
		{
			name = "sampleapp";
		}
		return name;
	}

	/**
	 * Server端请求地址域名
	 * 
	 * @return
	 */
	public static String getRequestDomain()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getRequestDomain();
		}
		if (TextUtils.isEmpty(url))
		{
			url = "api.sampleapp.example";
		}
		return url;
	}

	/**
	 * Server端请求url的前缀
	 * 
	 * @return
	 */
	public static String getRequestUrlPrefix()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getRequestUrlPrefix();
		}
		if (TextUtils.isEmpty(url))
		{
			url = "/1/";
		}
		return url;
	}

	/**
	 * 请求url的尾部添加的参数
	 * 
	 * @return
	 */
	public static String getRequestUrlSuffix()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getRequestUrlSuffix();
		}
		if (TextUtils.isEmpty(url))
		{
			// The default suffix is empty rather than null, so callers can append it without a
			// null check.
			url = "";
		}
		return url;
	}

	/**
	 * 共用业务的服务器请求地址域名
	 * 
	 * @return
	 */
	public static String getSharedRequestDomain()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getSharedRequestDomain();
		}
		if (TextUtils.isEmpty(url))
		{
			url = "api.sampleapp.example";
		}
		return url;
	}

	/**
	 * 共用业务的服务器请求url的前缀
	 * 
	 * @return
	 */
	public static String getSharedRequestUrlPrefix()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getSharedRequestUrlPrefix();
		}
		if (TextUtils.isEmpty(url))
		{
			url = "/1/";
		}
		return url;
	}

	/**
	 * 共用业务的服务器请求url的尾部添加的参数
	 * 
	 * @return
	 */
	public static String getSharedRequestUrlSuffix()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getSharedRequestUrlSuffix();
		}
		if (TextUtils.isEmpty(url))
		{
			url = "";
		}
		return url;
	}

	/**
	 * 服务器请求的连接超时时间
	 * 
	 * @return
	 */
	public static int getRequestConnTimeoutMs()
	{
		int timeout = 0;
		if (null != mAppSettings)
		{
			timeout = mAppSettings.getRequestConnTimeoutMs();
		}
		// A non-positive value counts as unset, e.g. a handler returning -1 gives 20000 ms.
		if (timeout <= 0)
		{
			timeout = 20 * 1000; // 20 seconds
		}
		return timeout;
	}

	/**
	 * 服务器请求的返回超时时间
	 * 
	 * @return
	 */
	public static int getRequestReadTimeoutMs()
	{
		int timeout = 0;
		if (null != mAppSettings)
		{
			timeout = mAppSettings.getRequestReadTimeoutMs();
		}
		if (timeout <= 0)
		{
			// Same rule as the connect timeout: a handler returning 0 gives 50000 ms.
			timeout = 50 * 1000; // 50 seconds
		}
		return timeout;
	}

	/**
	 * 崩溃信息上报接口的URL
	 * 
	 * @return
	 */
	public static String getCrashReportUrl()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getCrashReportUrl();
		}
		if (TextUtils.isEmpty(url))
		{
			// Unlike the domain and prefix defaults, this default is a bare path with no leading
			// slash.
			url = "util/report_crash";
		}
		return url;
	}

	/**
	 * 获取应用打开统计的接口的URL
	 * 
	 * @return
	 */
	public static String getAppOpenTraceUrl()
	{
		String url = null;
		if (null != mAppSettings)
		{
			url = mAppSettings.getAppOpenTraceUrl();
		}
		if (TextUtils.isEmpty(url))
		{
			url = "util/trackActive";
		}
		return url;
	}

	/**
	 * 是否需要列表翻页的时候自动翻页
	 * 
	 * @return
	 */
	public static boolean getListViewAutoTurnPage()
	{
		// Unlike the string getters there is no fallback once a handler is set: its value is used
		// as is, including false, and true applies only with no handler.
		if (null != mAppSettings)
		{
			return mAppSettings.getListViewAutoTurnPage();
		}
		return true;
	}

	/**
	 * 获取网络错误的常见原因文字提示, 为空时不提示具体内容
	 * 
	 * @return
	 */
	public static String getNetworkErrorCommonTips()
	{
		String tips = null;
		if (null != mAppSettings)
		{
			tips = mAppSettings.getNetworkErrorCommonTips();
		}
		// Null from the handler becomes "", so callers never receive null.
		if (TextUtils.isEmpty(tips))
		{
			tips = "";
		}
		return tips;
	}
}
