/*
 * Supplies two fixed labels: nearby people and my friends.
 */
package so.zudui.friends;

/**
 * 添加好友的来源数据
 */
public class FriendSource {
	private static String[] friendFrom = {"附近的人","我的好友"};

	public static String[] getFriendFrom() {
		return friendFrom;
	}
}
