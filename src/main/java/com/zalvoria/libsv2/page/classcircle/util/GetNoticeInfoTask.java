/*
 * Fetches one notice's details by id in the background and passes the raw result to the optional
 * callback without showing any tip, so callers must check errors themselves.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 获取通知详情
 */
public class GetNoticeInfoTask extends ProgressTipsTask {

  private String mId = "";
  private TaskCallBack mCallBack = null;

  public GetNoticeInfoTask(String id, TaskCallBack callBack) {
    mCallBack = callBack;
    mId = id;
  }

  @Override
  protected DataResult doInBackground(String... params) {
    DataResult result = null;

    result = ApiClassGroup.getNoticeInfo(mId);

    return result;
  }

  @Override
  protected void onTaskFinished(DataResult result) {
    // With no callback, the fetched result is discarded.
    if (mCallBack != null) {
      mCallBack.onTaskFinished(result);
    }
  }

}
