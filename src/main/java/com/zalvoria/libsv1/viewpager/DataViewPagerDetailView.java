/*
 * A pager cell that shows one item's photo and optional caption. bindView finds both views, and
 * bindData reads the item's title and url strings, hiding each view whose string is null or empty.
 */
package com.zalvoria.libsv1.viewpager;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvoria.libsv1.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

public class DataViewPagerDetailView extends DataCell {
    protected PhotoView mPhotoView;
    protected TextView mPhotoTitle;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.base_photo_detail_view;
    }

    @Override
    public void bindView() {
        mPhotoView = (PhotoView) findViewById(R.id.image_view);
        mPhotoTitle = (TextView) findViewById(R.id.image_title);
    }

    @Override
    public void bindData() {
        if (TextUtils.isEmpty(mDetail.getString("title"))) {
            mPhotoTitle.setVisibility(View.GONE);
        } else {
            mPhotoTitle.setVisibility(View.VISIBLE);
            mPhotoTitle.setText(mDetail.getString("title"));
        }

        if (TextUtils.isEmpty(mDetail.getString("url"))) {
            mPhotoView.setVisibility(View.GONE);
        } else {
            mPhotoView.setVisibility(View.VISIBLE);
            // The memory policies skip the memory cache on read and do not store the result, so
            // every bind loads the image again.
            Picasso.with(getContext()).load(mDetail.getString("url"))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mPhotoView);
        }
    }
}
