/*
 * Copies the shared profile fields between Friends.Friend and User in both directions, so one
 * screen's object can be passed where the other type is expected. The two methods copy the same
 * fields, in the same order.
 */
package so.zudui.util;

import so.zudui.entity.Friends;
import so.zudui.entity.User;

/**
 * 用于朋友和用户类相互转换的工具类
 */
public class ConvertFriendAndUserUtil {
	/**
	 * 将朋友对象转换为User对象
	 */
	public static User convertFriendToUser(Friends.Friend friend) {
		// A null friend gives null, so callers must check the result.
		if (friend == null) {
			return null;
		}

		// Each field is set with its matching setter; a field added to both entities has to be
		// added here and in convertUserToFriend, or it is dropped on conversion.
		User user = new User();
		user.setId(friend.getId());
		user.setUid(friend.getUid());
		user.setUname(friend.getUname());
		user.setUpicUrl(friend.getUpicUrl());
		user.setSex(friend.getSex());
		user.setScore(friend.getScore());
		user.setDevtoken(friend.getDevtoken());
		user.setLongitude(friend.getLongitude());
		user.setLatitude(friend.getLatitude());
		user.setFriendIds(friend.getFriendIds());
		user.setBgimage(friend.getBgimage());
		// 设置用户展示图片
		user.setShowImages(friend.getShowImages());
		// 设备版本信息
		user.setDevVerInfo(friend.getDevVerInfo());

		// 特权用户店铺
		user.setShopName(friend.getShopName());
		// 特权用户类型
		user.setUserType(friend.getUserType());

		return user;
	}

	/**
	 * 将User对象转换为朋友对象
	 */
	public static Friends.Friend convertUserToFriend(User user) {
		// A null user gives null rather than an empty friend.
		if (user == null) {
			return null;
		}
		
		// A fresh object is built on every call; the source user is only read, never changed.
		Friends.Friend friend = new Friends.Friend();
		friend.setId(user.getId());
		friend.setUid(user.getUid());
		friend.setUname(user.getUname());
		friend.setUpicUrl(user.getUpicUrl());
		friend.setSex(user.getSex());
		friend.setScore(user.getScore());
		friend.setDevtoken(user.getDevtoken());
		friend.setLongitude(user.getLongitude());
		friend.setLatitude(user.getLatitude());
		friend.setFriendIds(user.getFriendIds());
		friend.setBgimage(user.getBgimage());		
		// 设置用户展示图片
		friend.setShowImages(user.getShowImages());
		// 设备版本信息
		friend.setDevVerInfo(user.getDevVerInfo());

		// 特权用户店铺
		friend.setShopName(user.getShopName());
		// 特权用户类型
		friend.setUserType(user.getUserType());
		
		return friend;
	}
}
