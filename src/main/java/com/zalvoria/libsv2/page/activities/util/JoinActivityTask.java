/*
 * Joins an activity by id through ApiDynamics. Unlike the delete and save tasks, it shows the
 * server message whether the call succeeds or fails, and it calls back only on success.
 */
package com.zalvoria.libsv2.page.activities.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.api.ApiDynamics;

public class JoinActivityTask extends ProgressTipsTask {
    private TaskCallBack mCallback = null;
    private String mActivityId = null;
    public JoinActivityTask(String actvityId,TaskCallBack taskCallBack) {
        mActivityId = actvityId;
        mCallback = taskCallBack;
    }
    @Override
    protected DataResult doInBackground(String... params) {
        return ApiDynamics.joinActivity(mActivityId);
    }

    @Override
    protected void onTaskFinished(DataResult result) {
        // This runs before the error check, so a success message is shown as well as any error.
        Tips.showTips(result.message);
        if(!result.hasError){
            mCallback.onTaskFinished(result);
        }
    }
}
