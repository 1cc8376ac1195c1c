/*
 * Shares one namespace string and one static MediaService field, null until assigned.
 */
package com.zalvoria.libsv2.util;

import com.alibaba.sdk.android.media.MediaService;

public class AppMainForBoth {
    public final static String NAMESPACE = "kwbandroid";
    public static MediaService mediaService;
}
