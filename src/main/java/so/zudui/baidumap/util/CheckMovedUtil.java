package so.zudui.baidumap.util;

import android.view.MotionEvent;

/** 
 * 类 名：CheckMovedUtil
 * 描 述：校验是否移动地图，位移在阈值内时置为false
 */
public class CheckMovedUtil {

	/*
	 * 判定移动的像素阈值
	 */
	private static final float THRESHOLD = 20.0f;
	
	/**
	 * Static and shared by all instances. It starts true, and each move sets it from its distance
	 * to the start event.
	 */
	private static boolean isMoved = true;
	private MotionEvent startEvent;
	
	public void setStartEvent(MotionEvent startEvent){
		// A copy, since the framework recycles the event once it is dispatched.
		this.startEvent = MotionEvent.obtain(startEvent);
	}
	
	public boolean isEventMoved(MotionEvent endEvent) {
		float diffX = Math.abs(endEvent.getX()-startEvent.getX());
		float diffY = Math.abs(endEvent.getY()-startEvent.getY());
		// Both axes must stay under 20 px to count as unmoved, so a 5 px by 25 px drag does not.
		if(diffX < THRESHOLD && diffY < THRESHOLD){
			isMoved = false;
		}else{
			isMoved = true;
		}
		return isMoved;
	}
	
	public static boolean isMoved(){
		return isMoved;
	}
	
}
