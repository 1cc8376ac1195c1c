/*
 * Shows the last step of password recovery, where the user enters a new password twice. Edits to
 * either field go through mHandler, which enables the confirm button only when both fields hold
 * non-blank text. On confirm, the trimmed values are checked for equality and a reset request is
 * sent with the phone, user id and token that the hosting RetrievePasswordActivity holds from step
 * 2. On success, the returned token and user id are saved, the login screen opens and the recovery
 * activity finishes.
 */
package com.zalvoria.libsv2.page.user.retrievePassword;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.page.user.UserLoginActivity;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.TopGuideView;

public class RetrievePasswordStep3View extends LinearLayout implements View.OnClickListener {

    private EditText mSetPassword = null;
    private EditText mSetPasswordAgain = null;
    private Button mNext;
    private TopGuideView mTopView;

    public RetrievePasswordStep3View(Context context) {
        super(context);
        this.initView(context);
    }

    public RetrievePasswordStep3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public RetrievePasswordStep3View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.retrieve_password_step3_view, this, true);
        mTopView = (TopGuideView) layout.findViewById(R.id.three_step_top_view);
        mTopView.setStepText("1验证账号","2验证手机","3重设密码");
        mTopView.activeStep3();
        mSetPassword = (EditText) layout.findViewById(R.id.retrieve_password_set_password);
        // Both fields report to the same handler, so any edit re-checks the two fields together.
        CommonTextWatcher.bind(mSetPassword, R.id.retrieve_password_set_password_clean, mHandler);
        mSetPasswordAgain = (EditText) layout.findViewById(R.id.retrieve_password_set_password_again);
        CommonTextWatcher.bind(mSetPasswordAgain, R.id.retrieve_password_set_password_again_clean, mHandler);
        mNext = (Button) layout.findViewById(R.id.retrieve_password_next_button);
        mNext.setOnClickListener(this);
        mNext.setText("确定");
        mNext.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);
        int id = v.getId();
        if (id == R.id.retrieve_password_next_button) {
            thirdStepCommit();
        }
    }

    /**
     * The checks run in order: new password empty, then confirmation empty, then mismatch. Only
     * the first failing check shows a tip. Values are trimmed first, so "abc " and "abc" count as
     * equal.
     */
    private void thirdStepCommit() {
        String password = mSetPassword.getText().toString().trim();
        String passwordAgain = mSetPasswordAgain.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Tips.showTips("重设密码不能为空");
        } else if (TextUtils.isEmpty(passwordAgain)) {
            Tips.showTips("确认密码不能为空");
        } else if (!password.equals(passwordAgain)) {
            Tips.showTips("两次密码输入不一致");
        } else {
            // The trimmed password is what gets sent, so any leading or trailing spaces typed by
            // the user are dropped.
            new ModifyPasswordTask(password).execute();
        }
    }

    public MessageHandler mHandler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // text of a bound EditText changed
                case CommonTextWatcher.COMMON_TEXT_CHANGED:
                    Editable password = mSetPassword.getText();
                    Editable passwordAgain = mSetPasswordAgain.getText();
                    // Both fields must hold at least one non-space character. One blank field
                    // keeps the button disabled.
                    if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(password.toString().trim())
                            && !TextUtils.isEmpty(passwordAgain) && !TextUtils.isEmpty(passwordAgain.toString().trim())) {
                        mNext.setEnabled(true);
                    } else {
                        mNext.setEnabled(false);
                    }
                    break;
            }
        }
    };

    private class ModifyPasswordTask extends ProgressTipsTask {

        private String mPassword;

        public ModifyPasswordTask(String password) {
            mPassword = password;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Depends on getUserId_2 and getUserToken having been set by the step 2 verify task.
            // Without them, the request carries whatever the activity returns by default.
            return MApiUser.resetPassword(((RetrievePasswordActivity)getContext()).getMobilePhone(), ((RetrievePasswordActivity)getContext()).getUserId_2(), ((RetrievePasswordActivity)getContext()).getUserToken(),mPassword);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            Tips.showTips(result.message);
            if(!result.hasError){
                // Stores the token and user id from this response, not the step 2 values, before
                // handing off to login.
                UserInfo.saveUserToken(result.detailinfo.getString("userToken"),result.detailinfo.getString("userId"));
                UserLoginActivity.showLoginActivity(((RetrievePasswordActivity)getContext()));
                ((RetrievePasswordActivity)getContext()).finish();
            }
        }
    }
}
