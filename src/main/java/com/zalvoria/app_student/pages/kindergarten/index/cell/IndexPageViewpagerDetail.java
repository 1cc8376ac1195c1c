/*
 * Shows one view-pager image for a home-page entry: bindView finds the image and wires its click
 * once, and bindData loads the picture through Picasso each time a row is bound, using the row's
 * "imgUrl" or a default image.
 */
package com.zalvoria.app_student.pages.kindergarten.index.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalvoria.app_student.R;
import com.zalvoria.app_student.pages.kindergarten.activities.ActivitiesDetailActivity;
import com.zalvoria.libsv1.misc.repeater.DataCell;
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
			public void onClick(View v) {
				// Rows without an "id" ignore taps, so no detail screen opens for them.
				if (!TextUtils.isEmpty(mDetail.getString("id"))) {
					// The cast requires the adapter's context to be an Activity.
					ActivitiesDetailActivity.showActivitesDetailActivity((Activity)mAdapter.getContext(), mDetail.getString("id"),false);
				}
			
			}
		});
	}

	@Override
	public void bindData() {
		if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
			Picasso.with(mAdapter.getContext())
			.load(mDetail.getString("imgUrl"))
			.placeholder(R.drawable.common_image_rectangle_placeholder)
			.error(R.drawable.homepage_default_image)
			.into(mImageView);
		}else {
			// The default image also goes through Picasso rather than being set directly, so a
			// pending URL load on this reused view is replaced and cannot later overwrite it.
			Picasso.with(mAdapter.getContext())
			.load(R.drawable.homepage_default_image)
			.into(mImageView);
		}
	}
    
}
