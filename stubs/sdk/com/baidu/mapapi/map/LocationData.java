/*
 * Stand-in for the Baidu map SDK's LocationData (the SDK can't be had): a location fix as plain
 * public fields, the ones the app reads and writes.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude = 0.0;
	public double longitude = 0.0;
	public float accuracy = 0f;
	public float direction = 0f;
}
