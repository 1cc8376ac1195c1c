/*
 * Posts a comment in the background from three execute arguments, in the order type, related id
 * and content, then reports back when it finishes.
 */
package com.zalvoria.libsv2.page.video.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiCommon;

/**
 * 提交评论：execute(type, relatedId, content)；服务器的消息总会提示，成功时回调
 */
public class CommitContentTask extends ProgressTipsTask {
	/**
	 * Must not be null, because onTaskFinished calls it without a check after a successful post.
	 */
	private TaskCallBack mCallBack;

	public CommitContentTask(TaskCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		// Passing fewer than three arguments throws ArrayIndexOutOfBoundsException here.
		return ApiCommon.addComment(params[0], params[1], params[2]);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		Tips.showTips(result.message);
		if (!result.hasError) {
			mCallBack.onTaskFinished(result);
		}
	}
}
