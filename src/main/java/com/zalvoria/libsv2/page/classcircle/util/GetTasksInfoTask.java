/*
 * Fetches task details for an id and an integer task type in the background and forwards the
 * result to the optional callback, showing no tip.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 获取作业详情
 */
public class GetTasksInfoTask extends ProgressTipsTask {

  private String mId = "";
  private TaskCallBack mCallBack = null;
  /**
   * The only constructor always overwrites this default of 1 with the caller's type, which
   * getTaskInfo receives unchanged.
   */
  private int mType = 1;//任务类型

  public GetTasksInfoTask(String id, int type, TaskCallBack callBack) {
    mCallBack = callBack;
    mId = id;
    mType = type;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.getTaskInfo(mId,mType);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
