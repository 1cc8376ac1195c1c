/*
 * Shows one banner page: the image from "imgUrl" and, on tap, the "linkUrl" page. The "inApp" flag
 * chooses between showWebPage and systemShowWebPage. The click listener is attached once in
 * bindView but reads mDetail when tapped, so it always follows the item bound most recently.
 */
package com.zalvoria.app_student.pages.index.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.page.common.ShowWebPageActivity;
import com.squareup.picasso.Picasso;

public class IndexPageViewpagerDetail extends DataCell {
    private ImageView mImageView;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.common_viewpager_detail_item;
    }

    @Override
    public void bindView() {
        mImageView = (ImageView) findViewById(R.id.course_detail_course_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item without a link makes taps do nothing.
                if (!TextUtils.isEmpty(mDetail.getString("linkUrl"))) {
                    if (mDetail.getBool("inApp")) {
                        // The adapter's context is cast to Activity, so the adapter must be
                        // created with an Activity context or this cast throws.
                        ShowWebPageActivity.showWebPage((Activity) mAdapter.getContext(), mDetail.getString("title"), mDetail.getString("linkUrl"));
                    } else {
                        ShowWebPageActivity.systemShowWebPage((Activity) mAdapter.getContext(), mDetail.getString("linkUrl"));
                    }
                }
            }
        });
    }

    @Override
    public void bindData() {
        // Without an image URL the default home image is loaded directly. The same drawable serves
        // as the error image when a remote load fails.
        if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
            Picasso.with(mAdapter.getContext())
                    .load(mDetail.getString("imgUrl"))
                    .resize(DeviceUtil.dip2px(320), DeviceUtil.dip2px(320))
                    .centerCrop()
                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.homepage_default_image)
                    .into(mImageView);
        } else {
            Picasso.with(mAdapter.getContext()).load(R.drawable.homepage_default_image).into(mImageView);
        }
    }
}
