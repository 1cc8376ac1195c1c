// Stand-in for the Baidu location SDK's LocationClient (not served here). This machine has no
// location service: the point reported is the one the system property "stubs.location" gives as
// "latitude,longitude" (with "stubs.location.street" and "stubs.location.streetNumber" as its
// address). Such a fix has locType 61; without the property, or with an unreadable one, the
// report has locType 62 (no fix). Reports go to the registered listeners on the main thread, one
// after start() and one per requestLocation()/requestOfflineLocation() while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	static final int LOC_TYPE_FIX = 61;
	static final int LOC_TYPE_NO_FIX = 62;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;
	private boolean mReportPending;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			mReportPending = false;
			if (!mStarted) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		scheduleReport();
	}

	public void stop() {
		mStarted = false;
		mReportPending = false;
		mHandler.removeCallbacks(mReport);
	}

	/**
	 * @return 0 when a report is on its way, 1 when the client is not started.
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		scheduleReport();
		return 0;
	}

	public int requestOfflineLocation() {
		return requestLocation();
	}

	private void scheduleReport() {
		if (!mReportPending) {
			mReportPending = true;
			mHandler.post(mReport);
		}
	}

	private static BDLocation readLocation() {
		BDLocation location = new BDLocation();
		location.setLocType(LOC_TYPE_NO_FIX);
		String value = System.getProperty("stubs.location");
		if (value == null) {
			return location;
		}
		String[] parts = value.split(",");
		if (parts.length != 2) {
			return location;
		}
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		} catch (NumberFormatException e) {
			return location;
		}
		location.setLocType(LOC_TYPE_FIX);
		location.setRadius(10f);
		location.setStreet(System.getProperty("stubs.location.street"));
		location.setStreetNumber(System.getProperty("stubs.location.streetNumber"));
		return location;
	}
}
