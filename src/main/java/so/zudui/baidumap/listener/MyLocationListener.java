/*
 * Caches the latest Baidu location fix for callers to read. Each non-null fix updates the single
 * LocationData object in place and replaces the GeoPoint and Poi with new objects. Until the first
 * fix, getMyGeoPoint and getMyPoi return null.
 */
package so.zudui.baidumap.listener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import so.zudui.baidumap.entity.Poi;

/** 
 * 类 名：MyLocationListener
 * 描 述：my location listener by baidu map api
 */

public class MyLocationListener implements BDLocationListener{
	
	private LocationData locationData = new LocationData();
	private GeoPoint myGeoPoint = null;
	private Poi myPoi = null;
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix leaves every previously cached value unchanged.
		if (location != null) {
			locationData.latitude = location.getLatitude();
			locationData.longitude = location.getLongitude();
			// GeoPoint takes microdegrees, and the cast truncates. For example, a latitude of
			// 39.9151234 × 1e6 gives 39915123.
			myGeoPoint = new GeoPoint((int) (locationData.latitude * 1e6), (int)(locationData.longitude * 1e6));
			
			myPoi = new Poi();
			myPoi.setPoiGeoPoint(myGeoPoint);
			myPoi.setPoiCity(location.getCity());
			myPoi.setPoiAddress(location.getAddrStr());
			myPoi.setPoiName(location.getStreet());
			locationData.accuracy = location.getRadius(); // 获取定位精度
			locationData.direction = location.getDerect(); // 获取方向
		}
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		
	}
	
	public GeoPoint getMyGeoPoint() {
		return myGeoPoint;
	}
	
	public LocationData getMyLocationData() {
		return locationData;
	}

	public Poi getMyPoi() {
		return myPoi;
	}
	
}
