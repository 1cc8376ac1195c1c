// Stand-in for the Baidu location SDK's BDLocation (not served here): one located point, as
// LocationClient reports it and the app stores and passes it on (Parcelable).
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps six fields of one located point; writeToParcel and CREATOR must write and read them in the
 * same order, so a field added to one needs the same place in the other.
 */
public class BDLocation implements Parcelable {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private int mLocType;
	private String mStreet;
	private String mStreetNumber;

	public BDLocation() {
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public float getRadius() {
		return mRadius;
	}

	void setRadius(float radius) {
		mRadius = radius;
	}

	public int getLocType() {
		return mLocType;
	}

	void setLocType(int locType) {
		mLocType = locType;
	}

	public String getStreet() {
		return mStreet;
	}

	void setStreet(String street) {
		mStreet = street;
	}

	public String getStreetNumber() {
		return mStreetNumber;
	}

	void setStreetNumber(String streetNumber) {
		mStreetNumber = streetNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeFloat(mRadius);
		dest.writeInt(mLocType);
		dest.writeString(mStreet);
		dest.writeString(mStreetNumber);
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel source) {
			BDLocation location = new BDLocation();
			location.mLatitude = source.readDouble();
			location.mLongitude = source.readDouble();
			location.mRadius = source.readFloat();
			location.mLocType = source.readInt();
			location.mStreet = source.readString();
			location.mStreetNumber = source.readString();
			return location;
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
