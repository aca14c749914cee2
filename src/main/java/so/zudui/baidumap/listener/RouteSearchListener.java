/*
 * Forwards reverse-geocode and driving-route search results to two handlers. The city name goes to
 * cityHandler with GET_CITY_NAME, and a driving route result goes to drawRouteHandler with
 * GET_DRIVING_ROUTE.
 */
package so.zudui.baidumap.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;

import so.zudui.constants.HandlerConditions;

/** 
 * 类 名：RouteSearchListener
 * 描 述：百度图层  路径规划监听类
 */

public class RouteSearchListener extends MKSearchListenerImpl {
    
	private Handler drawRouteHandler;
	private Handler cityHandler;

	public RouteSearchListener(Handler drawRouteHandler, Handler cityHandler) {
		this.drawRouteHandler = drawRouteHandler;
		this.cityHandler = cityHandler;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		// A failed reverse geocode sends code 0 with no city, so the route search still follows.
		if (iError != 0 || result == null) {
			cityHandler.sendEmptyMessage(0);
			return;
		}
		MKGeocoderAddressComponent addrComponent = result.addressComponents;
		String city = addrComponent.city;
		Message cityMsg = cityHandler.obtainMessage(HandlerConditions.GET_CITY_NAME, city);
		cityHandler.sendMessage(cityMsg);
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result,
			int iError) {
		// Only a null result is dropped. iError is not consulted, so any non-null result is posted
		// whatever its code.
		if (result != null) {
			Message routeResultMsg = drawRouteHandler.obtainMessage(HandlerConditions.GET_DRIVING_ROUTE, result);
			drawRouteHandler.sendMessage(routeResultMsg);
		}
	}

}
