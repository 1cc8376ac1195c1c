/*
 * Wraps a Baidu MapView to forward its lifecycle, read the camera state, center on the device's
 * first location fix and report the address under the map center. A caller's listener and a
 * geocoder callback share one map status listener, which is installed only while at least one of
 * them is set. When a pan or zoom ends, the new center goes to BDApiGeoCoder, which debounces it
 * and reports the address. onDestroy stops the location client and the geocoder.
 */
package com.zalvoria.libsv1.misc.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class BDMapViewUtil {
	private MapView				mMapView				= null;
	private BaiduMap							mBaiduMap			= null;

	// 定位相关
	private boolean						mIsFirstLoc					= true;					// 是否首次定位
	private LocationClient	mLocClient;
	
	// 根据地理位置获取poi信息
	private BDApiGeoCoder				mGeoCoder= new BDApiGeoCoder();
	
	// map变化监听
	private BaiduMap.OnMapStatusChangeListener	mMapStatusChangeListener= null;

	// 定位监听
	private MyLocationListenner				mMapLocationListener	= new MyLocationListenner();
	
	public BDMapViewUtil(MapView mapview) {
		mMapView=mapview;
		mBaiduMap=mMapView.getMap();
	}
	
	private void changeMapStatusListener() {
		// The map listener is cleared only when neither a caller listener nor a geocoder callback
		// is set.
		if (mMapStatusChangeListener==null&&!mGeoCoder.hasCallBack()) {
			mBaiduMap.setOnMapStatusChangeListener(null);
		} else {
			// A fresh wrapper is installed on every change. It reads mMapStatusChangeListener when
			// each event fires, so a later replacement takes effect at once.
			mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                /**
                 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
                 * @param status 地图状态改变开始时的地图状态
                 */
                public void onMapStatusChangeStart(MapStatus status){
                	if (mMapStatusChangeListener!=null) {
                		mMapStatusChangeListener.onMapStatusChangeStart(status);
                	}
                }
                /**
                 * 地图状态变化中
                 * @param status 当前地图状态
                 */
                public void onMapStatusChange(MapStatus status){
                	if (mMapStatusChangeListener!=null) {
                		mMapStatusChangeListener.onMapStatusChange(status);
                	}
                }
                /**
                 * 地图状态改变结束
                 * @param status 地图状态改变结束后的地图状态
                 */
                public void onMapStatusChangeFinish(MapStatus status){
					// The geocoder receives the new center before the caller's own finish callback
					// runs.
					if (status!=null&&status.target!=null&&mGeoCoder!=null) {
						mGeoCoder.updateLocation(status.target);
					}
                	if (mMapStatusChangeListener!=null) {
                		mMapStatusChangeListener.onMapStatusChangeFinish(status);
                	}
                }
            });
		}
	}
	
	public void setOnMapStatusChangeListener(BaiduMap.OnMapStatusChangeListener l) {
		mMapStatusChangeListener = l;
		changeMapStatusListener();
	}
	/**
	 * A non-null callback triggers an immediate lookup of the current center, so the caller gets
	 * an address without waiting for the map to move.
	 */
	public void setPositionChangedListener(BDApiGeoCoderCallBack callback) {
		if (callback==null) {
			mGeoCoder.setCallBack(null);
			changeMapStatusListener();
		} else {
			mGeoCoder.setCallBack(callback);
			mGeoCoder.updateLocation(getLatLngCenter());
			changeMapStatusListener();
		}
	}
	/**
	 * Zoom and rotation read 0, and the center reads null, when the map has no status yet.
	 */
	public float getCurrentZoom() {
		MapStatus status=mBaiduMap.getMapStatus();
		return (status==null?0:status.zoom);
	}
	public float getCurrentRotate() {
		MapStatus status=mBaiduMap.getMapStatus();
		return (status==null?0:status.rotate);
	}
	public LatLng getLatLngCenter() {
		MapStatus status=mBaiduMap.getMapStatus();
		return (status==null?null:status.target);
	}

	public void setMapTypeNormal() {
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
	}
	
	public void hideDefaultControls() {
		// 隐藏比例尺、缩放按钮
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
	}
	
	/**
	 * 定位到当前地点
	 */
	public synchronized void locateToCurrentPosition() {
		// The client is created and started only once; later calls do nothing, and it keeps
		// running until onDestroy stops it.
		if (mLocClient==null) {
			mLocClient = new LocationClient(mMapView.getContext());
			mLocClient.registerLocationListener(mMapLocationListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(500);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			option.setAddrType("all");
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	/**
	 * The MapView is destroyed first; then the location client is stopped, and the geocoder is
	 * shut down and loses its callback.
	 */
	public void onDestroy() {
		mMapView.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mGeoCoder.onDestroy();
	}
	
	public void onResume() {
		mMapView.onResume();
	}
	
	public void onPause() {
		mMapView.onPause();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 没有位置数据或地图时不处理
			if (location == null || mMapView == null) {
				return;
			}
			// Only the first fix is used: it sets the location marker, zooms to level 12, animates
			// to the fix and looks up its address if a callback is set. Later fixes are ignored.
			if (mIsFirstLoc) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				if (mIsFirstLoc) {
					mIsFirstLoc = false;
					MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(12);
					mBaiduMap.setMapStatus(u);
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
					if (mGeoCoder.hasCallBack()) {
						mGeoCoder.updateLocation(ll);
					}
				}
			}
		}

		/**
		 * Has no body; POI data from the location SDK is not used here.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
