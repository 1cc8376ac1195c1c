/*
 * Sends a status update for a task, identified only by its id, to the class-group API in the
 * background. It then shows the returned message and forwards the result to the callback when one
 * is set.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * Function: 更新任务状态
 */
public class UpdateTaskStatus extends ProgressTipsTask {

  private String mTaskId = "";
  private TaskCallBack mCallback = null;

  public UpdateTaskStatus(String id, TaskCallBack callBack) {
    mTaskId = id;
    mCallback = callBack;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    // No target status is passed, only the id.
    result = ApiClassGroup.updateTaskStatus(mTaskId);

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
