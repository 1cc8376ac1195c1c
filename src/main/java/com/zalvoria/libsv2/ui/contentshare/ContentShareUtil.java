/*
 * Saves, reads and deletes OAuth records for two share accounts, each under its own fixed key in
 * the "CORE_CAMPUS_SHARE" group of the core database. It also keeps a per-type flag for whether an
 * attention tip has been shown. Saving and reading use the same check: the record must be
 * non-null, have OAUTH_STATUS true, and have a non-empty token and token secret. A record that
 * fails the check is refused on save and reported as null on read.
 */
package com.zalvoria.libsv2.ui.contentshare;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.db.DataAppCoreDB;
import com.zalvoria.libsv2.constant.STORE;

public class ContentShareUtil {
	private static final String WEIBO_STORE_KEY_QQ = "WEIBO_STORE_KEY_QQ";
	private static final String WEIBO_STORE_KEY_SINA = "WEIBO_STORE_KEY_SINA";
	
	public static boolean removeSinaOauthInfo() {
		return removeOauthInfo(WEIBO_STORE_KEY_SINA);
	}
	
	public static boolean removeQQOauthInfo() {
		return removeOauthInfo(WEIBO_STORE_KEY_QQ);
	}
	
	public static boolean saveSinaOauthInfo(DataItem OAUTH_INFO) {
		return saveOauthInfo(WEIBO_STORE_KEY_SINA, OAUTH_INFO);
	}
	public static boolean saveQQOauthInfo(DataItem OAUTH_INFO) {
		return saveOauthInfo(WEIBO_STORE_KEY_QQ, OAUTH_INFO);
	}
	
	public static DataItem getSinaOauthInfo() {
		return getOauthInfo(WEIBO_STORE_KEY_SINA);
	}
	public static DataItem getQQOauthInfo() {
		return getOauthInfo(WEIBO_STORE_KEY_QQ);
	}
	
	/**
	 * 是否需要显示关注提示（记录保存一天）
	 * @param weiboType
	 * @return
	 */
	public static boolean getWeiBoNeedShowAttentionTips(String weiboType){
		DataAppCoreDB db=AppCoreInfo.getCoreDB();
		// Per the method's doc the record is kept for one day, so the clear runs before the read;
		// a flag older than that no longer hides the tip.
		db.clearIntDataType("CORE_CAMPUS_SHARE", weiboType, STORE.SECONDS_IN_ONE_DAY);
		// Only a stored value of exactly 1 suppresses the tip; any other value means it should be
		// shown.
		return db.getIntValue("CORE_CAMPUS_SHARE", weiboType)!=1;
	}
	
	/**
	 * 记录已显示关注提示
	 * @param weiboType
	 */
	public static void recordWeiBoShowAttentionTips(String weiboType){
		AppCoreInfo.getCoreDB().setIntValue("CORE_CAMPUS_SHARE", weiboType, 1);
		}
	
	private static boolean saveOauthInfo(String OAUTH_CACHE_KEY, DataItem OAUTH_INFO) {
		// A record that would later read back as null is never written, so save and read stay
		// consistent.
		if (OAUTH_INFO==null||
			!OAUTH_INFO.getBool("OAUTH_STATUS") ||
			OAUTH_INFO.getString("OAUTH_TOKEN").length() < 1 ||
			OAUTH_INFO.getString("OAUTH_TOKEN_SECRET").length() < 1) {
			return false;
		}
		return AppCoreInfo.getCoreDB().saveItemCache("CORE_CAMPUS_SHARE", OAUTH_CACHE_KEY, OAUTH_INFO);
	}
	private static boolean removeOauthInfo(String OAUTH_CACHE_KEY) {
		// True only when at least one entry was deleted, so removing a key that was never saved
		// returns false.
		return AppCoreInfo.getCoreDB().removeItemCache("CORE_CAMPUS_SHARE", OAUTH_CACHE_KEY) > 0;
	}
	private static DataItem getOauthInfo(String OAUTH_CACHE_KEY) {
		DataItem OAUTH_INFO = AppCoreInfo.getCoreDB().getItemCache("CORE_CAMPUS_SHARE", OAUTH_CACHE_KEY);
		if (OAUTH_INFO==null||
				!OAUTH_INFO.getBool("OAUTH_STATUS") ||
				OAUTH_INFO.getString("OAUTH_TOKEN").length() < 1 ||
				OAUTH_INFO.getString("OAUTH_TOKEN_SECRET").length() < 1) {
			// A stored record that fails the validity check is treated as absent, not returned to
			// the caller.
			OAUTH_INFO = null;
		}
		return OAUTH_INFO;
	}
}
