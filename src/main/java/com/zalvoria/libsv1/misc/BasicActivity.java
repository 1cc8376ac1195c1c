/*
 * Keeps AppActivities' activity stack and current activity in step with the lifecycle. Each
 * activity is pushed on create and again on every resume, becomes current on resume (or on create
 * when none is current yet), and is removed on finish and again on destroy. Results pass through
 * BasicActivityFinish, which tags the result bundle with a marker and a code. onActivityResult
 * hands only tagged results to onBasicActivityResult, unless a dialog consumes them first.
 */
package com.zalvoria.libsv1.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvoria.libsv1.app.AppActivities;
import com.zalvoria.libsv1.misc.dialog.BaseDialogActivity;

/**
 * Activity基类：随生命周期维护AppActivities的界面栈和当前界面，并在界面之间传递返回结果
 */
public class BasicActivity extends Activity
{
	private static final String	BASIC_ACTIVITY_CALLBACK_FLAG	= "basicActivityCallBackFlag";
	private static final String	BASIC_ACTIVITY_CALLBACK_RETCODE	= "basicActivityCallBackRetCode";

	public BasicActivity()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (AppActivities.getCurrentActivity() == null)
		{
			AppActivities.setCurrentActivity(this);
		}
		AppActivities.pushActivity(this);
	}

	@Override
	protected void onResume()
	{
		// Runs on every resume, so coming back to this screen makes it the current one again.
		AppActivities.setCurrentActivity(this);
		AppActivities.pushActivity(this);
		super.onResume();
	}

	@Override
	public void finish()
	{
		AppActivities.removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		AppActivities.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 带返回码结束界面：打开它的界面在onBasicActivityResult中收到retCode和bundle
	 */
	public void BasicActivityFinish(int retCode, Bundle bundle)
	{
		if (bundle == null)
		{
			bundle = new Bundle();
		}
		// The marker lets onActivityResult tell these results apart from ones set through a plain
		// setResult.
		bundle.putString(BASIC_ACTIVITY_CALLBACK_FLAG, BASIC_ACTIVITY_CALLBACK_FLAG);
		bundle.putInt(BASIC_ACTIVITY_CALLBACK_RETCODE, retCode);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		// The result code is always RESULT_OK; callers tell outcomes apart by retCode inside the
		// bundle.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && data != null && data.getExtras() != null)
		{
			Bundle bundle = data.getExtras();
			if (BASIC_ACTIVITY_CALLBACK_FLAG.equals(bundle.getString(BASIC_ACTIVITY_CALLBACK_FLAG)))
			{
				int retCode = bundle.getInt(BASIC_ACTIVITY_CALLBACK_RETCODE);
				// A dialog opened for a result answers with its own code and is handled there.
				if (requestCode == retCode && BaseDialogActivity.processBasicActivityResult(this, retCode, bundle))
				{
					return;
				}
				// Reached for every tagged result that no dialog handled, whatever the requestCode
				// was.
				onBasicActivityResult(retCode, bundle);
			}
		}
	}

	/** 由BasicActivityFinish结束的界面返回时调用 */
	protected void onBasicActivityResult(int retCode, Bundle bundle)
	{
	}
}
