/*
 * Shows one round avatar in a post's list of people who praised it, reusing the recipe grid item
 * layout.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.constant.STORE;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class HomeListPraisePeopleGridViewCell extends DataCell {

	private ImageView mImageView = null;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.recipes_gridview_item;
	}

	@Override
	public void bindView() {
		mImageView = (ImageView) findViewById(R.id.recipes_grid_image);
		// The view is sized once here rather than on every bind, because the size is the same
		// constant for every row. The image request uses the same dp value, so the bitmap matches
		// the view.
		int headImgWid = DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP);
		ViewUtil.width(mImageView).setWidth(headImgWid).setHeight(headImgWid);
	}

	@Override
	public void bindData() {

		// An empty headImgUrl loads the default head picture with no resize or circle
		// transformation.
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl"))
					.resize(DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP), DeviceUtil.dip2px(STORE.COMMENT_LIST_HEADPIC_WIDTH_OR_HEIGHT_DP)).centerCrop().transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_circle_placeholder).error(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
		} else {
			Picasso.with(mAdapter.getContext()).load(R.drawable.mine_mom_circle_headpic_default).into(mImageView);
		}

	}

}
