/*
 * Posts a comment of a given type against a related item through the common comment API in the
 * background. It then shows a fixed success or failure tip, chosen by the result's error flag, and
 * forwards the result to the optional callback.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiCommon;

public class CommentClassCircleTask extends ProgressTipsTask {

	private TaskCallBack mCallback = null;
	
	private String mType;
	private String mRelatedId;
	private String mContent;
	
	/**
	 * relatedId comes before type here, but addComment receives type first.
	 */
	public CommentClassCircleTask(String relatedId, String type, String content, TaskCallBack callBack) {
		mRelatedId = relatedId;
		mType = type;
		mContent = content;
		mCallback = callBack;
	}

	@Override
	protected DataResult doInBackground(String... params) {
		DataResult result = null;

		result = ApiCommon.addComment(mType, mRelatedId, mContent);

		return result;
	}

	@Override
	protected void onTaskFinished(DataResult result) {
        // The server message is not shown; only hasError picks the tip text.
        if(result.hasError){
            Tips.showTips("评论失败");
        }else{
            Tips.showTips("评论成功");
        }
		if (mCallback != null) {
			mCallback.onTaskFinished(result);
		}
	}

}
