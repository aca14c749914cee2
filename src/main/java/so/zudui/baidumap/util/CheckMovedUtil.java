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
	 * Static and shared by all instances. It starts true, and this class only ever sets it to
	 * false.
	 */
	private static boolean isMoved = true;
	private MotionEvent startEvent;
	
	public void setStartEvent(MotionEvent startEvent){
		this.startEvent = startEvent;
	}
	
	public boolean isEventMoved(MotionEvent endEvent) {
		float diffX = Math.abs(endEvent.getX()-startEvent.getX());
		float diffY = Math.abs(endEvent.getY()-startEvent.getY());
		// Both axes must stay under 20 px to count as unmoved, so a 5 px by 25 px drag does not.
		if(diffX < THRESHOLD && diffY < THRESHOLD){
			isMoved = false;
		}
		return isMoved;
	}
	
	public static boolean isMoved(){
		return isMoved;
	}
	
}
