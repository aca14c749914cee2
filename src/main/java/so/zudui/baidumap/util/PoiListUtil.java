/*
 * Converts a Baidu search result list into Poi objects, keeping the order. It refills one static
 * list on every call instead of building a new one.
 */
package so.zudui.baidumap.util;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;
import java.util.List;

import so.zudui.baidumap.entity.Poi;

/** 
 * 类 名：PoiListUtil
 * 描 述：将百度搜索得到的MKPoiInfo列表转换为Poi列表
 */
public class PoiListUtil {

	/**
	 * 地点选择页的列表Adapter一直持有第一次得到的列表，所以每次都重新填充同一个列表
	 */
	private static List<Poi> poiList = new ArrayList<Poi>();

	private List<MKPoiInfo> mkPoiInfos;

	/**
	 * Keeps the given list by reference; it is read only when createPoiList runs.
	 */
	public PoiListUtil(List<MKPoiInfo> mkPoiInfos) {
		this.mkPoiInfos = mkPoiInfos;
	}

	/**
	 * 每个MKPoiInfo生成一个Poi，顺序不变；返回的列表可以修改
	 */
	public List<Poi> createPoiList() {
		// Clearing first removes the previous search's results from every holder of the returned
		// list. All PoiListUtil instances also share this one output list.
		poiList.clear();
		for (MKPoiInfo mkPoiInfo : mkPoiInfos) {
			Poi poi = new Poi();
			poi.setPoiName(mkPoiInfo.name);
			poi.setPoiAddress(mkPoiInfo.address);
			poi.setPoiCity(mkPoiInfo.city);
			poi.setPoiTelephoneNo(mkPoiInfo.phoneNum);
			poi.setPoiGeoPoint(mkPoiInfo.pt);
			poiList.add(poi);
		}
		return poiList;
	}
}
