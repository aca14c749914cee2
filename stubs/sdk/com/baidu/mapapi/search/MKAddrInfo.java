/*
 * Stand-in for the Baidu search SDK's MKAddrInfo (the SDK can't be had): a reverse-geocode result,
 * the fields the app reads.
 */
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
