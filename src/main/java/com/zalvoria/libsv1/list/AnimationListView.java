/*
 * Adds a layout animation to DataListView: each row fades in while sliding up into place over 200
 * ms, one row after another. The controller is installed in init, which every superclass
 * constructor calls. setupData schedules it again after the rows are replaced, so the animation
 * replays each time new data is set.
 */
package com.zalvoria.libsv1.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.zalvoria.libsv1.data.model.DataResult;

/**
 * DataListView whose rows fade and slide in, one after the other, each time new data is set.
 */
public class AnimationListView extends DataListView {
	public AnimationListView(Context context) {
		super(context);
	}

	public AnimationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		setLayoutAnimation(buildLayoutAnimation());
	}

	static LayoutAnimationController buildLayoutAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// The vertical start is 0.5 of the row's own height below its place, ending at 0; there is
		// no horizontal movement.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(200);
		// A delay of 0.15 starts each row 15% of 200 ms, that is 30 ms, after the row before it.
		return new LayoutAnimationController(set, 0.15f);
	}

	@Override
	public void setupData(DataResult result) {
		super.setupData(result);
		// The animation is scheduled only after the superclass has replaced the rows, so the new
		// rows are the ones animated.
		scheduleLayoutAnimation();
	}
}
