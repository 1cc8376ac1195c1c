/*
 * Abstract fragment base. onCreateView inflates getLayoutID into mLayout without attaching it,
 * keeps the host activity and calls initView. Subclasses then replace the contents of mLayout
 * through setSubView. onResume and onPause report page start and end to MobclickAgent, with
 * toString as the page name.
 */
package com.zalvoria.app_student.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.zalvoria.libsv2.util.BaseFragmentActivity;

public abstract class BaseFragment extends Fragment {
	
	protected ViewGroup mLayout;
	protected BaseFragmentActivity mFragmentActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		mLayout = (ViewGroup)inflater.inflate(this.getLayoutID(), container, false);
		// The host activity must be a BaseFragmentActivity, or this cast throws
		// ClassCastException.
		mFragmentActivity = (BaseFragmentActivity)this.getActivity();
		// initView runs after mLayout is set, so findViewById and setSubView work inside it.
		this.initView(savedInstanceState);
		return mLayout;
	}
	
	public final View findViewById(int viewID){
		// Returns null before onCreateView has run.
		return mLayout==null ? null : mLayout.findViewById(viewID);
	}
	
	public final void clearSubViews(){
		if( null != mLayout ){
			mLayout.removeAllViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.toString());
	}


	/**
	 * Removes every existing child and adds the view. Before mLayout exists it adds nothing and
	 * returns null.
	 */
	public final View setSubView(View view){
		if( null == mLayout ){
			view = null;
		}else{
			this.clearSubViews();
			mLayout.addView(view);
		}
		return view;
	}
	
	public final View setSubView(int viewLayoutID){
		View view;
		if( null == mLayout ){
			view = null;
		}else{
			this.clearSubViews();
			// With attachToRoot true, inflate returns the root, so callers get mLayout itself, not
			// the inflated child.
			view = LayoutInflater.from(mLayout.getContext()).inflate(viewLayoutID, mLayout, true);
		}
		return view;
	}

	public abstract int getLayoutID();

	public abstract void initView(Bundle savedInstanceState);
	
	protected void gobackButtonClick(){
		// Pops the host's support fragment back stack.
		this.mFragmentActivity.getSupportFragmentManager().popBackStack();
	}
}
