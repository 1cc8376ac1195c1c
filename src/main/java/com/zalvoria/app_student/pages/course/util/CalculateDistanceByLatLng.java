package com.zalvoria.app_student.pages.course.util;

/**
 * Distance text between two points on the earth (great-circle distance).
 */
public class CalculateDistanceByLatLng {
	/**
	 * 6378137 m is the WGS-84 equatorial radius, so results come out a little longer than with a
	 * mean radius.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * Under 1000 m the text is in whole metres ("350m"), else in kilometres with one decimal
	 * ("1.2km").
	 */
	public static String getDistanceStr(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine form, which stays accurate for points only metres apart.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		double meters = s * EARTH_RADIUS;
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		// Locale.US keeps the decimal point a dot; for example, 1234 m gives "1.2km".
		return String.format(java.util.Locale.US, "%.1fkm", meters / 1000);
	}
}
