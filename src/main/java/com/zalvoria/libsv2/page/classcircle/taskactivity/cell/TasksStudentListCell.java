/*
 * Renders one row of a student's task list, showing the task name, its post time and a colored
 * status badge chosen from the item's status number. An empty name or time hides its view with
 * INVISIBLE, which keeps its space in the row.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;

public class TasksStudentListCell extends DataCell {

    private TextView mContent;
    private TextView mPostTime;
    private TextView mStatusText;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.tasks_student_list_cell;
    }

    @Override
    public void bindView() {
        mContent = (TextView) findViewById(R.id.item_title);
        mPostTime = (TextView) findViewById(R.id.item_post_time);
        mStatusText = (TextView) findViewById(R.id.item_status);
    }

    @Override
    public void bindData() {
        // INVISIBLE rather than GONE keeps the row layout stable when the name or time is missing.
        if(!TextUtils.isEmpty(mDetail.getString("name"))){
            mContent.setText(mDetail.getString("name"));
            mContent.setVisibility(View.VISIBLE);
        }else{
            mContent.setVisibility(View.INVISIBLE);
        }

        if(!TextUtils.isEmpty(mDetail.getString("postTime"))){
            mPostTime.setText(mDetail.getString("postTime"));
            mPostTime.setVisibility(View.VISIBLE);
        }else {
            mPostTime.setVisibility(View.INVISIBLE);
        }

        // Status 1 shows the "not accepted" label in red, 2 the "hand in homework" label in green,
        // and 3 the "completed" label in white on grey. Any other value changes nothing, so the
        // badge keeps whatever text and colors this cell last had.
        int status = mDetail.getInt("status");
        switch (status){
            case 1:
                mStatusText.setText("未接受");
                mStatusText.setBackgroundResource(R.drawable.common_red_corner_bg);
                mStatusText.setTextColor(getContext().getResources().getColor(R.color.red));
                break;
            case 2:
                mStatusText.setText("交作业");
                mStatusText.setBackgroundResource(R.drawable.common_green_corner_bg);
                mStatusText.setTextColor(getContext().getResources().getColor(R.color.green));
                break;
            case 3:
                mStatusText.setText("已完成");
                mStatusText.setBackgroundResource(R.drawable.common_btn_grey_selected);
                mStatusText.setTextColor(getContext().getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }
}
