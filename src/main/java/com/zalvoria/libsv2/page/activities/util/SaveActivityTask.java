/*
 * Saves an activity described by a DataItem through ApiDynamics; on success the result is passed
 * to the callback, and on error only the message is shown as a tip.
 */
package com.zalvoria.libsv2.page.activities.util;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiDynamics;

public class SaveActivityTask extends ProgressTipsTask {
    private DataItem mPostItem;

    private TaskCallBack mCallback = null;

    public SaveActivityTask(DataItem postItem, TaskCallBack callBack) {
        mPostItem = postItem;
        mCallback = callBack;
    }

    @Override
    protected void onPreExecute() {
        // This only defers to the superclass; the override adds no behaviour.
        super.onPreExecute();
    }

    @Override
    protected DataResult doInBackground(String... params) {
        // The item given at construction is sent as it is; the execute params are not read.
        return ApiDynamics.saveActivity(mPostItem);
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
