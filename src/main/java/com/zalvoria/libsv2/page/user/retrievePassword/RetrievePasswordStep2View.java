/*
 * Shows the second step of password recovery, where the user proves control of the phone number
 * with an SMS code. The send button starts a 60-second countdown and a background request for a
 * code to the number held by the hosting RetrievePasswordActivity. A text watcher reports edits to
 * mHandler, which enables the verify button only while the code field holds non-blank text. On a
 * successful verify, the returned userId and userToken are stored on the activity and the flow
 * moves on to step 3. Every background call casts getContext() to RetrievePasswordActivity, so
 * this view only works when that activity hosts it.
 */
package com.zalvoria.libsv2.page.user.retrievePassword;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.TopGuideView;

public class RetrievePasswordStep2View extends LinearLayout implements View.OnClickListener {
    private TextView mPhoneSecond = null;
    private Button mNext;
    private Button mSendSmsCode;
    private TextView mCannotGetSmsCode;

    private EditText mSmsVerifyCode = null;
    private TopGuideView mTopView;

    public RetrievePasswordStep2View(Context context) {
        super(context);
        this.initView(context);
    }

    public RetrievePasswordStep2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public RetrievePasswordStep2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    /**
     * Inflates the layout into this view and wires the click and text listeners. The verify button
     * starts disabled and stays so until mHandler sees a non-blank code.
     */
    private void initView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.retrieve_password_step2_view, this, true);
        mTopView = (TopGuideView) layout.findViewById(R.id.three_step_top_view);
        mTopView.setStepText("1验证账号","2验证手机","3重设密码");
        mTopView.activeStep1();
        mPhoneSecond = (TextView) layout.findViewById(R.id.retrieve_password_phone_second);
        mSendSmsCode = (Button) layout.findViewById(R.id.retrieve_password_send_sms_code);
        mSendSmsCode.setOnClickListener(this);
        mSmsVerifyCode = (EditText) layout.findViewById(R.id.retrieve_password_sms_code);
        // mHandler is a field initializer, so it has already run by the time a constructor calls
        // initView and is non-null here.
        CommonTextWatcher.bind(mSmsVerifyCode, R.id.retrieve_password_sms_code_clean, mHandler);
        mCannotGetSmsCode = (TextView) layout.findViewById(R.id.retrieve_password_can_not_get_sms_code);
        mCannotGetSmsCode.setOnClickListener(this);
        mNext = (Button) layout.findViewById(R.id.retrieve_password_next_button);
        mNext.setOnClickListener(this);
        mNext.setText("验证");
        mNext.setEnabled(false);
    }

    /**
     * Masks the middle of the number for display: 12345678901 becomes 123****8901. Numbers that
     * are null or 10 characters or shorter leave the text unchanged.
     */
    public void setMobilePhoneNum(String phone) {
        if(phone != null && phone.length() > 10){
            String replcephone = phone.substring(0,3) +"****" + phone.substring(7,phone.length());
            mPhoneSecond.setText(replcephone);
        }
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        int id = v.getId();
        if (id == R.id.retrieve_password_next_button) {
            secondStepCommit();
        } else if (id == R.id.retrieve_password_send_sms_code) {
            // The countdown starts before the request is queued, so the button is disabled at once
            // and re-enables after 60 seconds whatever the request returns.
            startCountSeconds(0);
            new SendSmsCodeTask().execute();
        } else if (id == R.id.retrieve_password_can_not_get_sms_code) {
            Tips.showTips("请耐心等待,可能需要几分钟验证码才会发到你的手机上.");
        }
    }

    /**
     * @param countSeconds 发送验证码倒计时
     */
    @TargetApi(21)
    private synchronized void startCountSeconds(final int countSeconds) {
        // Only the first tick, with a count of 0, disables and restyles the button. Later ticks
        // just update the text.
        if(countSeconds < 1){
            mSendSmsCode.setEnabled(false);
            mSendSmsCode.setBackgroundColor(Color.parseColor("#C9C9C9"));
            mSendSmsCode.setTextColor(Color.parseColor("#ffffff"));
        }
        // Each tick shows 60 minus the count and reschedules itself one second later. Count 0
        // shows 60秒 and count 59 shows 1秒, and at count 60 the button is restored.
        if (countSeconds < 60) {
            mSendSmsCode.setText((60 - countSeconds) + "秒");
            mSendSmsCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountSeconds(countSeconds + 1);
                }
            }, 1000);
        } else {
            mSendSmsCode.setText("发送验证码");
            mSendSmsCode.setEnabled(true);
            mSendSmsCode.setTextColor(Color.parseColor("#0066CC"));
            mSendSmsCode.setBackgroundDrawable(AppMain.getApp().getApplicationContext().getResources().getDrawable(R.drawable.libsv2_corner_bg_blue));
        }
    }

    /**
     * Sends the trimmed code. The empty check repeats what mHandler enforces, because the button
     * can still fire if its state is out of date.
     */
    private void secondStepCommit() {
        String smsVerifyCode = mSmsVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(smsVerifyCode)) {
            Tips.showTips("验证码不能为空");
        } else {
            new VerifySmsCodeTask(smsVerifyCode).execute();
        }
    }

    public MessageHandler mHandler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // text of a bound EditText changed
                case CommonTextWatcher.COMMON_TEXT_CHANGED:
                    Editable smsCode = mSmsVerifyCode.getText();
                    // A code made only of spaces counts as empty, which keeps the button state in
                    // line with the trim done in secondStepCommit.
                    if (!TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(smsCode.toString().trim())) {
                        mNext.setEnabled(true);
                    } else {
                        mNext.setEnabled(false);
                    }
                    break;
            }
        }
    };

    /**
     * 发送验证码
     */
    private class SendSmsCodeTask extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            // Uses the phone number held by the hosting activity, not the masked text shown in
            // mPhoneSecond.
            return MApiUser.sendCode(((RetrievePasswordActivity)getContext()).getMobilePhone());
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
        }
    }

    private class VerifySmsCodeTask extends ProgressTipsTask {

        private String mVerifyCode;

        public VerifySmsCodeTask(String verifyCode) {
            mVerifyCode = verifyCode;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return MApiUser.validateCode(((RetrievePasswordActivity)getContext()).getMobilePhone(), mVerifyCode);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            // Step 3's reset call reads the userId and userToken stored here, so they must be set
            // before activeStep3 switches the view.
            if (!result.hasError) {
                ((RetrievePasswordActivity)getContext()).setUserId(result.detailinfo.getString("userId"));
                ((RetrievePasswordActivity)getContext()).setUserToken( result.detailinfo.getString("userToken"));
                ((RetrievePasswordActivity)getContext()).activeStep3();
            }
        }
    }
}
