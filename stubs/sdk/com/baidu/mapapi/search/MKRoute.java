/*
 * Stand-in for the Baidu search SDK's MKRoute (the SDK can't be had): one route as the points it
 * passes, start and end included (RouteOverlay reads them).
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKRoute {
	private List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
