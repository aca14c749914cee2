/*
 * Stores a given User as a row in the local users table through the content resolver, but only
 * when no row with the same uid is there yet. insertUserInfo fetches the resolver, asks isNewUser
 * to query that uid, and inserts a row holding the user's fields when the query finds nothing. A
 * user who is already present is left as is, not updated.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import so.zudui.entity.User;

/**
 * 插入用户表通用类<br>
 * */
public class InsertNewUserInfoUtil {
	private Context context;
	private ContentResolver resolver;
	
	public InsertNewUserInfoUtil(Context context){
		this.context = context;
	}
	
	public void insertUserInfo(User user){
		// The resolver is set on each call and kept in the field, so isNewUser can only run after
		// this line has set it.
		resolver = context.getContentResolver();
		if(isNewUser(user.getUid())){
			ContentValues values = new ContentValues();
			values.put("id", user.getId());
			values.put("uid", user.getUid());
			values.put("uname",user.getUname());
			values.put("upicurl",user.getUpicUrl());
			values.put("sex", user.getSex());
			values.put("city", user.getCity());
			values.put("score", user.getScore());
			values.put("devtoken", user.getDevtoken());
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
	private boolean isNewUser(String uid){
		String[] projection = new String[]{"uid"};
		String selection = "uid=?";
		String[] selectionArgs = new String[]{uid};
		boolean isNewUser = false;
		//通过ContentProvider查询数据库中该uid
		Cursor cursor = resolver.query(Users.CONTENT_URI, projection, selection, selectionArgs, null);
		// Any nonzero count, whether one matching row or several duplicates, means an existing
		// user; the cursor is closed on both branches before returning.
		if(cursor.getCount()==0){
			cursor.close();
			isNewUser = true;
		}else{
			cursor.close();
			isNewUser = false;
		}
		return isNewUser;
	}
}
