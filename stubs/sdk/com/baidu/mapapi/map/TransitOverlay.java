/*
 * Stand-in for the Baidu map SDK's TransitOverlay (the SDK's renderer can't be had): a layer for a
 * public-transport plan over a MapView. The app only builds it empty and adds it; nothing is drawn.
 */
package com.baidu.mapapi.map;

import android.app.Activity;

public class TransitOverlay extends Overlay {
	private Activity activity;
	private MapView mapView;

	public TransitOverlay(Activity activity, MapView mapView) {
		this.activity = activity;
		this.mapView = mapView;
	}
}
