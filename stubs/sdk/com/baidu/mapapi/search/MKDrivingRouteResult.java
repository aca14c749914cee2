/*
 * Stand-in for the Baidu search SDK's MKDrivingRouteResult (the SDK can't be had): the plans a
 * driving search found.
 */
package com.baidu.mapapi.search;

import java.util.List;

public class MKDrivingRouteResult {
	private List<MKRoutePlan> plans;

	MKDrivingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
