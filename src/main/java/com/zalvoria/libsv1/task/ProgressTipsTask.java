/*
 * A BasicTask, built with true, that shows a waiting tip through Tips before it runs and hides it
 * when cancelled. It uses the given text, or a built-in default when that text is null or empty.
 */
package com.zalvoria.libsv1.task;

import android.text.TextUtils;

import com.zalvoria.libsv1.misc.Tips;

/**
 * 进度提示任务（在执行前弹出等待提示框，未指定内容时显示“处理中请等待…”）
 */
public abstract class ProgressTipsTask extends BasicTask
{
	private String	mTipContent;

	public ProgressTipsTask()
	{
		super(true);
	}

	public ProgressTipsTask(String tipContent)
	{
		super(true);
		mTipContent = tipContent;
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		Tips.hiddenWaitingTips();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (TextUtils.isEmpty(mTipContent))
		{
			// This default is written inline rather than read from
			// LocalStrings.common_text_tips_processing, so editing that constant does not change
			// it.
			Tips.showWaitingTips("处理中请等待…", this);
		}
		else
		{
			Tips.showWaitingTips(mTipContent, this);
		}
	}
}
