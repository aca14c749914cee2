/*
 * Copies the main user's longitude and latitude from the in-memory User held by EntityTableUtil
 * into that user's row of the users table. The write goes through the content resolver.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import so.zudui.entity.User;
import so.zudui.util.EntityTableUtil;

/**
 * 将主用户当前的经纬度更新到数据库中的Users表中
 */
public class UpdateMyLocationUtil {

	private Context context;

	public UpdateMyLocationUtil(Context context) {
		this.context = context;
	}

	public void updateMyLocation() {
		// A main user must be set; its uid selects the row.
		User user = EntityTableUtil.getMainUser();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentValues = new ContentValues();
		contentValues.put("longitude", user.getLongitude());
		contentValues.put("latitude", user.getLatitude());
		String selection = "uid=?";
		String[] selectionArgs = new String[] { user.getUid() };
		// 没有该uid的记录时不插入
		contentResolver.update(Users.CONTENT_URI, contentValues, selection, selectionArgs);
	}

}
