/*
 * Integer markers passed to the detail page, saying which page it was opened from and under what
 * condition; the values 61 to 76 are all distinct.
 */
package so.zudui.constants;

public interface DetailConditions {

	//从何页面跳转到详情界面的标记
	int HOME_PAGE = 61;
	int MY_SPACE = 62;
	int ADD_FRIEND_PAGE = 63;
	int FRIEND_PAGE = 64;
	int SHOP_PICKER_PAGE = 65;
	
	//判断进入详情界面的条件
	int ACTIVITY_DETAILS_PAGE = 66;
	int CHAT_PAGE_INVITE= 67;
	int PARTICIPANT_PICKER_PAGE = 68;
	int MESSAGE_BOARD_PAGE = 69;
	int SHOP_PICKER_PAGE_HISTORY = 70;
	int GAME_PICKER_PAGE_HISTORY = 71;


	int CHAT_PAGE_ACTIVITY_COMMENT = 72;
	int INFO_PICKER_PAGE = 73;
	int PUBLISH_LEAVE_MSG_PAGE = 74;

	int GAME_PICKER_PAGE = 75;
	int CHOOSE_CITY_PAGE = 76;

}
