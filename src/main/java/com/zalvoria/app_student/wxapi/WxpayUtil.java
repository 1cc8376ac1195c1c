/*
 * Turns the server's pay-for-order result into a WeChat PayReq and sends it to the WeChat app. The
 * constructor keeps the result's detail item, and beginToPay builds and sends the request.
 */
package com.zalvoria.app_student.wxapi;

import android.app.Activity;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Hands an order that the server prepared for WeChat Pay (order/payForOrder) to WeChat.
 */
public class WxpayUtil {
	private Activity mActivity;
	private DataItem mPayInfo;

	public WxpayUtil(Activity activity, DataResult payForOrderResult) {
		mActivity = activity;
		mPayInfo = payForOrderResult.detailinfo;
	}

	public void beginToPay() {
		PayReq req = new PayReq();
		// Each field is copied from the server item by its lowercase key. The sign also comes from
		// the server, so the values are passed on as received.
		req.appId = Constants.APP_ID;
		req.partnerId = mPayInfo.getString("partnerid");
		req.prepayId = mPayInfo.getString("prepayid");
		req.packageValue = mPayInfo.getString("package");
		req.nonceStr = mPayInfo.getString("noncestr");
		req.timeStamp = mPayInfo.getString("timestamp");
		req.sign = mPayInfo.getString("sign");
		// transaction carries the order id, so WeChat's pay response can be matched to the order.
		req.transaction = mPayInfo.getString("orderId");

		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, Constants.APP_ID, false);
		// The app id is registered with WeChat before sendReq.
		api.registerApp(Constants.APP_ID);
		// sendReq fails when WeChat is not installed.
		if (!api.sendReq(req)) {
			Tips.showAlert("请先安装微信客户端后再支付");
		}
	}
}
