/*
 * Embeds the same SquareHomeView in a fragment, taking its location from IndexHomeLocationManager
 * and hiding the view's back button.
 */
package com.zalvoria.app_student.pages.square;

import android.os.Bundle;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.index.IndexHomeLocationManager;
import com.zalvoria.app_student.util.BaseFragment;
import com.zalvoria.libsv2.page.square.SquareHomeView;

public class SquareHomeFragment extends BaseFragment{
    private SquareHomeView mSquareHomeView;

    @Override
    public int getLayoutID() {
        return R.layout.square_home_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No null check here, unlike initView, so the layout is expected to contain
        // square_home_view.
        mSquareHomeView.onResume();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mSquareHomeView = (SquareHomeView)findViewById(R.id.square_home_view);
        // Location and back-button setup are skipped when the view is not found in the layout.
        if(mSquareHomeView!=null){
            mSquareHomeView.setCurrentBDLocation(IndexHomeLocationManager.getLocation());
            mSquareHomeView.setBackButtonHidden();
        }
    }
}
