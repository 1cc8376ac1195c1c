/*
 * Returns the share settings: two app id constants, plus the launcher icon as the default share
 * icon.
 */
package com.zalvoria.app_student.constant;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv2.page.share.ShareSettingsAbstract;

/**
 * Share configuration class
 */
public class AppShareSettings implements ShareSettingsAbstract {
	public static final String APP_ID="YOUR_WECHAT_APP_ID";//appId
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	@Override
	public String getAppId() {
		return APP_ID;
	}

    @Override
    public String getQQAppId(){
        return QQ_APP_ID;
    }

    @Override
	public int getShareDefaultIconResourceID() {
		// Returns a resource id from the generated R class of this package.
		return R.mipmap.ic_launcher;
	}
}
