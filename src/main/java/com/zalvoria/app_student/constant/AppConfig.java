/*
 * Supplies fixed values for the library's AppSettingsAbstract settings: product name, request
 * domain, URL prefix and suffix, plus several options returned as null, zero or true. The
 * shared-request getters delegate to the plain ones, so both sets return the same values.
 */
package com.zalvoria.app_student.constant;

import com.zalvoria.libsv1.settings.AppSettingsAbstract;

/**
 * App initialization configuration class
 */
public class AppConfig implements AppSettingsAbstract {

	@Override
	public String getProductName() {
		return "appstudent";
	}

	@Override
	public String getRequestDomain() {
		return "api.studentapp.example";
	}

	@Override
	public String getRequestUrlPrefix() {
		return "/1/";
	}

	@Override
	public String getRequestUrlSuffix() {
		return ".do";
	}

    @Override
    public String getSharedRequestDomain(){
        // Because of this delegation, changing getRequestDomain also changes the shared domain,
        // and the same holds for prefix and suffix.
        return getRequestDomain();
    }

    @Override
    public String getSharedRequestUrlPrefix(){
        return getRequestUrlPrefix();
    }

    @Override
    public String getSharedRequestUrlSuffix(){
        return getRequestUrlSuffix();
    }

	@Override
	public String getCrashReportUrl() {
		return null;
	}

	@Override
	public int getRequestConnTimeoutMs() {
		return 0;
	}

	@Override
	public int getRequestReadTimeoutMs() {
		return 0;
	}

	@Override
	public String getAppOpenTraceUrl() {
		return null;
	}
	
	@Override
	public String getNetworkErrorCommonTips() {
		return null;
	}

    @Override
    public boolean getListViewAutoTurnPage(){
        return true;
    }
}
