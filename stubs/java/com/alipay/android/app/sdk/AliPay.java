// Stand-in for the Alipay SDK's AliPay (not served here). It is billing, so it answers unpaid:
// pay() returns at once with
//   resultStatus={6001};memo={not paid};result={}
// (6001: the payer left without paying). Only a test may make it answer paid, through
// setPaidForTests(true); it then returns
//   resultStatus={9000};memo={};result={<orderInfo>}
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile boolean sPaidForTests;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * For tests only: makes every later pay() answer paid (true) or unpaid (false, the default).
	 */
	public static void setPaidForTests(boolean paid) {
		sPaidForTests = paid;
	}

	public String pay(String orderInfo) {
		if (sPaidForTests) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={not paid};result={}";
	}
}
