/*
 * Uses the same layout and buttons as the notification list cell, but its actions reach the
 * server. Publish runs NoticeRepublishTask and delete runs NoticeDeleteTask, each with the row's
 * id, and each then asks the adapter to refresh its data. Modify opens the publish screen. The
 * shared listener reads mDetail when tapped, so it acts on the row the cell shows at that moment.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.ClassCircleNotificationPublishActvity;
import com.zalvoria.libsv2.page.classcircle.util.NoticeDeleteTask;
import com.zalvoria.libsv2.page.classcircle.util.NoticeRepublishTask;

public class ClassCircleNotificationManageListCell extends DataCell {

	private TextView mPublishText = null;
	private TextView mModifyText = null;
	private TextView mDeletetext = null;
	private View.OnClickListener mClickListener = null;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.classcircle_teacher_notification_list_cell;
	}

	@Override
	public void bindView() {
		mPublishText = (TextView) findViewById(R.id.item_publish);
		mModifyText = (TextView) findViewById(R.id.item_modify);
		mDeletetext = (TextView) findViewById(R.id.item_delete);

		mClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == mPublishText) {
					// The adapter refresh runs whatever the result is, so the list reloads after
					// success and failure alike. The task gets an empty argument array because the
					// id is passed to its constructor.
					new NoticeRepublishTask(mDetail.getString("id"), new TaskCallBack() {

						@Override
						public void onTaskFinished(DataResult result) {
							mAdapter.refreshData();
						}
					}).execute(new String[0]);

				} else if (v == mModifyText) {
					ClassCircleNotificationPublishActvity.showActivitesDetailActivity((Activity) getContext(), mDetail, mDetail.getString("classId"));
				} else if (v == mDeletetext) {
					new NoticeDeleteTask(mDetail.getString("id"), new TaskCallBack() {

						@Override
						public void onTaskFinished(DataResult result) {
							mAdapter.refreshData();
						}
					}).execute(new String[0]);
				}
			}
		};

		mPublishText.setOnClickListener(mClickListener);
		mModifyText.setOnClickListener(mClickListener);
		mDeletetext.setOnClickListener(mClickListener);

	}

	@Override
	public void bindData() {

	}
}
