/*
 * Shows one student's record for a dose entry, passed in as a Parcelable extra. show builds the
 * intent, and onInitParams reads the same key back before setupViews runs. setupViews sets the
 * title, builds a subtitle from the record's date and weekday, fills the student detail view and
 * configures a list that uses DoseDetailCell rows.
 */
package com.zalvoria.libsv2.page.morncheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.morncheck.cell.DoseDetailCell;
import com.zalvoria.libsv2.page.morncheck.view.StudentDetailView;

public class DoseDetailActivity extends KwbBaseActivity {

    private DataItem mStudentDetail;
    private String mWeekDate;

    public DoseDetailActivity() {
        super();
    }

    private StudentDetailView mStudentDetailView = null;
    private DataListView mListView;

    public static void show(Activity activity, DataItem studentDetail) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The key must match the one read in onInitParams.
        bundle.putParcelable("studentDetail", studentDetail);
        intent.putExtras(bundle);
        intent.setClass(activity, DoseDetailActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        this.mStudentDetail = bundle.getParcelable("studentDetail");
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.morn_check_dose_detail_activity);
        TopTitleView titleView = (TopTitleView) findViewById(R.id.top_title_view);
        titleView.setTitle("给药");
        titleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        mStudentDetailView = (StudentDetailView) findViewById(R.id.student_detail_view);
        // If the extra was absent, the subtitle stays unset and the detail view gets no data.
        if (mStudentDetail != null) {
            // Subtitle example: dateStr "03-12" and weekDay "Mon" give "03-12 Mon". A record with
            // only weekDay "Mon" gives " Mon", with a leading space.
            String subTitle = "";
            if (!TextUtils.isEmpty(mStudentDetail.getString("dateStr")))
                subTitle = subTitle + mStudentDetail.getString("dateStr");
            if (!TextUtils.isEmpty(mStudentDetail.getString("weekDay")))
                subTitle = subTitle + " " + mStudentDetail.getString("weekDay");
            mWeekDate = subTitle;
            titleView.setSubTitle(subTitle);
            mStudentDetailView.setupData(mStudentDetail);
        }

        mListView = (DataListView) findViewById(R.id.list_view);
        mListView.setDataCellClass(DoseDetailCell.class);
        // Scrolling is turned off and the selector is a fully transparent colour, so tapping a row
        // shows no highlight.
        mListView.setScrollEnable(false);
        mListView.setSelector(new ColorDrawable(0));
    }


    private void exitPage() {
        finish();
    }
}
