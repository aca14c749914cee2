/*
 * Stand-in for the Baidu map SDK's MapView (the SDK's map renderer can't be had): a plain View with
 * a plain background, no tiles. It keeps a centre and a zoom level (the centre starts at the
 * setting zudui.location "lat,lon", default "39.915,116.404"), lets MapController move them, maps
 * pixels to points through getProjection(), pans when dragged and then reports onMapMoveFinish
 * to the registered MKMapViewListener, and holds the overlay list.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.StandInSettings;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private GeoPoint mapCenter;
	private int zoomLevel = 12;
	private MapController controller = new MapController(this);
	private Projection projection = new Projection(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener mapViewListener = null;

	private float dragStartX;
	private float dragStartY;
	private GeoPoint dragStartCenter = null;
	private boolean dragged = false;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
		mapCenter = StandInSettings.locationPoint();
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public void regMapViewListener(BMapManager mapManager, MKMapViewListener listener) {
		this.mapViewListener = listener;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void destroy() {
		overlays.clear();
		mapViewListener = null;
	}

	/** Nothing is rendered in the background, so there is nothing to pause. */
	public void onPause() {
	}

	/** Nothing is rendered in the background, so there is nothing to resume. */
	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mapview_center_lat_e6", mapCenter.getLatitudeE6());
		outState.putInt("mapview_center_lon_e6", mapCenter.getLongitudeE6());
		outState.putInt("mapview_zoom", zoomLevel);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("mapview_zoom")) {
			mapCenter = new GeoPoint(savedInstanceState.getInt("mapview_center_lat_e6"),
					savedInstanceState.getInt("mapview_center_lon_e6"));
			zoomLevel = savedInstanceState.getInt("mapview_zoom");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only dragging pans this map; pinch and double-tap zoom, which the SDK's map offers, are
		// not handled here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragStartX = event.getX();
			dragStartY = event.getY();
			dragStartCenter = mapCenter;
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragStartCenter != null) {
				double perPixel = microDegreesPerPixel(zoomLevel);
				int dx = (int) ((event.getX() - dragStartX) * perPixel);
				int dy = (int) ((event.getY() - dragStartY) * perPixel);
				if (dx != 0 || dy != 0) {
					// 拖动地图：内容随手指移动，中心点反向移动
					mapCenter = new GeoPoint(dragStartCenter.getLatitudeE6() + dy,
							dragStartCenter.getLongitudeE6() - dx);
					dragged = true;
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean moved = dragged;
			dragStartCenter = null;
			dragged = false;
			if (moved && mapViewListener != null) {
				mapViewListener.onMapMoveFinish();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	void setCenter(GeoPoint center) {
		mapCenter = center;
		invalidate();
	}

	int getZoomLevel() {
		return zoomLevel;
	}

	void setZoomLevel(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
	}

	/** The view's size in pixels, or 256 on a side before layout. */
	int widthOrDefault() {
		return getWidth() > 0 ? getWidth() : 256;
	}

	int heightOrDefault() {
		return getHeight() > 0 ? getHeight() : 256;
	}

	/** A 256-pixel world map at zoom 0, twice as wide at each level. */
	static double microDegreesPerPixel(int zoom) {
		return 360e6 / (256.0 * (1 << zoom));
	}
}
