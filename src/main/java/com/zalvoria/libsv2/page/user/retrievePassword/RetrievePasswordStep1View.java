/*
 * Handles the first retrieval step: the user enters a phone number and an image verification code.
 * On creation, and again on a tap of the image or the change button, GetValidateImgTask fetches a
 * new image and its "verify" value from the server. CommonTextWatcher posts text changes to
 * mHandler, which enables the next button only when both fields hold non-blank text. Pressing next
 * saves the trimmed phone on the activity and runs VerifyImgCodeTask with the typed code and the
 * stored verify value. On success it reports the phone to the listener and switches the activity
 * to step 2. The view must sit in a RetrievePasswordActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvoria.libsv1.data.encoding.Base64;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.BitmapUtil;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.handler.MessageHandler;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.MApiUser;
import com.zalvoria.libsv2.ui.CommonTextWatcher;
import com.zalvoria.libsv2.util.ButtonBlockUtil;
import com.zalvoria.libsv2.widget.TopGuideView;

public class RetrievePasswordStep1View extends LinearLayout implements View.OnClickListener {

    private EditText     mPhone;
    private EditText     mImgeVerifyCode;
    private Button       mNext;
    private Button       mVerifyChange;
    private ImageView    mVerifyImage;
    private TopGuideView mTopView;
    private ProgressBar  mProgressBar;

    /**
     * Filled from the "verify" field of the last successful image fetch and sent back with the
     * typed code. It stays null until one fetch succeeds.
     */
    private String       mImgVerify;

    public interface OnSavePhoneListener {// 回调，传phone过去
        void back(String s);
    }

    /**
     * Optional: when it is null, a successful verification still moves to step 2 but no one
     * receives the phone.
     */
    private OnSavePhoneListener mOnSavePhoneListener;

    public void setOnSavePhoneListener(OnSavePhoneListener listener) {
        mOnSavePhoneListener = listener;
    }

    public RetrievePasswordStep1View(Context context) {
        super(context);
        initView(context);
    }

    public RetrievePasswordStep1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RetrievePasswordStep1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.retrieve_password_step1_view,
                this, true);
        mTopView = (TopGuideView) layout.findViewById(R.id.three_step_top_view);
        mTopView.setStepText("1验证账号", "2验证手机", "3重设密码");
        mTopView.activeStep1();
        mPhone = (EditText) layout.findViewById(R.id.retrieve_password_phone);
        // mHandler is a field initializer, so it is already assigned when the constructor calls
        // initView and can be handed to bind here.
        CommonTextWatcher.bind(mPhone, R.id.retrieve_password_phone_clean, mHandler);
        // Prefills from the phone stored on the activity, which is the launcher's "phone" extra.
        mPhone.setText(((RetrievePasswordActivity) getContext()).getMobilePhone());
        mImgeVerifyCode = (EditText) layout
                .findViewById(R.id.retrieve_password_img_verify_code);
        CommonTextWatcher.bind(mImgeVerifyCode, R.id.retrieve_password_img_verify_code_clean,
                mHandler);
        mVerifyImage = (ImageView) layout.findViewById(R.id.retrieve_password_verify_image);
        mVerifyImage.setOnClickListener(this);
        mVerifyChange = (Button) layout
                .findViewById(R.id.retrieve_password_verify_change);
        mVerifyChange.setOnClickListener(this);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.loading_progressbar);

        mNext = (Button) layout.findViewById(R.id.retrieve_password_next_button);
        mNext.setOnClickListener(this);
        mNext.setText("下一步");
        // Starts disabled; only the COMMON_TEXT_CHANGED handler turns it on.
        mNext.setEnabled(false);

        new GetValidateImgTask().execute(); // 从服务器中获取验证码
    }

    public MessageHandler mHandler = new MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // message sent by CommonTextWatcher for the bound input fields
                case CommonTextWatcher.COMMON_TEXT_CHANGED:
                    Editable phoneTxt = mPhone.getText();
                    Editable imgeVerifyCodeTxt = mImgeVerifyCode.getText();

                    // Each field must be non-empty after trimming; a filled phone with a code of "
                    // " keeps the next button disabled.
                    if (!TextUtils.isEmpty(phoneTxt) && !TextUtils.isEmpty(phoneTxt.toString().trim())
                            && !TextUtils.isEmpty(imgeVerifyCodeTxt) && !TextUtils.isEmpty(imgeVerifyCodeTxt.toString().trim())) {
                        mNext.setEnabled(true);
                    } else {
                        mNext.setEnabled(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        ButtonBlockUtil.block300ms(v);

        int id = v.getId();
        if (id == R.id.retrieve_password_next_button) {
            firstStepCommit();
        } else if (id == R.id.retrieve_password_verify_image) {
            // The image and the change button both request a fresh image; each click starts a new
            // task.
            new GetValidateImgTask().execute();
        } else if (id == R.id.retrieve_password_verify_change) {
            new GetValidateImgTask().execute();
        }
    }

    private void firstStepCommit() {// 提交下一步
        // The phone is written to the activity before the emptiness checks, so even an empty value
        // replaces the stored one.
        final String phoneNum = mPhone.getText().toString().trim();
        ((RetrievePasswordActivity) getContext()).setMobilePhone(phoneNum);
        final String imageVerifyCode = mImgeVerifyCode.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNum)) {
            Tips.showTips("手机号不能为空");
            return;
        }

        if (TextUtils.isEmpty(imageVerifyCode)) {
            Tips.showTips("验证码不能为空");
            return;
        }

        // Only the typed code goes into the task; the phone is read back from the activity in the
        // background.
        new VerifyImgCodeTask(imageVerifyCode).execute();

    }

    private class GetValidateImgTask extends SilentTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides and disables the image while loading, so tapping it cannot start another fetch
            // until this one finishes.
            mProgressBar.setVisibility(View.VISIBLE);
            mVerifyImage.setVisibility(View.INVISIBLE);
            mVerifyImage.setEnabled(false);
        }

        @Override
        protected DataResult doInBackground(String... params) {
            return MApiUser.getValidateImg();
        }

        @Override
        protected void onTaskFinished(DataResult ret) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mVerifyImage.setVisibility(View.VISIBLE);
            mVerifyImage.setEnabled(true);

            // The server message is shown on both success and failure.
            Tips.showTips(ret.message);
            if (!ret.hasError) {
                // The image arrives Base64-encoded under "code". If decoding yields null, a
                // fallback drawable is shown, and the verify value is still stored.
                byte[] iconBytes = Base64.decode(ret.detailinfo
                        .getString("code"));
                if (iconBytes != null) {
                    mVerifyImage.setImageBitmap(BitmapUtil
                            .getBitmapForBytes(iconBytes, -1, -1));
                } else {
                    mVerifyImage
                            .setImageResource(R.drawable.image_identifying_fail);
                }
                // Updated only on success; after a failed fetch the previous value, or null, is
                // what verification sends.
                mImgVerify = ret.detailinfo.getString("verify");
            }
        }
    }

    private class VerifyImgCodeTask extends ProgressTipsTask {

        private String mImageVerifyCode = null;

        public VerifyImgCodeTask(String imageVerifyCode) {
            mImageVerifyCode = imageVerifyCode;
        }

        @Override
        protected DataResult doInBackground(String... params) {
            // Uses the phone that firstStepCommit just stored on the activity, together with the
            // typed code and the stored verify value.
            return MApiUser.validateImgCode(((RetrievePasswordActivity) getContext()).getMobilePhone(),
                    mImageVerifyCode,mImgVerify);
        }

        @Override
        protected void onTaskFinished(DataResult ret) {
            // On success the listener gets the phone before the view switches to step 2. On
            // failure an alert shows and the view stays on step 1 without fetching a new image.
            if (!ret.hasError) {
                if(mOnSavePhoneListener != null){
                    mOnSavePhoneListener.back(((RetrievePasswordActivity) getContext()).getMobilePhone());
                }
                ((RetrievePasswordActivity) getContext()).activeStep2();
            } else {
                Tips.showAlert(ret.message);
            }
        }
    }
}
