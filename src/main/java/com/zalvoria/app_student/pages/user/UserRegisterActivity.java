/*
 * Collects a phone number, SMS code and password and creates an account from them. Taps on the
 * send-code button, the next button and the agreement link all go through one onClick. Sending a
 * code stores the trimmed phone in mPhoneNum and runs SendSmsCodeTask, and a successful send
 * starts a 60-second countdown on the send button through posted runnables. The next button runs
 * RegisterAccountForHome, which also reads mPhoneNum. On success it stores login state,
 * credentials, token and names in UserInfo, opens the home activity and closes this screen.
 */
package com.zalvoria.app_student.pages.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.global.AppHomeActivity;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiHtml;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class UserRegisterActivity extends KwbBaseActivity implements View.OnClickListener{
    private EditText                mPhoneEditText = null;
    private EditText                mSmsIdentifyEditText = null;
    private EditText                mPasswordEditText = null;
    private Button                  mNextButton = null;
    private Button                  mSendSmsButton = null;
    private String                  mPhoneNum;
    
    
    /**
     * Starts this screen from the given activity with an empty extras bundle, so no parameters are
     * passed, and onInitParams reads none.
     */
    public static void showUserRegisterActivity(Activity activity){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.setClass(activity, UserRegisterActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onInitParams(@NonNull Bundle savedInstanceState) {
    }

    
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Each edit text is bound through CommonTextWatcher to its matching clean view id.
        setContentView(R.layout.user_register_activity);
        
        TopTitleView titleView = (TopTitleView)findViewById(R.id.top_title_view);
        titleView.setTitle("注册");
        // Back just finishes this activity and sets no result.
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserRegisterActivity.this.finish();
            }
        });
        
        mPhoneEditText = (EditText)findViewById(R.id.register_phone_edittext);
        CommonTextWatcher.bind(mPhoneEditText, R.id.register_phone_edittext_clean);
        
        mSmsIdentifyEditText = (EditText)findViewById(R.id.register_identify_edittext);
        CommonTextWatcher.bind(mSmsIdentifyEditText, R.id.register_identify_edittext_clean);
        
        mPasswordEditText = (EditText)findViewById(R.id.register_password_edittext);
        CommonTextWatcher.bind(mPasswordEditText, R.id.register_password_edittext_clean);
        
        mNextButton = (Button)findViewById(R.id.register_next_button);        
        mNextButton.setOnClickListener(this);
        
        mSendSmsButton = (Button)findViewById(R.id.register_send_sms_code);
        mSendSmsButton.setOnClickListener(this);
        
        TextView userAgreement = (TextView)findViewById(R.id.click_to_user_agreement);
        userAgreement.setOnClickListener(this);
    }

    
    public void onClick(View v) {
        // Every click, whatever the view, goes through ButtonBlockUtil.block300ms before it is
        // dispatched.
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            case R.id.register_send_sms_code:
                sendSmsCode();                
                break;
            case R.id.register_next_button:
                nextStepCommit();
                break;
            case R.id.click_to_user_agreement:
                // Opens the agreement page in ShowWebPageActivity, with the URL taken from
                // ApiHtml.
                ShowWebPageActivity.showWebPage(this, "课外表用户协定", ApiHtml.getHtmlAgreementUrl());
                break;
            default:
                break;
        }
    }
    
    private void sendSmsCode(){
        // mPhoneNum must be written before the task starts, because doInBackground reads this
        // field instead of taking a parameter. An empty trimmed number shows a tip and sends
        // nothing.
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        if(TextUtils.isEmpty(mPhoneNum)){
            Tips.showTips("手机号码不能为空");
        }else{
            new SendSmsCodeTask().execute();
        }
    }
    
    /**
     * result.message is shown whether the call failed or not, but the countdown starts only when
     * hasError is false.
     */
    private class SendSmsCodeTask extends SilentTask{
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.sendRegisterCode(mPhoneNum);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                startCountSeconds(0);
            }
            Tips.showTips(result.message);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void startCountSeconds(final int countSeconds) {
        if (countSeconds < 1) { // 第一次启动的时候需要把发送验证码按钮置灰
            mSendSmsButton.setEnabled(false);
        }
        if (countSeconds < 60) {
            mSendSmsButton.setText("重新发送(" + (60 - countSeconds) + ")秒");
            // postDelayed runs the next step on the UI thread through the button's handler, so
            // each label update happens on the main thread.
            mSendSmsButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountSeconds(countSeconds + 1);
                }
            }, 1000);
        } else {
            mSendSmsButton.setText("发送验证码");
            mSendSmsButton.setEnabled(true);
        }
    }

    private void nextStepCommit(){
        // mPhoneNum is read again here, so the registration uses what the field holds now, not the
        // number from the last code request.
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        String smsVerifyCode = mSmsIdentifyEditText.getText().toString().trim();
        String passwordCode = mPasswordEditText.getText().toString().trim();
        // An empty code shows a tip. Otherwise the trimmed code and password go to the task, and
        // the phone comes from mPhoneNum.
        if(TextUtils.isEmpty(smsVerifyCode)){
            Tips.showTips("验证码不能为空");
        }else{
            new RegisterAccountForHome(smsVerifyCode, passwordCode).execute();
        }
    }
    
    /**
     * Keeps the code and password in its own fields, while the phone number is read from the outer
     * activity's mPhoneNum when doInBackground runs.
     */
    private class RegisterAccountForHome extends ProgressTipsTask{
        private String mVerifyCode;
        private String mPassWord;

        public RegisterAccountForHome(String verifyCode, String passWord){            
            mVerifyCode = verifyCode;
            mPassWord = passWord;
        }
        
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.registerAccountForHome(mPhoneNum, mPassWord, mVerifyCode);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // The server message is shown before the error check, so it appears on both failure
            // and success.
            Tips.showTips(result.message);
            if(!result.hasError){
                //注册成功
                UserInfo.setUserLogined(true);
                // detailinfo is read with getString for userToken, userId, realName and nickName,
                // so a successful result must carry those keys.
                UserInfo.setLoginInfo(result.detailinfo);
                UserInfo.saveUserPass(mPhoneNum, mPassWord);
                UserInfo.saveUserToken(result.detailinfo.getString("userToken"), result.detailinfo.getString("userId"));
                UserInfo.saveUserRealOrNickName(result.detailinfo.getString("realName"), result.detailinfo.getString("nickName"));
                // The post-login target is set before the home activity is opened.
                UserLoginRegisterEvents.AfterLoginActivityClass = AppHomeActivity.class;
                AppHomeActivity.showHomeActivity(UserRegisterActivity.this);
                // Finishing here keeps back navigation from the home screen from returning to
                // registration.
                UserRegisterActivity.this.finish();
            }
        }
        
    }
    
}
