/*
 * Deletes a notice by id through the class-group API in the background, then shows the server
 * message as a tip and forwards the result to the callback when one is set.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 删除通知
 */
public class NoticeDeleteTask extends ProgressTipsTask {
  private String mId = "";
  private TaskCallBack mCallBack = null;

  public NoticeDeleteTask(String id, TaskCallBack callBack) {
    mCallBack = callBack;
    mId = id;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.deleteNotice(mId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    // The tip is shown before the callback runs, whether or not the call failed.
    Tips.showTips(result.message);
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
