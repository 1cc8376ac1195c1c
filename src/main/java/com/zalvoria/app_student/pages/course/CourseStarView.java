/*
 * Shows five star images that act as a rating input. Tapping a star lights it and every star
 * before it. The rating is read and written as a count from 1, but stored as an index from 0 in
 * mCurrentStartIndex. The view starts at five stars.
 */
package com.zalvoria.app_student.pages.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.app_student.R;

public class CourseStarView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * 设置星级
	 * 
	 * @param iStartSum
	 */
	public void setRating(int iStartSum) {
		// Converts the count to an index, and out-of-range counts are clamped. A count of 0 or
		// below gives 1 star, and a count of 9 gives 5.
		setStarsHighLightIndex(iStartSum - 1);
	}

	public int getRating() {
		// The result stays within 1 to 5 because the stored index is clamped to 0 to 4.
		return mCurrentStartIndex + 1;
	}

	private int mCurrentStartIndex = 0;
	private final ImageView[] mStars = new ImageView[5];
	private final int[] mStarIds = new int[] { R.id.item_star1,
			R.id.item_star2, R.id.item_star3, R.id.item_star4, R.id.item_star5 };

	public CourseStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public CourseStarView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		View layout = LayoutInflater.from(context).inflate(
				R.layout.course_comment_star, this, true);

		// IDs and image slots are paired by position, so mStars[i] is the view with ID
		// mStarIds[i].
		for (int i = 0; i < mStarIds.length && i < mStars.length; i++) {
			mStars[i] = (ImageView) layout.findViewById(mStarIds[i]);
			mStars[i].setOnClickListener(this);
		}

		// 默认5星
		setStarsHighLightIndex(mStars.length - 1);
	}

	/**
	 * 获取当前点击 位置星星时显示的颗数
	 * 
	 * @param v
	 * @return
	 */
	private int getStartViewPos(View v) {
		// A null view, or one whose ID matches no star, falls back to index 0, which is one star.
		if (v != null) {
			int id = v.getId();
			for (int i = 0; i < mStarIds.length; i++) {
				if (mStarIds[i] == id) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 设置索引 starsIndex 亮
	 * 
	 * @param starsIndex
	 */
	private void setStarsHighLightIndex(int starsIndex) {
		// Indices below 1 become 0, and indices of 5 or more become 4. For example, index 2 makes
		// stars 0 to 2 yellow and stars 3 and 4 grey.
		if (starsIndex < 1) {
			starsIndex = 0;
		}
		mCurrentStartIndex = starsIndex >= mStars.length ? mStars.length - 1
				: starsIndex;
		for (int i = 0; i < mStars.length; i++) {
			if (i <= mCurrentStartIndex) {
				mStars[i].setImageResource(R.drawable.star_yellow);
			} else {
				mStars[i].setImageResource(R.drawable.star_grey);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int starIndex = getStartViewPos(view);
		setStarsHighLightIndex(starIndex);
	}
}
