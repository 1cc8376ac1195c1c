/*
 * Shows one class-circle task or evaluation to a student and runs the student's side of it.
 * showActivity packs the ids, type and status into a Bundle, and onInitParams reads them back.
 * setupViews builds the views and styles the action button from the passed status. Each onResume
 * reloads the detail through GetTasksInfoTask into the text views. When another screen has called
 * setPageNeedRefresh, onResume also restyles the button from UpdateTaskStatus's result. The
 * button's label picks the action: accept updates the status, submit opens a video-or-photo
 * picker, and status 3 hides the button and loads the submitted work into a one-row list.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv1.view.DataPopupWindow;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.form.FormPopupPicker;
import com.zalvoria.libsv2.page.classcircle.ClassCircleIssuePicActivity;
import com.zalvoria.libsv2.page.classcircle.taskactivity.cell.TaskDetailListCell;
import com.zalvoria.libsv2.page.classcircle.util.GetTasksInfoTask;
import com.zalvoria.libsv2.page.classcircle.util.UpdateTaskStatus;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClassCircleTaskDetailForStudentActivity extends KwbBaseActivity {
    private String mId = "";
    private String mClassId = "";
    private int mType = 1; //1 任务  2评优
    private int mStatus = 1; 	//1 已发布 2 已接收  3   已提交
    /**
     * Static, so setPageNeedRefresh can flag it from another screen without holding an instance,
     * and it is shared by every instance; the next onResume clears it.
     */
    private static boolean mNeedRefresh = false;
    private TextView mTitle = null;
    private TextView mContent = null;
    private TextView mCailiaoText = null;
    private TextView mTimeText = null;
    private TextView mButton = null;
    /**
     * Holds the last detail loaded in onResume and stays null until a load succeeds, which
     * openCourseware checks before reading it.
     */
    private DataItem mDetail = null;
    /**
     * When true, onResume clears it and starts every view in mList.
     */
    public Boolean mVideoIsPause = false;
    private TextView mFzrText = null;
    private TextView mFzrTime = null;
    /**
     * The video views that startOrPauseAllVideoView starts or pauses together; null entries are
     * allowed and skipped.
     */
    public List<ScalableVideoView> mList = new ArrayList<ScalableVideoView>();
    /**
     * URLs whose video files are still awaited on disk; the polling task from initTimerTask drops
     * each one once its file exists.
     */
    public List<String> mLoadingTasks = new ArrayList<>();
    /**
     * A single timer per activity; onDestroy cancels it, which also stops any polling task still
     * scheduled on it.
     */
    public Timer timer = new Timer();

    private DataListView mDataListViewDetails=null;
    private LinearLayout mLinearLayoutDetails=null;



    /**
     * The keys written here must match those read in onInitParams; note that cId goes under "id"
     * and classId under "classId".
     */
    public static void showActivity(Activity activity,String classId, String cId, int type, int status) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id",cId);
        bundle.putString("classId", classId);
        bundle.putInt("type", type);
        bundle.putInt("status", status);
        intent.putExtras(bundle);
        intent.setClass(activity, ClassCircleTaskDetailForStudentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onInitParams(@NonNull Bundle bundle) {
        mId = bundle.getString("id");
        // Bundle.getInt returns 0 for a missing key; a type of 0 takes the non-task branch in
        // initUI, and a status of 0 matches no case in initBtnStyle, so the button keeps its
        // layout state.
        mType = bundle.getInt("type");
        mStatus = bundle.getInt("status");
        mClassId = bundle.getString("classId");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.classcircle_task_detail_student_activity);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        initUI();
        // Uses the status from the intent so the button is styled before any network result
        // arrives.
        initBtnStyle(mStatus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoIsPause) {
            mVideoIsPause = false;
            startOrPauseAllVideoView(true);
        }
        if (mNeedRefresh) {
            mNeedRefresh = false;
            // Restyles the button from the "status" in the result, so a change made on another
            // screen shows on return.
            new UpdateTaskStatus(mId, new TaskCallBack() {
                @Override
                public void onTaskFinished(DataResult result) {
                    initBtnStyle(result.detailinfo.getInt("status"));
                }
            }).execute();
        }


        // Runs on every resume, including the first, so the text views always show the latest
        // detail after returning from another screen.
        new GetTasksInfoTask(mId, mType, new TaskCallBack() {
            @Override
            public void onTaskFinished(DataResult result) {
                if (!result.hasError) {
                    mDetail = result.detailinfo;
                    setupData(result.detailinfo);
                } else {
                    Tips.showTips(result.message);
                }
            }
        }).execute();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before the superclass call stops the polling task from refreshing the list of
        // a destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

    private void initUI() {
        mLinearLayoutDetails=(LinearLayout)findViewById(R.id.linearlayout_details);
        mTopTitleView.setTitle("任务");
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mCailiaoText = (TextView) findViewById(R.id.cailiao_value);
        mTimeText = (TextView) findViewById(R.id.time);
        mButton = (TextView) findViewById(R.id.publish_button);
        mDataListViewDetails = (DataListView) findViewById(R.id.datalistview_details);
        mFzrText = (TextView) findViewById(R.id.item_fuzeren_value);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the label that initBtnStyle set. Status 1 shows "接受"
                // (accept), which asks for confirmation and then updates the status. Status 2
                // shows "交作业" (submit homework), which opens the upload picker.
                String btnStr = mButton.getText().toString();
                if (btnStr.equals("接受")) {
                    Tips.showAlert("确定接受么？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new UpdateTaskStatus(mId, new TaskCallBack() {
                                @Override
                                public void onTaskFinished(DataResult result) {
                                    // Flags the student task list so it reloads on its next
                                    // resume, then restyles this screen from the returned status.
                                    ClassCircleTasksStudentListActivtiy.setDataNeedRefresh();
                                    initBtnStyle(result.detailinfo.getInt("status"));
                                }
                            }).execute();
                        }
                    });
                } else if (btnStr.equals("交作业")) {
                    //跳转交作业
                    initPublishPicker();
                }
            }
        });

        // Type 1 is a task and shows task_layout and task_img; any other type hides them and shows
        // fzr_layout and fzr_img instead.
        if (mType == 1) {
            findViewById(R.id.task_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.task_img).setVisibility(View.VISIBLE);
            findViewById(R.id.fzr_layout).setVisibility(View.GONE);
            findViewById(R.id.fzr_img).setVisibility(View.GONE);
        } else {
            findViewById(R.id.task_layout).setVisibility(View.GONE);
            findViewById(R.id.task_img).setVisibility(View.GONE);
            findViewById(R.id.fzr_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.fzr_img).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Each field is filled only when its value is non-empty, as setText decides; the fzr value
     * view is not filled here.
     */
    private void setupData(DataItem detailInfo) {
        setText(mTitle, "name", detailInfo);
        setText(mContent, "taskContent", detailInfo);
        setText(mCailiaoText, "coursewareTitle", detailInfo);
        setText(mTimeText, "dueDateStr", detailInfo);
    }

    /**
     * Status 1 gives a green accept button and status 2 a red submit button. Any value outside 1
     * to 3 leaves the button unchanged.
     */
    private void initBtnStyle(int staus) {
        switch (staus) {
            case 1:
                mButton.setText("接受");
                mButton.setBackgroundResource(R.drawable.common_btn_green_selected);
                break;
            case 2:
                mButton.setText("交作业");
                mButton.setBackgroundResource(R.drawable.common_btn_red_selected);
                break;
            // Submitted: the button is removed and the details panel appears, filled
            // asynchronously by getTaskInfo.
            case 3:

                mButton.setVisibility(View.GONE);
                mLinearLayoutDetails.setVisibility(View.VISIBLE);
                mDataListViewDetails.setDataCellClass(TaskDetailListCell.class);
                new getTaskInfo(mId, mType).execute();
                break;
        }
    }


    //加载详情
    private class getTaskInfo extends SilentTask {
        private String mId = "";
        private int mType = 1;  //1  作业   2 评优

        public getTaskInfo(String Id, int type) {
            this.mId = Id;
            this.mType = type;
        }

        @Override
        protected DataResult doInBackground(String[] params) {
            return ApiClassGroup.getTaskInfo(mId,mType);
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if (!result.hasError) {
                DataResult mDataResult=new DataResult();
                DataItem mDataItem=result.detailinfo;
                mDataResult.addItem(mDataItem);
                mDataListViewDetails.setupData(mDataResult);
            }
        }
    }

    /**
     * Only a non-empty value is written. An empty or missing key leaves the view's earlier text
     * and visibility untouched, so a reload never blanks a field.
     */
    private void setText(TextView textView, String key, DataItem mDetail) {
        if (!TextUtils.isEmpty(mDetail.getString(key))) {
            textView.setText(mDetail.getString(key));
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void openCourseware(View view) {
        // mDetail is null until the first successful load, so a tap before then does nothing.
        if (mDetail != null && !TextUtils.isEmpty(mDetail.getString("coursewareId"))) {
            ClassCircleCoursewareDetailsActivity.showCoursewareDetailsActivity(this, mDetail.getString("coursewareId"));
        }
    }


    /**
     * Picker positions map to media kind: 0 is the video entry and 1 the photo entry. Both open
     * ClassCircleIssuePicActivity with the class id and this task id.
     */
    private void initPublishPicker() {

        DataPopupWindow popup = FormPopupPicker.build();
        popup.addAction("小视频").addAction("照片");
        popup.setOnItemClickListener(new DataPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(DataPopupWindow popupWindow, DataPopupWindow.DataPopupItem item, int position) {
                if (position == 0) {
                    ClassCircleIssuePicActivity.showVideo(ClassCircleTaskDetailForStudentActivity.this, mClassId, mId, false);
                } else if (1 == position) {
                    ClassCircleIssuePicActivity.showPic(ClassCircleTaskDetailForStudentActivity.this, mClassId, mId, false);
                }
            }
        });
        popup.showInView(getWindow().getDecorView());
    }


    /**
     * True starts every view and false pauses every view. Null entries are skipped.
     */
    public void startOrPauseAllVideoView(Boolean start) {
        if (mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                ScalableVideoView scalableVideoView = mList.get(i);
                if (scalableVideoView != null) {
                    if (start) {
                        scalableVideoView.start();
                    } else {
                        scalableVideoView.pause();
                    }
                }
            }
        }
    }

    /**
     * Sets the static flag shared by all instances; the next onResume of this screen restyles the
     * button and clears the flag.
     */
    public static void setPageNeedRefresh() {
        mNeedRefresh = true;
    }

    /**
     * Polls every 200 ms, after a 200 ms delay, for downloaded files named after each queued URL.
     * The list is refreshed once per pass if any file appeared, and the task is cancelled once
     * the queue is empty.
     */
    public void initTimerTask() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mLoadingTasks.size() > 0) {
                    int mNum = 0;
                    for (int i = 0; i < mLoadingTasks.size(); i++) {
                        String fileUrl = mLoadingTasks.get(i);
                        // Expected path: the app's external files directory, then "video", then
                        // the URL passed through FileUtils.deleteSpecialChar, with ".mp4"
                        // appended.
                        File file = new File(AppMain.getApp().getExternalFilesDir("") + File.separator
                                + "video" + File.separator + FileUtils.deleteSpecialChar(fileUrl) + ".mp4");
                        if (file.exists()) {
                            mNum = mNum + 1;
                            mLoadingTasks.remove(i);
                        }
                    }
                    if (mNum > 0) {
                        mDataListViewDetails.refreshData();
                    }
                    if (mLoadingTasks.size() == 0) {
                        // Cancels only this TimerTask, not the shared Timer, so initTimerTask can
                        // schedule polling again later.
                        cancel();
                    }
                }
            }
        }, 200, 200);
    }
}
