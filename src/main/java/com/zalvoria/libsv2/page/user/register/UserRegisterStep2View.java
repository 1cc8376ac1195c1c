/*
 * Second registration step: the user enters the SMS code and it is checked. Building the view
 * starts a 60-second countdown that keeps the resend button disabled. Tapping resend restarts the
 * countdown and calls sendRegisterCode again with the phone number stored on the activity. The
 * submit button is enabled only while the code field has text. Submitting runs
 * CheckPhoneVerifycode, which calls MApiUser.validateCode; on success it stores the user id and
 * token on the activity and shows step 3. The countdown re-posts itself on this view once per
 * second.
 */
package com.zalvoria.libsv2.page.user.register;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.widget.TopGuideView;

/**
 * 注册第二步，输入验证码
 */
public class UserRegisterStep2View extends LinearLayout implements View.OnClickListener {
	private TopGuideView mTopView;
	private EditText mMobileVerifyCode;
	private Button mSubmit;
	private Button mVerifyCodeButton;

	public UserRegisterStep2View(Context context) {
		super(context);
		initView(context);
	}

	public UserRegisterStep2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UserRegisterStep2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.user_register_step2_view, this, true);

		mTopView = (TopGuideView) view.findViewById(R.id.register_top_view);
		mMobileVerifyCode = (EditText) view.findViewById(R.id.register_verify_code);
		mSubmit = (Button) view.findViewById(R.id.register_submit);
		mVerifyCodeButton = (Button) view.findViewById(R.id.register_verify_code_button);

		mTopView.setStepText("1输入手机号", "2输入验证码", "3设置密码");
		mTopView.activeStep2();
		mVerifyCodeButton.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mSubmit.setEnabled(false);
		mMobileVerifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mSubmit.setEnabled(ViewUtil.notEmptyTextView(mMobileVerifyCode));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});
		// The countdown starts when the view is built, so the resend button begins disabled and
		// shows the remaining seconds.
		startCountSeconds(0);
	}

	@Override
	public void onClick(View view) {
		// The click is dispatched by comparing view identity; any other clicked view that uses
		// this listener, which here is submit, takes the validation branch.
		if (view == mVerifyCodeButton) {
			startCountSeconds(0);
			new GetPhoneVerifycode(((UserRegisterActivity) (UserRegisterStep2View.this.getContext())).getMobilePhone()).execute();
		} else {
			Editable editable = mMobileVerifyCode.getText();
			if (!TextUtils.isEmpty(editable) && !TextUtils.isEmpty(editable.toString().trim())) {
				// The phone number comes from the step 1 value held by the activity; the code is
				// sent trimmed.
				new CheckPhoneVerifycode(((UserRegisterActivity) (UserRegisterStep2View.this.getContext())).getMobilePhone(), editable.toString()
						.trim()).execute();
			} else {
				Tips.showTips("请输入短信验证码");
			}
		}

	}

	// 每秒刷新一次倒计时，60秒后恢复发送按钮
	private synchronized void startCountSeconds(final int countSeconds) {
		// With an input of 0 the label shows 60. Each tick posts the next count, so 59 shows 1,
		// and the call with 60 restores "发送验证码" and enables the button again after about 60
		// seconds.
		if (countSeconds < 60) {
			mVerifyCodeButton.setEnabled(false);
			mVerifyCodeButton.setBackgroundColor(Color.parseColor("#C9C9C9"));
			mVerifyCodeButton.setText("重新获取(" + (60 - countSeconds) + ")");
			// postDelayed runs the Runnable on the UI thread, so the button is always updated
			// there; each run schedules only the next second.
			UserRegisterStep2View.this.postDelayed(new Runnable() {
				@Override
				public void run() {
					startCountSeconds(countSeconds + 1);
				}
			}, 1000);
		} else {
			mVerifyCodeButton.setText("发送验证码");
			mVerifyCodeButton.setEnabled(true);
			mVerifyCodeButton.setBackgroundColor(Color.parseColor("#0066CC"));
		}
	}

	private class GetPhoneVerifycode extends ProgressTipsTask {
		private String mMobilePhone;

		public GetPhoneVerifycode(String mobilePhone) {
			// Resend is disabled during the request. On error it is enabled again; on success the
			// countdown restarts and keeps it disabled.
			mVerifyCodeButton.setEnabled(false);
			mMobilePhone = mobilePhone;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return MApiUser.sendRegisterCode(mMobilePhone);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if (result.hasError == false) {
				startCountSeconds(0);
			} else {
				mVerifyCodeButton.setEnabled(true);
			}
		}

	}

	private class CheckPhoneVerifycode extends ProgressTipsTask {
		private String mMobilePhone;
		private String mSmsVerifyCode;

		public CheckPhoneVerifycode(String mobilePhone, String smsVerifyCode) {
			// All three inputs are locked while validation runs; onTaskFinished enables them again
			// in every case, including just before switching to step 3.
			mVerifyCodeButton.setEnabled(false);
			mSubmit.setEnabled(false);
			mMobileVerifyCode.setEnabled(false);

			mMobilePhone = mobilePhone;
			mSmsVerifyCode = smsVerifyCode;
		}

		@Override
		protected DataResult doInBackground(String... params) {
			return MApiUser.validateCode(mMobilePhone, mSmsVerifyCode);
		}

		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			mSubmit.setEnabled(true);
			mVerifyCodeButton.setEnabled(true);
			mMobileVerifyCode.setEnabled(true);
			// On success detailinfo is expected to carry "userId" and "userToken"; both are stored
			// on the activity before step 3 is shown.
			if (result.hasError == false) {
				((UserRegisterActivity) UserRegisterStep2View.this.getContext()).setUserId(result.detailinfo.getString("userId"));
				((UserRegisterActivity) UserRegisterStep2View.this.getContext()).setUserToken(result.detailinfo.getString("userToken"));
				((UserRegisterActivity) UserRegisterStep2View.this.getContext()).activeStep3();
			}
		}

	}
}
