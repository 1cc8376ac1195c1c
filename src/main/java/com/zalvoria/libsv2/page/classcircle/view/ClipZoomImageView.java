/*
 * Shows one image under a matrix that fitImage first sets to centre-crop, and sets again on each
 * new drawable and each size change. Pinches and drags then change that matrix. Each gesture step
 * ends in applyMatrix, which shifts the image back until no view edge shows past it. The pinch
 * scale is held between the fitted scale and MAX_SCALE times it, so ClipImageLayout can take the
 * view area straight from the matrix.
 */
package com.zalvoria.libsv2.page.classcircle.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片，图片始终铺满整个视图(即裁剪区域)
 */
public class ClipZoomImageView extends ImageView {

	/**
	 * A multiple of mInitScale, not an absolute scale.
	 */
	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * The centre-crop scale from fitImage. It stays 1 until both a drawable and a non-zero size
	 * are known.
	 */
	private float mInitScale = 1f;
	private float mLastX, mLastY;
	/**
	 * The finger count of the last handled event. It is set to 0 when a gesture ends, so the next
	 * touch restarts the drag anchor.
	 */
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		this(context, null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Reading only MSCALE_X works because the matrix only ever gets uniform scales and
				// translations.
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamp example: mInitScale 0.5 with a current scale of 1.8 allows at most 2.0. A
				// factor of 1.25 would give 2.25, so the factor becomes 2.0 / 1.8 ≈ 1.11 and the
				// scale lands exactly on the limit.
				if (scale * factor < mInitScale) {
					factor = mInitScale / scale;
				} else if (scale * factor > mInitScale * MAX_SCALE) {
					factor = mInitScale * MAX_SCALE / scale;
				}
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Zooming about the focus point can pull an edge inside the view, so the position
				// is corrected afterwards.
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 按centerCrop铺满并居中 */
	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger ratio covers both axes. For a 1080×1080 view and a 2000×1000 image, max(0.54,
		// 1.08) = 1.08 gives 2160×1080, and the translation on the next line is (-540, 0).
		mInitScale = Math.max(getWidth() * 1f / dw, getHeight() * 1f / dh);
		// The reset throws away any earlier zoom and drag.
		mMatrix.reset();
		mMatrix.postScale(mInitScale, mInitScale);
		mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2, (getHeight() - dh * mInitScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 修正位置，使图片不露出视图边缘，再应用 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Mapping the image's own bounds gives where the image now sits in view coordinates.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		// The scale never drops below the fitted one, so on each axis the image is at least as
		// large as the view. At most one side can show a gap, and moving that side flush closes
		// it.
		if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		// The detector sees every event first. The drag below still runs during a pinch, so the
		// image also follows the centre of the fingers.
		mScaleDetector.onTouchEvent(event);
		int count = event.getPointerCount();
		float x = 0, y = 0;
		// The drag follows the average position of all fingers, not just the first.
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// A change in the number of fingers restarts the drag from the new centre.
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The image moves by how far the finger centre has moved since the previous event.
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			applyMatrix();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}
}
