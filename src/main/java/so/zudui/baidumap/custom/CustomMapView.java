/*
 * A map view that, on each touch, tracks whether a drag has begun and records the geographic point
 * under the finger before the map handles the event. A press stops the parent from intercepting
 * touches and hands the press to CheckMovedUtil. Each move is compared with that press, which
 * updates the shared moved flag. Lifting the finger lets the parent intercept again.
 * getTargetPoint returns the last touch's coordinate, or null before any touch.
 */
package so.zudui.baidumap.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import so.zudui.baidumap.util.CheckMovedUtil;

/**
 * 类 名：CustomMapView
 * 描 述：自定义MapView，处理触摸事件
 */
public class CustomMapView extends MapView {

	private GeoPoint targetPoint = null;
	private CheckMovedUtil checkMovedUtil = new CheckMovedUtil();
	
	public CustomMapView(Context context) {
		super(context);
	}
	
	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GeoPoint getTargetPoint() {
		return targetPoint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				/*
				 * 校验地图是否移动，涉及逻辑于 CheckMovedUtil
				 */
				checkMovedUtil.isEventMoved(ev);
				break;
			case MotionEvent.ACTION_DOWN:
				/*
				 * 不允许父视图拦截触摸事件，消除父视图滑动与地图拖动的冲突
				 */
				getParent().requestDisallowInterceptTouchEvent(true);
				// Must come before any move, because isEventMoved measures from this stored start
				// event.
				checkMovedUtil.setStartEvent(ev);
				break;
			case MotionEvent.ACTION_UP:
				/*
				 * 恢复父视图拦截触摸事件
				 */
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		// 记录触摸点对应的地理坐标
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Runs for every action, cancel included, converting view pixels to a map coordinate.
		targetPoint = getProjection().fromPixels(x, y);
		return super.onTouchEvent(ev);
	}

}
