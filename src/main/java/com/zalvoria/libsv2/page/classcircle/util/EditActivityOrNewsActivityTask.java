/*
 * Submits an edited activity or news entry, held in a DataItem, to the class-group update endpoint
 * in the background. It then shows the server message and forwards the result to the optional
 * callback.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 修改活动和新闻
 */
public class EditActivityOrNewsActivityTask extends ProgressTipsTask {

  /**
   * Kept by reference from construction until the background call, so changes to the item made
   * before the task runs are sent too.
   */
  private DataItem mPostItem = null;
  private TaskCallBack mCallback = null;

  public EditActivityOrNewsActivityTask(DataItem postItem, TaskCallBack callBack) {
    mPostItem = postItem;
    mCallback = callBack;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.updateClassGroupActivity(mPostItem);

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
