/*
 * Stand-in for the Baidu map SDK's RouteOverlay (the SDK's renderer can't be had): the layer that
 * holds one route over a MapView. Nothing is drawn; it keeps the route's points and gives their
 * extent in micro-degrees (0 before setData).
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	private Activity activity;
	private MapView mapView;
	private List<GeoPoint> points = new ArrayList<GeoPoint>();

	public RouteOverlay(Activity activity, MapView mapView) {
		this.activity = activity;
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		points = new ArrayList<GeoPoint>(route.getPoints());
	}

	public int getLatSpanE6() {
		return span(true);
	}

	public int getLonSpanE6() {
		return span(false);
	}

	private int span(boolean latitude) {
		if (points.isEmpty()) {
			return 0;
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (GeoPoint point : points) {
			int value = latitude ? point.getLatitudeE6() : point.getLongitudeE6();
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		return max - min;
	}
}
