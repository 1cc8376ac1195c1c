/*
 * Tracks one form's values against the source record they edit. Keys are first registered with
 * bindSaveKey, which maps a form key to a source key and may attach a required-field tip;
 * initSourceData then copies the source values into an original and a final snapshot. Edits made
 * through setString update the final snapshot and mirror into the source, while syncString also
 * updates the original so the edit does not count as a change. A field's server tips are cleared
 * once its value changes. The three DataItems can be saved to a Bundle and restored from it under
 * keys built from the store prefix.
 */
package com.zalvoria.libsv2.form;

import android.os.Bundle;
import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppCoreInfo;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.Tips;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 表单输入对应的数据类
 * 
 * 表单空数据检查功能、服务器端错误检查功能。
 * 
 */
public class FormData {
	private String mFormStorePrefix = "FormData";
	private final DataItem mSourceData = new DataItem();
	private final DataItem mFormFinalData = new DataItem();
	private final DataItem mFormOriginalData = new DataItem();
	private final HashMap<String, String> mFormSourceKeyMap = new LinkedHashMap<String, String>();
	/**
	 * The LinkedHashMaps keep bind order, so hasEmptyValue alerts on the first required field in
	 * the order the fields were bound.
	 */
	private final HashMap<String, String> mEmptyTips = new LinkedHashMap<String, String>();
	private final HashMap<String, String> mServerErrorTips = new LinkedHashMap<String, String>();
	private final HashMap<String, String> mServerNormalTips = new LinkedHashMap<String, String>();

	public FormData(String formStorePrefix) {
		// The prefix keeps Bundle keys apart when one screen saves several forms; a null or empty
		// prefix falls back to "FormData".
		mFormStorePrefix = TextUtils.isEmpty(formStorePrefix) ? "FormData" : formStorePrefix;
	}

	public FormData() {
		this("");
	}

	/**
	 * 初始化某项需要保存的表单数据
	 * 
	 * @param key
	 *            表单项和源数据共用的key，如表单中的用户名
	 * @param checkEmptyTipStrID
	 *            表单为空检查，如果为空则提示用户，0则不检查且不提示，如:R.string.login_alert_username_empty
	 * @return
	 */
	public FormData bindSaveKey(String key, int checkEmptyTipStrID) {
		return bindSaveKey(key, key, checkEmptyTipStrID);
	}

	public FormData bindSaveKey(String formKey, String sourceKey, int checkEmptyTipStrID) {
		if (formKey != null && sourceKey != null) {
			mFormSourceKeyMap.put(formKey, sourceKey);
			// Both snapshots get "" for the key until initSourceData fills it, and binding a key
			// again resets it to "".
			mFormFinalData.setString(formKey, "");
			mFormOriginalData.setString(formKey, "");
			// 0 means the field is not required; any other id is turned into text once, at bind
			// time.
			if (checkEmptyTipStrID != 0) {
				mEmptyTips.put(formKey, AppCoreInfo.getString(checkEmptyTipStrID));
			}
		}
		return this;
	}

	public FormData clearSaveKey() {
		mSourceData.clear();
		mFormFinalData.clear();
		mFormOriginalData.clear();
		mFormSourceKeyMap.clear();
		mEmptyTips.clear();
		mServerErrorTips.clear();
		mServerNormalTips.clear();
		return this;
	}

	public FormData initSourceData(DataItem source) {
		mSourceData.clear();
		mSourceData.append(source);

		// Both snapshots are rebuilt from the bound keys, so values set earlier with setString are
		// overwritten, and keys bound after this call stay unfilled until it runs again.
		mFormOriginalData.clear();
		mFormFinalData.clear();
		for (String formKey : mFormSourceKeyMap.keySet()) {
			String sourceKey = mFormSourceKeyMap.get(formKey);
			mFormOriginalData.setString(formKey, mSourceData.getString(sourceKey));
		}
		// Final starts as a copy of original, so dataHasChanged is false right after
		// initialization.
		mFormFinalData.append(mFormOriginalData);

		return this;
	}

	public FormData onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// For the prefix Login the key is "Login-FormData-FormFinalData". Only the three
			// DataItems are saved, not the key map or the tips.
			outState.putParcelable(mFormStorePrefix + "-FormData-FormFinalData", mFormFinalData);
			outState.putParcelable(mFormStorePrefix + "-FormData-FormOriginalData", mFormOriginalData);
			outState.putParcelable(mFormStorePrefix + "-FormData-SourceData", mSourceData);
		}
		return this;
	}

	public FormData onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			DataItem formFinalData = savedInstanceState.getParcelable(mFormStorePrefix + "-FormData-FormFinalData");
			DataItem formOriginalData = savedInstanceState.getParcelable(mFormStorePrefix + "-FormData-FormOriginalData");
			DataItem sourceData = savedInstanceState.getParcelable(mFormStorePrefix + "-FormData-SourceData");

			// Restored snapshots are copied into the existing final fields. Because the key map is
			// not restored, bindSaveKey must run again for setString and the empty checks to work.
			mFormFinalData.clear().append(formFinalData);
			mFormOriginalData.clear().append(formOriginalData);
			mSourceData.clear().append(sourceData);
		}
		return this;
	}

	/**
	 * 数据是否已经修改了
	 * 
	 * @return
	 */
	public boolean dataHasChanged() {
		// Compares whole snapshots: a bound field edited from "Tom" to "Tim" with setString makes
		// this true, while the same edit made with syncString does not.
		return !mFormOriginalData.equals(mFormFinalData);
	}

	/**
	 * 表单的中的某个数据是否为空
	 * 
	 * @return
	 */
	public boolean hasEmptyValue() {
		for (String key : mEmptyTips.keySet()) {
			// A value of only whitespace counts as empty. Only the first empty field is alerted
			// before the method returns.
			if (mFormFinalData.getString(key).trim().length() < 1) {
				Tips.showAlert(mEmptyTips.get(key));
				return true;
			}
		}
		return false;
	}

	public boolean hasErrorValue() {
		// Server errors come first: the first stored error is shown and the method returns at
		// once, so at most one alert appears. The empty check runs only when there are no server
		// errors.
		for (String key : mServerErrorTips.keySet()) {
			Tips.showAlert(mServerErrorTips.get(key));
			return true;
		}
		return hasEmptyValue();
	}

	/**
	 * 更新表单数据
	 * 
	 * @param formKey
	 * @param formValue
	 * @return
	 */
	public FormData setString(String formKey, String formValue) {
		if (formKey != null && formValue != null) {
			// Values are trimmed before they are stored and compared, so " abc " becomes "abc".
			formValue = formValue.trim();

			if (mFormSourceKeyMap.containsKey(formKey)) {
				String oldValue = mFormFinalData.getString(formKey);
				// Tips are cleared only on a real change, so setting the same trimmed value keeps
				// a server error visible.
				if (!oldValue.equals(formValue)) {
					// 编辑后清除错误提示
					mServerErrorTips.remove(formKey);
					mServerNormalTips.remove(formKey);
				}
				mFormFinalData.setString(formKey, formValue);

				// The source record is updated under its mapped key, so getSourceData reflects the
				// edit.
				mSourceData.setString(mFormSourceKeyMap.get(formKey), formValue);
			}
			else {
				// An unbound key goes only to the source data, never to the final data returned by
				// getPostItem.
				mSourceData.setString(formKey, formValue);
			}
		}

		return this;
	}

	public FormData syncString(String formKey, String formValue) {
		if (formKey != null && formValue != null) {
			formValue = formValue.trim();

			if (mFormSourceKeyMap.containsKey(formKey)) {
				String oldValue = mFormFinalData.getString(formKey);
				if (!oldValue.equals(formValue)) {
					// 编辑后清除错误提示
					mServerErrorTips.remove(formKey);
					mServerNormalTips.remove(formKey);
				}
				mFormFinalData.setString(formKey, formValue);
				// Updating the original as well keeps this edit out of dataHasChanged.
				mFormOriginalData.setString(formKey, formValue);

				mSourceData.setString(mFormSourceKeyMap.get(formKey), formValue);
			}
			else {
				mSourceData.setString(formKey, formValue);
			}
		}

		return this;
	}

	public FormData setupServerTips(DataItem serverErrorTipsInfo, DataItem serverNormalTipsInfo) {
		// Only bound form keys are read from the server items. A blank message is skipped, so it
		// never overwrites an existing tip.
		for (String formKey : mFormSourceKeyMap.keySet()) {
			if (serverErrorTipsInfo != null) {
				if (serverErrorTipsInfo.has(formKey)) {
					String msg = serverErrorTipsInfo.getString(formKey).trim();
					if (!TextUtils.isEmpty(msg)) {
						mServerErrorTips.put(formKey, msg);
					}
				}
			}
			if (serverNormalTipsInfo != null) {
				if (serverNormalTipsInfo.has(formKey)) {
					String msg = serverNormalTipsInfo.getString(formKey).trim();
					if (!TextUtils.isEmpty(msg)) {
						mServerNormalTips.put(formKey, msg);
					}
				}
			}
		}

		return this;
	}

	public boolean isRequired(String formKey) {
		// A null or empty key gives false.
		return !TextUtils.isEmpty(formKey) ? mEmptyTips.containsKey(formKey) : false;
	}

	public String getErrorMessage(String formKey) {
		if (formKey != null) {
			// A server error takes precedence. The required tip is returned only while the field
			// is still blank; otherwise the result is null.
			if (mServerErrorTips.containsKey(formKey)) {
				return mServerErrorTips.get(formKey);
			}
			else if (mEmptyTips.containsKey(formKey)) {
				if (mFormFinalData.getString(formKey).trim().length() < 1) {
					return mEmptyTips.get(formKey);
				}
			}
		}

		return null;
	}

	public String getNormalMessage(String formKey) {
		if (formKey != null) {
			if (mServerNormalTips.containsKey(formKey)) {
				return mServerNormalTips.get(formKey);
			}
		}

		return null;
	}

	public String getSourceString(String sourceKey) {
		return mSourceData.getString(sourceKey);
	}

	public void setSourceString(String sourceKey, String newSourceValue) {
		mSourceData.setString(sourceKey, newSourceValue);
	}

	public DataItem getSourceData() {
		return mSourceData;
	}

	public String getFormValue(String formKey) {
		return mFormFinalData.getString(formKey);
	}

	/**
	 * Returns the live final snapshot itself, not a copy. It holds only the bound keys.
	 */
	public DataItem getPostItem() {
		return mFormFinalData;
	}
}
