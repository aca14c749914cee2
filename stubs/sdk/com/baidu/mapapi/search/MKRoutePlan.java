/*
 * Stand-in for the Baidu search SDK's MKRoutePlan (the SDK can't be had): one plan of a route
 * search, made of routes.
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKRoutePlan {
	private List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
