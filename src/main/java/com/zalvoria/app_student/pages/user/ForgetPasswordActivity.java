/*
 * Resets a password by phone. The user first requests an SMS code for the typed number, then
 * submits that code with a new password through ApiUser.changePasswordForHome. One onClick handles
 * both buttons after calling ButtonBlockUtil.block300ms. mPhoneNum is re-read from the phone field
 * before each request and shared by both tasks. A successful code request starts a 60-second
 * countdown on the send button, and a successful reset opens the login page, which also finishes
 * this one.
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

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiUser;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

/**
 * Desc: 忘记密码界面
 **/
public class ForgetPasswordActivity extends KwbBaseActivity implements View.OnClickListener {

    private EditText mPhoneEditText = null;
    private EditText mSmsIdentifyEditText = null;
    private EditText mPasswordEditText = null;
    private Button mNextButton = null;
    private Button mSendSmsButton = null;

    /**
     * First filled from the "phone" extra, then overwritten from the phone field before each
     * request, so the field's content is what actually gets sent.
     */
    private String mPhoneNum;

    /**
     * Puts the phone under the "phone" key, which onInitParams reads back.
     */
    public static void showForgetPasswordActivity(Activity activity, String phone) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        intent.putExtras(bundle);
        intent.setClass(activity, ForgetPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {
        mPhoneNum = extras.getString("phone");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.user_forget_password_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("找回帐号");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneEditText = (EditText) findViewById(R.id.forget_password_phone_edittext);
        CommonTextWatcher.bind(mPhoneEditText, R.id.forget_password_phone_edittext_clean);
        mSmsIdentifyEditText = (EditText) findViewById(R.id.forget_password_identify_edittext);
        CommonTextWatcher.bind(mSmsIdentifyEditText, R.id.forget_password_identify_edittext_clean);
        mPasswordEditText = (EditText) findViewById(R.id.register_password_edittext);
        CommonTextWatcher.bind(mPasswordEditText, R.id.register_password_edittext_clean);
        mNextButton = (Button) findViewById(R.id.retrieve_password_next_button);
        mNextButton.setOnClickListener(this);
        mSendSmsButton = (Button) findViewById(R.id.retrieve_password_send_sms_code);
        mSendSmsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        switch (v.getId()) {
            case R.id.retrieve_password_send_sms_code:  //发送验证码
                sendSmsCode();
                break;
            case R.id.retrieve_password_next_button:  //下一步提交数据
                nextStepCommit();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendSmsCode() {
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        // Only emptiness is checked here, not the number's format.
        if (TextUtils.isEmpty(mPhoneNum)) {
            Tips.showTips("手机号码不能为空");
        } else {
            new SendSmsCodeTask().execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void startCountSeconds(final int countSeconds){
        // Only the first call, with 0, disables the button; later steps leave it disabled until
        // the final step.
        if(countSeconds < 1){
            mSendSmsButton.setEnabled(false);
        }
        if(countSeconds < 60){
            mSendSmsButton.setText("重新发送("+(60-countSeconds)+")秒");
            mSendSmsButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountSeconds(countSeconds+1);
                }
            }, 1000);
        }else{
            mSendSmsButton.setText("发送验证码");
            mSendSmsButton.setEnabled(true);
        }
    }

    /**
     * 提交数据
     */
    private void nextStepCommit(){
        mPhoneNum = mPhoneEditText.getText().toString().trim();
        String smsVerifyCode = mSmsIdentifyEditText.getText().toString().trim();
        String passwordCode = mPasswordEditText.getText().toString().trim();
        // Only the verification code is checked for emptiness; the trimmed password is passed
        // through as is.
        if(TextUtils.isEmpty(smsVerifyCode)){
            Tips.showTips("验证码不能为空");
        }else{
            new VerifySmsCodeTask(smsVerifyCode,passwordCode).execute();
        }
    }

    /**
     * 发送验证码task
     */
    private class SendSmsCodeTask extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.sendCode(mPhoneNum);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if(!result.hasError){
                // The countdown starts only on success, but the server message is shown in both
                // cases.
                startCountSeconds(0);
            }
            Tips.showTips(result.message);
        }
    }

    /**
     * 校验手机验证码接口
     */
    private class VerifySmsCodeTask extends ProgressTipsTask {

        private String mVerifyCode;
        private String mPassWord;

        public VerifySmsCodeTask(String verifyCode,String passWord){
            mVerifyCode = verifyCode;
            mPassWord = passWord;
        }
        @Override
        protected DataResult doInBackground(String... params) {
            return ApiUser.changePasswordForHome(mPhoneNum, mPassWord, mVerifyCode);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if(!result.hasError){
                // showLoginActivity also finishes this activity, so back will not return to the
                // reset form.
                UserLoginActivity.showLoginActivity(ForgetPasswordActivity.this);
            }
        }
    }

}
