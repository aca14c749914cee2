/*
 * Stand-in for the Baidu map SDK's MapController (the SDK can't be had): moves the centre and the
 * zoom level of its MapView at once (no animation).
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** The closest zoom level at which the span (micro-degrees) fits in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM
				&& (latSpanE6 > mapView.heightOrDefault() * MapView.microDegreesPerPixel(zoom)
				|| lonSpanE6 > mapView.widthOrDefault() * MapView.microDegreesPerPixel(zoom))) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}
}
