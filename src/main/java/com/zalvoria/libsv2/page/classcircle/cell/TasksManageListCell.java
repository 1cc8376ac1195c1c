/*
 * Renders one row of a task-management list and lets the user delete that task. bindView looks up
 * the three text views once and wires the delete button to a confirmation dialog. bindData then
 * fills those views from the row's mDetail item on each bind. Deleting runs DeleteTask with the
 * row's id and asks the owning adapter to reload its data when the task finishes.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.TaskCallBack;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.util.DeleteTask;

public class TasksManageListCell extends DataCell{
	private TextView mTitle = null;
	private TextView mName = null;
	private TextView mStatus = null;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.classcircle_tasks_manage_list_cell;
	}

	@Override
	public void bindView() {
		mTitle = (TextView) findViewById(R.id.item_title);
		mName = (TextView) findViewById(R.id.item_name);
		mStatus = (TextView) findViewById(R.id.item_status);
		findViewById(R.id.item_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete request starts only on the dialog's positive button, and mDetail is
				// read when the user confirms, so the id sent is the one bound to the row at that
				// moment.
				Tips.showConfirm("确认删除?", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							new DeleteTask(mDetail.getString("id"), new TaskCallBack(){
								public void onTaskFinished(DataResult dataResult) {
									// The adapter is refreshed whatever dataResult holds, so the
									// list is reloaded after every attempt.
									mAdapter.refreshData();
								}
							}).execute();
						}
					}
				});
			}
		});
	}
	
	@Override
	public void bindData() {
		// Title and name each use GONE when their key is empty, so they also give up the space
		// they would take.
		if (!TextUtils.isEmpty(mDetail.getString("name"))) {
			mTitle.setText(mDetail.getString("name"));
			mTitle.setVisibility(View.VISIBLE);
		}else{
			mTitle.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mName.setText(mDetail.getString("nickName"));
			mName.setVisibility(View.VISIBLE);
		}else{
			mName.setVisibility(View.GONE);
		}
		// Status codes 1, 2 and 3 each set their own label and colour resource.
		int status = mDetail.getInt("status");
		switch (status) {
		case 1:
			mStatus.setText("未接受");
			mStatus.setTextColor(getContext().getResources().getColor(R.color.red));
			mStatus.setVisibility(View.VISIBLE);
			break;
		case 2:
			mStatus.setVisibility(View.VISIBLE);
			mStatus.setTextColor(getContext().getResources().getColor(R.color.green));
			mStatus.setText("已接受");
			break;
		case 3:
			mStatus.setVisibility(View.VISIBLE);
			mStatus.setTextColor(getContext().getResources().getColor(R.color.list_gray_text));
			mStatus.setText("已完成");
		default:
			mStatus.setVisibility(View.INVISIBLE);
			break;
		}
		// This runs after the switch, so it alone decides the status view's visibility: type 1
		// makes it INVISIBLE and keeps its space, and any other type shows it.
		if (mDetail.getInt("type") == 1) {
			mStatus.setVisibility(View.INVISIBLE);
		}else{
			mStatus.setVisibility(View.VISIBLE);
		}
	}
}
