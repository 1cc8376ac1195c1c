/*
 * Builds the full addresses of two server-hosted HTML pages from a fixed host, the LocalSettings
 * request prefix and an htmlType query value.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.settings.LocalSettings;

public class MApiHtml {
    /**
     * 获取保险说明网页url
     * @return 保险说明网页url
     */
    public static String getHtmlInsuranceUrl(){
        return "http://www.app-server.example"+ LocalSettings.getRequestUrlPrefix()+"html?htmlType=insurance";
    }
    /**
     * 获取协议说明网页url
     * @return 协议说明网页url
     */
    public static String getHtmlAgreementUrl(){
        return "http://www.app-server.example"+ LocalSettings.getRequestUrlPrefix()+"html?htmlType=agreement";
    }

}
