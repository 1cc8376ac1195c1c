/*
 * Renders one comment row: a circular avatar, the commenter's name, the comment text and its time.
 * Tapping the avatar opens that user's home page. The separator lines depend on the row's position
 * among the adapter's items: only the first row shows a top line, and the last row gets a solid
 * bottom line.
 */
package com.zalvoria.libsv2.page.video.cell;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class VideoCommentCell extends DataCell {

    /**
     * Separator views above and below the row; bindData sets their look from mPosition.
     */
    protected View mTopLine;
    protected View mBottomLine;

    private ImageView mCommenterHeadpic;
    private TextView mCommenterName;
    private TextView mCommentContent, mCommentTime;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.common_user_comment_item;
    }

    @Override
    public void bindView() {
        mCommenterName = (TextView) findViewById(R.id.commenter_name);
        mCommentContent = (TextView) findViewById(R.id.comment_content);
        mCommenterHeadpic = (ImageView) findViewById(R.id.commenter_headpic);
        // userId is read from mDetail at click time, so the tap follows whichever comment is bound
        // at that moment.
        mCommenterHeadpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHomePageActivity.showUserHomePageActivity((Activity) mAdapter.getContext(), mDetail.getString("userId"));
            }
        });
        mCommentTime = (TextView) findViewById(R.id.comment_time);
        mTopLine = findViewById(R.id.item_top_line);
        mBottomLine = findViewById(R.id.item_bottom_line);
    }

    @Override
    public void bindData() {
        // Avatars are cropped to a circle at 30dp square. With no URL, the default avatar drawable
        // goes through the same circle transform so every row looks alike.
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            Picasso.with(mAdapter.getContext())
                    .load(mDetail.getString("headImgUrl"))
                    .transform(new MaxInnerCircleTransformation())
                    .resize(DeviceUtil.dip2px(30.0f), DeviceUtil.dip2px(30.0f))
                    .centerCrop()
                    .placeholder(R.drawable.common_image_square_placeholder)
                    .error(R.drawable.mine_mom_square_headpic_default)
                    .into(mCommenterHeadpic);
        } else {
            Picasso.with(mAdapter.getContext())
                    .load(R.drawable.mine_mom_square_headpic_default)
                    .transform(new MaxInnerCircleTransformation())
                    .into(mCommenterHeadpic);
        }
        // These texts are set directly from mDetail without an empty check.
        mCommenterName.setText(mDetail.getString("nickName"));
        mCommentContent.setText(mDetail.getString("content"));
        mCommentTime.setText(mDetail.getString("createDate"));

        // Only the first row shows the top line, so the list opens with a separator; all other
        // rows hide it to avoid doubled lines.
        if (mPosition == 0) {
            mTopLine.setVisibility(View.VISIBLE);
            mTopLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        } else {
            mTopLine.setVisibility(View.GONE);
        }

        // The last row gets a solid "#dddddd" bottom line and every other row the split-line
        // drawable. With 3 items, position 2 is the last (3 - 1) and gets the solid line.
        if (mPosition == mAdapter.getDataCount() - 1) {
            mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        }

    }

}
