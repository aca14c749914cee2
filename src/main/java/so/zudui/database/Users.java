/*
 * Constants naming the user table and the content uri that UserProvider matches for it.
 */
package so.zudui.database;

import android.net.Uri;

/**
 * 用户表UserTbl,存放主用户及其他用户的信息
 */
public class Users {

	public static final String AUTHORITY = "so.zudui.userProvider";
	public static final String TABLE_NAME = "UserTbl";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
}
