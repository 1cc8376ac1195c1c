/*
 * Binds one recommendation item to a grid cell: the layout id names the row view, bindView looks
 * up its two views, then bindData fills them from the item's title and imgUrl fields.
 */
package com.zalvoria.app_student.pages.index.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.squareup.picasso.Picasso;

/**
 * Grid cell for one home recommendation: its "imgUrl" picture and its "title".
 */
public class IndexHomeRecommendListCell extends DataCell {
    private ImageView mImageView;
    private TextView mTitle;

    @Override
    public int getCellViewLayoutID() {
        return R.layout.index_home_recommend_list_item;
    }

    @Override
    public void bindView() {
        // bindData reads these two fields, so it relies on bindView having run first.
        mImageView = (ImageView) findViewById(R.id.recommend_item_image);
        mTitle = (TextView) findViewById(R.id.recommend_item_title);
    }

    @Override
    public void bindData() {
        mTitle.setText(mDetail.getString("title"));
        // An empty imgUrl skips the network load and shows the error placeholder directly; a
        // failed load also ends on that same image, so the two cases look alike.
        if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
            Picasso.with(mAdapter.getContext())
                    .load(mDetail.getString("imgUrl"))
                    .placeholder(R.drawable.common_image_rectangle_placeholder)
                    .error(R.drawable.common_image_rectangle_placeholder_error)
                    .into(mImageView);
        } else {
            Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
        }
    }
}
