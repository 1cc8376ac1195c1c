/*
 * Edits the text of a single notice. It opens empty in new mode, or prefilled from the
 * "messageContent" of a passed DataItem, and keeps the publish button enabled only while the
 * trimmed text is non-empty. Pressing publish shows the raw input as a tip, or an empty-content
 * tip when the input is empty.
 */
package com.zalvoria.libsv2.page.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCircleNotificationDetailActvity extends KwbBaseActivity {

	private Boolean mIsNew = true;
	private DataItem mDetail = null;
	private EditText mInputText = null;
	private Button mPublish = null;

	/**
	 * New-mode entry point: only isNew=true is passed, so onInitParams leaves mDetail null.
	 */
	public static void showActivitesDetailActivity(Activity activity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNew", true);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleNotificationDetailActvity.class);
		activity.startActivity(intent);
	}

	/**
	 * Edit-mode entry point; the item travels as a Parcelable under "data".
	 */
	public static void showActivitesDetailActivity(Activity activity, DataItem dataItem) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", dataItem);
		bundle.putBoolean("isNew", false);
		intent.putExtras(bundle);
		intent.setClass(activity, ClassCircleNotificationDetailActvity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitParams(@NonNull Bundle params) {
		// initUI reads mIsNew and mDetail, so both must be set from the bundle before it runs;
		// mDetail is read only in edit mode.
		mIsNew = params.getBoolean("isNew");
		if (!mIsNew) {
			mDetail = params.getParcelable("data");
		}
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.classcircle_notification_detail_activity);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		initUI();
	}

	private void initUI() {
		mTopTitleView.setTitle(R.string.acitvity_classcircle_title_notification_detail);
		mPublish = (Button) findViewById(R.id.publish_button);
		mInputText = (EditText) findViewById(R.id.input);
		// The text is prefilled only when editing, a detail item exists and its content is
		// non-empty; in every other case the button starts disabled.
		if (!mIsNew && mDetail != null && mInputText != null && !TextUtils.isEmpty(mDetail.getString("messageContent"))) {
			mInputText.setText(mDetail.getString("messageContent").trim());
			// Puts the cursor after the prefilled text so typing continues at its end.
			mInputText.setSelection(mInputText.getText().length());
			setBtnStyle(true);
		} else {
			setBtnStyle(false);
		}

		mInputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				// The text is trimmed before the check, so input made only of spaces keeps the
				// button disabled.
				String mText = mInputText.getText().toString().trim();
				if (mText.length() > 0) {
					setBtnStyle(true);

				} else {
					setBtnStyle(false);
				}

			}
		});

		mPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submit();
			}
		});
	}

	private void submit() {
		String inputValue = mInputText.getText().toString();
		// This checks the untrimmed text, unlike the watcher; since the button is disabled while
		// the trimmed text is empty, a tap normally arrives only with real content.
		if (TextUtils.isEmpty(inputValue)) {
			Tips.showTips("内容不能为空");
		} else {
			Tips.showTips(inputValue);

		}

	}

	/**
	 * Background and enabled state change together, so the button's look always matches whether it
	 * accepts taps.
	 */
	private void setBtnStyle(Boolean isSelected) {

		if (isSelected) {
			mPublish.setBackgroundResource(R.drawable.common_btn_green_selected);
			mPublish.setEnabled(true);
		} else {
			mPublish.setBackgroundResource(R.drawable.common_btn_normal);
			mPublish.setEnabled(false);
		}

	}

}
