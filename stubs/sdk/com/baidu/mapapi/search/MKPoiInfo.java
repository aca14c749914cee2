/*
 * Stand-in for the Baidu search SDK's MKPoiInfo (the SDK can't be had): one place found by a search,
 * the fields the app reads.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public GeoPoint pt;
}
