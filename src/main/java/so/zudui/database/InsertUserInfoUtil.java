/*
 * Saves the app's main user, taken from EntityTableUtil when the object is built, into the local
 * users table through the content resolver, unless a row with that uid already exists. Before
 * inserting, the user's stored device token is replaced by one built from the push settings kept
 * in the "PushInfo" preferences, so the new row carries this device's current token.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import so.zudui.entity.User;
import so.zudui.util.EntityTableUtil;

/**
 * 插入用户表通用类<br>
 * 		1,插入主用户信息<br>
 * */
public class InsertUserInfoUtil {
	private Context context;
	private ContentResolver resolver;
	private User user;
	
	public InsertUserInfoUtil(Context context){
		this.context = context;
		user = EntityTableUtil.getMainUser();
	}
	
	public void insertUserInfo(){
		resolver = context.getContentResolver();
		// The token is worked out before the uid check, so the preferences are read even when no
		// row ends up being inserted.
		String devtoken =  getDevToken(user.getDevtoken());
		if(isNewUser()){
			ContentValues values = new ContentValues();
			values.put("id", user.getId());
			values.put("uid", user.getUid());
			values.put("uname",user.getUname());
			values.put("upicurl",user.getUpicUrl());
			values.put("sex", user.getSex());
			values.put("city", user.getCity());
			values.put("score", user.getScore());
			// This is the only column not copied straight from the user object; it takes the value
			// from getDevToken instead of user.getDevtoken().
			values.put("devtoken", devtoken);
			values.put("longitude", user.getLongitude());
			values.put("latitude", user.getLatitude());
			values.put("friend_ids", user.getFriendIds());
			values.put("bgimage", user.getBgimage());
			values.put("showimages", user.getShowImages());
			values.put("dev_ver_info", user.getDevVerInfo());
			values.put("shopname", user.getShopName());
			values.put("usertype", user.getUserType());
			resolver.insert(Users.CONTENT_URI, values);
		}
	}
	/**
	 * 确定该用户是否是本地数据库中存有的用户<br>
	 * 		1,若数据库中不存在则为新用户返回true<br>
	 * 		2，若数据库中存在相同的uid则不是新用户返回false<br>
	 * */
	private boolean isNewUser(){
		String[] projection = new String[]{"uid"};
		String selection = "uid=?";
		String[] selectionArgs = new String[]{user.getUid()};
		boolean isNewUser = false;
		//通过ContentProvider查询数据库中该uid
		Cursor cursor = resolver.query(Users.CONTENT_URI, projection, selection, selectionArgs, null);
		if(cursor.getCount()==0){
			cursor.close();
			isNewUser = true;
		}else{
			cursor.close();
			isNewUser = false;
		}
		return isNewUser;
	}
	/**
	 * 获取当前设备的devtoken<br>
	 * 		由推送设置中的channel_id与user_id拼成<br>
	 * */
	private String getDevToken(String userDevtoken){
		SharedPreferences prefs = context.getSharedPreferences(
				"PushInfo", Context.MODE_PRIVATE);
		String channelId = prefs.getString("channel_id", "");
		String userId = prefs.getString("user_id", "");
		// For example, channel_id "c1" and user_id "u9" give "android_c1_u9"; when both keys are
		// missing they default to empty and the result is "android__".
		String pushDevtoken = "android_" + channelId + "_" + userId;
		// Both branches return a string equal to pushDevtoken, so the saved token always matches
		// the current push settings whatever the user object held.
		if (!userDevtoken.equals(pushDevtoken)) {
			return pushDevtoken;
		}
		return userDevtoken;
	}
}
