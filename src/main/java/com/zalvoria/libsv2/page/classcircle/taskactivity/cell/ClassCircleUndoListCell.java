/*
 * Binds one row of the undone list, showing the member's nickname and a round avatar loaded from
 * headImgUrl. bindView must run before bindData, because bindData uses the two views it looks up,
 * and each bind reads its fields from mDetail.
 */
package com.zalvoria.libsv2.page.classcircle.taskactivity.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class ClassCircleUndoListCell extends DataCell {
    @Override
    public int getCellViewLayoutID() {
        return R.layout.class_circle_tasks_undo_list_cell;
    }

    private ImageView mImageView = null;
    private TextView mNameText = null;

    @Override
    public void bindView() {
        mImageView = (ImageView) findViewById(R.id.item_headimg);
        mNameText = (TextView) findViewById(R.id.item_name);
    }

    @Override
    public void bindData() {
        // An empty nickName hides the text view, so no name is left over from a recycled row.
        if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
            mNameText.setText(mDetail.getString("nickName"));
            mNameText.setVisibility(View.VISIBLE);
        }else{
            mNameText.setVisibility(View.GONE);
        }

        // With an empty headImgUrl the default head picture is loaded, so a recycled row never
        // keeps the avatar of a previous row.
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
                // The image is decoded at 50 dp square and cropped to a circle. The placeholder
                // shows while it loads, and the default head picture appears if the load fails.
                Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
                        .resize(DeviceUtil.dip2px(50), DeviceUtil.dip2px(50))
                        .transform(new MaxInnerCircleTransformation())
                        .centerCrop().placeholder(R.drawable.common_image_circle_placeholder).error(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
            } else {
                Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
            }
        } else {
            Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
        }
    }
}
