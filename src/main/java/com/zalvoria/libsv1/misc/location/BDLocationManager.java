/*
 * Keeps one process-wide Baidu location client that performs a single fix per request and reports
 * it through an app-wide broadcast. A request lazily creates and starts the client. The listener
 * stops the client on the first callback, stores the fix if its type is accepted, and broadcasts
 * either a failure flag or the stored location. getLastLocation falls back to fixed coordinates
 * until a fix has been stored.
 */
package com.zalvoria.libsv1.misc.location;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvoria.libsv1.app.AppMain;

public class BDLocationManager {
	/**
	 * The action string is the class's toString: "class " followed by the fully qualified name.
	 */
	public static final String  BD_BROADCAST_ACTION	= BDLocationManager.class.toString();
	public static final String	BD_LOCATION_KEY			= "location";
	public static final String	BD_FAILED_KEY			= "location-failed";

	// 定位SDK
	private static LocationClient			mLocationClient;
	private static BDLocationListener	mListener			= new MyLocationListener();

	private static BDLocation					mLastLocation		= null;
	private static boolean						mFetchLocationNow	= false;

	public static BDLocation getLastLocation() {
		BDLocation location=mLastLocation;
		if (mLastLocation==null) {
			location=new BDLocation();
			location.setLongitude(121.618784);
			location.setLatitude(31.217464);
		}
		return location;
	}

	/**
	 * While a fix is pending, the flag makes repeated requests reuse the running client instead of
	 * starting it again.
	 */
	private static synchronized void start() {
		if (!mFetchLocationNow) {
			mFetchLocationNow = true;
			initLocationClient();
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
		}
	}

	private static synchronized void stop() {
		mFetchLocationNow = false;
		mLocationClient.stop();
	}

	/**
	 * start runs first so that mLocationClient exists before requestLocation is called on it.
	 */
	public static synchronized boolean requestLocation() {
		start();
		int retCode=mLocationClient.requestLocation();
		return (0==retCode||mFetchLocationNow);
	}

	public static synchronized boolean requestOfflineLocation() {
		start();
		int retCode=mLocationClient.requestOfflineLocation();
		return (0==retCode||mFetchLocationNow);
	}

	private static void initLocationClient() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(AppMain.getApp());
			mLocationClient.registerLocationListener(mListener);
			setupLocationClientOptions();
		}
	}
	private static void setupLocationClientOptions()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Scans every 500 ms are requested, but the listener stops the client after the first
		// result.
		option.setScanSpan(500);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
	}

	/**
	 * 实现定位回调
	 */
	public static class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first makes each request yield one callback and resets the flag, so the
			// next request starts the client again.
			stop();

			if (location==null) {
				Intent intent = new Intent();
				intent.setAction(BD_BROADCAST_ACTION);
				intent.putExtra(BD_FAILED_KEY, true);
				AppMain.getApp().sendBroadcast(intent);
			}else {
				// Only these location types replace the stored fix; any other type still
				// broadcasts, carrying the previous fix or null.
				if (61==location.getLocType()||65==location.getLocType()||66==location.getLocType()||68==location.getLocType()||161==location.getLocType()) {
					mLastLocation=location;
				}
				Intent intent = new Intent();
				intent.setAction(BD_BROADCAST_ACTION);
				intent.putExtra(BD_LOCATION_KEY, mLastLocation);
				AppMain.getApp().sendBroadcast(intent);
			}
		}
	}
}
