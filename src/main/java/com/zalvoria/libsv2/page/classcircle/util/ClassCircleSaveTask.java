/*
 * Sends a DataItem to the class-group save-task API in the background step. It then shows the
 * server's message as a tip and passes the result to the optional callback.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

public class ClassCircleSaveTask extends ProgressTipsTask {

  private DataItem mPostItem = null;
  private TaskCallBack mCallback = null;

  public ClassCircleSaveTask(DataItem postItem, TaskCallBack callBack) {
    mPostItem = postItem;
    mCallback = callBack;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.saveTask(mPostItem);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    // Result is dereferenced without a null check, so doInBackground must return a non-null
    // result; the message shows on success and on error.
    Tips.showTips(result.message);
    // With no callback, only the tip is shown.
    if (mCallback != null) {
      mCallback.onTaskFinished(result);
    }
  }

}
