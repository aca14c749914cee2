/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK can't be had): the settings
 * the app gives LocationClient, only the setters it calls.
 */
package com.baidu.location;

/**
 * Only addrType affects this stub; the SDK honours every setting.
 */
public class LocationClientOption {
	boolean openGps = false;
	String addrType = "";
	String coorType = "bd09ll";
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the city, street and address with each fix */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
