/*
 * Shows a five-star rating whose stars fill from a float progress, drawing full and half stars,
 * and can let a tap set a whole-star rating. initView inflates the layout and collects the five
 * star views, in order, into mStartList. The click, margin and size methods loop over that list.
 * showProgress is the one path that repaints: it resets every star, fills them through setImageCn,
 * then reports the truncated level to an attached StarLevelListener. Taps change the rating only
 * after setmIsClikable(true), because clicks are ignored by default.
 */
package com.zalvoria.libsv2.page.classcircle.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.device.DeviceUtil;
import com.zalvoria.libsv1.misc.ViewUtil;
import com.zalvoria.libsv2.R;

import java.util.ArrayList;

public class KwbStarView extends LinearLayout implements View.OnClickListener {
	/**
	 * Called at the end of every showProgress call, including calls made by taps, with the level
	 * truncated to an int.
	 */
	public interface StarLevelListener {
		void show(View view, int level);
	}

	/**
	 * Last value passed to showProgress, kept as a float; getmProgress exposes it truncated.
	 */
	private float mProgress = 0f;
	private LayoutInflater mInflater;
	private View mLayout;
	private ImageView mFirstStar;
	private ImageView mSecondStar;
	private ImageView mThirdStar;
	private ImageView mFourStar;
	private ImageView mFiveStar;
	private ArrayList<ImageView> mStartList = null;
	/**
	 * Gate checked in onClick; false by default, so the view only displays until this is enabled.
	 */
	private Boolean mIsClikable = false;

	private StarLevelListener mStarListener;

	public void setmStarListener(StarLevelListener starListener) {
		this.mStarListener = starListener;
	}

	public KwbStarView(Context context) {
		super(context);
		this.initView(context);
	}

	public KwbStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	private void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		// Attaches the inflated layout to this view, so the star ids below are looked up inside
		// it.
		mLayout = mInflater.inflate(R.layout.kwb_star_layout, this, true);
		mFirstStar = (ImageView) mLayout.findViewById(R.id.first_star);
		mSecondStar = (ImageView) mLayout.findViewById(R.id.second_star);
		mThirdStar = (ImageView) mLayout.findViewById(R.id.third_star);
		mFourStar = (ImageView) mLayout.findViewById(R.id.four_star);
		mFiveStar = (ImageView) mLayout.findViewById(R.id.five_star);

		mStartList = new ArrayList<ImageView>();
		mStartList.add(mFirstStar);
		mStartList.add(mSecondStar);
		mStartList.add(mThirdStar);
		mStartList.add(mFourStar);
		mStartList.add(mFiveStar);

		// Listeners are set once here; whether a tap does anything is decided later in onClick.
		setKwbStarClick();
	}

	public void showProgress(float progress) {
		mProgress = progress;
        // All five stars are reset to the empty image first, because setImageCn only touches stars
        // that should be filled. Without this, full or half stars from a higher earlier value
        // would remain.
        mFirstStar.setImageDrawable(this.getResources().getDrawable( R.drawable.courseware_icon_star_normal));
        mSecondStar.setImageDrawable(this.getResources().getDrawable( R.drawable.courseware_icon_star_normal));
        mThirdStar.setImageDrawable(this.getResources().getDrawable( R.drawable.courseware_icon_star_normal));
        mFourStar.setImageDrawable(this.getResources().getDrawable( R.drawable.courseware_icon_star_normal));
        mFiveStar.setImageDrawable(this.getResources().getDrawable( R.drawable.courseware_icon_star_normal));

		Drawable starCn = this.getResources().getDrawable(
				R.drawable.courseware_icon_star_selected);
		Drawable halfStarCn = this.getResources().getDrawable(
				R.drawable.courseware_icon_halfstar);

		setImageCn(progress, starCn, halfStarCn);
		if (mStarListener != null) {
			// The cast truncates, so a progress of 3.7 is reported as level 3.
			mStarListener.show(this, (int) progress);
		}
	}

	private void setKwbStarClick() {
		for (ImageView iv : mStartList) {
			if (iv != null) {
				iv.setOnClickListener(this);
			}
		}
	}

	private void setImageCn(float progress, Drawable starCn, Drawable halfStarCn) {
		// Each nested check fills one more star. Star k (counting from 1) is drawn only when
		// progress > k-1, as a half star when progress < k-0.4 and as a full star otherwise. For
		// 2.5, stars 1 and 2 are full, star 3 is half (2.5 < 2.6) and star 4 stays empty. At
		// exactly 3.0, star 3 is full and star 4 stays empty, since 3 > 3 is false. Zero or a
		// negative value leaves all stars empty.
		if (progress > 0) {
			mFirstStar.setImageDrawable(progress < 0.6 ? halfStarCn : starCn);

			if (progress > 1) {
				mSecondStar
						.setImageDrawable(progress < 1.6 ? halfStarCn : starCn);

				if (progress > 2) {
					mThirdStar.setImageDrawable(progress < 2.6 ? halfStarCn
							: starCn);

					if (progress > 3) {
						mFourStar.setImageDrawable(progress < 3.6 ? halfStarCn
								: starCn);

						if (progress > 4) {
							mFiveStar.setImageDrawable(progress < 4.6 ? halfStarCn
									: starCn);
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Identity comparison maps each star view to a whole rating from 1 to 5, so taps never
		// produce half stars.
		if (mIsClikable) {
			if (view == mFirstStar) {
				showProgress(1);
			} else if (view == mSecondStar) {
				showProgress(2);
			} else if (view == mThirdStar) {
				showProgress(3);
			} else if (view == mFourStar) {
				showProgress(4);
			} else if (view == mFiveStar) {
				showProgress(5);
			}
		}
	}

	public void setStarMargin(int margin) {
		// With five stars the check passes, and the right margin goes on every star, the last one
		// included, after margin is converted by DeviceUtil.dip2px.
		if (mStartList.size() > 1) {
			for (int i = 0; i < mStartList.size(); i++) {
				ImageView imageView = mStartList.get(i);
				ViewUtil.width(imageView).setMarginRight(
						DeviceUtil.dip2px(margin));
			}
		}
	}

	public int getmProgress() {
		// Truncates in the same way as the listener level: a stored 4.6 returns 4.
		return (int) mProgress;
	}

	public void setmIsClikable(Boolean mIsClikable) {
		this.mIsClikable = mIsClikable;
	}

	/**
	 * Width and height go to ViewUtil.setSizeDp for each star, so they are passed unconverted.
	 */
	public void setStarSize(int width, int height) {
		for (ImageView iv : mStartList) {
			if (iv != null) {
				ViewUtil.width(iv).setSizeDp(width, height);
			}
		}
	}
}
