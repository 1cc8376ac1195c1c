/*
 * Deletes one class-group task by id through the API in the background, then shows the returned
 * message as a tip and passes the result to the callback if one was given.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * Function: 删除作业
 */
public class DeleteTask extends ProgressTipsTask {

  /**
   * The constructor overwrites this default with whatever id is passed, null included.
   */
  private String mTaskId = "";
  private TaskCallBack mCallback = null;

  public DeleteTask(String id, TaskCallBack callBack) {
    mTaskId = id;
    mCallback = callBack;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.deleteTask(mTaskId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    Tips.showTips(result.message);
    if (mCallback != null) {
      mCallback.onTaskFinished(result);
    }
  }
}
