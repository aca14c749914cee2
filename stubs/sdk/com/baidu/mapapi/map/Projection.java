/*
 * Stand-in for the Baidu map SDK's Projection (the SDK can't be had): turns a pixel of the MapView
 * into the point shown there, from the view's centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double perPixel = MapView.microDegreesPerPixel(mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		int lat = center.getLatitudeE6() - (int) ((y - mapView.heightOrDefault() / 2) * perPixel);
		int lon = center.getLongitudeE6() + (int) ((x - mapView.widthOrDefault() / 2) * perPixel);
		return new GeoPoint(lat, lon);
	}
}
