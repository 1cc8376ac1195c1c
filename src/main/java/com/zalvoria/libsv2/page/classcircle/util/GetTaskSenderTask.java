/*
 * Loads the task-sender list for a class id in the background and hands the result to the callback
 * when done. No tip is shown, either on success or on error.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * Function: 获取作业的发送者列表
 */
public class GetTaskSenderTask extends ProgressTipsTask {

  private String mClassId = "";
  private TaskCallBack mCallBack = null;

  public GetTaskSenderTask(String classId, TaskCallBack callBack) {
    mCallBack = callBack;
    mClassId = classId;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.getTaskSender(mClassId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    // A null callback means the result goes nowhere.
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
