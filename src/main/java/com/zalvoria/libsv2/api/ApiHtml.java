/*
 * Builds web page addresses for four html page types by joining a fixed host, the prefix from
 * LocalSettings.getRequestUrlPrefix() and an "html?htmlType=..." query. The prefix is read on each
 * call, and no request is made here.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.settings.LocalSettings;

public class ApiHtml {
	public static String getHtmlInsuranceUrl() {
	    return "http://www.service.example" + LocalSettings.getRequestUrlPrefix() + "html?htmlType=insurance";
	}
	
	public static String getHtmlAgreementUrl() {
	    return "http://www.service.example" + LocalSettings.getRequestUrlPrefix() + "html?htmlType=agreement";
	}
	
	public static String getHtmlIntegralRulesUrl() {
	    return "http://www.service.example" + LocalSettings.getRequestUrlPrefix() + "html?htmlType=point";
	}
	
	public static String getHtmlConstructingRulesUrl() {
	    return "http://www.service.example" + LocalSettings.getRequestUrlPrefix() + "html?htmlType=constructing";
	}
}
