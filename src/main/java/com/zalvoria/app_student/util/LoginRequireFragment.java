/*
 * Fragment that shows either logged-in content or a login prompt inside the base layout, depending
 * on UserInfo.hasLogined. initView keeps the saved state and builds once. onResume and
 * onHiddenChanged rebuild only when the login state differs from mLastHasLogined. When logged in
 * it inflates the subclass layout and calls initLoginedView; otherwise it inflates the tips view,
 * wires its buttons and title through UserUnloginTipsUtil, and calls initUnLoginedView.
 */
package com.zalvoria.app_student.util;

import android.os.Bundle;
import android.view.View;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv2.user.UserInfo;

/**
 * 用户登录要求的界面
 */
public abstract class LoginRequireFragment extends BaseFragment {
    
    /**
     * Set false when the fragment is hidden, so showing it again is told apart from the first
     * show.
     */
    private boolean mIsVisible = true;
    protected View mUnLoginView;
    protected View mLoginedView;
    private boolean mLastHasLogined = false;
    /**
     * The bundle from initView is reused by every rebuild, including later ones on resume or show.
     */
    private Bundle mSavedInstanceState;
    
    protected abstract int getLoginedLayoutID();
    
    protected abstract String getTitle();
    
    protected abstract void initLoginedView(Bundle savedInstanceState);
    
    @Override
    public int getLayoutID() {
        return R.layout.user_unlogin_tips_fragment;
    }
    
    /**
     * Subclasses may override this to supply a different prompt layout.
     */
    protected int getUserUnloginTipsViewLayoutID(){
        return R.layout.user_unlogin_tips_view;
    }
    
    protected void initUnLoginedView(Bundle savedInstanceState){
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        checkSetupUserLoginView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only when the login state changed since the last build, so existing views are
        // kept otherwise.
        if( mLastHasLogined != UserInfo.hasLogined() ){
            checkSetupUserLoginView();
        }
    }
    
    protected final void checkSetupUserLoginView(){
        mLastHasLogined = UserInfo.hasLogined();
        if( mLastHasLogined ){
            mUnLoginView = null;
            // setSubView(int) inflates with attachToRoot, so mLoginedView is the container
            // mLayout, not the inflated child.
            mLoginedView = this.setSubView(getLoginedLayoutID());
            this.initLoginedView(mSavedInstanceState);
        }else{
            mLoginedView = null;
            mUnLoginView = this.setSubView(getUserUnloginTipsViewLayoutID());
            // The tips view has to be bound before initUnLoginedView runs, so a subclass sees a
            // wired prompt.
            UserUnloginTipsUtil.bind(mUnLoginView, getTitle(), R.id.user_unlogin_tips_register, R.id.user_unlogin_tips_login);
            this.initUnLoginedView(mSavedInstanceState);
        }
    }
    
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if( hidden ){
            mIsVisible = false;
        } else if (mIsVisible == false) {
            mIsVisible = true;
            if( mLastHasLogined != UserInfo.hasLogined() ){
                checkSetupUserLoginView();
            }
        }
    }

}
