// Stand-in for the Baidu map SDK's BaiduMap (not served here): the state behind a MapView. It
// keeps the map status, tells the status listener about each change, and holds the user's
// point; there are no tiles to render.
package com.baidu.mapapi.map;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private static final float DEFAULT_ZOOM = 12f;

	private final MapView mMapView;
	private MapStatus mStatus = new MapStatus(null, DEFAULT_ZOOM, 0f);
	private OnMapStatusChangeListener mStatusListener;
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setMapType(int mapType) {
		mMapType = mapType;
		mMapView.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		mMapView.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		mMapView.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	/**
	 * The Baidu SDK animates this change over time; this stub applies it at once and reports
	 * start, change and finish within this call.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		OnMapStatusChangeListener listener = mStatusListener;
		if (listener != null) {
			listener.onMapStatusChangeStart(mStatus);
		}
		mStatus = update.applyTo(mStatus);
		if (listener != null) {
			listener.onMapStatusChange(mStatus);
			listener.onMapStatusChangeFinish(mStatus);
		}
		mMapView.invalidate();
	}

	boolean showsMyLocation() {
		return mMyLocationEnabled && mMyLocationData != null;
	}
}
