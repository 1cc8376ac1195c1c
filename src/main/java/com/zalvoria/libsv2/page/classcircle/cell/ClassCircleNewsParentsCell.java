/*
 * Binds one news row for parents: the title, poster name and post time go through setText, the
 * picture is loaded with Picasso, and a tap anywhere on the row opens the news details. The view
 * fields are found once in bindView and then reused by every bindData call, so bindData depends on
 * them being set first.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.page.classcircle.news.ClassCircleNewsDetailsActivity;
import com.squareup.picasso.Picasso;

public class ClassCircleNewsParentsCell extends DataCell {

	private ImageView mImageView;
	private TextView mTextViewCellTitle;
	private TextView mTextViewCellTeacher;
	private TextView mTextViewCellTime;
	private LinearLayout mLinearLayoutAll;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.class_circle_news_list_parents_cell;
	}

	@Override
	public void bindView() {
		mLinearLayoutAll = (LinearLayout) findViewById(R.id.class_circle_parents_list_cell);
		mImageView = (ImageView) findViewById(R.id.imageview_news_list_cell_headpic);
		mTextViewCellTitle = (TextView) findViewById(R.id.textview_news_list_cell_title);
		mTextViewCellTeacher = (TextView) findViewById(R.id.textview_news_list_cell_teacher);
		mTextViewCellTime = (TextView) findViewById(R.id.textview_news_list_cell_time);
	}

	/**
	 * Shows the field's text when it is non-empty; otherwise hides the view with INVISIBLE, so it
	 * still keeps its space and the row layout does not shift. A non-empty value makes the view
	 * visible again, so a recycled cell shows it after an earlier empty value.
	 */
	void setText(TextView textView, String str) {
		if (!TextUtils.isEmpty(mDetail.getString(str))) {
			textView.setText(mDetail.getString(str));
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void bindData() {
		setText(mTextViewCellTitle, "title");
		setText(mTextViewCellTeacher, "nickName");
		setText(mTextViewCellTime, "postTime");

		// Without a URL the error drawable is still loaded through Picasso rather than set
		// directly. A new request into the same view replaces any load still pending from an
		// earlier binding of a recycled cell.
		if (!TextUtils.isEmpty(mDetail.getString("imgUrl"))) {
			Picasso.with(getContext()).load(mDetail.getString("imgUrl")).placeholder(R.drawable.common_image_rectangle_placeholder_error).error(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
		} else {
			Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
		}
		// A new listener is set on every bind. It reads mDetail only when tapped, so it always
		// acts on the row the cell currently shows.
		mLinearLayoutAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rows without an id ignore taps. The context must be an Activity for this cast to
				// succeed.
				if (!TextUtils.isEmpty(mDetail.getString("id"))) {
					ClassCircleNewsDetailsActivity.showClassCircleNewsDetailsActivity((Activity) getContext(), mDetail.getString("id"));
				}
			}
		});
	}

}
