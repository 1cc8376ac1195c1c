/*
 * Sends new content for an existing notice to the class-group API in the background, then shows
 * the server message as a tip and forwards the result to the optional callback.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 修改通知
 */
public class UpdateNoticeTask extends ProgressTipsTask {
  private String mContent = "";
  private String mNoticeId = "";
  private TaskCallBack mCallBack = null;

  /**
   * Content comes before noticeId here, and updateNotice receives them in that same order.
   */
  public UpdateNoticeTask(String content,String noticeId , TaskCallBack callBack) {
    mCallBack = callBack;
    mNoticeId = noticeId;
    mContent = content;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.updateNotice(mContent,mNoticeId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    Tips.showTips(result.message);
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
