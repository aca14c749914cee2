package so.zudui.baidumap.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;

import java.util.ArrayList;
import java.util.List;

import so.zudui.constants.HandlerConditions;
import so.zudui.publish.LocationPickerPage;

/** 
 * 类 名：PoiSearchListener
 * 描 述：POI搜索及反向地理编码监听类
 */
public class PoiSearchListener extends MKSearchListenerImpl {

	public static final int POI_CIRCLE = 10;
	public static final int POI_CUSTOM = 11;
	
	private Handler getPoiListHandler;
	private Handler getReverseHandler;
	
	private List<MKPoiInfo> targetPoints; 
	
	private String[] key;
	private MKSearch mkSearch;
	/**
	 * Static, so progress through key is shared by every instance.
	 */
	private static int count = 0; // 记数变量
	
	/* 实际使用时，使用setter方法设为其他标示 */
	private int flag = POI_CIRCLE;
	
	public PoiSearchListener (Handler getPoiListHandler,Handler getReverseHandler,String[] key,MKSearch mkSearch) {
		this.targetPoints = new ArrayList<MKPoiInfo>();
		this.getPoiListHandler = getPoiListHandler;
		this.getReverseHandler = getReverseHandler;
		this.key = key;
		this.mkSearch = mkSearch;
	}
	
	public void setFlag(int flag){
		 this.flag = flag;
	}
	
	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {	//type为搜索枚举,iError为错误码
		
		// Keys are searched one at a time. Each result triggers the search for the next key, and
		// all hits are gathered in one list.
		if (flag == POI_CIRCLE) {
			if (count == 0) {
				/* count是静态变量，开始新的一轮搜索时先清空集合 */
				targetPoints.clear(); 
			}
			count++;
			// This applies only when the last key also returned nothing. The empty list is sent
			// (judgeTheResult resets count).
			if (result == null && targetPoints.isEmpty() && count == key.length) {
				/* 所有关键字都已搜索完且没有任何结果，不再继续搜索 */
				judgeTheResult();
			} else {
				if (result != null && result.getAllPoi() != null) {
					targetPoints.addAll(result.getAllPoi());				
				}
			judgeTheResult();
			}
		} else if (flag == POI_CUSTOM){		
			// Only the latest result is kept. A null result sends the empty list.
			targetPoints.clear();
			
			if (result != null) {
				if (result.getAllPoi() != null) {
					targetPoints.addAll(result.getAllPoi());		
				}
			}
			// The handler receives targetPoints itself, which a later search clears and
			// refills.
			Message poiCustomResultMsg = getPoiListHandler.obtainMessage(HandlerConditions.GET_POI_RESULT, targetPoints); // 查询到的目标的POI点缓存为targetPoints
			getPoiListHandler.sendMessage(poiCustomResultMsg);
		}
	}
	
	/**
	 * With three keys, the first two results start searches for key[1] and key[2]. The third
	 * result sends the list with code 141. Nearby searches use LocationPickerPage's center point
	 * and radius.
	 */
	private void judgeTheResult() {
		if (count == key.length) {
			count = 0; 
			// 所有关键字搜索完毕，重置计数，避免下次搜索时结果累加
			Message poiResultMsg = getPoiListHandler.obtainMessage(HandlerConditions.GET_POI_RESULT, targetPoints); // 查询到的目标的POI点缓存为targetPoints
			getPoiListHandler.sendMessage(poiResultMsg);
		}else {
			/* 继续搜索下一个关键字 */
			try {
				mkSearch.poiSearchNearBy(key[count], LocationPickerPage.centerGeoPoint, LocationPickerPage.searchRadius);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		// The reverse-geocoding result is passed on as it is, with code 142; a failed one is dropped.
		if (iError != 0 || result == null) {
			return;
		}
		Message poiResultMsg = getReverseHandler.obtainMessage(HandlerConditions.GET_MY_ADDRESS_RESULT, result); // 获得的反向编码结果
		getReverseHandler.sendMessage(poiResultMsg);
	}
}
