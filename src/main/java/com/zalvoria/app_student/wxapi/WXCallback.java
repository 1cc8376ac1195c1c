/*
 * Single-method listener through which GetWXpayOrderInfo delivers its order result.
 */
package com.zalvoria.app_student.wxapi;

import com.zalvoria.libsv1.data.model.DataResult;

public interface WXCallback {
	/**
	 * 微信下单结果
	 */
	public void wxCallback(DataResult result);
}
