package so.zudui.baidumap.constant;

/**
 * 类 名: Constant
 * 描 述: 构造百度地图层的常量字段
 */
public class Constant {
	/**
	 * Route mode flags, one distinct value per mode.
	 */
	public static final int DRIVE_FLAG = 211;
	public static final int BUS_FLAG = 212;
	public static final int WALK_FLAG = 213;
}
