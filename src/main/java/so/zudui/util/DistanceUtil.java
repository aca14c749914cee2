/*
 * Labels the great-circle distance from the logged-in user to a point, computed by the haversine
 * formula on a sphere with the equatorial radius.
 */
package so.zudui.util;

import java.util.Locale;

import so.zudui.entity.User;

/**
 * 计算当前用户到某个位置的距离
 */
public class DistanceUtil {

	//地球半径,单位米
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 当前用户到(latitude, longitude)的距离,不足1公里显示"350m",否则显示"1.2km"
	 */
	public String getDistance(double latitude, double longitude) {
		// mainUser must be stored before this call.
		User mainUser = EntityTableUtil.getMainUser();
		double meters = getMeters(mainUser.getLatitude(), mainUser.getLongitude(), latitude, longitude);
		if (meters < 1000) {
			// The cast truncates, so 999.9 m shows as "999m"; 1534 m shows as "1.5km", always with
			// a dot since Locale.US is fixed.
			return (int) meters + "m";
		}
		return String.format(Locale.US, "%.1fkm", meters / 1000);
	}

	/**
	 * 两个经纬度之间的球面距离(米)
	 */
	private double getMeters(double lat1, double lon1, double lat2, double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
