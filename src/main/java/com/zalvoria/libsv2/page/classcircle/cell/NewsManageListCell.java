/*
 * Renders one row of a management list of class posts and turns its buttons into actions on that
 * post, keyed by the id field of mDetail. bindView wires four handlers: the row opens the details
 * screen, edit opens the build screen, top toggles pinning, and delete asks for confirmation
 * first. The pin and delete requests run as SilentTask subclasses. On failure their onTaskFinished
 * shows the server message; on success it calls mAdapter.refreshData, which reloads the list
 * rather than patching this row. bindData writes only the fields that are present and styles the
 * top button by the rank value.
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
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleBuildNewsActivity;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsDetailsActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class NewsManageListCell extends DataCell {
    private TextView mTextViewTitle;
    private TextView mTextViewTime;
    private TextView mTextViewEdit;
    private TextView mTextViewDelete;
    private TextView mTextViewTop;
    private RelativeLayout mRelativeLayoutDetails;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.classcircle_activities_manage_list_cell;
    }

    @Override
    public void bindView() {
        mRelativeLayoutDetails = (RelativeLayout) findViewById(R.id.relativelayout_details);
        mRelativeLayoutDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rows without an id do nothing when tapped.
                if (!TextUtils.isEmpty(mDetail.getString("id"))) {
                    ClassCircleNewsDetailsActivity.showClassCircleNewsDetailsActivity((Activity) getContext(), mDetail.getString("id"));
                }
            }
        });

        mTextViewTitle = (TextView) findViewById(R.id.item_title);
        mTextViewTime = (TextView) findViewById(R.id.item_post_time);
        mTextViewTop = (TextView) findViewById(R.id.textview_top);
        mTextViewTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Called before the id check, so the button is blocked even when no request
                // follows.
                ButtonBlockUtil.block300ms(v);
                if (!TextUtils.isEmpty(mDetail.getString("id"))) {
                    new updateRank().execute();
                }
            }
        });
        mTextViewDelete = (TextView) findViewById(R.id.textview_end);
        mTextViewDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete task starts only for the positive button; other choices close the
                // dialog without a request.
                Tips.showConfirm("确认删除?", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            new deleteClassActivity().execute();
                            break;
                        }
                    }
                });
            }

        });
        mTextViewEdit = (TextView) findViewById(R.id.textview_edit);
        mTextViewEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mDetail.getString("id"))) {
                    // Sends both the class id and the post id, with true as the last argument.
                    ClassCircleBuildNewsActivity.showClassCircleBuildNewsActivity((Activity) getContext(), mDetail.getString("classId"), mDetail.getString("id"),
                            true);
                }
            }
        });
    }

    @Override
    public void bindData() {
        // Title and time are written only when non-empty; an empty value leaves whatever text the
        // view already holds.
        if (!TextUtils.isEmpty(mDetail.getString("title"))) {
            mTextViewTitle.setText(mDetail.getString("title"));
        }

        if (!TextUtils.isEmpty(mDetail.getString("postTime"))) {
            mTextViewTime.setText(mDetail.getString("postTime"));
        }

        // An empty rank leaves the top button's text and style unchanged. Rank 1 draws it as
        // pinned, with white text on the selected background; any other number draws it as
        // unpinned.
        if (!TextUtils.isEmpty(mDetail.getString("rank"))) {
            if (mDetail.getInt("rank") == 1) {
                mTextViewTop.setText("已置顶");
                mTextViewTop.setTextColor(getContext().getResources().getColor(R.color.white));
                mTextViewTop.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_button_onclick_sure_blue_select_sure));
            } else {
                mTextViewTop.setText("置顶");
                mTextViewTop.setTextColor(getContext().getResources().getColor(R.color.thinblack));
                mTextViewTop.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_button_onclick_sure_blue_normal));
            }
        }

    }

    private class deleteClassActivity extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.deleteClassActivity(mDetail.getString("id"), "1");
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // On failure the server message is shown and the list stays as it is. On success the
            // adapter reloads its data instead of this row being removed locally.
            if (result.hasError) {

                Tips.showTips(result.message);
            } else {

                mAdapter.refreshData();
            }
        }
    }

    private class updateRank extends SilentTask {

        @Override
        protected DataResult doInBackground(String... params) {
            return ApiClassGroup.updateRank(mDetail.getString("id"));
        }

        @Override
        protected void onTaskFinished(DataResult result) {
            // refreshData is called first. The success message is then picked from the rank held
            // in mDetail: 0 reports pinning and any other value reports unpinning.
            if (!result.hasError) {

                mAdapter.refreshData();
                if (mDetail.getInt("rank") == 0) {
                    Tips.showTips("已成功置顶");
                } else {
                    Tips.showTips("已取消置顶");
                }
            } else {
                Tips.showTips(result.message);
            }

        }
    }

}
