// Stand-in for the Baidu map SDK's MapStatusUpdate (not served here): a change of centre or of
// zoom, made by MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng mTarget;
	private final float mZoomBy;

	MapStatusUpdate(LatLng target, float zoomBy) {
		mTarget = target;
		mZoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status) {
		LatLng target = mTarget != null ? mTarget : status.target;
		return new MapStatus(target, status.zoom + mZoomBy, status.rotate);
	}
}
