/*
 * Supplies WeChat and QQ app ids and default share icon.
 */
package com.zalvoria.libsv2.page.share;

public abstract interface ShareSettingsAbstract {
    String getAppId();
    String getQQAppId();
    int getShareDefaultIconResourceID();
}
