/*
 * Shows the point mall page, which has only a titled header with a working back button. The rest
 * of the screen comes from the integral_mall_activity layout.
 */
package com.zalvoria.libsv2.page.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;

public class IntegralMallActivity extends KwbBaseActivity {

    /**
     * Nothing is put into the Intent, so onInitParams has nothing to read.
     */
    public static void showIntegralMallActivity(Activity activity) {
        Intent intent = new Intent();

        intent.setClass(activity, IntegralMallActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.integral_mall_activity);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        topTitleView.setTitle("积分商城");
        topTitleView.getGoBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this page, returning to whichever page started it.
                IntegralMallActivity.this.finish();
            }
        });

    }
}
