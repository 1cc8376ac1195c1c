/*
 * Hosts the three-step password retrieval flow and holds the phone, user id and token that the
 * step views read and write. The step views reach them by casting getContext() to this activity.
 * The static launcher passes the phone under "phone", and onInitParams copies it into mMobilePhone
 * for step 1 to prefill. setupViews wires step 1's phone callback into step 2, and
 * activeStep2/activeStep3 show one step view and hide the other two.
 */
package com.zalvoria.libsv2.page.user.retrievePassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class RetrievePasswordActivity extends KwbBaseActivity {
    /**
     * Shared across steps: step 1 overwrites it with the trimmed input before verifying, and later
     * steps read it back.
     */
    private String mMobilePhone;
    private String mUserId;
    private String mUserToken;

    private RetrievePasswordStep1View mStep1;
    private RetrievePasswordStep2View mStep2;
    private RetrievePasswordStep3View mStep3;

    public void setMobilePhone(String phoneNum) {
        mMobilePhone = phoneNum;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId_2() {
        return mUserId;
    }

    public void setUserToken(String userToken) {
        mUserToken = userToken;
    }

    public String getUserToken() {
        return mUserToken;
    }

    /**
     * Launches this activity; the phone passed here becomes the initial value of the step 1 phone
     * field.
     */
    public static void showRetrievePasswordActivity(Activity activity, String phone) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);
        intent.putExtras(bundle);
        intent.setClass(activity, RetrievePasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle b) {
        // The key must match the "phone" key written by showRetrievePasswordActivity; a missing
        // extra leaves mMobilePhone null.
        mMobilePhone = b.getString("phone");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // Inflating the layout builds the step views, whose constructors cast this activity and
        // read getMobilePhone().
        setContentView(R.layout.retrieve_password_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle(R.string.retrieve_password);
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStep1 = (RetrievePasswordStep1View) findViewById(R.id.retrieve_password_step1);
        mStep2 = (RetrievePasswordStep2View) findViewById(R.id.retrieve_password_step2);
        mStep3 = (RetrievePasswordStep3View) findViewById(R.id.retrieve_password_step3);
        // Once step 1 passes image-code verification, the phone it reports is handed straight to
        // step 2.
        mStep1.setOnSavePhoneListener(new RetrievePasswordStep1View.OnSavePhoneListener() {
            @Override
            public void back(String phone) {
                mStep2.setMobilePhoneNum(phone);
            }
        });
    }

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
