/*
 * Lets the user choose whom to insure under a policy: a fixed "new" row, plus a history list of
 * earlier insured people loaded from the server. Either choice opens InsuredInfoActivity with the
 * policy id, passing null for a new person or the tapped history item as the prefilled detail. The
 * page then closes itself.
 */
package com.zalvoria.app_student.pages.insurance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.api.ApiInsurance;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.common.cell.CommonSingleTextCell;

public class InsuredPeopleListActivity extends KwbBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds only the single "new insured" row built by buildNewInsured.
     */
    private DataListView mListviewNew;
    private DataListView mListviewHistory;
    /**
     * Wraps the history list and its heading, and stays hidden unless the server returns at least
     * one person.
     */
    private LinearLayout mHistoryLayout;

    private String mPolicyId;


    /**
     * Writes the "policyId" extra that onInitParams reads.
     */
    public static void showInsuredPeopleListActivity(Activity activity, String policyId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("policyId", policyId);
        intent.putExtras(bundle);
        intent.setClass(activity, InsuredPeopleListActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onInitParams(@NonNull Bundle params) {
        // No default here, so a launch without the extra leaves this null, and null is what gets
        // forwarded.
        mPolicyId = params.getString("policyId");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.insured_people_list_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("选择被保人");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mListviewNew = (DataListView) findViewById(R.id.insured_people_list_new);
        mListviewNew.setDataCellClass(CommonSingleTextCell.class);
        mListviewNew.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListviewNew.setOnItemClickListener(this);
        mListviewNew.setupData(buildNewInsured());

        mHistoryLayout = (LinearLayout) findViewById(R.id.insured_people_list_history_layout);
        // Hidden up front so an empty or failed load shows only the new row.
        mHistoryLayout.setVisibility(View.GONE);
        mListviewHistory = (DataListView) findViewById(R.id.insured_people_list_history);
        mListviewHistory.setDataCellClass(InsuredListCell.class);
        mListviewHistory.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListviewHistory.setOnItemClickListener(this);
        // Starts the history load; the list gets its data only in GetInsuredList.onTaskFinished.
        new GetInsuredList().execute();
    }

    private DataResult buildNewInsured() {
        DataResult dataResult = new DataResult();
        DataItem item = new DataItem();
        item.setString("title", "新建被保人");
        // "isArrow" marks the row for an arrow in CommonSingleTextCell; history items get the same
        // flag after loading.
        item.setBool("isArrow", true);
        dataResult.addItem(item);
        return dataResult;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListviewNew) {
            // A null detail makes the next page start with an empty form, and finishing here keeps
            // this chooser out of the back stack.
            InsuredInfoActivity.showInsuredInfoActivity(this, mPolicyId, null);
            finish();
        } else if (parent == mListviewHistory) {
            DataItem item = mListviewHistory.getDataItem(position);
            // The tapped server item becomes the prefilled detail, so its keys must match the form
            // keys InsuredInfoActivity binds.
            InsuredInfoActivity.showInsuredInfoActivity(this, mPolicyId, item);
            finish();
        }
    }

    /**
     * Titles each history row with insuredName, falls back to nickName when that is empty, and
     * hides the title when both are empty.
     */
    private static class InsuredListCell extends CommonSingleTextCell {

        @Override
        public void bindData() {
            super.bindData();
            if (!TextUtils.isEmpty(mDetail.getString("insuredName"))) {
                mTitle.setText(mDetail.getString("insuredName"));
                mTitle.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
                mTitle.setText(mDetail.getString("nickName"));
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }

        }
    }

    private class GetInsuredList extends ProgressTipsTask {

        @Override
        protected DataResult doInBackground(String... param) {
            return ApiInsurance.getInsuredList();
        }

        @Override
        protected void onTaskFinished(DataResult dataResult) {
            // On error nothing changes, so the history section stays hidden.
            if (!dataResult.hasError) {
                if (dataResult.getItemsCount() > 0) {
                    mHistoryLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < dataResult.getItemsCount(); i++) {
                        // Each loaded item is flagged for an arrow before the list is filled.
                        dataResult.getItem(i).setBool("isArrow", true);
                    }
                    mListviewHistory.setupData(dataResult);
                } else {
                    mHistoryLayout.setVisibility(View.GONE);
                }
            }
        }
    }

}
