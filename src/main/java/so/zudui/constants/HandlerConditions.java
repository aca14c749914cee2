/*
 * Message codes that Handlers use to tell apart results from token fetches, activity loads, chat,
 * maps, routes, Weibo and other background work.
 */
package so.zudui.constants;

/**
 * 用于各个Handler处理信息的时候的区分
 */
public interface HandlerConditions {

	//获取授权码
	int GET_SINA_ACCESS_TOKEN = 0;
	int GET_TENCENT_ACCESS_TOKEN = 1;
	int GET_TENCENT_USER_INFO = 2;	
	
	//个人信息相关
	int PROFILE_INFO = 7;
	

	//获取用户的各种活动
	int GET_MY_UPCOMING_ACTIVITIES = 118;
	int GET_MY_ONGOING_ACTIVITIES  = 119;
	int GET_MY_FINISHED_ACTIVITIES = 120;
	
	//聊天界面获取信息
	int CHAT_PAGE_GET_MESSAGE 		= 180;
	//聊天界面向服务器发送信息
	int CHAT_PAGE_SEND_MESSAGE 		= 181;
	//聊天界面解析服务器返回的json数据
	int CHAT_PAGE_ANALYZE_MESSAGE   = 182;
	//消息列表界面获取消息和群组
	int MESSAGE_PAGE_GET_MESSAGE    = 170;	
	//消息列表界面删除消息和群组
	int MESSAGE_PAGE_DELETE_CHAT	= 171;
	
	
	//配合地图定位使用的一些条件
	int GET_UPDATED_INFO 			= 161;
	int GET_MAPVIEW_BITMAP 			= 160;
	int GET_POI_RESULT				= 141;
	int GET_MY_ADDRESS_RESULT		= 142;
	int GET_CUSTOM_POI_RESULT		= 143;
	int GET_CITY_NAME				= 157;
	int GET_CITY_FILTER				= 200;

	
	//新浪微博相关
	int GET_SINA_FRIEND             = 130;
	int SEND_WEIBO                  = 131;

	/**
	 * No two codes here share a value, which matters when a Handler switches on them; the 150s are
	 * spread over the map, tap and route groups, so check every group before adding a value.
	 */
	int GET_TAP_INDEX				= 156;
	int GET_CUSTOM_POIS				= 155;
	//删除活动
	int DELETE_ACTIVITY           	= 162;
	int REFRESH_ACTIVITY           	= 163;
	
	int GET_WALKING_ROUTE 			= 154;
	int GET_DRIVING_ROUTE 			= 152;
	int GET_BUS_ROUTE       	    = 153;
	
	int GET_MSGS		  	    	= 25;
	//获取推广界面的数据
	int GET_INVITE_VIEW				= 190;
	
}
