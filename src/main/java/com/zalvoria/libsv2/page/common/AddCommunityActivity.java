/*
 * Lets the user add a new community, school or tutoring provider by name and map location, then
 * returns the saved entry to the caller. showAddCommunityActivity packs the name and type into
 * extras, and onInitParams reads them back. The map-picker hooks then supply the input text, hint
 * and title for that type. An add click runs AddCommunityTask, which saves through ApiDict and, on
 * success, finishes with the new item as the result.
 */
package com.zalvoria.libsv2.page.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.device.OsUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiDict;

public class AddCommunityActivity extends MapCoordPickActivity {

	private String		mCommunityVaule	= "";
	private int			mCheckType;

	public static void showAddCommunityActivity(Activity activity, int checkType, String community) {
		// The waiting tip shown here on slow devices is hidden again in setupViews, after the
		// parent has built its views.
		if (DeviceUtil.isLowCpu()) {
			Tips.showWaitingTips(null, "请稍等...");
		}
		Intent intent = new Intent();
		Bundle params = new Bundle();
		params.putString("community", community);
		params.putInt("checkType", checkType);
		intent.putExtras(params);
		intent.setClass(activity, AddCommunityActivity.class);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		mCommunityVaule = bundle.getString("community");
		// A missing checkType falls back to 1, the community type. The values 1, 2 and 3 match
		// CHECK_COMMUNITY, CHECK_SCHOOL and CHECK_PROVIDER in CheckAssociateDictActivity.
		mCheckType = bundle.getInt("checkType", 1);
	}

	@Override
	protected void setupViews(Bundle bundle) {
		super.setupViews(bundle);
		if (DeviceUtil.isLowCpu()) {
			Tips.hiddenWaitingTips();
		}
	}

	@Override
	public void onAddButtonClick(String inputText, LatLng location, String address) {
		AddCommunityTask task = new AddCommunityTask(inputText, address, location.longitude,
				location.latitude);
		task.execute();
	}

	@Override
	public String getInputBoxInitText() {
		return mCommunityVaule;
	}

	@Override
	public String getInputBoxHintText() {
		// Any check type other than 1, 2 or 3 gives a null hint; getActivityTitle uses the same
		// mapping.
		return 2 == this.mCheckType ? "输入学校的名称或拼音" : 1 == this.mCheckType ? "输入小区的名称或拼音"
			: 3 == this.mCheckType ? "输入课外辅导机构的名称或拼音" : null;
	}

	@Override
	public String getActivityTitle() {
		return 2 == this.mCheckType ? "添加学校" : 1 == this.mCheckType ? "添加小区"
			: 3 == this.mCheckType ? "添加课外辅导机构" : null;
	}

	private class AddCommunityTask extends ProgressTipsTask {
		String	mName;
		String	mAddress;
		double	mLng;
		double	mLat;

		public AddCommunityTask(String name, String address, double lng, double lat) {
			mName = name;
			mAddress = address;
			mLng = lng;
			mLat = lat;
			// The keyboard is hidden as soon as the task is built, before the save request runs.
			OsUtil.hideSoftInput(AddCommunityActivity.this);
		}

		@Override
		protected DataResult doInBackground(String... params) {
			// The varargs params are ignored; the name, address and coordinates come from the
			// fields, and the type comes from the enclosing activity.
			return ApiDict.saveDataAddress(mName, AddCommunityActivity.this.mCheckType, mAddress, mLng, mLat);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			if (!result.hasError) {
				// A response without an error still counts as a failure unless detailinfo holds
				// both a non-empty id and a non-empty value; in that case the screen stays open
				// for another try.
				if (TextUtils.isEmpty(result.detailinfo.getString("id")) || TextUtils.isEmpty(result.detailinfo.getString("value"))) {
					Tips.showTips("抱歉，添加失败，服务器开小差了！");
					return;
				}
				Tips.showTips(result.message);
				DataItem dataItem = new DataItem();
				dataItem.setString("id", result.detailinfo.getString("id"));
				dataItem.setInt("type", AddCommunityActivity.this.mCheckType);
				dataItem.setString("value", result.detailinfo.getString("value"));
				Intent intent = new Intent();
				Bundle params = new Bundle();
				params.putInt("checkType", AddCommunityActivity.this.mCheckType);
				params.putParcelable("selectedDetail", dataItem);
				intent.putExtras(params);
				// CheckAssociateDictActivity.onActivityResult checks for this result code and
				// passes the intent on to its own caller. The new item therefore arrives in the
				// same checkType and selectedDetail shape as an item picked from the list.
				AddCommunityActivity.this.setResult(CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT, intent);
				AddCommunityActivity.this.finish();
			} else {
				Tips.showTips(result.message);
			}
		}

	}
}
