/*
 * Renders one user comment row in a DataCell list: bindView looks up the views and wires the
 * avatar tap, and bindData fills them from the row's mDetail item. The row's adapter position
 * picks the divider style, giving the first row a top line and the last row a plain grey bottom
 * line.
 */
package com.zalvoria.libsv2.page.cells;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.squareup.picasso.Picasso;

public class CommonUserCommentCell extends DataCell {
    protected View mTopLine;
    protected View mBottomLine;
    private TextView mCommentContent;
    private TextView mCommenterName;
    private ImageView mCommenterHeadpic;
    private TextView mCommentTime;

    public CommonUserCommentCell() {
    }

    public int getCellViewLayoutID() {
        return R.layout.common_user_comment_item;
    }

    @Override
    public void bindView() {
        mCommenterName = (TextView) findViewById(R.id.commenter_name);
        mCommentContent = (TextView) findViewById(R.id.comment_content);
        mCommenterHeadpic = (ImageView) findViewById(R.id.commenter_headpic);
        mCommenterHeadpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read from mDetail when the avatar is tapped, not when it is
                // bound, so it follows the item the cell holds at that moment.
                UserHomePageActivity.showUserHomePageActivity((Activity) mAdapter.getContext(), mDetail.getString("userId"));
            }
        });
        mCommentTime = (TextView) findViewById(R.id.comment_time);
        mTopLine = findViewById(R.id.item_top_line);
        mBottomLine = findViewById(R.id.item_bottom_line);
    }

    public void bindData() {
        // Without a head image URL the default avatar is loaded straight from resources; with one,
        // the image is center-cropped to a square of the configured dp size converted to pixels.
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            Picasso.with(mAdapter.getContext())
                    .load(mDetail.getString("headImgUrl"))
                    .resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop()
                    .placeholder(R.drawable.common_image_square_placeholder)
                    .error(R.drawable.mine_mom_square_headpic_default)
                    .into(mCommenterHeadpic);
        } else {
            Picasso.with(mAdapter.getContext())
                    .load(R.drawable.mine_mom_square_headpic_default)
                    .into(mCommenterHeadpic);
        }
        mCommenterName.setText(mDetail.getString("nickName"));
        mCommentContent.setText(mDetail.getString("content"));
        mCommentTime.setText(mDetail.getString("createDate"));

        // In a list of 3, only position 0 shows the top divider; positions 1 and 2 hide it.
        if (mPosition == 0) {
            mTopLine.setVisibility(View.VISIBLE);
            mTopLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        } else {
            mTopLine.setVisibility(View.GONE);
        }

        // Position getDataCount() - 1 (position 2 of 3) gets a solid #dddddd bottom line; every
        // other row uses the split-line drawable.
        if (mPosition == mAdapter.getDataCount() - 1) {
            mBottomLine.setBackgroundColor(Color.parseColor("#dddddd"));
        } else {
            mBottomLine.setBackgroundResource(R.drawable.common_list_cell_split_line);
        }
    }

}
