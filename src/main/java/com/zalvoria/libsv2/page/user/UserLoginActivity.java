/*
 * Login screen that checks a phone number and password, then signs in through MApiUser.login.
 * setupViews fills both fields from the stored UserInfo credentials, and userLogin checks that
 * neither field is blank before starting LoginTask. On success the task stores the login state,
 * credentials, token and login info, fires the after-login event and closes the screen. The two
 * static helpers let other screens open this page directly or after a confirm dialog. The register
 * link and the forgot-password link both finish this activity after starting their own screen.
 */
package com.zalvoria.libsv2.page.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.sns.MessageHomeView;
import com.zalvoria.libsv2.page.square.SquareHomeView;
import com.zalvoria.libsv2.page.user.register.UserRegisterActivity;
import com.zalvoria.libsv2.page.user.retrievePassword.RetrievePasswordActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 * 类描述：登录Activity
 */
public class UserLoginActivity extends KwbBaseActivity implements View.OnClickListener{
	
	/**
	 * Both field references are null until setupViews runs; userLogin reads them, so it depends on
	 * the views having been set up first.
	 */
	private EditText mAccountEditText = null;
	private EditText mPasswordEditText = null;
	
	/**
	 * 显示成帐号登录界面
	 * @param activity
	 */
	public static void showLoginActivity(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * 需要登录后才能使用时，调用此函数会出现提示框，提示登录，确定后会打开登录页面。
	 * @param activity
	 */
	public static void showRequiredLogin(final Activity activity){
		// The login page opens only from this listener, so the user must confirm the dialog; the
		// captured activity is used to start it.
		Tips.showAlert(activity, "该功能需要登录才能使用！",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoginActivity(activity);
					}
				});
	}

	@Override
	protected void onInitParams(@NonNull Bundle bundle) {
		
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.libsv2_user_login_activity);

		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		topTitleView.setTitle(R.string.user_login);
		topTitleView.getGoBackButton().setOnClickListener(this);
		topTitleView.setRightButtonText("注册");
		// The register button starts registration and then finishes this screen;
		// UserRegisterActivity.showRegister sees this activity as the caller and sets its
		// isLoginActivity flag.
		topTitleView.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserRegisterActivity.showRegister(UserLoginActivity.this);
				finish();
			}
		});
		// Only for the "appteacher" product the back button is hidden; the same product check in
		// onTaskFinished also skips the home-view refresh.
		if("appteacher".equals(LocalSettings.getProductName())){
			topTitleView.hideGoBackButton();
		}
		
		mAccountEditText = (EditText)findViewById(R.id.login_page_account_edittext);
		CommonTextWatcher.bind(mAccountEditText, R.id.login_page_account_content_clean);
		mPasswordEditText = (EditText)findViewById(R.id.login_page_password_edittext);
		CommonTextWatcher.bind(mPasswordEditText, R.id.login_page_password_content_clean);
		
		TextView forgetPasswordText = (TextView)findViewById(R.id.login_page_forget_password_text);
		forgetPasswordText.setOnClickListener(this);
		
		Button mLoginButton = (Button)findViewById(R.id.login_page_login_button);
		mLoginButton.setOnClickListener(this);
		
		// The fields are filled from the values that saveUserPass stored on an earlier successful
		// login, so a returning user can log in again without retyping.
		mAccountEditText.setText(UserInfo.getUsername());
		mPasswordEditText.setText(UserInfo.getPassword());
	}

	@Override
	public void onClick(View view) {
		ButtonBlockUtil.block300ms(view);
		int id = view.getId();
		if(id == R.id.login_page_forget_password_text){
			// The stored username is passed here, not the text currently in the account field.
			RetrievePasswordActivity.showRetrievePasswordActivity(this, UserInfo.getUsername());
			finish();
		}else if(id == R.id.login_page_login_button){
			userLogin();
		}else if(id == R.id.base_top_back_button){
			finish();
		}
	}

	private void userLogin(){
		// Both inputs are trimmed, so a field holding only spaces counts as empty, and the trimmed
		// password is the one later saved.
		String mobileno = mAccountEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();
		if("".equals(mobileno)){
			Tips.showTips("手机号不能为空！");
			return;
		}
		if("".equals(password)){
			Tips.showTips("密码不能为空！");
			return;
		}
		// The credentials go to the task's constructor; doInBackground ignores its varargs.
		new LoginTask(mobileno, password).execute();
	}
	
	private class LoginTask extends ProgressTipsTask{
		
		private String mMobile;
		private String mPassword;
		
		public LoginTask(String mobile, String password){
			mMobile = mobile;
			mPassword = password;
		}
		
		@Override
		protected DataResult doInBackground(String... params) {
			return MApiUser.login(mMobile, mPassword);
		}

		/**
		 * The server message is shown whether or not the login failed; on error nothing is stored
		 * and the screen stays open for another try.
		 */
		@Override
		protected void onTaskFinished(DataResult result) {
			Tips.showTips(result.message);
			if(!result.hasError){
				//保存
				UserInfo.setUserLogined(true);
				UserInfo.saveUserPass(mMobile, mPassword);
				// On success detailinfo is expected to hold both "userToken" and "userId"; they
				// are saved before setLoginInfo and the after-login event.
				UserInfo.saveUserToken(result.detailinfo.getString("userToken"), result.detailinfo.getString("userId"));
				UserInfo.setLoginInfo(result.detailinfo);
				//登录后事件处理
				UserLoginRegisterEvents.showAfterLoginActivity(UserLoginActivity.this);
				if(!"appteacher".equals(LocalSettings.getProductName())){
					//标记页面数据需要刷新
					SquareHomeView.setDataNeedRefresh();
					MessageHomeView.setDataNeedRefresh();
				}
				
				finish();
			}
		}
		
	}
}
