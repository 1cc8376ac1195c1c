/*
 * Publishes a new notice with the given content to a class through the class-group API in the
 * background. It then shows the server message as a tip and forwards the result to the optional
 * callback.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**发布通知
 */
public class NoticePublishTask extends ProgressTipsTask {

  private String mContent = "";
  private String mClassId = "";
  private TaskCallBack mCallBack = null;

  /**
   * Content comes before classId, and publishNotice receives them in that same order.
   */
  public NoticePublishTask(String content, String classId, TaskCallBack callBack) {
    mCallBack = callBack;
    mClassId = classId;
    mContent = content;

  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.publishNotice(mContent,mClassId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    // Shown for success and error alike; the callback must read hasError to tell them apart.
    Tips.showTips(result.message);
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
