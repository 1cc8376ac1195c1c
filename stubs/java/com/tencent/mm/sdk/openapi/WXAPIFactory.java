// Stand-in for the WeChat SDK's WXAPIFactory (not served here). Its IWXAPI sends a request only
// when the WeChat client (package com.tencent.mm) is installed, else sendReq returns false.
// A share is then handed over and that is all (a test reads the last request through
// lastSentForTests). Pay is billing, so it answers unpaid: a PayReq gets a PayResp with errCode
// ERR_USER_CANCEL, delivered as WeChat does, by starting the app's
// <package>.wxapi.WXPayEntryActivity (when the app declares one) with an Intent that
// handleIntent turns into onResp. Only a test may make it answer paid (ERR_OK), through
// setPaidForTests(true).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final String EXTRA_PAY_ERR_CODE = "stubs.wxapi.pay.errCode";
	private static final String EXTRA_PAY_ERR_STR = "stubs.wxapi.pay.errStr";
	private static final String EXTRA_PAY_TRANSACTION = "stubs.wxapi.pay.transaction";

	private static volatile boolean sPaidForTests;
	private static volatile BaseReq sLastSent;

	private WXAPIFactory() {
	}

	/**
	 * appId and checkSignature are ignored here, so the WeChat client's signature is never
	 * checked, unlike the WeChat SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubWXAPI(context);
	}

	/** For tests only: the request WeChat was handed last, or null. */
	public static BaseReq lastSentForTests() {
		return sLastSent;
	}

	/**
	 * For tests only: makes every later PayReq answer paid (true) or unpaid (false, the default).
	 */
	public static void setPaidForTests(boolean paid) {
		sPaidForTests = paid;
	}

	private static class StubWXAPI implements IWXAPI {

		private final Context mContext;

		StubWXAPI(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || !weChatInstalled()) {
				return false;
			}
			sLastSent = req;
			if (req instanceof PayReq) {
				answerPay((PayReq) req);
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// Only this stub's pay extras are read and only onResp is called, unlike the WeChat
			// SDK, which parses WeChat's own Intent.
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.errStr = intent.getStringExtra(EXTRA_PAY_ERR_STR);
			resp.transaction = intent.getStringExtra(EXTRA_PAY_TRANSACTION);
			handler.onResp(resp);
			return true;
		}

		private boolean weChatInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		private void answerPay(PayReq req) {
			String packageName = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
			if (mContext.getPackageManager().resolveActivity(intent, 0) == null) {
				return;
			}
			boolean paid = sPaidForTests;
			intent.putExtra(EXTRA_PAY_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_PAY_ERR_STR, paid ? "" : "not paid");
			intent.putExtra(EXTRA_PAY_TRANSACTION, req.transaction);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
