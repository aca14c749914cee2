/*
 * Keeps the data that screens hand to one another as static fields: one screen stores a user,
 * activity, list or draft and a later one reads it. Getters return the stored object itself, not a
 * copy, so a change made through it reaches every later reader. Setters swap the reference, while
 * the add and clear methods change the current list in place. No access here is synchronized, and
 * values last only while this class stays loaded.
 */
package so.zudui.util;

import java.util.ArrayList;
import java.util.List;

import so.zudui.baidumap.entity.Poi;
import so.zudui.entity.Activities;
import so.zudui.entity.Activities.Activity;
import so.zudui.entity.ActivityComments;
import so.zudui.entity.ActivityComments.ActivityComment;
import so.zudui.entity.Friends;
import so.zudui.entity.Friends.Friend;
import so.zudui.entity.Games;
import so.zudui.entity.Games.Game;
import so.zudui.entity.LeaveMessages;
import so.zudui.entity.LeaveMessages.LeaveMessage;
import so.zudui.entity.LeaveMsgComments;
import so.zudui.entity.LeaveMsgComments.LeaveMsgComment;
import so.zudui.entity.PayedInfos.PayedInfo;
import so.zudui.entity.Shops;
import so.zudui.entity.Shops.Shop;
import so.zudui.entity.SignupEntity;
import so.zudui.entity.User;

/**
 * 存放程序当前使用的各类数据
 */
public class EntityTableUtil {

	//用户
	private static User mainUser = null;  //当前登录的用户
	/**
	 * Both start null and stay null until a setter runs, so readers must check before use.
	 */
	private static User participantUser = null;
	private static User friendUser = null;

	//活动
	private static Activities homePageActivities = null;
	/**
	 * Null before the first set, unlike the lists created empty further down, so a reader can tell
	 * a list never loaded from one loaded with no entries.
	 */
	private static List<Activity> homeActivitiesList = null;  //首页显示的活动
	/**
	 * Holds whatever reference the caller stores, which may be the same object as one of the
	 * upcoming, ongoing or finished lists below; changes through either name are then shared.
	 */
	private static List<Activity> myShowingActivitiesList = null;  //空间页当前显示的活动
	private static List<Activity> myUpcomingActivitiesList = null;
	private static List<Activity> myOngoingActivitiesList = null;
	private static List<Activity> myFinishedActivitiesList = null;
	/**
	 * The single-activity slots here start null and each holds just one activity; storing a new
	 * one drops the previous one for all readers.
	 */
	private static Activity invitingActivity = null;  //聊天中邀请的活动
	private static Activity commentActivity = null;  //聊天中评论通知的活动
	private static Activity justActivity = null;  //刚发布或修改的活动
	private static Activity activityContainsDetails = null;  //详情页当前的活动
	/**
	 * Starts as an empty Activity rather than null, so fields can be filled before any setter
	 * runs; storing a new Activity through setPublishingActivity discards the old draft for every
	 * reader.
	 */
	private static Activity publishingActivity = new Activity();  //正在发布的活动
	/**
	 * With no setter this stays the same list for the whole run, so a reference taken from
	 * getParticipantsList keeps seeing every later add and clear.
	 */
	private static List<Friend> participantsList = new ArrayList<Friend>();  //详情页当前活动的参与者
	/**
	 * Also has no setter and nothing here adds to it; it changes only through the list its getter
	 * hands out.
	 */
	private static List<PayedInfo> currentActivityPayedInfoList = new ArrayList<PayedInfo>();  //当前活动的验票信息

	//评论
	private static ActivityComments activityComments = null;
	private static List<ActivityComment> activityCommentsList = null;
	private static LeaveMsgComments comments = null;
	private static List<LeaveMsgComment> commentsList = null;

	//好友及附近的人
	private static Friends checkedFriends = null;
	/**
	 * Starts empty, so getCheckedFriendsList returns an empty list rather than null until
	 * setCheckedFriendsList stores something else.
	 */
	private static List<Friend> checkedFriendsList = new ArrayList<Friend>();
	private static Friends surroundings = null;
	/**
	 * After setSurroundingsList this field is the caller's own list, so clearSurroundingsList
	 * empties that caller's list as well; with null stored, the clear throws NullPointerException.
	 */
	private static List<Friend> surroundingsList = new ArrayList<Friend>();
	/**
	 * Kept apart from surroundingsList, so clearing that list leaves this one as it is unless both
	 * were set to the same object.
	 */
	private static List<Friend> surroundingsListForSpace = null;
	private static Friend chatFriend = null;
	private static Friend msgBoardFriend = null;

	//场馆及游戏种类
	private static Shops shops = null;
	/**
	 * Same sharing rule as surroundingsList: clearShopsList empties whatever list was last stored.
	 */
	private static List<Shop> shopsList = new ArrayList<Shop>();
	private static Games games = null;
	private static List<Game> gamesList = new ArrayList<Game>();
	private static String cityFilter = "全部";  //首页活动的城市筛选,"全部"为不筛选

	//留言
	private static LeaveMessages leaveMessages = null;
	private static List<LeaveMessage> leaveMessagesList = null;  //最近一次查询到的留言
	private static List<LeaveMessage> allLeaveMessagesList = null;  //留言板显示的全部留言
	private static LeaveMessage notifiedLeaveMsg = null;  //聊天中通知的留言
	/**
	 * Like publishingActivity, it is not null at start, so a message draft can be filled at once.
	 */
	private static LeaveMessage publishingMsg = new LeaveMessage();  //正在发布的留言

	//发布活动
	private static Poi publishAddressPoi = null;
	/**
	 * These four start null and are only ever replaced whole; ids and avatars sit in separate
	 * lists, so nothing here keeps each pair the same length or order.
	 */
	private static List<String> myFriendParticipantIdsList = null;
	private static List<String> myFriendParticipantsAvatarsList = null;
	private static List<String> surroundingParticipantIdsList = null;
	private static List<String> surroundingParticipantsAvatarsList = null;

	//注册
	private static SignupEntity signupEntity = null;

	/**
	 * Null until setMainUser runs; DistanceUtil and MyPhotosAdatper call methods on the result
	 * straight away, so the user must be stored before either is used.
	 */
	public static User getMainUser() {
		return mainUser;
	}

	/**
	 * Later readers get the new user, but objects built from the old one, such as a
	 * MyPhotosAdatper with its photo list, keep what they read.
	 */
	public static void setMainUser(User mainUser) {
		EntityTableUtil.mainUser = mainUser;
	}

	public static User getParticipantUser() {
		return participantUser;
	}

	public static void setParticipantUser(User participantUser) {
		EntityTableUtil.participantUser = participantUser;
	}

	public static User getFriendUser() {
		return friendUser;
	}

	public static void setFriendUser(User friendUser) {
		EntityTableUtil.friendUser = friendUser;
	}

	public static Activities getHomePageActivities() {
		return homePageActivities;
	}

	public static void setHomePageActivities(Activities homePageActivities) {
		EntityTableUtil.homePageActivities = homePageActivities;
	}

	public static List<Activity> getHomeActivitiesList() {
		return homeActivitiesList;
	}

	public static void setHomeActivitiesList(List<Activity> homeActivitiesList) {
		EntityTableUtil.homeActivitiesList = homeActivitiesList;
	}

	public static List<Activity> getMyShowingActivitiesList() {
		return myShowingActivitiesList;
	}

	public static void setMyShowingActivitiesList(List<Activity> myShowingActivitiesList) {
		EntityTableUtil.myShowingActivitiesList = myShowingActivitiesList;
	}

	public static List<Activity> getMyUpcomingActivitiesList() {
		return myUpcomingActivitiesList;
	}

	public static void setMyUpcomingActivitiesList(List<Activity> myUpcomingActivitiesList) {
		EntityTableUtil.myUpcomingActivitiesList = myUpcomingActivitiesList;
	}

	public static List<Activity> getMyOngoingActivitiesList() {
		return myOngoingActivitiesList;
	}

	public static void setMyOngoingActivitiesList(List<Activity> myOngoingActivitiesList) {
		EntityTableUtil.myOngoingActivitiesList = myOngoingActivitiesList;
	}

	public static List<Activity> getMyFinishedActivitiesList() {
		return myFinishedActivitiesList;
	}

	public static void setMyFinishedActivitiesList(List<Activity> myFinishedActivitiesList) {
		EntityTableUtil.myFinishedActivitiesList = myFinishedActivitiesList;
	}

	public static Activity getInvitingActivity() {
		return invitingActivity;
	}

	public static void setInvitingActivity(Activity invitingActivity) {
		EntityTableUtil.invitingActivity = invitingActivity;
	}

	public static Activity getCommentActivity() {
		return commentActivity;
	}

	public static void setCommentActivity(Activity commentActivity) {
		EntityTableUtil.commentActivity = commentActivity;
	}

	public static Activity getJustActivity() {
		return justActivity;
	}

	public static void setJustActivity(Activity justActivity) {
		EntityTableUtil.justActivity = justActivity;
	}

	public static Activity getActivityContainsDetails() {
		return activityContainsDetails;
	}

	public static void setActivityContainsDetails(Activity activityContainsDetails) {
		EntityTableUtil.activityContainsDetails = activityContainsDetails;
	}

	/**
	 * Non-null unless null was stored through setPublishingActivity.
	 */
	public static Activity getPublishingActivity() {
		return publishingActivity;
	}

	public static void setPublishingActivity(Activity publishingActivity) {
		EntityTableUtil.publishingActivity = publishingActivity;
	}

	/**
	 * Hands out the live list; adding to it directly has the same effect as addParticipantsList.
	 */
	public static List<Friend> getParticipantsList() {
		return participantsList;
	}

	/**
	 * Reads the live list, so the count moves with every add or clear; it cannot throw because
	 * participantsList is never null.
	 */
	public static int getParticipantsListSize() {
		return participantsList.size();
	}

	/**
	 * Appends with no check for null or duplicates, so adding the same Friend twice lists it
	 * twice.
	 */
	public static void addParticipantsList(Friend participant) {
		participantsList.add(participant);
	}

	/**
	 * Empties the shared list in place rather than swapping it, so holders of the old reference
	 * see it empty too.
	 */
	public static void clearParticipantsList() {
		participantsList.clear();
	}

	public static List<PayedInfo> getCurrentActivityPayedInfoList() {
		return currentActivityPayedInfoList;
	}

	public static void setActivityComments(ActivityComments activityComments) {
		EntityTableUtil.activityComments = activityComments;
	}

	public static List<ActivityComment> getActivityCommentsList() {
		return activityCommentsList;
	}

	public static void setActivityCommentsList(List<ActivityComment> activityCommentsList) {
		EntityTableUtil.activityCommentsList = activityCommentsList;
	}

	public static void setComments(LeaveMsgComments comments) {
		EntityTableUtil.comments = comments;
	}

	public static List<LeaveMsgComment> getCommentsList() {
		return commentsList;
	}

	public static void setCommentsList(List<LeaveMsgComment> commentsList) {
		EntityTableUtil.commentsList = commentsList;
	}

	public static Friends getCheckedFriends() {
		return checkedFriends;
	}

	public static void setCheckedFriends(Friends checkedFriends) {
		EntityTableUtil.checkedFriends = checkedFriends;
	}

	public static List<Friend> getCheckedFriendsList() {
		return checkedFriendsList;
	}

	/**
	 * Stores the reference as given; null is accepted and later returned by the getter.
	 */
	public static void setCheckedFriendsList(List<Friend> checkedFriendsList) {
		EntityTableUtil.checkedFriendsList = checkedFriendsList;
	}

	public static void setSurroundings(Friends surroundings) {
		EntityTableUtil.surroundings = surroundings;
	}

	public static List<Friend> getSurroundingsList() {
		return surroundingsList;
	}

	public static void setSurroundingsList(List<Friend> surroundingsList) {
		EntityTableUtil.surroundingsList = surroundingsList;
	}

	public static void clearSurroundingsList() {
		surroundingsList.clear();
	}

	public static List<Friend> getSurroundingsListForSpace() {
		return surroundingsListForSpace;
	}

	public static void setSurroundingsListForSpace(List<Friend> surroundingsListForSpace) {
		EntityTableUtil.surroundingsListForSpace = surroundingsListForSpace;
	}

	public static Friend getChatFriend() {
		return chatFriend;
	}

	public static void setChatFriend(Friend chatFriend) {
		EntityTableUtil.chatFriend = chatFriend;
	}

	public static Friend getMsgBoardFriend() {
		return msgBoardFriend;
	}

	public static void setMsgBoardFriend(Friend msgBoardFriend) {
		EntityTableUtil.msgBoardFriend = msgBoardFriend;
	}

	public static void setShops(Shops shops) {
		EntityTableUtil.shops = shops;
	}

	public static List<Shop> getShopsList() {
		return shopsList;
	}

	public static void setShopsList(List<Shop> shopsList) {
		EntityTableUtil.shopsList = shopsList;
	}

	public static void clearShopsList() {
		shopsList.clear();
	}

	public static void setGames(Games games) {
		EntityTableUtil.games = games;
	}

	public static List<Game> getGamesList() {
		return gamesList;
	}

	/**
	 * Replaces the list that started empty; readers holding the old one keep the old entries.
	 */
	public static void setGamesList(List<Game> gamesList) {
		EntityTableUtil.gamesList = gamesList;
	}

	public static String getCityFilter() {
		return cityFilter;
	}

	public static void setLeaveMessages(LeaveMessages leaveMessages) {
		EntityTableUtil.leaveMessages = leaveMessages;
	}

	public static List<LeaveMessage> getLeaveMessagesList() {
		return leaveMessagesList;
	}

	public static void setLeaveMessagesList(List<LeaveMessage> leaveMessagesList) {
		EntityTableUtil.leaveMessagesList = leaveMessagesList;
	}

	/**
	 * leaveMessagesList holds only the latest query and this one holds the board's full set;
	 * nothing here merges the two, so each must be stored on its own.
	 */
	public static List<LeaveMessage> getAllLeaveMessagesList() {
		return allLeaveMessagesList;
	}

	public static void setAllLeaveMessagesList(List<LeaveMessage> allLeaveMessagesList) {
		EntityTableUtil.allLeaveMessagesList = allLeaveMessagesList;
	}

	public static LeaveMessage getNotifiedLeaveMsg() {
		return notifiedLeaveMsg;
	}

	public static void setNotifiedLeaveMsg(LeaveMessage notifiedLeaveMsg) {
		EntityTableUtil.notifiedLeaveMsg = notifiedLeaveMsg;
	}

	public static LeaveMessage getPublishingMsg() {
		return publishingMsg;
	}

	public static void setPublishingMsg(LeaveMessage publishingMsg) {
		EntityTableUtil.publishingMsg = publishingMsg;
	}

	/**
	 * Null until a setter stores a Poi, so a publish flow that reads it first gets null.
	 */
	public static Poi getPublishAddressPoi() {
		return publishAddressPoi;
	}

	public static void setPublishAddressPoi(Poi publishAddressPoi) {
		EntityTableUtil.publishAddressPoi = publishAddressPoi;
	}

	public static List<String> getMyFriendParticipantIdsList() {
		return myFriendParticipantIdsList;
	}

	public static void setMyFriendParticipantIdsList(List<String> myFriendParticipantIdsList) {
		EntityTableUtil.myFriendParticipantIdsList = myFriendParticipantIdsList;
	}

	public static List<String> getMyFriendParticipantsAvatarsList() {
		return myFriendParticipantsAvatarsList;
	}

	public static void setMyFriendParticipantsAvatarsList(List<String> myFriendParticipantsAvatarsList) {
		EntityTableUtil.myFriendParticipantsAvatarsList = myFriendParticipantsAvatarsList;
	}

	public static List<String> getSurroundingParticipantIdsList() {
		return surroundingParticipantIdsList;
	}

	public static void setSurroundingParticipantIdsList(List<String> surroundingParticipantIdsList) {
		EntityTableUtil.surroundingParticipantIdsList = surroundingParticipantIdsList;
	}

	public static List<String> getSurroundingParticipantsAvatarsList() {
		return surroundingParticipantsAvatarsList;
	}

	public static void setSurroundingParticipantsAvatarsList(List<String> surroundingParticipantsAvatarsList) {
		EntityTableUtil.surroundingParticipantsAvatarsList = surroundingParticipantsAvatarsList;
	}

	/**
	 * Null until setSignupEntity stores one.
	 */
	public static SignupEntity getSignupEntity() {
		return signupEntity;
	}

	public static void setSignupEntity(SignupEntity signupEntity) {
		EntityTableUtil.signupEntity = signupEntity;
	}

}
