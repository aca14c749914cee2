/*
 * Holds the QQ login scope, which asks for all permissions.
 */
package so.zudui.tencent;

public class TencentConstants {
	
	/**
	 * qq登录相关信息
	 */
	//授权范围:全部
	public static final String SCOPE = "all";
}
