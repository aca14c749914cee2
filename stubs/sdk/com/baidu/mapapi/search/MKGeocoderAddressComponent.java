/*
 * Stand-in for the Baidu search SDK's MKGeocoderAddressComponent (the SDK can't be had): the parts
 * of a reverse-geocoded address, only the city the app reads.
 */
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String city;
}
