/*
 * Stand-in for the Baidu map SDK's MKMapViewListener (the SDK can't be had): the map events the
 * app listens to. The stand-in MapView reports onMapMoveFinish when the user drags the map.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onClickMapPoi(MapPoi mapPoi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();

	void onMapMoveFinish();
}
