/*
 * Shows the people who have finished a task, with a header giving the done count taken from the
 * passed detail item. showActivity packs the id and the detail into the intent under the keys that
 * onInitParams reads back, and setupViews then depends on mDetail. Video views kept in mList are
 * started again on resume when mVideoIsPause was set. initTimerTask polls on the shared timer for
 * downloaded files of the URLs in mLoadingTasks and reloads the list as they appear, and onDestroy
 * cancels that timer.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvoria.libsv1.app.AppMain;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.scalablevideoview.ScalableVideoView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.taskactivity.cell.HasDoneListCell;
import com.zalvoria.libsv2.page.classcircle.view.ClassCircleHomeListView;
import com.zalvoria.libsv2.page.common.KwbBaseActivity;
import com.zalvoria.libsv2.util.qupai.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TasksHasDoneListActivity extends KwbBaseActivity implements ClassCircleHomeListView.OnClassCircleModuleViewCilckListener, ClassCircleHomeListView.OnClassCircleNewMessageViewCilckListener {
    private DataListView mListView;
    private DataItem mDetail;
    private TextView mTipTitle = null;
    private String mId = "";
    /**
     * Set elsewhere when the videos were paused; onResume clears it and restarts them once.
     */
    public Boolean mVideoIsPause = false;
    /**
     * Video views that are started or paused together; null entries are skipped.
     */
    public List<ScalableVideoView> mList = new ArrayList<>();
    /**
     * Video URLs still downloading; the polling task removes each one once its file shows up.
     */
    public List<String> mLoadingTasks = new ArrayList<>();
    /**
     * One timer shared by every task from initTimerTask, running them on a single background
     * thread.
     */
    public Timer timer = new Timer();

    protected void onResume() {
        super.onResume();

        if (this.mVideoIsPause) {
            this.mVideoIsPause = false;
            startOrPauseAllVideoView(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the polling thread. A cancelled Timer rejects new schedules, so initTimerTask must
        // not be called after this.
        timer.cancel();
        super.onDestroy();
    }

    public static void showActivity(Activity act, String id, DataItem data) {
        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putParcelable("detail", data);
        it.putExtras(b);
        it.setClass(act, TasksHasDoneListActivity.class);
        act.startActivity(it);
    }

    @Override
    protected void onInitParams(@NonNull Bundle params) {
        // These keys match the ones written by showActivity.
        mId = params.getString("id");
        mDetail = params.getParcelable("detail");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.tasks_hasdone_list_activity);
    }

    @Override
    protected void setupViews(Bundle params) {
        // mDetail is dereferenced directly, so the activity must be started with a detail item, as
        // showActivity does.
        if (!TextUtils.isEmpty(mDetail.getString("name"))) {
            mTopTitleView.setTitle(mDetail.getString("name"));
        }
        mTipTitle = (TextView) findViewById(R.id.tips_txt);
        // The integer doneCount from the detail item fills the placeholder in the format string.
        String tips = String.format(getString(R.string.classcircle_tasks_hasdo_num), mDetail.getInt("doneCount"));
        mTipTitle.setText(tips);

        mListView = (DataListView) findViewById(R.id.listview);
        mListView.setDataCellClass(HasDoneListCell.class);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setScrollEnable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        mListView.setDataLoader(new DataLoader() {
            @Override
            public DataResult fetchData(DataAdapter adapter, int pageNo, int pageSize) {
                // pageNo and pageSize are ignored, so every fetch asks for the whole done list of
                // this task id.
                return ApiClassGroup.getTaskListDone(mId);
            }
        }, true);
    }

    @Override
    public void onClick(int what) {

    }

    public void startOrPauseAllVideoView(Boolean start) {
        if (this.mList.size() > 0) {
            for (int i = 0; i < this.mList.size(); i++) {
                ScalableVideoView mVideo = this.mList.get(i);
                if (mVideo != null) {
                    if (start) {
                        mVideo.start();
                    } else {
                        mVideo.pause();
                    }
                }


            }
        }
    }

    // Polls for finished video downloads and refreshes the list when any appear
    public void initTimerTask() {
        // The first run comes after 200 ms, then one every 200 ms until the task cancels itself.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task only works while URLs are pending. The task is cancelled once the list
                // has been emptied.
                if (mLoadingTasks.size() > 0) {
                    int mNum = 0;
                    for (int i = 0; i < mLoadingTasks.size(); i++) {
                        String fileUrl = mLoadingTasks.get(i);
                        // The expected path is the external files dir, then video, then the URL
                        // passed through deleteSpecialChar, then .mp4, so the same URL always maps
                        // to the same file.
                        File file = new File(AppMain.getApp().getExternalFilesDir("") + File.separator + "video" + File.separator + FileUtils.deleteSpecialChar(fileUrl) + ".mp4");
                        if (file.exists()) {
                            mNum++;
                            mLoadingTasks.remove(i);
                        }

                    }
                    // Reload only when at least one download finished in this pass; for example,
                    // two new files still give a single refresh.
                    if (mNum > 0) {
                        mListView.refreshData();
                    }
                    if (mLoadingTasks.size() == 0) {
                        // This cancels only this task; the timer itself stays alive until
                        // onDestroy.
                        cancel();
                    }
                }
            }
        }, 200, 200);
    }

    @Override
    public void onNewMsgClick() {
    }
}
