package com.zalvoria.libsv1.task;

import android.os.AsyncTask;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;

/**
 * 后台任务基类：doInBackground返回DataResult，结束后在UI线程回调onTaskFinished（结果不为null）
 */
public abstract class BasicTask extends AsyncTask<String, Integer, DataResult>
{
	/**
	 * Set only in the constructor; decides whether onPostExecute hides the waiting tips.
	 */
	private final boolean	mShowTips;

	/**
	 * No waiting tips by default.
	 */
	public BasicTask()
	{
		this(false);
	}

	/**
	 * @param showTips 任务显示了等待提示框，结束时将其隐藏
	 */
	public BasicTask(boolean showTips)
	{
		mShowTips = showTips;
	}

	@Override
	protected void onPostExecute(DataResult result)
	{
		super.onPostExecute(result);
		if (mShowTips)
		{
			// Hidden before the callback, so the callback can show tips of its own.
			Tips.hiddenWaitingTips();
		}
		// Subclasses read result.hasError without a null check, so a null result becomes an empty one.
		onTaskFinished(result != null ? result : new DataResult());
	}

	/** 任务结束（UI线程） */
	protected abstract void onTaskFinished(DataResult result);
}
