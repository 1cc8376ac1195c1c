/*
 * Hosts a SquareHomeView as a standalone screen. It seeds the view with the last location from
 * BDLocationManager and forwards each onResume to it.
 */
package com.zalvoria.app_student.pages.square;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.location.BDLocationManager;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.page.square.SquareHomeView;

public class SquareHomeActivity extends KwbBaseActivity {
    private SquareHomeView mSquareHomeView;

    /**
     * 显示广场界面
     *
     * @param context
     */
    public static void showSquareHomeActivity(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, SquareHomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle extras) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.square_home_activity);
        mSquareHomeView = (SquareHomeView)findViewById(R.id.square_home_view);
        // The location is read once during setup; later location updates are not passed in here.
        mSquareHomeView.setCurrentBDLocation(BDLocationManager.getLastLocation());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded on every resume. This relies on setupViews having already assigned
        // mSquareHomeView.
        mSquareHomeView.onResume();
    }


}
