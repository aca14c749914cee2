/*
 * Stand-in for the Baidu map SDK's BMapManager (the SDK's map engine can't be had): the
 * application-wide handle the app creates once and passes to MapView and MKSearch.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private Context context;

	public BMapManager(Context context) {
		this.context = context;
	}
}
