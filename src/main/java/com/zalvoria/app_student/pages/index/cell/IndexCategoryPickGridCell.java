/*
 * Shows one category in a grid: its "value" text and an icon that Picasso loads from "imgUrl".
 * bindView caches the two views once, and bindData fills them from the current mDetail each time
 * it runs.
 */
package com.zalvoria.app_student.pages.index.cell;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.app_student.R;
import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.squareup.picasso.Picasso;

public class IndexCategoryPickGridCell extends DataCell {
	
	private ImageView mImageView;
	private TextView mTextView;
	
	@Override
	public int getCellViewLayoutID() {
		return R.layout.index_category_pick_grid_item;
	}
	
	@Override
	public void bindView() {
		mImageView = (ImageView) findViewById(R.id.category_item_icon);
		mTextView = (TextView) findViewById(R.id.category_item_title);
	}
	
	@Override
	public void bindData() {
		mTextView.setText(mDetail.getString("value"));
		// An empty or missing URL skips the network load and puts the error drawable into the view
		// directly, so the icon is never left blank.
		if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){
			Picasso.with(mAdapter.getContext())
			.load(mDetail.getString("imgUrl")).placeholder(R.drawable.common_image_square_placeholder).error(R.drawable.common_image_square_placeholder_error).into(mImageView);
		}else{
			Picasso.with(mAdapter.getContext())
			.load(R.drawable.common_image_square_placeholder_error).into(mImageView);
		}
				
	}
	

}
