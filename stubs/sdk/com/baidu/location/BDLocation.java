/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK can't be had): one location fix as
 * LocationClient reports it, only the getters the app calls.
 */
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	float radius;
	float direction;
	String city;
	String street;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 定位精度（米） */
	public float getRadius() {
		return radius;
	}

	/** 方向（度） */
	public float getDerect() {
		return direction;
	}

	/** null unless the option's address type is "all" */
	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
