/*
 * Stand-in for the Baidu search SDK's MKSearchListener (the SDK's search server can't be had): the
 * results MKSearch reports, only the ones the app's listeners take.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {

	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);
}
