/*
 * Draws a driving route on a Baidu map from the device's position to the shop of the activity held
 * in EntityTableUtil. onCreate builds targetPoi, sets up the map and a location client, then
 * starts UpdateLocationTask, which waits for a nonzero fix. The task then stores myGeoPoint, stops
 * the client, creates the MKSearch and reverse-geocodes the shop. CityHandler records the city and
 * calls searchRoute, and the driving result reaches DrawRouteHandler, which replaces the map
 * overlays with the route. The search object must exist before either lookup runs, and the task's
 * order of steps ensures this.
 */
package so.zudui.publish;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import so.zudui.application.ZuduiApplication;
import so.zudui.baidumap.entity.Poi;
import so.zudui.baidumap.listener.MyLocationListener;
import so.zudui.baidumap.listener.RouteSearchListener;
import so.zudui.base.BaseActivity;
import so.zudui.constants.HandlerConditions;
import so.zudui.entity.Activities;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.util.MapCoordinateUtil;

public class RoutePickerPage extends BaseActivity{	
	
	/**
	 * The destination, built in getInfoFromOtherPage; CityHandler later overwrites its city with
	 * the reverse-geocoded one.
	 */
	private Poi targetPoi;
	private DrawRouteHandler drawRouteHandler = new DrawRouteHandler(this);
	private CityHandler cityHandler = new CityHandler(this);
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private MapView mapView = null;
	/**
	 * Static, so it is shared by every instance. onResume reassigns it from this page's MapView,
	 * and onDestroy drops it.
	 */
	private static MapController mapController = null;
	private BMapManager mapManager = null;
	private MKSearch mkSearch = null;
	public MyLocationListener myLocationListener = new MyLocationListener();
	private LocationClient locationClient = null;
	private LocationData locationData = null;
	/**
	 * Written when the location fix arrives and read by searchRoute as the start of the route.
	 */
	public static GeoPoint myGeoPoint = null;
	/**
	 * Given to MKSearch.init, so the reverse-geocode and driving-search answers come in here; it
	 * holds both handlers.
	 */
	private RouteSearchListener routeSearchListener = new RouteSearchListener(drawRouteHandler,cityHandler);
	/**
	 * Kept so onDestroy can cancel the wait for a fix.
	 */
	private AsyncTask<Void,Void,Void> updateLocationTask = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapManager =ZuduiApplication.getBMapManager();
		super.setContentView(R.layout.layout_picker_route_page);
		getInfoFromOtherPage();
		initActionBar();
		initRoutePickerPageView();
		initLocationService();
		updateLocationTask = new UpdateLocationTask().execute();
	}

	/**根据其他界面传来的数据初始化数据model**/
	private void getInfoFromOtherPage() {
		Activities.Activity activityContainsDetails = EntityTableUtil.getActivityContainsDetails();
		targetPoi =new Poi();			
		targetPoi.setPoiName(activityContainsDetails.getShopName());
		targetPoi.setPoiAddress(activityContainsDetails.getAddress());	
		targetPoi.setPoiCityName(activityContainsDetails.getCity());
		targetPoi.setPoiTelephoneNo(activityContainsDetails.getShoptel());
		// The activity's stored coordinates are converted through MapCoordinateUtil before they
		// are placed on the Baidu map.
		double latitudeFix = MapCoordinateUtil.getBaiduLatitude(activityContainsDetails.getLatitude());
		double longitudeFix = MapCoordinateUtil.getBaiduLongitute(activityContainsDetails.getLongitude());
		// Degrees are scaled to integer millionths with truncation: 39.9151234 becomes 39915123.
		int latitudeE6 = (int) (latitudeFix * 1E6);
		int longitudeE6 = (int) (longitudeFix * 1E6);
		GeoPoint geoPoint = new GeoPoint(latitudeE6, longitudeE6);
		targetPoi.setPoiGeoPoint(geoPoint);
	}

	/**对ACTIONBAR进行初始化**/
	private void initActionBar() {
		View ab = getLayoutInflater().inflate(R.layout.actionbar_normal, null);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// 显示自定义视图
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(ab);
		
		abBackImageView = (ImageView)ab.findViewById(R.id.actionbar_back);	
		abTitleTextView = (TextView)ab.findViewById(R.id.actionbar_title);	
		abTitleTextView.setText(targetPoi.getPoiName());
		abBackImageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**对RoutePickerPage的布局进行初始化**/
	private void initRoutePickerPageView() {
		mapView = (MapView) findViewById(R.id.mapView);
		// The static controller is fetched only when none is held; onResume fetches it from this
		// MapView anyway.
		if (mapController == null) {
			mapController = mapView.getController();
		}
		mapController.setZoom(16);
	}

	/**对LocationService进行初始化**/
	private void initLocationService() {
		if(locationClient ==null){
			locationClient = new LocationClient(this);
			locationData = new LocationData();
			locationClient.registerLocationListener(myLocationListener);
			LocationClientOption option = new LocationClientOption();
			// GPS is on, coordinates are Baidu bd09ll, and requests come every 5000 ms. The client
			// itself is started later, by UpdateLocationTask.
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setScanSpan(5000);
			locationClient.setLocOption(option);
		}
	}
	
	/**初始化MKSearch**/
	private void initMkSearch(){
		mkSearch = new MKSearch();
		// Must run before getCityName or searchRoute, since both call into mkSearch.
		mkSearch.init(mapManager, routeSearchListener);
	}
	
	/**对终点店铺进行反向地理编码获取详细地址**/
	private void getCityName(){
		if(targetPoi!=null){
		mkSearch.reverseGeocode(targetPoi.getPoiGeoPoint());
		}
	}
	
	/**对所传递过来的终点坐标和当前位置所产生的路线进行规划显示路线信息**/
	private void searchRoute(){
		MKPlanNode start = new MKPlanNode();
		MKPlanNode end = new MKPlanNode();
		start.pt = myGeoPoint;
		// start.pt is myGeoPoint, set before getCityName ran, so the route begins at the fix the
		// task waited for.
		end.pt = targetPoi.getPoiGeoPoint();
		if(mapController!=null && end.pt!=null){
			// Any failure while animating is ignored so that the route search still runs.
			try {
				mapController.animateTo(end.pt);
			} catch (Exception e) {

			}
		}
		//根据driving的驾车策略进行规划策略
		mkSearch.setDrivingPolicy(0);
		mkSearch.drivingSearch(null, start, null, end);
	}
	
	@Override
	protected void onDestroy() {
		mapView.destroy();
		if (locationClient != null) {
			locationClient.stop();
		}
		// Ends the wait for a fix if the page closes before one arrives.
		updateLocationTask.cancel(false);
		// Cleared so that a later instance fetches a controller from its own MapView.
		mapController = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("RoutePickerPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		// Fetched again on each resume because the static field may have been cleared or replaced
		// by another instance.
		mapController = mapView.getController();
		mapController.setZoom(16);
		super.onResume();
		MobclickAgent.onPageStart("RoutePickerPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so the map keeps its own state when the page is recreated;
		// onRestoreInstanceState hands it back.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	/**使用Handler对返回的消息进行处理: 逆地理编码返回的消息结果**/
	private static class CityHandler extends Handler{
	
		/**
		 * Weak, so a pending message does not keep a finished page alive.
		 */
		private WeakReference<RoutePickerPage> weakReference;
		private RoutePickerPage routePickerPage;
		
		private CityHandler(RoutePickerPage activity) {
			weakReference = new WeakReference<RoutePickerPage>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			routePickerPage = weakReference.get();
			// The page may be gone by the time a result arrives.
			if (routePickerPage == null) {
				return;
			}
			switch (msg.what) {
			case HandlerConditions.GET_CITY_NAME:
				String poiCityName = (String)msg.obj;
				routePickerPage.targetPoi.setPoiCityName(poiCityName);
				break;
			default:
				break;
			}
			// Runs after any message, so the route search follows the city lookup even when the
			// message carried no city.
			routePickerPage.searchRoute();
		}
	}
	
	/**使用Handler对返回的消息进行处理：路线搜索返回的消息结果**/
	private static class DrawRouteHandler extends Handler{
		
		private WeakReference<RoutePickerPage> weakReference;
		private RoutePickerPage routePickerPage;
		
		private DrawRouteHandler(RoutePickerPage activity) {
			weakReference = new WeakReference<RoutePickerPage>(activity);
		}
		
		/**监听消息传递器的信息内容**/
		@Override
		public void handleMessage(Message msg) {
			routePickerPage = weakReference.get();
			// The page may be gone by the time a result arrives.
			if (routePickerPage == null) {
				return;
			}
			int msgType = msg.what;
			drawRoute(msg, msgType);
		}

		/**根据不同的路线搜索功能返回的消息画出路线图**/
		private void drawRoute( Message message, int msgType) {
			RouteOverlay routeOverlay = new RouteOverlay(routePickerPage,routePickerPage.mapView);
			TransitOverlay transOverlay = new TransitOverlay(routePickerPage,routePickerPage.mapView);
			switch (msgType) {
			case HandlerConditions.GET_DRIVING_ROUTE:
				MKDrivingRouteResult mkDrivingRouteResult = (MKDrivingRouteResult)(message.obj);
				// Only the first route of the first plan is drawn.
				routeOverlay.setData(mkDrivingRouteResult.getPlan(0).getRoute(0));
				break;
			// For other message types routeOverlay stays empty but still replaces the map's
			// overlays below.
			default:
				break;
			}
			List<Overlay> mapOverLays = routePickerPage.mapView.getOverlays();
			if(mapOverLays == null){
				Toast.makeText(routePickerPage, "读取图层为空",Toast.LENGTH_SHORT).show();
			} else {
				// Old overlays are cleared first so that repeated results don't stack; the transit
				// overlay is added empty.
				mapOverLays.clear();
				mapOverLays.add(routeOverlay);
				mapOverLays.add(transOverlay);
				routePickerPage.mapView.refresh();
				// Zooms the map to the latitude and longitude span of the drawn route.
				routePickerPage.mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),routeOverlay.getLonSpanE6());
			}
		}
	}	
	
	/**异步任务：获取LocationData实例**/
	private class UpdateLocationTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Polls on the background thread until the listener reports a point other than (0, 0),
			// which is taken as "no fix yet", or onDestroy cancels the task.
			locationClient.start();
			do{
				locationData = myLocationListener.getMyLocationData();
			}while (0.0 == locationData.latitude && 0.0 == locationData.longitude && !isCancelled());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread only when the task was not cancelled, so no search starts on a
			// closed page.
			Toast.makeText(RoutePickerPage.this, "正在定位...",Toast.LENGTH_SHORT).show();
			myGeoPoint = myLocationListener.getMyGeoPoint();
			locationClient.stop();
			initMkSearch();
			getCityName();
		}
	}
}
