/*
 * Writes the main user's showimages string from the in-memory User into the matching users-table
 * row, selected by uid, through the content resolver.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import so.zudui.entity.User;
import so.zudui.util.EntityTableUtil;

/**
 * 将主用户的展示图片地址更新到数据库中的Users表中
 */
public class UpdatePhotosUtil {

	private Context context;

	public UpdatePhotosUtil(Context context) {
		this.context = context;
	}

	public void updatePhotos() {
		User user = EntityTableUtil.getMainUser();
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentValues = new ContentValues();
		// Replaces the whole stored string at once, not single urls.
		contentValues.put("showimages", user.getShowImages());
		String selection = "uid=?";
		String[] selectionArgs = new String[] { user.getUid() };
		// 没有该uid的记录时不插入
		contentResolver.update(Users.CONTENT_URI, contentValues, selection, selectionArgs);
	}

}
