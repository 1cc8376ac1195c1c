/*
 * Cuts the part of an image that is visible inside this layout, using the matrix of the single
 * ClipZoomImageView it holds, which fills the layout from its top-left corner.
 */
package com.zalvoria.libsv2.page.classcircle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 图片裁剪布局：整个布局即裁剪区域，内含可缩放拖动的ClipZoomImageView
 */
public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView mZoomImageView;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The zoom view is created in code rather than read from XML, so the getter always returns
		// this child.
		mZoomImageView = new ClipZoomImageView(context);
		addView(mZoomImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ClipZoomImageView getmZoomImageView() {
		return mZoomImageView;
	}

	/**
	 * 按当前缩放和位置裁出布局内可见的图片部分(图片隐藏时也照样裁剪)
	 */
	public Bitmap clip() {
		// The layout must already be measured, because Bitmap.createBitmap rejects a zero width or
		// height. With no drawable, the result is a blank bitmap of the layout's size.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Drawable drawable = mZoomImageView.getDrawable();
		if (drawable != null) {
			Canvas canvas = new Canvas(bitmap);
			// The canvas is the same size as the zoom view, so drawing through its image matrix
			// reproduces the on-screen pixels. For example, at a translation of (-540, 0), the
			// image column at 540 lands on column 0.
			canvas.concat(mZoomImageView.getImageMatrix());
			drawable.draw(canvas);
		}
		return bitmap;
	}
}
