/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK needs a device location service
 * and can't be had). start() reports one fix to the registered listeners, synchronously on the
 * calling thread (the app calls start() from its UpdateLocationTasks' background thread and then
 * polls the listener there); no further fixes follow. The fix is the setting zudui.location "lat,lon"
 * (default "39.915,116.404") with the city zudui.location.city (default "北京市").
 */
package com.baidu.location;

import android.content.Context;

import com.baidu.mapapi.StandInSettings;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * scanSpan, openGps and coorType are ignored here, whereas the SDK's client honours them.
	 */
	public void start() {
		BDLocation location = currentLocation();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/** Fixes are reported only by start(), so nothing keeps running to be stopped. */
	public void stop() {
	}

	private BDLocation currentLocation() {
		double[] latLon = StandInSettings.location();
		BDLocation location = new BDLocation();
		location.latitude = latLon[0];
		location.longitude = latLon[1];
		// Fixed radius and heading, where the SDK reports measured ones.
		location.radius = 30f;
		location.direction = 0f;
		if ("all".equals(option.addrType)) {
			location.city = StandInSettings.city();
			location.street = "中心路";
			location.addrStr = location.city + location.street + "1号";
		}
		return location;
	}
}
