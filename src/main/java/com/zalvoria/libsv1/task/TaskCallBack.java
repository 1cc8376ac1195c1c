/*
 * A single callback that receives a finished task's DataResult.
 */
package com.zalvoria.libsv1.task;

import com.zalvoria.libsv1.data.model.DataResult;

/**
 * 任务结束的回调
 */
public interface TaskCallBack
{
	public void onTaskFinished(DataResult result);
}
