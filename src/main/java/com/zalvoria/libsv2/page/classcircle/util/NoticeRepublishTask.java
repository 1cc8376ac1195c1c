/*
 * Republishes an existing notice by id through the class-group API in the background. It then
 * shows the server message and forwards the result to the callback if one was given.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 重新发布通知
 */
public class NoticeRepublishTask extends ProgressTipsTask {
  private String mId = "";
  private TaskCallBack mCallBack = null;

  public NoticeRepublishTask(String id, TaskCallBack callBack) {
    mCallBack = callBack;
    mId = id;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.republishNotice(mId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    // The tip appears first; callers reacting to the result should not show a second message for
    // the same outcome.
    Tips.showTips(result.message);
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
