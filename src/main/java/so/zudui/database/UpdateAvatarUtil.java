/*
 * Writes a user's avatar URL into the upicurl column of the provider rows for that uid, but first
 * isAvatarChanged reads the stored value and checks that it differs. If it does, updateAvatar
 * queries the same rows again and issues one update per matched row. When no row matches, nothing
 * is written.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import so.zudui.entity.User;

/**
 * 将用户头像的url更新到数据库中的Users表中
 */
public class UpdateAvatarUtil {

    private Uri userProviderUri = Users.CONTENT_URI;
    private Context context;

    public UpdateAvatarUtil(Context context){
        this.context = context;
    }

    public void updateAvatar(User user) {
        if (isAvatarChanged(user)) {
            ContentResolver contentResolver = context.getContentResolver();
            String[] columns = new String[] { "upicurl" };
            String selection = "uid=?";
            String[] selectionArgs = new String[] { user.getUid() };
            String sortOrder = null;
            Cursor cursor = contentResolver.query(userProviderUri, columns,
                    selection, selectionArgs, sortOrder);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("upicurl", user.getUpicUrl());
                // The selection covers every row with this uid, not just the cursor's current row,
                // so the cursor only decides how many times the update runs. For example, two
                // matching rows lead to two identical updates.
                contentResolver.update(userProviderUri, contentValues, selection,
                        selectionArgs);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    /**
     * Returns true when the last stored upicurl for the uid differs from the user's URL under
     * String.equals. For example, stored "a.png" against "b.png" gives true. With no matching row
     * the stored value stays empty, so any non-empty user URL counts as changed.
     */
    private boolean isAvatarChanged(User user) {
        String userAvatarUrl = user.getUpicUrl();
        String storedAvatarUrl = "";

        ContentResolver contentResolver = context.getContentResolver();
        String[] columns = new String[] { "upicurl" };
        String selection = "uid=?";
        String[] selectionArgs = new String[] { user.getUid() };
        String sortOrder = null;
        Cursor cursor = contentResolver.query(userProviderUri, columns,
                selection, selectionArgs, sortOrder);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            storedAvatarUrl = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();
        return !(storedAvatarUrl.equals(userAvatarUrl));
    }


}
