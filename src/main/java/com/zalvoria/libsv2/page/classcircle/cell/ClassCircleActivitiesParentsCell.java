/*
 * Row cell for the parent-side activity list. The title, teacher nickname and post time go through
 * setText, and the cover image loads through Picasso. A status badge is styled from the numeric
 * status field.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoria.libsv1.misc.repeater.DataCell;
import com.zalvoria.libsv2.R;
import com.squareup.picasso.Picasso;

public class ClassCircleActivitiesParentsCell extends DataCell  {

	private TextView mTextViewCellTitle;
    private TextView mTextViewCellTeacher;
	private TextView mTextViewCellTime;
	private TextView mTextViewStatus;

    private ImageView mImageView;

	@Override
    public int getCellViewLayoutID() {
        return R.layout.class_circle_activities_list_parents_cell;
    }
    
	@Override
	public void bindView() {
		mImageView=(ImageView) findViewById(R.id.imageview_news_list_cell_headpic);
		mTextViewCellTitle=(TextView) findViewById(R.id.textview_news_list_cell_title);
        mTextViewCellTeacher=(TextView) findViewById(R.id.textview_news_list_cell_teacher);
		mTextViewCellTime=(TextView) findViewById(R.id.textview_news_list_cell_time);
		mTextViewStatus=(TextView) findViewById(R.id.status);
	}
	
	/**
	 * Shows the value for key, or makes the view INVISIBLE when the value is empty. INVISIBLE
	 * rather than GONE keeps the view's space reserved, so the row's layout does not shift.
	 */
	void setText(TextView view,String key){
		if(!TextUtils.isEmpty(mDetail.getString(key))){
			view.setText(mDetail.getString(key));
			view.setVisibility(View.VISIBLE);
		}else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void bindData() {
		setText(mTextViewCellTitle, "title");
        setText(mTextViewCellTeacher, "nickName");
        setText(mTextViewCellTime, "postTime");
		// With no imgUrl, the rectangle error placeholder is loaded as the image itself.
		if(!TextUtils.isEmpty(mDetail.getString("imgUrl"))){
			Picasso.with(getContext()).load(mDetail.getString("imgUrl"))
			.placeholder(R.drawable.common_image_rectangle_placeholder_error)
			.error(R.drawable.common_image_rectangle_placeholder_error)
			.into(mImageView);

		}else{
			Picasso.with(getContext()).load(R.drawable.common_image_rectangle_placeholder_error).into(mImageView);
			
		}
		 // Status values 1 to 4 each set the badge text, color and background; for example, 3
		 // gives red '名额已满' on the red corner background. Any other value matches no case and
		 // leaves the badge's text, visibility and style untouched.
		 int status = mDetail.getInt("status");
		 switch (status)
		 {
		 case 1:
			 mTextViewStatus.setText("报名");
			 mTextViewStatus.setVisibility(View.VISIBLE);
			 mTextViewStatus.setTextColor(getContext().getResources().getColor(R.color.green));
			 mTextViewStatus.setBackgroundResource(R.drawable.common_green_corner_bg);
			 break;
		 case 2:
			 mTextViewStatus.setText("已报名");
			 mTextViewStatus.setVisibility(View.VISIBLE);
			 mTextViewStatus.setTextColor(getContext().getResources().getColor(R.color.white));
			 mTextViewStatus.setBackgroundResource(R.drawable.common_corner_2dp_green_bg);
			 break;
		 case 3:
			 mTextViewStatus.setText("名额已满");
			 mTextViewStatus.setVisibility(View.VISIBLE);
			 mTextViewStatus.setTextColor(getContext().getResources().getColor(R.color.red));
			 mTextViewStatus.setBackgroundResource(R.drawable.common_red_corner_bg);
			 break;
		 case 4:
			 mTextViewStatus.setText("已过期");
			 mTextViewStatus.setVisibility(View.VISIBLE);
			 mTextViewStatus.setTextColor(getContext().getResources().getColor(R.color.white));
			 mTextViewStatus.setBackgroundResource(R.drawable.common_grey_corner_bg);
			 break;

		 }
	}
	
}
