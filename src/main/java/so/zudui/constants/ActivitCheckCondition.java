/*
 * Flags telling an activity fetch whether to get ongoing, upcoming or finished activities; the
 * three values are distinct.
 */
package so.zudui.constants;

/**
 * 包含获取活动的时候所需要的判断条件
 */
public class ActivitCheckCondition {

	public static final int ONGOING_FLAG  = 501; //判断是否获取正在进行的活动
	public static final int UPCOMING_FLAG = 502; //判断是否获取即将进行的活动
	public static final int FINISHED_FLAG = 503; //判断是否获取已经结束的活动
}
