/*
 * Wires a login prompt view. bind creates an instance, registers it as the click listener for the
 * register and login buttons found by the given ids, hides the back button on top_title_view and
 * sets its title. A click opens the login or register activity, using the root view's context as
 * the Activity. Beyond this call, the instance is reachable only through the listeners it set.
 */
package com.zalvoria.app_student.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.user.UserLoginActivity;
import com.zalvoria.app_student.pages.user.UserRegisterActivity;
import com.zalvoria.libsv1.view.TopTitleView;

public class UserUnloginTipsUtil implements View.OnClickListener {

    private View mRootView;
    private Button mLogin;
    private Button mRegister;
    private TopTitleView mTitleView;

    /**
     * setupRootView must run before setTitle, because setTitle needs mTitleView. With a null
     * rootView both steps do nothing.
     */
    public static void bind(View rootView,
                            String title,
                            int registerId,
                            int loginId) {
        UserUnloginTipsUtil uti = new UserUnloginTipsUtil();
        uti.setupRootView(rootView, registerId, loginId);
        uti.setTitle(title);
    }

    private void setupRootView(View rootView, int registerId, int loginId) {
        if (rootView != null) {
            mRootView = rootView;
            // A button or title view that is not found is skipped, so the ids may belong to
            // optional views.
            mRegister = (Button) mRootView.findViewById(registerId);
            mLogin = (Button) mRootView.findViewById(loginId);
            mTitleView = (TopTitleView) mRootView.findViewById(R.id.top_title_view);
            
            if (mRegister != null) {
                mRegister.setOnClickListener(this);
            }
            
            if (mLogin != null) {
                mLogin.setOnClickListener(this);
            }
            
            if (mTitleView != null) {
                mTitleView.hideGoBackButton();
            }
        }
    }
    
    public void onClick(View v) {
        // Compares by identity against the stored buttons; a click from any other view is ignored.
        if(mLogin == v){
            showLoginActivity();
        }else if(mRegister == v){
            showRegisterActivity();
        }
    }
    
    private void setTitle(String title) {
        if (mTitleView != null) {
            mTitleView.setTitle(title);
        }
    }
    
    private void showLoginActivity() {
        if (mRootView != null) {
            // The root view's context must be an Activity, or this cast throws ClassCastException.
            UserLoginActivity.showLoginActivity((Activity) mRootView.getContext());
        }
    }
    
    private void showRegisterActivity() {
        if (mRootView != null) {
            UserRegisterActivity.showUserRegisterActivity((Activity) mRootView.getContext());
        }
    }

}
