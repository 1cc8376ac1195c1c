package com.zalvoria.libsv1.settings;

/**
 * The app's own settings, read through LocalSettings; an empty or non-positive answer means the
 * default.
 */
public interface AppSettingsAbstract {

	/**
	 * Also the start of the downloaded upgrade file name and the check for the teacher app.
	 */
	String getProductName();

	String getRequestDomain();

	String getRequestUrlPrefix();

	String getRequestUrlSuffix();

	String getSharedRequestDomain();

	String getSharedRequestUrlPrefix();

	String getSharedRequestUrlSuffix();

	String getCrashReportUrl();

	/**
	 * Both timeouts are in milliseconds; zero or below means the default.
	 */
	int getRequestConnTimeoutMs();

	int getRequestReadTimeoutMs();

	String getAppOpenTraceUrl();

	String getNetworkErrorCommonTips();

	boolean getListViewAutoTurnPage();
}
