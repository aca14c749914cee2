/*
 * Stand-in for the Baidu search SDK's MKPlanNode (the SDK can't be had): the start or end of a
 * route search, given as a point.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
}
