/*
 * Shows one avatar in a praise list. A non-empty headImgUrl is loaded by Picasso, resized to a
 * square of STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP passed through dip2px, and
 * center-cropped. It is also run through MaxInnerCircleTransformation, with separate placeholder
 * and error drawables.
 */
package com.zalvoria.libsv2.page.classcircle.news.cell;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class ClassPraiseCell extends DataCell {

    private ImageView mImageView;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.class_circle_praise_cell;
    }

    @Override
    public void bindView() {
        mImageView = (ImageView) findViewById(R.id.item_photo);
    }

    @Override
    public void bindData() {
        if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
            Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).transform(new MaxInnerCircleTransformation()).centerCrop().placeholder(R.drawable.common_image_circle_placeholder).error(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
        } else {
            // Without a URL the default head picture is loaded directly, with no resize or circle
            // transform, so it appears exactly as the drawable is.
            Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
        }
    }
}
