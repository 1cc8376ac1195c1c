package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 修改通知
 */
public class EditActivityNotificationPublishActivity extends ProgressTipsTask {
  private String mContent = "";
  private String mClassId = "";
  private TaskCallBack mCallBack = null;

  /**
   * The first parameter, named id, is stored as mContent and is sent to updateNotice as the notice
   * content.
   */
  public EditActivityNotificationPublishActivity(String id,String classId , TaskCallBack callBack) {
    mCallBack = callBack;
    mClassId = classId;
    mContent = id;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    // The argument order is content first, then class id, the same order as publishNotice.
    result = ApiClassGroup.updateNotice(mContent,mClassId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    // The server message is shown whether or not there was an error; the callback then decides
    // what to do next.
    Tips.showTips(result.message);
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
