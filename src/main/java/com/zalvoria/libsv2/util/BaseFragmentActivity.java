/*
 * A base for fragment activities that registers each instance with AppActivities on create and
 * resume, removes it on finish and destroy, and logs lifecycle steps when debugging is allowed.
 * onCreate passes any intent extras to onInitParams before calling setupViews, so subclasses get
 * their parameters before building views. Results pass between these activities through
 * finishWithResult, which tags the returned bundle with a marker key and a return code.
 * onActivityResult forwards only RESULT_OK bundles that carry that marker to
 * onBasicActivityResult. The back key is consumed in onKeyDown, so closing goes through
 * gobackButtonClick or backToParentActivity.
 */
package com.zalvoria.libsv2.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.app.AppUtil;
import com.zalvoria.libsv1.data.model.DataResult;

public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The key name is also the marker value: finishWithResult writes it under itself, and
	 * onActivityResult requires both the key and the equal value.
	 */
	private final String mBasicActivityCallBackFlag = "basicActivityCallBackFlag";
	private final String mBasicActivityCallBackRetCode = "basicActivityCallBackRetCode";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first activity sets itself current here; later ones become current in onResume.
        if (AppActivities.getCurrentActivity() == null)
        {
        	AppActivities.setCurrentActivity(this);
        }
        AppActivities.pushActivity(this);
        
        this.debugPrint("onCreate()");
        
        // onInitParams is skipped when there is no intent or no extras, so it never receives null.
        if (null != getIntent() && null != getIntent().getExtras())
        {
        	onInitParams(getIntent().getExtras());
        }
        
        // Runs after onInitParams, so views can use parameters already read from the extras.
        setupViews(savedInstanceState);
    }
    
	protected void debugPrint(String msg)
	{
		// Null messages are dropped; others are prefixed with the activity path and class name.
		if (null != msg && AppUtil.allowDebug())
			AppUtil.print(AppActivities.getActivityPath() + "/<" + AppUtil.getClassName(this) + ">::" + msg);
	}
    
	/**
	 * Default does nothing; subclasses override it to react to connectivity changes.
	 */
	protected void netWorkStateChange(boolean isConnected)
	{
		return;
	}
	
	/**
	 * Default ignores the message; subclasses override it.
	 */
	protected void onMessageReceived(DataResult msg)
	{
		return;
	}
    
// Begin virtual function.
    protected abstract void onInitParams(Bundle extras);
    protected abstract void setupViews(Bundle savedInstanceState);
// End virtual function.

    
    
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.debugPrint("onActivityResult()");
    	super.onActivityResult(requestCode, resultCode, data);
		
        // Cancelled results, results without extras and results lacking the marker all stop here
        // without calling onBasicActivityResult.
        if (Activity.RESULT_OK == resultCode)
        {
        	if (null != data)
        	{
        		Bundle bundle = data.getExtras();
        		if (null != bundle)
        		{
        			String flag = bundle.getString(mBasicActivityCallBackFlag);
        			
        			if (null != flag && mBasicActivityCallBackFlag.equals(flag))
        			{
	    				onBasicActivityResult(bundle.getInt(mBasicActivityCallBackRetCode),bundle);
        			}
        		}
        	}
        }
    }
    
    /**
     * Default only logs the code and bundle when debugging is allowed.
     */
    protected void onBasicActivityResult(int retCode, Bundle bundle)
    {
    	if (AppUtil.allowDebug())
    	{
        	AppUtil.print("retCode:" + retCode + ", bundle:" + bundle);
    	}
    	return;
    }
    
    public void finishWithResult(Bundle bundle)
    {
    	// Uses return code 0.
    	finishWithResult(0, bundle);
    }
    
    public void finishWithResult(int retCode, Bundle bundle)
    {
		// A null bundle is replaced, so the result always carries the marker.
		if (null == bundle)
		{
			bundle = new Bundle();
		}

		// Reports when the caller already used the reserved key, but still overwrites it below.
		if (null != bundle.getString(mBasicActivityCallBackFlag))
		{
			AppUtil.error(this, "call " + getClassName() + "::finishWithResult with bundle key “" + mBasicActivityCallBackFlag + "”");
		}
		
		// getInt returns 0 for a missing key, so a caller-set code of 0 goes unreported; only a
		// nonzero value such as 5 triggers the error.
		if (0 != bundle.getInt(mBasicActivityCallBackRetCode))
		{
			AppUtil.error(this, "call " + getClassName() + "::finishWithResult with bundle key “" + mBasicActivityCallBackRetCode + "”");
		}
		
		bundle.putString(mBasicActivityCallBackFlag, mBasicActivityCallBackFlag);
		bundle.putInt(mBasicActivityCallBackRetCode, retCode);
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		
		// Always RESULT_OK, so the caller's onActivityResult accepts it; success or failure
		// travels in retCode.
		setResult(Activity.RESULT_OK,intent);

		finish();
    }
    
    protected void gobackButtonClick()
    {
    	backToParentActivity();
    }
    
    protected String getClassName()
    {
    	return AppUtil.getClassName(this);
    }
        
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		debugPrint("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		debugPrint("onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
    protected void onStop() {
    	super.onStop();
    }
    
    public void onResume() {
    	debugPrint("onResume()");
    	// Each resume makes this the current activity and pushes it again.
    	AppActivities.setCurrentActivity(this);
    	AppActivities.pushActivity(this);
    	super.onResume();
    }

    protected void onPause() {
    	debugPrint("onPause()");
    	super.onPause();
    }
    
    public void onStart() {
		debugPrint("onStart()");
		super.onStart();
    }
    
    public void onRestart() {
    	debugPrint("onRestart()");
    	super.onRestart();
    }
    
    public void finish()
    {
    	debugPrint("finish()");
    	// Removal happens here and again in onDestroy, covering activities destroyed without
    	// finish().
    	AppActivities.removeActivity(this);
    	super.finish();
    }
    
    public void onDestroy()
    {
    	debugPrint("onDestroy()");
    	AppActivities.removeActivity(this);
    	super.onDestroy();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is consumed and does nothing; subclasses must call gobackButtonClick or
	    // override this to leave on back.
	    if (keyCode==KeyEvent.KEYCODE_BACK) {
	        return true;
	    }
	    return super.onKeyDown(keyCode,event);
	}
    
    
    /**
     * Default just finishes; gobackButtonClick routes through here so subclasses can override.
     */
    protected void backToParentActivity()
    {
    	finish();
    	return;
    }
}
