/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the SDK needs a device location
 * service and can't be had): the callbacks LocationClient reports to.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
