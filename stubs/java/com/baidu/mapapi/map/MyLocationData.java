// Stand-in for the Baidu map SDK's MyLocationData (not served here): the user's point shown on
// the map.
package com.baidu.mapapi.map;

public class MyLocationData {

	final float accuracy;
	final double latitude;
	final double longitude;

	private MyLocationData(Builder builder) {
		accuracy = builder.mAccuracy;
		latitude = builder.mLatitude;
		longitude = builder.mLongitude;
	}

	public static class Builder {
		private float mAccuracy;
		private double mLatitude;
		private double mLongitude;

		public Builder accuracy(float accuracy) {
			mAccuracy = accuracy;
			return this;
		}

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(this);
		}
	}
}
