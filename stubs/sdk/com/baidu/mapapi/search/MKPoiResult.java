/*
 * Stand-in for the Baidu search SDK's MKPoiResult (the SDK can't be had): the places one search
 * found.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private ArrayList<MKPoiInfo> allPoi;

	MKPoiResult(ArrayList<MKPoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return allPoi;
	}
}
