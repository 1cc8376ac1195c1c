/*
 * Turns a map coordinate into an address by calling a Baidu reverse-geocoding HTTP endpoint and
 * passing the parsed result to one registered callback. updateLocation debounces bursts of
 * positions with a 200 ms timer; the timer runs fetchNewPoiInfo, which starts a background task.
 * Only the most recently started task may deliver its result. Shared state is guarded by the
 * object's monitor, and after onDestroy every later update or fetch is ignored.
 */
package com.zalvoria.libsv1.misc.location;

import com.baidu.mapapi.model.LatLng;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.net.http.DataHttpConnection;
import com.zalvoria.libsv1.task.SilentTask;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BDApiGeoCoder {
	private BDApiGeoCoderCallBack		mCallBack;

	private SilentTask	mGeoCoderTask		= null;	// poi获取线程
	private LatLng					mLocation			= null;
	private boolean					mHasFinished		= false;				// 是否已结束

	private Timer					mGeoCoder			= null;					// 异步任务线程
	
	private String buildGeoCoderUrl(LatLng position) {
		StringBuffer sb = new StringBuffer();
		String kwbAk = "YOUR_BAIDU_AK";
		sb.append("http://api.map.baidu.com/geocoder/v2/");
		sb.append("?ak=" + kwbAk);
		// Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so latitude
		// 31.217464 and longitude 121.618784 become "31.217464,121.618784".
		sb.append("&location=" + String.format(Locale.US, "%f,%f", position.latitude, position.longitude));
		sb.append("&output=json");
		sb.append("&pois=0");
		return sb.toString();
	}

	public synchronized boolean hasCallBack() {
		return mCallBack != null;
	}

	public synchronized void setCallBack(BDApiGeoCoderCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * Each call cancels the pending timer and schedules a new one, so three calls within 100 ms
	 * produce a single fetch 200 ms after the last call, using the last location.
	 */
	public synchronized void updateLocation(LatLng location) {
		if (!mHasFinished) {
			this.mLocation = location;
			if (mGeoCoder != null) {
				mGeoCoder.cancel();
			}
			mGeoCoder = new Timer();
			mGeoCoder.schedule(new TimerTask() {
				@Override
				public void run() {
					fetchNewPoiInfo();
				}
			}, 200);
		}
	}

	// 获取地点信息
	public synchronized void fetchNewPoiInfo() {
		if (!mHasFinished) {
			// A new task replaces the current one without cancelling it; the older task still
			// runs, but the identity check in onGeoCoderTaskFinished drops its result.
			mGeoCoderTask = new SilentTask() {
				private BDApiPoiResult	mPoiFetchResult	= new BDApiPoiResult();

				@Override
				protected DataResult doInBackground(String... params) {
					// mLocation is read when the background work starts, so it may be newer than
					// the location that scheduled this task.
					mPoiFetchResult.location = mLocation;
					try {
						DataHttpConnection conn = new DataHttpConnection();
						byte[] poiBytes = conn.Request(buildGeoCoderUrl(mLocation));
						// Status values: the service's own status for a parsed reply, -3 when the
						// reply has no result object, -1 for a missing body or an HTTP status
						// outside 200 to 300, and -2 for any exception.
						if (poiBytes != null && conn.getStatusCode() >= 200 && conn.getStatusCode() <= 300) {
							String poiString = new String(poiBytes);
							JSONObject poiJson = new JSONObject(poiString);
							this.mPoiFetchResult.status = poiJson.optInt("status");
							final JSONObject poiResult = poiJson.optJSONObject("result");
							if (poiResult == null) {
								this.mPoiFetchResult.status = -3;
							} else {
								this.mPoiFetchResult.formatted_address = poiResult.optString("formatted_address", "");
								this.mPoiFetchResult.cityCode = poiResult.optString("cityCode", "");
								this.mPoiFetchResult.sematic_description = poiResult.optString("sematic_description", "");
								this.mPoiFetchResult.business = poiResult.optString("business", "");
								
								JSONObject addressComponent = poiResult.optJSONObject("addressComponent");
								if (addressComponent!=null) {
									this.mPoiFetchResult.city = addressComponent.optString("city", "");
									this.mPoiFetchResult.country = addressComponent.optString("country", "");
									this.mPoiFetchResult.direction = addressComponent.optString("direction", "");
									this.mPoiFetchResult.distance = addressComponent.optString("distance", "");
									this.mPoiFetchResult.district = addressComponent.optString("district", "");
									this.mPoiFetchResult.province = addressComponent.optString("province", "");
									this.mPoiFetchResult.street = addressComponent.optString("street", "");
									this.mPoiFetchResult.street_number = addressComponent.optString("street_number", "");
									this.mPoiFetchResult.country_code = addressComponent.optString("country_code", "");
								}
							}
						} else {
							this.mPoiFetchResult.status = -1;
						}
					} catch (Throwable e) {
						this.mPoiFetchResult.status = -2;
					}
					// The task returns null; the outcome travels in mPoiFetchResult, which
					// onTaskFinished passes on.
					return null;
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					setTaskFinished(this);
				}

				@Override
				protected void onCancelled(DataResult dataResult) {
					super.onCancelled(dataResult);
					setTaskFinished(this);
				}

				@Override
				protected void onTaskFinished(DataResult result) {
					BDApiGeoCoder.this.onGeoCoderTaskFinished(this, mPoiFetchResult);
				}

			};
			mGeoCoderTask.execute();
		}
	}

	/**
	 * The slot is cleared only when the cancelled task is still the current one, so a newer task
	 * is left untouched.
	 */
	private synchronized void setTaskFinished(SilentTask task) {
		if (task == mGeoCoderTask) {
			mGeoCoderTask = null;
		}
	}

	private synchronized void onGeoCoderTaskFinished(SilentTask task, BDApiPoiResult result) {
		if (task == mGeoCoderTask) {
			mGeoCoderTask = null;
			if (mCallBack != null) {
				mCallBack.onReceivePoiResult(result);
			}
		}
	}

	/**
	 * The finished flag is set first, so a timer task already waiting on the monitor finds it set
	 * and starts nothing. Errors raised while cancelling are ignored.
	 */
	public synchronized void onDestroy() {
		mHasFinished = true;
		if (mGeoCoderTask != null) {
			try {
				mGeoCoderTask.cancel(true);
			} catch (Throwable e) {
			}
			mGeoCoderTask = null;
		}
		if (mGeoCoder != null) {
			try {
				mGeoCoder.cancel();
			} catch (Throwable e) {
			}
			mGeoCoder = null;
		}
		mCallBack = null;
	}
}
