/*
 * Implements every Baidu search callback as an empty method that ignores the result and the error
 * code. A search whose callback a subclass does not override is therefore dropped without any
 * error.
 */
package so.zudui.baidumap.listener;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;

/** 
 * 类 名：MKSearchListenerImpl
 * 描 述：百度搜索监听的默认实现，子类只重写需要的回调
 */
public class MKSearchListenerImpl implements MKSearchListener {

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int iError) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
	}
}
