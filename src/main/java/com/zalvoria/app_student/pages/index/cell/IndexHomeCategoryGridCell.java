/*
 * Fills one home-page category grid cell from mDetail with an icon cropped to a circle and a
 * caption. Entries flagged "isnative" load a drawable resource id from "icon" and show "title".
 * Other entries load the remote "imgUrl" and show "value". bindView looks up the two views once,
 * and bindData only sets their content.
 */
package com.zalvoria.app_student.pages.index.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class IndexHomeCategoryGridCell extends DataCell {
    private ImageView mGridIcon;
    private TextView mTextView;
    /**
     * A single transformation instance is reused for every icon load this cell makes.
     */
    private MaxInnerCircleTransformation mIconTransformation = new MaxInnerCircleTransformation();

    @Override
    public int getCellViewLayoutID() {
        return R.layout.index_home_grid_item;
    }

    @Override
    public void bindView() {
        mGridIcon = (ImageView) findViewById(R.id.home_page_gridview_imageview);
        mTextView = (TextView) findViewById(R.id.home_page_gridview_textview);
    }

    @Override
    public void bindData() {
        // For native entries "icon" holds an int drawable id rather than a URL, so the image comes
        // from the app's own resources.
        if (mDetail.getBool("isnative")) {
            // In Picasso, centerCrop needs a resize target, so both loads decode to the same
            // square side in pixels that the STORE dp constant gives. The placeholder shows during
            // loading and the error drawable shows if the load fails.
            Picasso.with(getContext())
                    .load(mDetail.getInt("icon"))
                    .transform(mIconTransformation)
                    .resize(DeviceUtil.dip2px(STORE.INDEX_PAGE_MODULE_ICON_HEIGHT_OR_WIDTH_DP), DeviceUtil.dip2px(STORE.INDEX_PAGE_MODULE_ICON_HEIGHT_OR_WIDTH_DP))
                    .centerCrop()
                    .placeholder(R.drawable.common_image_circle_placeholder)
                    .error(R.drawable.common_image_circle_placeholder_error)
                    .into(mGridIcon);
            mTextView.setText(mDetail.getString("title"));
        } else {
            // A missing or empty URL shows the square error drawable directly, without the circle
            // transformation or the resize.
            if (TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
                Picasso.with(mAdapter.getContext()).load(R.drawable.common_image_square_placeholder_error).into(mGridIcon);
            } else {
                Picasso.with(getContext())
                        .load(mDetail.getString("imgUrl"))
                        .transform(mIconTransformation)
                        .resize(DeviceUtil.dip2px(STORE.INDEX_PAGE_MODULE_ICON_HEIGHT_OR_WIDTH_DP), DeviceUtil.dip2px(STORE.INDEX_PAGE_MODULE_ICON_HEIGHT_OR_WIDTH_DP))
                        .centerCrop()
                        .placeholder(R.drawable.common_image_circle_placeholder)
                        .error(R.drawable.common_image_circle_placeholder_error)
                        .into(mGridIcon);
            }
            // Remote entries take their caption from "value", not from "title" as native entries
            // do.
            mTextView.setText(mDetail.getString("value"));
        }
    }
}
