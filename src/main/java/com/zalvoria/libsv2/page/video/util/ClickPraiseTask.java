/*
 * Sends one praise for a related id and type in the background. On finish it either hands the
 * result to the caller's callback or shows the server's message. The execute arguments are
 * ignored; all input comes from the constructor.
 */
package com.zalvoria.libsv2.page.video.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiPraise;

/**
 * 点赞：成功时回调，失败时提示服务器的消息
 */
public class ClickPraiseTask extends SilentTask {
	private String mRelatedId;
	private String mType;
	private TaskCallBack mCallBack;

	public ClickPraiseTask(String relatedId, String type, TaskCallBack callBack) {
		mRelatedId = relatedId;
		mType = type;
		mCallBack = callBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		return ApiPraise.addPraise(mRelatedId, mType);
	}

	@Override
	protected void onTaskFinished(DataResult result) {
		if (!result.hasError) {
			// The callback is called without a null check, so callers must pass one; this is where
			// they mark the item praised.
			mCallBack.onTaskFinished(result);
		} else {
			Tips.showTips(result.message);
		}
	}
}
