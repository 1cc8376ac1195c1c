/*
 * Wires up a "not logged in" tips layout: the static bind creates a listener instance, finds the
 * register and login buttons by the caller's ids and the title view by a fixed id, hides the
 * title's back button and sets its text. Clicking either button opens the login or register screen
 * from the root view's context.
 */
package com.zalvoria.libsv2.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.user.UserLoginActivity;
import com.zalvoria.libsv2.page.user.register.UserRegisterActivity;

public class UserUnloginTipsUtil implements View.OnClickListener {

    private View mRootView;
    private Button mRegister;
    private Button mLogin;
    private TopTitleView mTitleView;

    /**
     * The new instance stays reachable only through the buttons' click listeners. With a null
     * rootView every field stays null, so setTitle and any clicks do nothing.
     */
    public static void bind(View rootView, String title, int registerViewId, int loginViewId){
        UserUnloginTipsUtil util=new UserUnloginTipsUtil();
        util.setupRootView(rootView, registerViewId, loginViewId);
        util.setTitle(title);
    }

    private void setupRootView(View rootView, int registerViewId, int loginViewId){
        if(rootView!=null){
            this.mRootView = rootView;
            mRegister = (Button)this.mRootView.findViewById(registerViewId);
            mLogin = (Button)this.mRootView.findViewById(loginViewId);
            mTitleView =(TopTitleView)this.mRootView.findViewById(R.id.top_title_view);
            if(mRegister!=null){
                mRegister.setOnClickListener(this);
            }
            if(mLogin!=null){
                mLogin.setOnClickListener(this);
            }
            if(mTitleView!=null){
                mTitleView.hideGoBackButton();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by identity against the stored buttons, so clicks from any other view are
        // ignored.
        if(mLogin==v){
            showLoginActivity();
        }else if(mRegister==v){
            showRegisterActivity();
        }
    }
    private void setTitle(String title){
        if(mTitleView!=null){
            mTitleView.setTitle(title);
        }
    }
    private void showLoginActivity(){
        if(mRootView!=null){
            // The root view's context is cast to Activity, so the layout must be hosted in one.
            UserLoginActivity.showLoginActivity((Activity)mRootView.getContext());
        }
    }
    private void showRegisterActivity(){
        if(mRootView!=null) {
            UserRegisterActivity.showRegister((Activity)mRootView.getContext());
        }
    }

}
