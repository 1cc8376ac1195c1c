/*
 * Logs in with a phone number and password through ApiUser.login, with both fields prefilled from
 * stored credentials. On success it saves the returned token, names, school and student data, and
 * the raw login info in UserInfo, then opens either the garden home or the app home. The register
 * and forgot-password links open their pages and finish this one; the forgot link passes the typed
 * account along as the phone. Validation and server errors appear in an inline tip that starts
 * hidden. showLoginActivity and showRequiredLogin let other pages open this screen.
 */
package com.zalvoria.app_student.pages.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.app_student.pages.kindergarten.global.GardenHomeActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class UserLoginActivity extends KwbBaseActivity implements View.OnClickListener {

    private EditText mAccountEditText = null;
    private EditText mPasswordEditText = null;
    private TextView mErrorTips = null;

    /**
     * Finishes the calling activity after starting login, so back will not return to it.
     */
    public static void showLoginActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserLoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 提示需要登录，确认后跳转到登录界面
     */
    public static void showRequiredLogin(final Activity activity) {
        // The login page opens only from the alert's button handler, after the user confirms.
        Tips.showAlert(activity, "该功能需要登录才能使用！", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserLoginActivity.showLoginActivity(activity);
            }
        });
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.user_login_activity);
        mAccountEditText = (EditText) findViewById(R.id.login_page_account_edittext);
        CommonTextWatcher.bind(mAccountEditText, R.id.login_page_account_content_clean);
        mPasswordEditText = (EditText) findViewById(R.id.login_page_password_edittext);
        CommonTextWatcher.bind(mPasswordEditText, R.id.login_page_password_content_clean);
        TextView forgetPasswordText = (TextView) findViewById(R.id.login_page_forget_password_text);
        forgetPasswordText.setOnClickListener(this);
        TextView registerText = (TextView) findViewById(R.id.login_page_register_text);
        registerText.setOnClickListener(this);
        Button mLoginButton = (Button) findViewById(R.id.login_page_login_button);
        mLoginButton.setOnClickListener(this);
        mErrorTips = (TextView) findViewById(R.id.login_error_tips_text);
        // Starts hidden; showErrorTips reveals it on the first error and it stays visible
        // afterward.
        mErrorTips.setVisibility(View.GONE);

        // Prefilled from the credentials stored by saveUserPass after an earlier successful login.
        mAccountEditText.setText(UserInfo.getUsername());
        mPasswordEditText.setText(UserInfo.getPassword());
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            case R.id.login_page_login_button:
                userLogin();
                break;
            case R.id.login_page_register_text:
                UserRegisterActivity.showUserRegisterActivity(UserLoginActivity.this);
                finish();
                break;
            case R.id.login_page_forget_password_text:
                // The typed account is passed as the phone extra for the reset page.
                String phone = mAccountEditText.getText().toString().trim();
                ForgetPasswordActivity.showForgetPasswordActivity(UserLoginActivity.this, phone);
                finish();
                break;
        }
    }

    /**
     * 显示错误信息提示
     *
     * @param errTips 错误信息提示
     */
    private void showErrorTips(String errTips) {
        // Visibility changes only on the first error; later calls just replace the text.
        if (mErrorTips.getVisibility() == View.GONE) {
            mErrorTips.setVisibility(View.VISIBLE);
        }
        mErrorTips.setText(errTips);
    }

    /**
     * 用户登陆
     */
    private void userLogin() {
        String mobileno = mAccountEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        // The account is checked before the password, so when both are empty only the phone
        // message appears.
        if ("".equals(mobileno)) {
            showErrorTips("手机号不能为空！");
        } else if ("".equals(password)) {
            showErrorTips("密码不能为空！");
        } else {
            LoginTask loginTask = new LoginTask(mobileno, password);
            loginTask.execute();
        }
    }

    /**
     * 登陆task
     */
    private class LoginTask extends ProgressTipsTask {

        private String mMobile;
        private String mPassword;

        public LoginTask(String mobileno, String password) {
            mMobile = mobileno;
            mPassword = password;

        }

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.login(mMobile, mPassword);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The keyboard is hidden whether or not the login succeeded.
            hideSoftInput();
            if (!result.hasError) {
                // 保存TOKEN,用户名、密码
                Tips.showTips(result.message);
                UserInfo.setUserLogined(true);
                UserInfo.saveUserPass(mMobile, mPassword);
                UserInfo.saveUserToken(result.detailinfo.getString("userToken"), result.detailinfo.getString("userId"));
                UserInfo.saveUserRealOrNickName(result.detailinfo.getString("realName"), result.detailinfo.getString("nickName"));
                // Besides the relative flag, this stores school, class, student and head-image
                // fields; the school id saved here decides the landing page below.
                UserInfo.saveUserSchoolStudentRelative(result.detailinfo.getBool("relativeFlag"),
                        result.detailinfo.getString("schoolId"), result.detailinfo.getString("schoolName"),
                        result.detailinfo.getString("classId"), result.detailinfo.getString("studentId"),
                        result.detailinfo.getString("studentName"), result.detailinfo.getString("studentCount"),
                        result.detailinfo.getString("headImgUrl"));
                UserInfo.setLoginInfo(result.detailinfo);
                // 跳转到首页
                if (TextUtils.isEmpty(UserInfo.getSchoolId())) {
                    AppHomeActivity.showHomeActivity(UserLoginActivity.this);
                } else {
                    GardenHomeActivity.showGardenHomeActivity(UserLoginActivity.this);
                }
                // Finished so that back from the home page does not return to login.
                finish();
            } else {
                showErrorTips(result.message);
            }
        }
    }

    /**
     * Wrapped in runOnUiThread so it can be called from a thread other than the main one. The null
     * check skips hiding if no InputMethodManager is returned.
     */
    public void hideSoftInput() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
    }
}
