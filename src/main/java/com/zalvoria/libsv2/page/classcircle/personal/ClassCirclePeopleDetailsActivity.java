/*
 * Opens a screen with a title bar that has a fixed title and a back button that finishes the
 * activity; it reads no extras, so the static starter passes none.
 */
package com.zalvoria.libsv2.page.classcircle.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class ClassCirclePeopleDetailsActivity extends KwbBaseActivity {
    public static void showClassCirclePeopleDetailsActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ClassCirclePeopleDetailsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The layout is set first inside setupViews, because the title view lookup below needs it
        // in place.
        setContentView(R.layout.class_circle_people_details);

        final TopTitleView mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setTitle("详细资料");
        mTopTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

    }
}
