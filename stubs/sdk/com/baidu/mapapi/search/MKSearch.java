/*
 * Stand-in for the Baidu search SDK's MKSearch (the SDK's search server can't be had). It answers
 * from its inputs, and like the real service it answers later: each result is posted to the main
 * Looper and handed to the listener given to init().
 * - reverseGeocode: the city of the setting zudui.location.city (default "北京市") and an address
 *   in it made from the point; error 0.
 * - poiSearchNearBy / poiSearchInCity: three places around the given point (in-city: around the
 *   setting zudui.location "lat,lon", default "39.915,116.404") named after the keyword, with
 *   address, city, phone and point; error 0.
 * - drivingSearch: one plan with one route from the start point to the end point through two
 *   corners; error 0.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.StandInSettings;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MKSearch {
	private static final String[] ROADS = { "中山路", "人民路", "建设路", "解放路", "和平路", "长安街" };
	private static final int PLACES = 3;

	private MKSearchListener listener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private int drivingPolicy = 0;

	public void init(BMapManager mapManager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void reverseGeocode(GeoPoint point) {
		final MKAddrInfo addrInfo = new MKAddrInfo();
		addrInfo.addressComponents = new MKGeocoderAddressComponent();
		addrInfo.addressComponents.city = StandInSettings.city();
		int seed = (point.getLatitudeE6() / 100 + point.getLongitudeE6() / 100) & 0x7fffffff;
		addrInfo.strAddr = addrInfo.addressComponents.city + ROADS[seed % ROADS.length]
				+ (seed % 300 + 1) + "号";
		final MKSearchListener target = listener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				target.onGetAddrResult(addrInfo, 0);
			}
		});
	}

	public void poiSearchNearBy(String key, GeoPoint center, int radius) {
		postPoiResult(places(key, center, radius, StandInSettings.city()));
	}

	public void poiSearchInCity(String city, String key) {
		// Here the city only labels the results and the places always lie around the setting's
		// point, whereas the SDK searches inside the named city.
		postPoiResult(places(key, StandInSettings.locationPoint(), 5000, city));
	}

	public void setDrivingPolicy(int policy) {
		// The policy is only stored; drivingSearch builds the same route for any value, unlike the
		// SDK, where the policy steers which route the search favours.
		this.drivingPolicy = policy;
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint from = start.pt;
		GeoPoint to = end.pt;
		int middleLon = (from.getLongitudeE6() + to.getLongitudeE6()) / 2;
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(from);
		points.add(new GeoPoint(from.getLatitudeE6(), middleLon));
		points.add(new GeoPoint(to.getLatitudeE6(), middleLon));
		points.add(to);
		MKRoutePlan plan = new MKRoutePlan(Collections.singletonList(new MKRoute(points)));
		final MKDrivingRouteResult result = new MKDrivingRouteResult(Collections.singletonList(plan));
		final MKSearchListener target = listener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				target.onGetDrivingRouteResult(result, 0);
			}
		});
	}

	private void postPoiResult(ArrayList<MKPoiInfo> places) {
		final MKPoiResult result = new MKPoiResult(places);
		final MKSearchListener target = listener;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				target.onGetPoiResult(result, 0, 0);
			}
		});
	}

	/** Places spread around the centre within the radius (metres), each on its own road. */
	private ArrayList<MKPoiInfo> places(String key, GeoPoint center, int radius, String city) {
		ArrayList<MKPoiInfo> places = new ArrayList<MKPoiInfo>();
		int seed = key.hashCode() & 0x7fffffff;
		// 1 metre is about 8.98 micro-degrees of latitude; longitude degrees shrink with cos(lat)
		double latPerMetre = 1e6 / 111320.0;
		double lonPerMetre = latPerMetre / Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6));
		for (int i = 0; i < PLACES; i++) {
			double distance = radius * (i + 1) / (PLACES + 1.0);
			double angle = Math.toRadians(seed % 360 + i * 120);
			String road = ROADS[(seed + i) % ROADS.length];
			MKPoiInfo place = new MKPoiInfo();
			place.name = key + "(" + road + "店)";
			place.address = city + road + ((seed / 7 + i * 31) % 300 + 1) + "号";
			place.city = city;
			place.phoneNum = "400-" + (100 + (seed + i * 37) % 900) + "-" + (1000 + (seed / 3 + i * 1231) % 9000);
			place.pt = new GeoPoint(center.getLatitudeE6() + (int) (distance * Math.sin(angle) * latPerMetre),
					center.getLongitudeE6() + (int) (distance * Math.cos(angle) * lonPerMetre));
			places.add(place);
		}
		return places;
	}
}
