/*
 * A BasicTask that never shows or hides the waiting tips box.
 */
package com.zalvoria.libsv1.task;

/**
 * 静默任务：不显示等待提示框
 */
public abstract class SilentTask extends BasicTask
{
	public SilentTask()
	{
		super(false);
	}
}
