/*
 * Runs a ProgressTipsTask that builds a DataResult in the background and, once finished, hands it
 * to the WXCallback given to the constructor, unless the result reports an error. doInBackground
 * returns a new, empty DataResult. The broadcast register and unregister helpers act on the
 * activity passed to the constructor.
 */
package com.zalvoria.app_student.wxapi;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class GetWXpayOrderInfo extends
		ProgressTipsTask{
	private WXCallback mCallback;
	private KwbBaseActivity mActivity;
	private String mProductIds;
	private int mBuyPath;
	private DataItem mItem;
	
	public GetWXpayOrderInfo(KwbBaseActivity activity, String tips, DataItem item,WXCallback callback) {
		mActivity = activity;
		mItem = item;
		mCallback = callback;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		return new DataResult();
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		// When hasError is set the callback is skipped, so wxCallback only receives results
		// without an error.
		if (!result.hasError) {
			mCallback.wxCallback(result);
		}
	}
	
	private void registerBroadCast(BroadcastReceiver mBroadcastReceiver,String mBroadcastAction){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(mBroadcastAction);
		mActivity.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	private void unregisterBroadCast(BroadcastReceiver mBroadcastReceiver){
		// Any failure, such as a receiver that was never registered, is swallowed so unregistering
		// cannot crash.
		try {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		} catch (Throwable e) {
		}
	}
	
	private String PAYMETHOD_WXPAY = "0501";
}
