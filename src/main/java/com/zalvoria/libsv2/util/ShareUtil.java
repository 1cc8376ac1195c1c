/*
 * Fetches an invitation payload for a share type and lets the user send it through one of two
 * popup actions. The constructor records the type and activity and can seed mSharaDetail.
 * doInBackground asks ApiShare.inviteUser for the type. onTaskFinished merges the returned
 * detailinfo into mSharaDetail and shows the popup, or shows the error message if the result has
 * one.
 */
package com.zalvoria.libsv2.util;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.api.ApiShare;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.page.share.ShareActivity;

public class ShareUtil extends ProgressTipsTask {

	public final static int SHARE_TYPE_PARENT = 1;
	public final static int SHARE_TYPE_TEACHER = 2;
	public final static int SHARE_TYPE_INSURANCE = 3;
	public final static int SHARE_TYPE_FRIEND = 4;
	/**
	 * mType and mActivity are static, so constructing another ShareUtil replaces them for every
	 * instance, including a popup already on screen.
	 */
	private static int mType = 0;
	/**
	 * Holds the caller's detail first, with the server's detailinfo appended after it; the popup
	 * reads shareContent and phone from here.
	 */
	private final DataItem mSharaDetail = new DataItem();
	private static Activity mActivity;

	public ShareUtil(Activity activity, int type) {
		super();
		mType = type;
		mActivity = activity;
	}

	public ShareUtil(Activity activity, int type, DataItem shareDetail) {
		super();
		mType = type;
		mActivity = activity;
		mSharaDetail.append(shareDetail);
	}

	@Override
	protected DataResult doInBackground(String... params) {

		DataResult result = ApiShare.inviteUser(mType);
		return result;
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		if (!result.hasError) {
			mSharaDetail.append(result.detailinfo);
			DataPopupWindow popup = FormPopupPicker.build();
			popup.addAction("微信邀请").addAction("短信邀请");
			popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
				@Override
				public void onItemClick(DataPopupWindow popupWindow,
						DataPopupWindow.DataPopupItem item, int position) {
					// Position 0 is the first action added and opens the image share view.
					// Position 1 is the second action and shares by SMS, passing phone only when
					// it is non-empty.
					if (position == 0) {
						ShareActivity.initImageView(mActivity, false, mSharaDetail);
					} else if (1 == position) {
						if (TextUtils.isEmpty(mSharaDetail.getString("phone"))) {
							ShareActivity.shareToSms(mActivity,
									mSharaDetail.getString("shareContent"));
						} else {
							ShareActivity.shareToSms(mActivity,
									mSharaDetail.getString("shareContent"),
									mSharaDetail.getString("phone"));
						}
					}
				}
			});
			popup.showInView(mActivity.getWindow().getDecorView());

		} else {
			Tips.showAlert(result.message);
		}
	}

}
