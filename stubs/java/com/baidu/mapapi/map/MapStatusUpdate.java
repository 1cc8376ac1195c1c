// Stand-in for the Baidu map SDK's MapStatusUpdate (not served here): a change of centre or of
// zoom level, made by MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng mTarget;
	private final float mZoom;

	MapStatusUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		LatLng target = mTarget != null ? mTarget : status.target;
		return new MapStatus(target, mZoom > 0 ? mZoom : status.zoom, status.rotate);
	}
}
