/*
 * Shows one picture per item of a paged image list and opens the photo browser on tap, starting at
 * the picture that was tapped.
 */
package com.zalvoria.libsv2.page.cells;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.page.common.PhotoBrowseActivity;
import com.squareup.picasso.Picasso;

public class CommonViewpagerDetail extends DataCell {
    private ImageView mImageView;

    public CommonViewpagerDetail() {

    }

    public int getCellViewLayoutID() {
        return R.layout.common_viewpager_detail_item;
    }

    @Override
    public void bindView() {
        mImageView = (ImageView) findViewById(R.id.course_detail_course_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser gets a copy of the adapter's list with each item's imgUrl synced to
                // a url key, plus mPosition, so it opens on the tapped image.
                PhotoBrowseActivity.showPhoto((Activity) getContext(), mAdapter.getDataList().makeCopy().syncItemsDataFromKey("imgUrl", "url"), mPosition);
            }
        });
    }

    @Override
    public void bindData() {
        // An empty or missing imgUrl loads the error drawable directly; otherwise the image is
        // center-cropped to the configured width and height in dp, converted to pixels.
        if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
            Picasso.with(mAdapter.getContext())
                    .load(mDetail.getString("imgUrl"))
                    .resize(DeviceUtil.dip2px(STORE.LIST_DETAIL_PIC_WIDTH_DP), DeviceUtil.dip2px(STORE.LIST_DETAIL_PIC_HEIGH_DP)).centerCrop()
                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.common_image_rectangle_placeholder_error)
                    .into(mImageView);
        } else {
            Picasso.with(mAdapter.getContext())
                    .load(R.drawable.common_image_rectangle_placeholder_error)
                    .into(mImageView);
        }
    }

}
