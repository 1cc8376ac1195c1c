/*
 * Binds one comment row: the commenter's name, the time, the comment text, a circular avatar and a
 * divider line. Each text field is trimmed and shown, or hidden with GONE so the row closes up
 * around it. The visible branch sets VISIBLE again because cells are reused.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.transform.MaxInnerCircleTransformation;
import com.squareup.picasso.Picasso;

public class CommonCommentsListCell extends DataCell {

	private TextView mTeacherName;
	private ImageView mTeacherImg;
	private TextView mCommentTime;
	private TextView mCommentxt;
	private View mMyLine;

	@Override
	public int getCellViewLayoutID() {
		return R.layout.common_comments_list_cell;
	}

	@Override
	public void bindView() {
		mTeacherName = (TextView) findViewById(R.id.teacher_name);
		mTeacherImg = (ImageView) findViewById(R.id.teacher_img);
		mCommentTime = (TextView) findViewById(R.id.comment_time);
		mCommentxt = (TextView) findViewById(R.id.comment_txt);
		mMyLine = findViewById(R.id.view_line);
	}

	@Override
	public void bindData() {
		// Only the last row hides its divider. For example, with 5 comments, position 4 hides it
		// and positions 0 to 3 show it.
		if (mPosition == mAdapter.getDataCount() - 1) {
			mMyLine.setVisibility(View.GONE);
		} else {
			mMyLine.setVisibility(View.VISIBLE);
		}
		
		if (!TextUtils.isEmpty(mDetail.getString("nickName"))) {
			mTeacherName.setText(mDetail.getString("nickName").trim());
			mTeacherName.setVisibility(View.VISIBLE);
		} else {
			mTeacherName.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mDetail.getString("createDate"))) {
			mCommentTime.setText(mDetail.getString("createDate").trim());
			mCommentTime.setVisibility(View.VISIBLE);
		} else {
			mCommentTime.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mDetail.getString("content"))) {
			mCommentxt.setText(mDetail.getString("content").trim());
			mCommentxt.setVisibility(View.VISIBLE);
		} else {
			mCommentxt.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(mDetail.getString("headImgUrl"))) {
			// No resize is applied here, so the transformation alone makes the circle. The
			// rectangle placeholder shows while loading and the default avatar on failure.
			Picasso.with(mAdapter.getContext()).load(mDetail.getString("headImgUrl")).transform(new MaxInnerCircleTransformation())
					.placeholder(R.drawable.common_image_rectangle_placeholder).error(R.drawable.login_default_dvatar).into(mTeacherImg);
		} else {
			Picasso.with(mAdapter.getContext()).load(R.drawable.login_default_dvatar).into(mTeacherImg);
		}
	}
}
