/*
 * Row cell for the teacher-side activity management list. It shows the title, the post time and a
 * pin toggle, and wires four click targets. Tapping the row opens the parent-facing detail page,
 * and the edit button opens the edit page. The pin button and a confirmed delete each start a
 * background task against ApiClassGroup. Both tasks read the row id from mDetail, show the server
 * message on error and otherwise call mAdapter.refreshData() to reload the list.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv1.task.SilentTask;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiClassGroup;
import com.zalvoria.libsv2.page.classcircle.ClassCircleActivitiesDetailForParentsActivity;
import com.zalvoria.libsv2.page.classcircle.ClassCircleNewOrEditActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class ActivitiesManageListCell extends DataCell {

    private TextView mTextViewTitle;  // 标题
    private TextView mTextViewDelete; // 结束报名
    private TextView mTextViewTime;
    private TextView mTextViewEdit;  // 编辑活动
    private TextView mTextViewTop; // 是否置顶
    private RelativeLayout mRelativeLayoutDetails;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.classcircle_activities_manage_list_cell;
    }

    @Override
    public void bindView() {
        mRelativeLayoutDetails = (RelativeLayout) findViewById(R.id.relativelayout_details);
        // The detail page opens only when the row has an id. getContext() is cast to Activity, so
        // the cell must be created with an Activity context.
        mRelativeLayoutDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mDetail.getString("id"))){
                    ClassCircleActivitiesDetailForParentsActivity.showActivity((Activity)getContext(),mDetail.getString("id"));
                }
            }
        });
        mTextViewTitle = (TextView) findViewById(R.id.item_title);
        mTextViewTime = (TextView) findViewById(R.id.item_post_time);
        mTextViewTop = (TextView) findViewById(R.id.textview_top);
        mTextViewTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated taps on the button are blocked, so a double tap does not start two pin
                // toggle tasks.
                ButtonBlockUtil.block300ms(v);
                if(!TextUtils.isEmpty(mDetail.getString("id"))){
                    new updateRank().execute();
                }
            }
        });
        mTextViewDelete = (TextView) findViewById(R.id.textview_end);
        mTextViewDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms; the task starts only for
                // BUTTON_POSITIVE, so any other dialog button does nothing.
                Tips.showConfirm("确认删除?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==DialogInterface.BUTTON_POSITIVE){
                            new deleteClassActivity().execute();
                        }
                    }
                });

            }
        });
        mTextViewEdit = (TextView) findViewById(R.id.textview_edit);
        mTextViewEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both id and classId must be non-empty before the edit page opens with the edit
                // flag set to true.
                if(!TextUtils.isEmpty(mDetail.getString("id")) && !TextUtils.isEmpty(mDetail.getString("classId")) && !TextUtils.isEmpty(mDetail.getString("id"))){
                    ClassCircleNewOrEditActivity.showEditActivity((Activity)getContext(),mDetail.getString("classId"),mDetail.getString("id"),true);
                }
            }
        });
    }

    @Override
    public void bindData() {
        if (!TextUtils.isEmpty(mDetail.getString("title"))) {
            mTextViewTitle.setText(mDetail.getString("title"));
        }
        if (!TextUtils.isEmpty(mDetail.getString("postTime"))) {
            mTextViewTime.setText(mDetail.getString("postTime"));
        }
        // The pin button reflects rank only when the key is non-empty. Rank 1 gives white '已置顶'
        // text on the selected blue background; any other number gives dark '置顶' text on the
        // normal background. With no rank, the button keeps whatever text and style it already
        // had.
        if (!TextUtils.isEmpty(mDetail.getString("rank"))) {
            if(mDetail.getInt("rank") == 1){ //置顶
                mTextViewTop.setText("已置顶");
                mTextViewTop.setTextColor(getContext().getResources().getColor(R.color.white));
                mTextViewTop.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_button_onclick_sure_blue_select_sure));
            }else { //未置顶
                mTextViewTop.setText("置顶");
                mTextViewTop.setTextColor(getContext().getResources().getColor(R.color.thinblack));
                mTextViewTop.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_button_onclick_sure_blue_normal));
            }
        }
    }

    private class deleteClassActivity extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.deleteClassActivity(mDetail.getString("id"),"2");
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // An error shows the server's message and leaves the list as it is; success reloads
            // the adapter's data.
            if(result.hasError){
                Tips.showTips(result.message);
            }else {
                mAdapter.refreshData();
            }
        }
    }

    private class updateRank extends SilentTask{

        @Override
        protected DataResult doInBackground(String... params) {
            // Only the id is sent; the messages below show that the same call is used both to pin
            // and to unpin.
            return ApiClassGroup.updateRank(mDetail.getString("id"));
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            if(result.hasError){
                Tips.showTips(result.message);
            }else  {
                mAdapter.refreshData();
                // The toast is chosen from the rank this cell was bound with. Rank 0 means the row
                // was unpinned before the tap, so it reports '已成功置顶'; any other value reports
                // '已取消置顶'.
                if(mDetail.getInt("rank") == 0){
                    Tips.showTips("已成功置顶");
                }else {
                    Tips.showTips("已取消置顶");
                }
            }
        }
    }

}
