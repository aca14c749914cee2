/*
 * Part of the stand-ins for the Baidu location, map and search SDKs (no such class in the SDK): the
 * settings they report, read at call time: zudui.location "lat,lon" (default "39.915,116.404") and
 * zudui.location.city (default "北京市").
 */
package com.baidu.mapapi;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class StandInSettings {

	/** {latitude, longitude} in degrees */
	public static double[] location() {
		String[] latLon = System.getProperty("zudui.location", "39.915,116.404").split(",");
		return new double[] { Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()) };
	}

	public static GeoPoint locationPoint() {
		double[] location = location();
		return new GeoPoint((int) (location[0] * 1e6), (int) (location[1] * 1e6));
	}

	public static String city() {
		return System.getProperty("zudui.location.city", "北京市");
	}
}
