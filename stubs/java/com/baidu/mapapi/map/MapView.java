// Stand-in for the Baidu map SDK's MapView (not served here): a plain placeholder. It fills its
// area with one flat colour and, when the map shows the user's point, marks it with a dot in the
// middle.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private static final int MAP_COLOR = 0xFFE8E4D8;
	private static final int MARK_COLOR = 0xFF2F7FE0;

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(MAP_COLOR);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMap.showsMyLocation()) {
			float radius = 6 * getResources().getDisplayMetrics().density;
			mPaint.setColor(MARK_COLOR);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
			mPaint.setColor(Color.WHITE);
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius / 3, mPaint);
		}
	}
}
