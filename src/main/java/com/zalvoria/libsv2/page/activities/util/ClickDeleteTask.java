/*
 * Deletes one activity by its related id through ApiDynamics and reports the outcome: a successful
 * result goes to the caller's callback, and a failed one only shows its message as a tip.
 */
package com.zalvoria.libsv2.page.activities.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiDynamics;

public class ClickDeleteTask extends ProgressTipsTask {
    private String mRelatedId;
    private TaskCallBack mCallback = null;

    public ClickDeleteTask(String relatedId,TaskCallBack callBack) {
        mRelatedId = relatedId;
        mCallback = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected DataResult doInBackground(String... params) {
        // The varargs params are ignored; the id to delete comes only from the constructor.
        return ApiDynamics.deleteActivity(mRelatedId);
    }

    @Override
    protected void onTaskFinished(DataResult result) {
        if(!result.hasError){
            mCallback.onTaskFinished(result);
        }else{
            Tips.showTips(result.message);
        }
    }
}
