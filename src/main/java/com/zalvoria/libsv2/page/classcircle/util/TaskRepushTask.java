/*
 * Asks the class-group API to push a task again by id. It reports the outcome only as a tip: a
 * fixed success text when hasError is false, otherwise the server message.
 */
package com.zalvoria.libsv2.page.classcircle.util;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.task.ProgressTipsTask;
import com.zalvoria.libsv2.api.ApiClassGroup;

/**
 * 再次推送作业的task
 */
public class TaskRepushTask extends ProgressTipsTask {

    private String mId = "";
    /**
     * No callback is taken, so the caller only sees the tip.
     */
    public TaskRepushTask(String id) {
        mId = id;
    }
    @Override
    protected DataResult doInBackground(String... params) {
        DataResult result = null;
        result = ApiClassGroup.repushTask(mId);
        return result;
    }

    @Override
    protected void onTaskFinished(DataResult result) {
        if(!result.hasError){
            Tips.showTips("再次推送成功");}
        else {
            Tips.showTips(result.message);
        }
    }

}
