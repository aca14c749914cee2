/*
 * Lets the user pick an address by waiting for a first location fix, loading shop names from the
 * web service, then listing shops near the map center, with the center's own address as row 0.
 * UpdateLocationTask polls MyLocationListener until a fix arrives, then starts GetShopsNameTask,
 * whose success creates the MKSearch and calls searchPois. searchPois reverse-geocodes
 * centerGeoPoint; ReverseHandler turns that address into centerPoi and runs a nearby search with
 * the first shop name, and GetPoiListHandler builds poisList and refreshes the list. Moving the
 * map or tapping relocate repeats searchPois for the new center. The confirm text stores the row
 * at prePostion through EntityTableUtil, then finishes.
 */
package so.zudui.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.zudui.application.ZuduiApplication;
import so.zudui.baidumap.entity.Poi;
import so.zudui.baidumap.listener.MyLocationListener;
import so.zudui.baidumap.listener.PoiSearchListener;
import so.zudui.baidumap.util.PoiListUtil;
import so.zudui.base.BaseActivity;
import so.zudui.constants.HandlerConditions;
import so.zudui.constants.ShopsName;
import so.zudui.launch.activity.R;
import so.zudui.util.EntityTableUtil;
import so.zudui.webservice.WebServiceUtil;

/**
 * 地点选择页面
 */
public class LocationPickerPage extends BaseActivity {
	private Context context = null;
	/**
	 * ActionBar组件
	 */
	private ImageView abBackImageView = null;
	private TextView abTitleTextView = null;
	private TextView abFunctionTextView = null;

	/**
	 * 选择页面的组件
	 */
	private EditText searchEditText = null;
	private Button searchBtn = null;
	private MapView mapView = null;
	private ImageView relocationBtn = null;
	private ProgressBar resultProgressBar = null;
	private ListView resultListView = null;
	private LocationResultAdapter locationResultAdapter = null;
	/**
	 * 列表项的选中状态
	 */
	public static final int LOCATION_SELECTED = 10;
	/**
	 * Maps the selected row's position to the checkmark ImageView of its on-screen row, so the
	 * next tap can hide that checkmark; after a tap it holds just the newly selected row.
	 */
	private Map<Integer, ImageView> selectedMap = null;
	/**
	 * Index in poisList of the selected row, which the confirm action reads; 0 is the center
	 * address, selected again whenever a new result list arrives.
	 */
	private int prePostion = 0;
	private ImageView selectedImageView = null;
	/**
	 * Address of the map center from the last reverse geocode; it becomes row 0 of each nearby
	 * result list.
	 */
	private Poi centerPoi = null;
	/**
	 * Place of the first location fix, set in UpdateLocationTask; its city scopes the keyword
	 * search, and relocate returns to its point.
	 */
	private Poi myPoi = null;
	/**
	 * locationPickerPage poisList
	 */
	private List<Poi> poisList = null;
	/**
	 * Both handlers are given to PoiSearchListener in initMkSearch and reach the page only through
	 * a WeakReference.
	 */
	private GetPoiListHandler getPoihandler = new GetPoiListHandler(this);
	private ReverseHandler reverseHandler = new ReverseHandler(this);
	private String [] searchKeywords;
	/**
	 * MapView组件
	 */
	private MapViewListener mapViewListener = null;

	/**
	 * 百度相关
	 */
	private BMapManager mapManager = null;
	private PoiSearchListener poiSearchListener = null;
	private MKSearch mkSearch = null;
	/**
	 * Static; onResume always replaces it with the controller of the current mapView, and
	 * onDestroy drops it.
	 */
	private static MapController mapController = null;
	private MyLocationListener myLocationListener = new MyLocationListener();
	private LocationClient locationClient = null;
	private LocationData locationData = null;
	/**
	 * Public static, written by map moves, relocate and the first fix, and read by ReverseHandler;
	 * each searchPois call searches around it.
	 */
	public static GeoPoint centerGeoPoint = null;
	public static int searchRadius = 5000;
	/**
	 * Raw nearby results last received; poisList is built from them.
	 */
	private List<MKPoiInfo> targetPoints = null;
	/**
	 * Kept so onDestroy can cancel the polling loop.
	 */
	private AsyncTask<Void, Void, Void> updateLocationTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapManager = ZuduiApplication.getBMapManager();
		super.setContentView(R.layout.layout_picker_location_page);
		initActionBar();
		context = this;
		initLocationPickerPageView();
		initLocationService();
		// Begins the chain of fix, shop names, then first search; until it finishes mkSearch is
		// null, so both search actions do nothing.
		updateLocationTask = new UpdateLocationTask().execute();
	}

	private void initActionBar() {
		View actionBarView = this.getLayoutInflater().inflate(
				R.layout.actionbar_textbtn, null);
		this.getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.argb(245, 255, 255, 255)));
		// 显示自定义View
		this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getSupportActionBar().setCustomView(actionBarView);

		abBackImageView = (ImageView) actionBarView
				.findViewById(R.id.actionbar_back);
		abTitleTextView = (TextView) actionBarView
				.findViewById(R.id.actionbar_title);
		abTitleTextView.setText(this.getResources().getString(
				R.string.text_title_location_picker_page));
		abFunctionTextView = (TextView) actionBarView
				.findViewById(R.id.actionbar_textview_function);
		abFunctionTextView.setText(this.getResources().getString(
				R.string.text_btn_confirm));

		abBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationPickerPage.this.finish();
				
			}
		});
		abFunctionTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first result list arrives there is nothing to confirm, so the tap is
				// ignored.
				if(poisList != null){
					EntityTableUtil.setPublishAddressPoi(poisList.get(prePostion));
					LocationPickerPage.this.finish();					
				}
			}
		});
	}

	/**
	 * 初始化地点选择页面的组件
	 */
	private void initLocationPickerPageView() {
		this.setTitle("地点");
		mapView = (MapView) findViewById(R.id.location_picker_page_mapview);
		// map controller
		if (mapController == null) {
			mapController = mapView.getController();
		}
		mapViewListener = new MapViewListener();
		mapView.regMapViewListener(this.mapManager, mapViewListener);
		mapController.setZoom(16);
		// 重定位
		relocationBtn = (ImageView) findViewById(R.id.location_picker_page_imageview_relocate);
		relocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first fix there is no location to go back to.
				if (null == myPoi) {
					return;
				}
				centerGeoPoint = myPoi.getPoiGeoPoint();
				mapController.animateTo(centerGeoPoint);
				searchPois();
			}
		});

		resultProgressBar = (ProgressBar) findViewById(R.id.location_picker_page_progressbar);
		selectedMap = new HashMap<Integer, ImageView>();
		resultListView = (ListView) findViewById(R.id.location_picker_page_listview_result);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the adapter position into a child index among the visible rows: position 7
				// with row 5 first on screen gives child 2.
				int currentPos = position - parent.getFirstVisiblePosition();
				// 第一次进入listview. Row 0's checkmark is tracked only while row 0 is child 0; scrolled
				// away, the adapter hides it when it is shown again.
				if (selectedMap.isEmpty() && parent.getFirstVisiblePosition() == 0) {
					View firstView = parent.getChildAt(0);
					ImageView firstImageView = (ImageView) firstView
							.findViewById(R.id.item_location_result_imageview_selected);
					selectedMap.put(0, firstImageView);
					prePostion = 0;
				}
				View currentView = parent.getChildAt(currentPos);
				selectedImageView = (ImageView) currentView
						.findViewById(R.id.item_location_result_imageview_selected);
				// Only an unselected row changes the selection; tapping the selected row just
				// recenters the map.
				if (selectedImageView.getVisibility() == View.INVISIBLE) {
					selectedImageView.setVisibility(View.VISIBLE);
					// The adapter keeps the selection too, so rows rebuilt while scrolling show
					// the right checkmark.
					locationResultAdapter.setState(position, LOCATION_SELECTED);
					refreshListView(position, selectedImageView);
				}
				GeoPoint selectedGeoPoint = poisList.get(position)
						.getPoiGeoPoint();
				mapController.animateTo(selectedGeoPoint);
			}

			// Hides the previous row's checkmark and records the new row as selected, so only one
			// tracked checkmark stays visible.
			private void refreshListView(int position,
					ImageView selectedImageView) {
				if (prePostion != position && !selectedMap.isEmpty()) {
					selectedMap.get(prePostion).setVisibility(View.INVISIBLE);
					selectedMap.remove(prePostion);
				}
				prePostion = position;
				selectedMap.put(prePostion, selectedImageView);
			}
		});

		searchEditText = (EditText) findViewById(R.id.location_picker_page_edittext_search);
		searchBtn = (Button) findViewById(R.id.location_picker_page_btn_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchEditText.getText().toString();
				// An empty keyword, or one before the shop names have loaded, starts no search.
				if (null != keyword && !"".equals(keyword) && null != mkSearch) {
					// 隐藏ListView，显示ProgressBar
					resultProgressBar.setVisibility(View.VISIBLE);
					resultListView.setVisibility(View.GONE);
					// The listener is shared between searches; its flag is set before each
					// request, POI_CUSTOM here and POI_CIRCLE before the nearby search.
					poiSearchListener.setFlag(PoiSearchListener.POI_CUSTOM);
					// mkSearch is only created after the first fix has set myPoi, so its city is
					// available here; the search is limited to that city.
					mkSearch.poiSearchInCity(myPoi.getPoiCity(), keyword);
				}
			}
		});
	}

	private void initLocationService() {
		if (null == locationClient) {
			locationClient = new LocationClient(this);
			locationData = new LocationData();
			locationClient.registerLocationListener(myLocationListener);
			LocationClientOption locationClientOption = new LocationClientOption();
			// Asks for full address info, GPS, bd09ll coordinates and an update every 5000 ms
			// while running; the client is created once and started only by UpdateLocationTask.
			locationClientOption.setAddrType("all");
			locationClientOption.setOpenGps(true);
			locationClientOption.setCoorType("bd09ll");
			locationClientOption.setScanSpan(5000);
			locationClient.setLocOption(locationClientOption);
		}
	}

	private void initMkSearch() {
		mkSearch = new MKSearch();
		// The listener gets both handlers and the shop names, so search results can come back to
		// this page as handler messages.
		poiSearchListener = new PoiSearchListener(getPoihandler,reverseHandler, searchKeywords, mkSearch);
		mkSearch.init(mapManager, poiSearchListener);
	}

	private void searchPois() {
		// Until the shop names have loaded there is no MKSearch; that load searches the center then.
		if (null == mkSearch) {
			return;
		}
		// 隐藏ListView，显示ProgressBar
		resultProgressBar.setVisibility(View.VISIBLE);
		resultListView.setVisibility(View.GONE);
		// Only the reverse geocode starts here; ReverseHandler follows it with the nearby shop
		// search once the center's address is known.
		mkSearch.reverseGeocode(centerGeoPoint);

	}

	private void initialResultAdapter() {
		resultProgressBar.setVisibility(View.GONE);
		resultListView.setVisibility(View.VISIBLE);
		// The first result list creates the adapter; later lists reset the selection to row 0,
		// rebuild the rows and scroll back to the top.
		if (null == locationResultAdapter) {
			locationResultAdapter = new LocationResultAdapter(context,
					poisList);
			locationResultAdapter.setState(0, LOCATION_SELECTED);
			resultListView.setAdapter(locationResultAdapter);
		} else {
			// The old checkmark views belong to rows of the previous list, so they are dropped
			// along with the selected index.
			selectedMap.clear();
			prePostion = 0;
			locationResultAdapter.setState(0, LOCATION_SELECTED);
			locationResultAdapter.notifyDataSetChanged();
			resultListView.setSelectionAfterHeaderView();

		}
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped here too, and the wait for the fix cancelled, in case the
		// page closes before the first fix.
		mapView.destroy();
		if (null != locationClient) {
			locationClient.stop();
		}
		// cancel(false) lets the polling loop see isCancelled and end; onPostExecute then does not
		// run.
		updateLocationTask.cancel(false);
		// Cleared because it is static and bound to this page's map view.
		mapController = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
		MobclickAgent.onPageEnd("LocationPickerPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		mapController = mapView.getController();
		mapController.setZoom(16);
		super.onResume();
		MobclickAgent.onPageStart("LocationPickerPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Receives nearby search results, turns them into Poi entries and refreshes the list.
	 */
	private static class GetPoiListHandler extends Handler {
		private WeakReference<LocationPickerPage> weakReference = null;
		private LocationPickerPage locationPickerPage = null;
		private GetPoiListHandler(LocationPickerPage activity) {
			weakReference = new WeakReference<LocationPickerPage>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			locationPickerPage = weakReference.get();
			// The page may be gone by the time a result arrives.
			if (null == locationPickerPage) {
				return;
			}
			switch (msg.what) {
			case HandlerConditions.GET_POI_RESULT:
				locationPickerPage.targetPoints = (List<MKPoiInfo>) msg.obj;
				PoiListUtil circlePoiListUtil = new PoiListUtil(locationPickerPage.targetPoints);
				locationPickerPage.poisList = circlePoiListUtil.createPoiList();
				// The center address goes in front, so list indices match adapter rows and row 0
				// is the one the adapter labels as my location.
				locationPickerPage.poisList.add(0, locationPickerPage.centerPoi);
				locationPickerPage.initialResultAdapter();
				break;

			default:
				break;
			}
		}

	}
	/**
	 * Receives the reverse-geocode result for the map center and chains the nearby shop search.
	 */
	private static class ReverseHandler extends Handler {

		private WeakReference<LocationPickerPage> weakReference = null;
		private LocationPickerPage locationPickerPage = null;
		private ReverseHandler(LocationPickerPage activity) {
			weakReference = new WeakReference<LocationPickerPage>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			locationPickerPage = weakReference.get();
			// The page may be gone by the time a result arrives.
			if (null == locationPickerPage) {
				return;
			}
			switch (msg.what) {
			case HandlerConditions.GET_MY_ADDRESS_RESULT:
				MKAddrInfo myAddrInfo = (MKAddrInfo) msg.obj;
			    // Name and address are both the geocoded address text; the point is whatever
			    // centerGeoPoint holds when the message is handled.
			    locationPickerPage.centerPoi = new Poi();
				locationPickerPage.centerPoi.setPoiName(myAddrInfo.strAddr);
				locationPickerPage.centerPoi.setPoiAddress(myAddrInfo.strAddr);
				locationPickerPage.centerPoi.setPoiCity(myAddrInfo.addressComponents.city);
				locationPickerPage.centerPoi.setPoiGeoPoint(LocationPickerPage.centerGeoPoint);
				locationPickerPage.poiSearchListener.setFlag(PoiSearchListener.POI_CIRCLE);
				// Only the first shop name is used as the nearby keyword, within searchRadius of
				// the center.
				locationPickerPage.mkSearch.poiSearchNearBy(locationPickerPage.searchKeywords[0], 
						LocationPickerPage.centerGeoPoint, LocationPickerPage.searchRadius);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Only the end of a map move is acted on; the other callbacks are empty.
	 */
	private class MapViewListener implements MKMapViewListener {

		@Override
		public void onClickMapPoi(MapPoi mapPoi) {

		}

		@Override
		public void onGetCurrentMap(Bitmap bitmap) {

		}

		@Override
		public void onMapAnimationFinish() {

		}

		@Override
		public void onMapLoadFinish() {

		}

		@Override
		public void onMapMoveFinish() {
			// Each finished move makes the new center the search point and reloads the list around
			// it.
			centerGeoPoint = mapView.getMapCenter();
			searchPois();
		}

	}

	/**
	 * Waits off the main thread for the first fix, then hands over to GetShopsNameTask from the
	 * main thread.
	 */
	private class UpdateLocationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			locationClient.start();
			// Polls until the listener reports a fix or onDestroy cancels the task; a reading of
			// exactly 0.0, 0.0 counts as no fix yet.
			do {
				locationData = myLocationListener.getMyLocationData();
			} while (0.0 == locationData.latitude
					&& 0.0 == locationData.longitude && !isCancelled());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Center and own location both come from the listener's fix, so the first search runs
			// around the user's own position.
			centerGeoPoint = myLocationListener.getMyGeoPoint();
			myPoi = myLocationListener.getMyPoi();
			// The client stops after one fix, so myPoi stays at this first location for the rest
			// of the page's life.
			locationClient.stop();
			// The static controller is null between onDestroy and the next onResume.
			if(mapController != null){
				mapController.animateTo(centerGeoPoint);
			}
			new GetShopsNameTask().execute();
		}
	}
	/**
	 * Loads the shop list from the web service; on success its names become the search keywords.
	 */
	private class GetShopsNameTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			WebServiceUtil webServiceUtil = new WebServiceUtil();
			return webServiceUtil.checkShopList();
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Only success creates the MKSearch; on an empty list or a failure it stays null,
			// searching stays off, and a toast says why.
			if(result.intValue() == WebServiceUtil.SUCCESS){
				searchKeywords = ShopsName.getShopsNameArray();
				initMkSearch();
				searchPois();
			}else if(result.intValue() == WebServiceUtil.EMPTY){
				Toast.makeText(context, "店面列表为空", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "查询店面失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
