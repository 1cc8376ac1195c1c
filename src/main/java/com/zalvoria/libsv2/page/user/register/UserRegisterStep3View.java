/*
 * Runs the third registration step, where the user types a password twice and submits it. A shared
 * text watcher enables the submit button only while both fields have text. A click checks both
 * fields for blanks and mismatch, then starts SetupUserPassword. That task sends the phone, user
 * id and token kept by the hosting UserRegisterActivity along with the password. On success it
 * stores the login state, opens the after-login screen and closes registration. The view must be
 * hosted by UserRegisterActivity, since getContext() is cast to it.
 */
package com.zalvoria.libsv2.page.user.register;

import android.content.Context;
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
import com.zalvoria.libsv1.settings.LocalSettings;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.page.sns.MessageHomeView;
import com.zalvoria.libsv2.page.square.SquareHomeView;
import com.zalvoria.libsv2.ui.UserLoginRegisterEvents;
import com.zalvoria.libsv2.user.UserInfo;
import com.zalvoria.libsv2.widget.TopGuideView;

/**
 * 注册步骤3:设置密码
 * 
 */
public class UserRegisterStep3View extends LinearLayout implements View.OnClickListener {

    private Button      mSubmit;
    private EditText    mPassword;
    private EditText    mPasswordConfirm;
    private TopGuideView mTopView;

    /**
     * A single watcher instance is attached to both password fields, so an edit to either one
     * recomputes the button state from both.
     */
    private TextWatcher mPasswordWatcher = new TextWatcher() {

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // Both fields must be non-empty; filling only one
                                                // leaves submit disabled.
                                                mSubmit.setEnabled(ViewUtil.notEmptyTextView(mPassword)
                                                        && ViewUtil.notEmptyTextView(mPasswordConfirm));
                                            }

                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start,
                                                    int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start,
                                                    int before, int count) {
                                            }
                                        };

    public UserRegisterStep3View(Context context) {
        super(context);
        initView(context);
    }

    public UserRegisterStep3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserRegisterStep3View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated children hang under this LinearLayout and the
        // lookups below find them through the returned view.
        View layout = LayoutInflater.from(context).inflate(R.layout.user_register_step3_view, this,
                true);
        mTopView = (TopGuideView) layout.findViewById(R.id.register_top_view);
        mSubmit = (Button) layout.findViewById(R.id.register_submit);
        mPassword = (EditText) layout.findViewById(R.id.register_password);
        mPasswordConfirm = (EditText) layout.findViewById(R.id.register_password_confirm);
        // Labels the three-step guide bar and highlights the third step as the current one.
        mTopView.setStepText("1输入手机号", "2输入验证码", "3设置密码");
        mTopView.activeStep3();

        mSubmit.setOnClickListener(this);

        // Starts disabled because the watcher fires only after an edit; without this, empty fields
        // would show an enabled button.
        mSubmit.setEnabled(false);
        mPassword.addTextChangedListener(mPasswordWatcher);
        mPasswordConfirm.addTextChangedListener(mPasswordWatcher);
    }

    @Override
    public void onClick(View v) {
        Editable passtxt = mPassword.getText();
        Editable passConfirmtxt = mPasswordConfirm.getText();

        // Whitespace-only input counts as empty: "   " trims to "" and shows the enter-password
        // tip.
        if (TextUtils.isEmpty(passtxt) || TextUtils.isEmpty(passtxt.toString().trim())) {
            Tips.showTips("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(passConfirmtxt) || TextUtils.isEmpty(passConfirmtxt.toString().trim())) {
            Tips.showTips("请确认密码");
            return;
        }
        // Equality is checked on the raw text before trimming, so "abc " and "abc" count as
        // different.
        if (!passConfirmtxt.toString().equals(passtxt.toString())) {
            Tips.showTips("两次输入密码不一致！");
            return;
        }

        // The value sent to the server and later saved is the trimmed password.
        final SetupUserPassword setupUserPassword = new SetupUserPassword(passtxt.toString()
                .trim());
        setupUserPassword.execute();

    }

    /**
     * The constructor locks the button and both fields as soon as the task is built, so no second
     * submit can start while the request runs. onTaskFinished unlocks them.
     */
    private class SetupUserPassword extends ProgressTipsTask {
        private String mPassText;

        public SetupUserPassword(String passText) {
            mSubmit.setEnabled(false);
            mPassword.setEnabled(false);
            mPasswordConfirm.setEnabled(false);
            mPassText = passText;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Phone, user id and token come from the hosting activity, where earlier registration
            // steps stored them.
            UserRegisterActivity registerActivity = (UserRegisterActivity) getContext();
            DataResult ret = MApiUser.savePassword(registerActivity.getMobilePhone(),
                    registerActivity.getUserId_2(), registerActivity.getUserToken(), mPassText);
            return ret;
        }

        @Override
        protected void onTaskFinished(DataResult ret) {
            // The server message is shown and the controls re-enabled whether or not the call
            // failed, so the user can retry after an error.
            Tips.showTips(ret.message);
            mSubmit.setEnabled(true);
            mPassword.setEnabled(true);
            mPasswordConfirm.setEnabled(true);
            if (!ret.hasError) {
                UserRegisterActivity registerActivity = (UserRegisterActivity) getContext();

                // On success the login flag, phone and password, and the "userToken" and "userId"
                // from the response detailinfo are all persisted before any navigation.
                UserInfo.setUserLogined(true);
                UserInfo.saveUserPass(registerActivity.getMobilePhone(), mPassText);
                UserInfo.saveUserToken(ret.detailinfo.getString("userToken"),
                        ret.detailinfo.getString("userId"));
                UserInfo.setLoginInfo(ret.detailinfo);

                // 注册成功后标注登录用户时，应该初始化各页面的数据更新标志
                if (!"appteacher".equals(LocalSettings.getProductName())) {
                    // Runs only when the product name is not "appteacher"; otherwise the square
                    // and message home views are not flagged for refresh.
                    SquareHomeView.setDataNeedRefresh();
                    MessageHomeView.setDataNeedRefresh();
                }

                // Opens the after-login activity, then finishes the registration activity so it is
                // not left in the back stack.
                UserLoginRegisterEvents.showAfterLoginActivity(registerActivity);
                ((UserRegisterActivity) getContext()).finish();
            }
        }
    }

}
