/*
 * Shows one notification in a teacher's management list, with its text, post time, read and unread
 * counts, and three actions on it. bindView builds one shared click listener and attaches it to
 * all three action views. The listener tells them apart by identity. One opens the result screen
 * with the notification id, one opens the publish screen with the whole mDetail and its classId,
 * and one deletes after confirmation. Deletion runs NoticeDeleteTask with a callback and refreshes
 * the adapter only on success. bindData routes each field through setText, which hides any view
 * whose value is empty.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.ClassCircleNotificationPublishActvity;
import com.zalvoria.libsv2.page.classcircle.ClassCircleNotificationResultActivity;
import com.zalvoria.libsv2.page.classcircle.util.NoticeDeleteTask;

public class NotificationManageListCell extends DataCell {
    private TextView mPublishText = null;
    private TextView mModifyText = null;
    private TextView mDeletetext = null;

    /**
     * One listener serves all three action views; onClick compares the clicked view against each
     * field.
     */
    private View.OnClickListener mClickListener = null;

    private TextView mInfo = null;
    private TextView mPostTime = null;
    private TextView mNotRedNumText = null;
    private TextView mHasReadText = null;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.classcircle_teacher_new_notification_cell;
    }

    @Override
    public void bindView() {
        mInfo = (TextView) findViewById(R.id.item_info);
        mPostTime = (TextView) findViewById(R.id.item_post_time);
        mNotRedNumText = (TextView) findViewById(R.id.item_not_read);
        mHasReadText = (TextView) findViewById(R.id.item_has_read);

        mPublishText = (TextView) findViewById(R.id.item_publish);
        mModifyText = (TextView) findViewById(R.id.item_modify);
        mDeletetext = (TextView) findViewById(R.id.item_delete);

        mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == mPublishText) {
                    ClassCircleNotificationResultActivity
                            .showActivity((Activity) getContext(),
                                    mDetail.getString("id"));
                } else if (v == mModifyText) {
                    // The whole record is handed over, not only its id, together with classId.
                    ClassCircleNotificationPublishActvity
                            .showActivitesDetailActivity((Activity) getContext(),
                                    mDetail, mDetail.getString("classId"));
                } else if (v == mDeletetext) {
                    Tips.showConfirm("确定删除该通知么？", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The delete request starts only when the positive button is
                                    // chosen; any other button reaches default and does nothing.
                                    new NoticeDeleteTask(mDetail.getString("id"), new TaskCallBack() {

                                        @Override
                                        public void onTaskFinished(DataResult result) {
                                            // Failure shows a fixed message rather than
                                            // result.message. Success shows a confirmation and
                                            // reloads the list through mAdapter.refreshData.
                                            if (result.hasError) {
                                                Tips.showTips((Activity) mAdapter.getContext(), "删除失败!");
                                            } else {
                                                Tips.showTips((Activity) mAdapter.getContext(), "删除成功!");
                                                mAdapter.refreshData();
                                            }
                                        }
                                    }).execute();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        };
        this.mPublishText.setOnClickListener(mClickListener);
        this.mModifyText.setOnClickListener(mClickListener);
        this.mDeletetext.setOnClickListener(mClickListener);
    }

    @Override
    public void bindData() {
        setText(mInfo, "content");
        setText(mPostTime, "postTime");
        setText(mNotRedNumText, "noReadCount");
        setText(mHasReadText, "readCount");
    }

    /**
     * Non-empty values are written and shown, and empty ones hide the view, so a count such as
     * noReadCount appears only when the record carries it.
     */
    private void setText(TextView textView, String key) {
        if (!TextUtils.isEmpty(this.mDetail.getString(key))) {
            textView.setText(this.mDetail.getString(key));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
