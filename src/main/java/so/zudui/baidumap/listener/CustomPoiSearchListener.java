/*
 * Receives Baidu search callbacks and forwards successful results to UI handlers. A reverse
 * geocode sends its city name to cityHandler with GET_CITY_NAME. A POI search sends the list of
 * all found POIs to getCustomPoisHandler with GET_CUSTOM_POIS. Every failure only shows a toast
 * through the stored context, so neither handler gets a message for it.
 */
package so.zudui.baidumap.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;

import so.zudui.constants.HandlerConditions;

public class CustomPoiSearchListener extends MKSearchListenerImpl {
    
	private Handler getCustomPoisHandler;
	private Handler cityHandler;
	private Context context;

	public CustomPoiSearchListener(Context context, Handler getCustomPoisHandler, Handler cityHandler) {
		this.context = context;
		this.getCustomPoisHandler = getCustomPoisHandler;
		this.cityHandler = cityHandler;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		// A failed reverse geocode sends no city.
		if (iError != 0 || result == null) {
			Toast.makeText(context, "搜索出错啦..", Toast.LENGTH_SHORT).show();
			return;
		}
		MKGeocoderAddressComponent addrComponent = result.addressComponents;
		String city = addrComponent.city;
		Message cityMsg = cityHandler.obtainMessage(HandlerConditions.GET_CITY_NAME, city);
		cityHandler.sendMessage(cityMsg);
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type,int error) {
		// 100：未找到结果
		if (error == 100) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		
		} else if (error == 0 && result != null) {
			
			Message msg = getCustomPoisHandler.obtainMessage(HandlerConditions.GET_CUSTOM_POIS, result.getAllPoi());
			getCustomPoisHandler.sendMessage(msg);
			
		} else {
			Toast.makeText(context, "搜索出错啦..", Toast.LENGTH_SHORT).show(); 
		}
	}
}
