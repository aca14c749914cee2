/*
 * Mutable holder for one place on the Baidu map: name, address, city, phone number and GeoPoint
 * coordinates. Fields are set one by one; PoiListUtil fills them from a search result.
 */
package so.zudui.baidumap.entity;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图上的一个地点
 */
public class Poi {

	private String poiName;
	private String poiAddress;
	private String poiCity;
	private String poiTelephoneNo;
	/**
	 * Baidu map coordinate; null until set.
	 */
	private GeoPoint poiGeoPoint;

	/**
	 * Every field starts null and none is required, so a getter may return null.
	 */
	public Poi() {

	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}

	public String getPoiCity() {
		return poiCity;
	}

	public void setPoiCity(String poiCity) {
		this.poiCity = poiCity;
	}

	//城市名即poiCity
	public void setPoiCityName(String poiCityName) {
		this.poiCity = poiCityName;
	}

	public String getPoiTelephoneNo() {
		return poiTelephoneNo;
	}

	public void setPoiTelephoneNo(String poiTelephoneNo) {
		this.poiTelephoneNo = poiTelephoneNo;
	}

	public GeoPoint getPoiGeoPoint() {
		return poiGeoPoint;
	}

	public void setPoiGeoPoint(GeoPoint poiGeoPoint) {
		this.poiGeoPoint = poiGeoPoint;
	}

}
