/*
 * Shifts coordinates between the Baidu and Google map systems by fixed offsets; the Baidu getters
 * add them and the Google getters subtract them, so each pair undoes the other.
 */
package so.zudui.util;

/**
 * 地图坐标系统转换
 */
public class MapCoordinateUtil {
	
	private static final double LOC_DELTA_LNG = 0.006;
	private static final double LOC_DELTA_LAT = 0.0065;

	public static double getBaiduLongitute(double longitude) {
		return longitude + LOC_DELTA_LNG;
	}
	
	public static double getBaiduLatitude(double latitude) {
		return latitude + LOC_DELTA_LAT;
	}
	
	public static double getGoogleLongitute(double longitude) {
		return longitude - LOC_DELTA_LNG;
	}
	
	public static double getGoogleLatitude(double latitude) {
		return latitude - LOC_DELTA_LAT;
	}
	
}
