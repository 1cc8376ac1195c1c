/*
 * Adds a layout animation to DataGridView: each cell fades in and grows from 80% to full size
 * about its own center over 200 ms. The controller is installed in init, which every superclass
 * constructor calls. setupData schedules it again, so the animation replays for each new data set.
 */
package com.zalvoria.libsv1.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;

import com.zalvoria.libsv1.data.model.DataResult;

/**
 * DataGridView whose items fade and grow in, one after the other, each time new data is set.
 */
public class AnimationGridView extends DataGridView {
	public AnimationGridView(Context context) {
		super(context);
	}

	public AnimationGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		setLayoutAnimation(buildLayoutAnimation());
	}

	static LayoutAnimationController buildLayoutAnimation() {
		// Passing true makes the alpha and scale parts share one interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(200);
		// A delay of 0.1 starts each cell 10% of 200 ms, that is 20 ms, after the one before it.
		return new LayoutAnimationController(set, 0.1f);
	}

	@Override
	public void setupData(DataResult result) {
		super.setupData(result);
		// This is scheduled after super.setupData, so the adapter already holds the new rows when
		// the cells are laid out.
		scheduleLayoutAnimation();
	}
}
