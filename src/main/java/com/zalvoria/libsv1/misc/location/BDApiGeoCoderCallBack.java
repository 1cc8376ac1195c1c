/*
 * Single method; the result's status field separates success from the failure codes.
 */
package com.zalvoria.libsv1.misc.location;

/**
 * 逆地理编码（坐标→地址）结果的回调
 */
public interface BDApiGeoCoderCallBack
{
	public void onReceivePoiResult(BDApiPoiResult result);
}
