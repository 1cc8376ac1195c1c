/*
 * Registration host that stacks three step views in one layout and switches between them by
 * visibility. It also holds the state the steps share. Each step view casts its context to this
 * activity: step 1 stores the phone number and calls activeStep2, and step 2 reads that number,
 * stores the user id and token, and calls activeStep3. showRegister sets an isLoginActivity extra
 * only when the caller is the login screen; onInitParams reads it and getIsLoginActivity exposes
 * it.
 */
package com.zalvoria.libsv2.page.user.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.user.UserLoginActivity;

/**
 * 用户注册
 */
public class UserRegisterActivity extends KwbBaseActivity {
	/**
	 * These are assigned in setupViews, so activeStep2 and activeStep3 must not be called before
	 * it runs.
	 */
	private UserRegisterStep1View mStep1;
	private UserRegisterStep2View mStep2;
	private UserRegisterStep3View mStep3;
	private String mUserToken;
	private String mUserId;
	/**
	 * Set by step 1 once a code has been sent; step 2 reads it to resend and to validate the code.
	 */
	private String mMobilePhone;
	/**
	 * This is a boxed Boolean and stays null until onInitParams runs; after that it is false
	 * unless the login screen started registration.
	 */
	private Boolean mIsLoginActivity;

	public void setMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
	}

	public String getMobilePhone() {
		return mMobilePhone;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * Returns the id that step 2 stored through setUserId; it is null until code validation
	 * succeeds.
	 */
	public String getUserId_2() {
		return mUserId;
	}

	public void setUserToken(String userToken) {
		mUserToken = userToken;
	}

	public String getUserToken() {
		return mUserToken;
	}

	public Boolean getIsLoginActivity() {
		return mIsLoginActivity;
	}

	public static void showRegister(Activity activity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Other callers leave the bundle empty, so the getBoolean default of false applies.
		if (activity instanceof UserLoginActivity) {
			bundle.putBoolean("isLoginActivity", true);
		}
		intent.putExtras(bundle);
		intent.setClass(activity, UserRegisterActivity.class);
		activity.startActivity(intent);
	}

	@Override
    protected void onInitParams(@NonNull Bundle bundle) {
		mIsLoginActivity = bundle.getBoolean("isLoginActivity", false);
	}
	@Override
	protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.libsv2_user_register_activity);
        
        TopTitleView topTitleView = (TopTitleView)findViewById(R.id.top_title_view);
        topTitleView.setTitle("注册");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserRegisterActivity.this.finish();
			}
		});
        
        mStep1 = (UserRegisterStep1View)findViewById(R.id.user_register_step1);
        mStep2 = (UserRegisterStep2View)findViewById(R.id.user_register_step2);
        mStep3 = (UserRegisterStep3View)findViewById(R.id.user_register_step3);
	}
	
	/**
	 * Each switch sets all three views, so exactly one step is visible after the call.
	 */
	public void activeStep2() {
		mStep1.setVisibility(View.GONE);
		mStep2.setVisibility(View.VISIBLE);
		mStep3.setVisibility(View.GONE);
	}
	

	public void activeStep3() {
		mStep1.setVisibility(View.GONE);
		mStep2.setVisibility(View.GONE);
		mStep3.setVisibility(View.VISIBLE);
	}
}
