/*
 * Shows one insurance policy chosen by an "id" extra. showInsuranceDetailActivity puts the id into
 * the intent, and onInitParams reads it back. setupViews builds the title bar and fields, then
 * starts GetInsuranceTask, which calls ApiInsurance.getPolicyInfo. On success the task stores the
 * result in mDetail and calls refreshPage, which shows each field only when its value is
 * non-empty. On failure it shows an alert with the server message. The claim-guide button and the
 * policy button both read mDetail, so what they do depends on a finished, successful fetch.
 */
package com.zalvoria.app_student.pages.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiInsurance;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;

public class InsuranceDetailActivity extends KwbBaseActivity {
    private String mInsuranceId;
    private TextView mPolicyNo;
    private TextView mPolicyCompany;
    private TextView mPolicyHolderName;
    private TextView mInsuredName;
    private TextView mPolicyDate;
    private Button mCheckButton;
    /**
     * Null until GetInsuranceTask succeeds, and it stays null after a failed fetch.
     */
    private DataItem mDetail;

    public static void showInsuranceDetailActivity(Activity activity, String id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The key "id" must match the key onInitParams reads. A null id is passed on unchanged to
        // the policy request.
        bundle.putString("id", id);
        intent.putExtras(bundle);
        intent.setClass(activity, InsuranceDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mInsuranceId = bundle.getString("id");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.insurance_detail_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("保险详情");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightButtonText("理赔指南");
        titleView.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the detail is only available once the task has finished
                if (mDetail != null && !TextUtils.isEmpty(mDetail.getString("claimUrl"))) {
                    // "inApp" opens the claim guide in the in-app web page under the guide title.
                    // Otherwise it goes through systemShowWebPage.
                    if (mDetail.getBool("inApp")) {
                        ShowWebPageActivity.showWebPage(InsuranceDetailActivity.this, "理赔指南", mDetail.getString("claimUrl"));
                    } else {
                        ShowWebPageActivity.systemShowWebPage(InsuranceDetailActivity.this, mDetail.getString("claimUrl"));
                    }
                }
            }
        });
        mPolicyNo = (TextView) findViewById(R.id.policy_no);
        mPolicyCompany = (TextView) findViewById(R.id.policy_company);
        mPolicyHolderName = (TextView) findViewById(R.id.policy_holder_name);
        mInsuredName = (TextView) findViewById(R.id.insured_name);
        mPolicyDate = (TextView) findViewById(R.id.policy_date);
        mCheckButton = (Button) findViewById(R.id.check_policy_button);
        // The button stays hidden until refreshPage runs. Its click handler reads mDetail without
        // a null check, so the button must not be tappable before the fetch succeeds.
        mCheckButton.setVisibility(View.GONE);
        mCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowWebPageActivity.systemShowWebPage(InsuranceDetailActivity.this, mDetail.getString("policyUrl"));
            }
        });
        // The fetch starts only after every view reference is set, because refreshPage writes to
        // all of them.
        new GetInsuranceTask(mInsuranceId).execute();
    }

    private void refreshPage(DataItem data) {
        // The button appears after any successful fetch but is enabled only when "policyUrl" is
        // non-empty. A greyed-out button therefore means the policy has no viewable document.
        mCheckButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(data.getString("policyUrl"))) {
            mCheckButton.setEnabled(true);
        } else {
            mCheckButton.setEnabled(false);
        }
        // Each text field follows the same rule: with a value it is shown and filled, and with an
        // empty or missing value it is set to GONE so its row collapses.
        if (!TextUtils.isEmpty(data.getString("policyNo"))) {
            mPolicyNo.setVisibility(View.VISIBLE);
            mPolicyNo.setText(data.getString("policyNo"));
        } else {
            mPolicyNo.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getString("companyName"))) {
            mPolicyCompany.setVisibility(View.VISIBLE);
            mPolicyCompany.setText(data.getString("companyName"));
        } else {
            mPolicyCompany.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getString("holderName"))) {
            mPolicyHolderName.setVisibility(View.VISIBLE);
            mPolicyHolderName.setText(data.getString("holderName"));
        } else {
            mPolicyHolderName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getString("insuredName"))) {
            mInsuredName.setVisibility(View.VISIBLE);
            mInsuredName.setText(data.getString("insuredName"));
        } else {
            mInsuredName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getString("date"))) {
            mPolicyDate.setVisibility(View.VISIBLE);
            mPolicyDate.setText(data.getString("date"));
        } else {
            mPolicyDate.setVisibility(View.GONE);
        }
    }

    /**
     * The id is captured in the constructor rather than passed to execute, so doInBackground
     * ignores its varargs.
     */
    private class GetInsuranceTask extends ProgressTipsTask {
        private String mId;

        public GetInsuranceTask(String id) {
            mId = id;
        }

        @Override
        protected DataResult doInBackground(String... strings) {
            return ApiInsurance.getPolicyInfo(mId);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On error mDetail stays null, the policy button stays hidden, and taps on the claim
            // guide do nothing.
            if (!result.hasError) {
                mDetail = result.detailinfo;
                refreshPage(result.detailinfo);
            } else {
                Tips.showAlert(result.message);
            }
        }
    }
}
