/*
 * Shows the signed-in user's profile as an editable form list, lets the user change fields, pick a
 * head image, a birthday, a community and an address, and posts the changes. On a fresh start the
 * list's data loader fetches the user info, seeds mFormData with it and builds the rows. After
 * recreation, the form state and the picked image are restored from the bundle instead of being
 * fetched again. Every edit is written into mFormData, after which buildFormViewData rebuilds all
 * rows and setupData shows them again. Save runs UpdateUserInfo in the background with the form's
 * post data and the image bytes.
 */
package com.zalvoria.app_student.pages.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.form.FormData;
import com.zalvoria.libsv2.form.FormItemUtil;
import com.zalvoria.libsv2.form.cells.FormCellSelector;
import com.zalvoria.libsv2.page.common.CheckAssociateDictActivity;
import com.zalvoria.libsv2.page.common.DatePickerDialog;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.PhotoPicker;

public class MineModifyBasicInfoActivity extends KwbBaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Shared form state: holds the server's source data and the user's edits, and is read by the
	 * row builder, the pickers and the save task.
	 */
	private final FormData mFormData = new FormData();

	private DataListView mListView;

	private PhotoPicker mPhotoPicker = new PhotoPicker(this);

	public static void showModifyBasicInfo(Activity parent) {
		Intent intent = new Intent();
		intent.setClass(parent, MineModifyBasicInfoActivity.class);
		parent.startActivity(intent);
	}

	/**
	 * The page takes no extras, so there is nothing to read here.
	 */
	@Override
	protected void onInitParams(@NonNull Bundle extras) {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.insurance_set_policy_info_activity);
		// The picked photo is configured with a 512x512 maximum, a 1:1 scale and a 75x75 minimum.
		mPhotoPicker.setMaxSize(512, 512);
		mPhotoPicker.setScaleSize(1, 1);
		mPhotoPicker.setMinImageSize(75, 75);
		// Picker state comes back from the bundle, so a pick started before recreation can still
		// be delivered to onActivityResult.
		mPhotoPicker.onRestoreInstanceState(savedInstanceState);
		// Save keys are bound before the form is restored or seeded below.
		initFormSettings();

		TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
		titleView.setTitle("个人资料");
		titleView.getGoBackButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backToParentActivity();
					}
				});
		titleView.setRightButtonText("保存");
		titleView.getRightButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When mFormData reports an error value, pressing save does nothing.
						if (!mFormData.hasErrorValue()) {
							new UpdateUserInfo().execute();
						}
					}
				});

		mListView = (DataListView) findViewById(R.id.policy_info_list);
		mListView.setDataCellSelector(new FormCellSelector());
		mListView.setSelector(new ColorDrawable(0));
		mListView.setOnItemClickListener(this);
		// This is the restore path. The image bytes are read again from the path saved under
		// "image", with the same arguments used when the photo was picked.
		if (savedInstanceState != null) {
			mFormData.onRestoreInstanceState(savedInstanceState);
			mHeadImgByte = BitmapUtil.getBitmapBytesForPath(
					mFormData.getFormValue("image"), -1, -1,
					2 * 1024 * 1024, -1);
			mListView.setupData(buildFormViewData());
		} else {
			// On an API error the raw result is returned unchanged, so the list gets the error
			// instead of rows.
			mListView.setDataLoader(new DataLoader() {
				@Override
				public DataResult fetchData(DataAdapter adapter, int pageAt,
						int pageSize) {
					DataResult result = ApiUser.getUserInfo();
					if (!result.hasError) {
						// The form is seeded before the rows are built, because each row reads its
						// value through getSourceString.
						mFormData.initSourceData(result.detailinfo);
						return buildFormViewData();
					}
					return result;
				}
			}, true);
		}
	}

	/**
	 * 保存表单key调用bindSaveKey方法, 详细的参考: 类-FormData
	 */
	private void initFormSettings() {
		// Seven keys are bound. The second argument is a string resource for four of them and 0
		// for nickName, address and image.
		mFormData.bindSaveKey("nickName", 0);
		mFormData.bindSaveKey("realName", R.string.user_realname_hint);
		mFormData.bindSaveKey("birthdayStr",R.string.user_birthday_hint);
		mFormData.bindSaveKey("sex",R.string.user_sex_hint);
		mFormData.bindSaveKey("community",R.string.user_community_hint);
		mFormData.bindSaveKey("address",0);
		mFormData.bindSaveKey("image", 0);
	}

	/**
	 * Builds eight rows in display order. The phone row sets no formKey. top10Dp is set on the
	 * nickname, phone and community rows.
	 */
	private DataResult buildFormViewData() {
		DataResult result = new DataResult();

		FormItemUtil.with(mFormData).formKey("nickName").hint("请输入")
				.title(R.string.user_nickname)
				.value(mFormData.getSourceString("nickName")).hasArrow(true)
				.top10Dp(true).cellStyle(FormCellSelector.CELLSTYLE_EDITOR)
				.into(result);
		// The form key is "image", but the shown value comes from the source key "headImgUrl". The
		// picked bytes, which may be null, are passed along with it.
		FormItemUtil.with(mFormData).formKey("image")
				.title(R.string.user_headpic)
				.value(mFormData.getSourceString("headImgUrl"))
				.intFlag(R.drawable.mine_mom_square_headpic_default)
				.imageBytes(mHeadImgByte).hasArrow(true)
				.cellStyle(FormCellSelector.CELLSTYLE_HEADIMAGE).into(result);
		FormItemUtil.with(mFormData).title(R.string.user_phone)
				.value(mFormData.getSourceString("phone")).top10Dp(true).into(result);
		FormItemUtil.with(mFormData).formKey("realName").hint("请输入")
				.title(R.string.user_realname)
				.value(mFormData.getSourceString("realName")).hasArrow(true)
				.cellStyle(FormCellSelector.CELLSTYLE_EDITOR).into(result);
		FormItemUtil.with(mFormData).formKey("sex").title(R.string.user_sex)
				.value(mFormData.getSourceString("sex")).cellStyle(FormCellSelector.CELLSTYLE_SEX).into(result);
		FormItemUtil.with(mFormData).formKey("birthdayStr").hint("请选择")
				.title(R.string.user_birthday)
				.value(mFormData.getSourceString("birthdayStr")).hasArrow(true)
				.into(result);

		FormItemUtil.with(mFormData).formKey("community").hint("请输入")
				.title(R.string.user_community)
				.value(mFormData.getSourceString("community")).hasArrow(true)
				.top10Dp(true).into(result);
		FormItemUtil.with(mFormData).formKey("address").hint("请输入")
				.title(R.string.user_family_address)
				.value(mFormData.getSourceString("address")).hasArrow(true)
				.into(result);

		return result;
	}

	/**
	 * Stays null until a photo is picked or restored. It feeds the head image row and is sent with
	 * the update.
	 */
	private byte[] mHeadImgByte;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// checkType 1 writes "community" and 4 writes "address", matching the types passed to
		// showDict in onItemClick. For example, choosing a community sends back checkType 1.
		if (resultCode == CheckAssociateDictActivity.CHECK_ASSOCIATE_DICT_RESULT) {
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				int checkType = extras.getInt("checkType");
				DataItem item = extras.getParcelable("selectedDetail");
				String typeName = item.getString("value");
				if (1 == checkType) {
					mFormData.setString("community", typeName);
				} else if (4 == checkType) {
					mFormData.setString("address", typeName);
				}
				// The null check guards against a result arriving before setupViews has assigned
				// the list.
				if (mListView != null) {
					mListView.setupData(buildFormViewData());
				}
			}
		} else if (mPhotoPicker.isPhotoPickerActivityResult(requestCode,
				resultCode, data)) {
			String path = mPhotoPicker.onActivityResult(requestCode,
					resultCode, data);
			if (path != null) {
				mHeadImgByte = BitmapUtil.getBitmapBytesForPath(path, -1, -1,
						2 * 1024 * 1024, -1);
				// When decoding returns null, mHeadImgByte is cleared but the form's "image" path
				// and the rows are left unchanged.
				if (mHeadImgByte != null) {
					mFormData.setString("image", path);
					mListView.setupData(buildFormViewData());
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		mFormData.onSaveInstanceState(outState);
		mPhotoPicker.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row's ID is compared with title resources, so tapping the birthday row yields
		// R.string.user_birthday. The nickname, phone, real name and sex rows match no branch
		// here.
		int flag = FormItemUtil.with(mListView.getDataItem(position)).ID();
		if (flag == R.string.user_headpic) {
			mPhotoPicker.showPickerChoice();
		} else if (flag == R.string.user_birthday) {
			DatePickerDialog dialog = DatePickerDialog.buildDatePicker(this,"选择日期",new DatePickerDialog.OnCustomDialogListener() {
						@Override
						public void back(String date) {
							mFormData.setString("birthdayStr", date);
							mListView.setupData(buildFormViewData());
						}
					});
			// With no birthday yet, the dialog shows a span of 30 past years. Otherwise it opens
			// on the stored date. In both cases the latest selectable date is limited to today.
			if (TextUtils.isEmpty(mFormData.getFormValue("birthdayStr"))){
				dialog.showPastYears(30);
			}else {
				dialog.showStrDate(mFormData.getFormValue("birthdayStr"));
			}
			dialog.setMaxDateIsToday();
		}  else if (flag ==R.string.user_community){
			// Opens the dictionary page with type 1, the last known location and the current
			// value. The choice returns through onActivityResult.
			CheckAssociateDictActivity.showDict(this, 1, BDLocationManager.getLastLocation(), mFormData.getFormValue("community"));
		}else if (flag ==R.string.user_family_address){
			CheckAssociateDictActivity.showDict(this, 4, BDLocationManager.getLastLocation(), mFormData.getFormValue("address"));
		}
	}

	private class UpdateUserInfo extends ProgressTipsTask {
		@Override
		protected DataResult doInBackground(String... params) {
			// Sends a copy of the form's post item together with the head image bytes, which may
			// be null.
			return ApiUser.updateUserInfo(mFormData.getPostItem().makeCopy(),
					mHeadImgByte);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			// The result message is always shown. Only on success does it flag the home fragment
			// for a refresh and close the page.
			Tips.showTips(result.message);
			if (!result.hasError) {
				MineHomeFragment.setNeedRefreshData();
				backToParentActivity();

			}
		}
	}
}
