/*
 * Pays an order string through the AliPay SDK off the main thread and reports the outcome as a tip
 * or alert. getPay starts a new thread that calls pay with the stored order info. The thread posts
 * the returned string as a RQF_PAY message to MyHandler, which runs on the constructor's thread.
 * The handler parses it with Result and maps the code to a message.
 */
package com.zalvoria.app_student.pages.mine.alipay_util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.misc.Tips;

/**
 * 调用支付宝支付订单并提示支付结果
 */
public class AliPayUtil {

	private static final int RQF_PAY = 1;

	private Activity mActivity;
	private AliPayUtil.MyHandler myHandler;
	public AliPayUtil(Activity activity,String orderInfo) {
		mActivity = activity;
		mOrderInfo = orderInfo;
		// The handler binds to the constructor thread's Looper, so the caller's thread must have
		// one.
		myHandler = new MyHandler();
	}

	private String mOrderInfo;
	public void getPay() {
		try {
			// pay is called on this worker thread so that it never runs on the main thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					AliPay alipay = new AliPay(mActivity, myHandler);
					String result = alipay.pay(mOrderInfo);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			};
			thread.start();
		} catch (Throwable ex) {
			AppUtil.print(ex);
		}
	}
	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String strOut = "支付失败";
			String strRet = (String) msg.obj;
			Result result = new Result(strRet);
			switch (msg.what) {
			case RQF_PAY:
				// Code 9000 shows the success tip. The four listed codes show the default failure
				// tip. Any other code shows an alert instead.
				if (result.getResultCode() == 9000) {
					strOut = "支付成功";
					Tips.showTips(strOut);
				} else if (result.getResultCode() == 8000
						|| result.getResultCode() == 4000
						|| result.getResultCode() == 6001
						|| result.getResultCode() == 6002) {
					Tips.showTips(strOut);
				} else {
					strOut = "未知错误：支付失败，如有疑问，请拨打客服热线400-555-0100";
					Tips.showAlert(strOut);
				}
				break;
			}
		}
	}
}
