/*
 * Looks up one user's avatar url and name through the Users provider URI and keeps them in fields,
 * so queryAvatarAndName must run before getAvatarUrl or getName return anything but empty strings.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

public class QueryAvatarAndNameUtil {

    private Context context;

    /**
     * Both start empty and keep their previous values when a lookup finds no row; with several
     * rows the last one wins.
     */
    private String avatarUrl = "";
    private String name = "";

    public QueryAvatarAndNameUtil(Context context) {
        this.context = context;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void queryAvatarAndName(String uid) {

        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[] { "upicurl", "uname" };
        String selection = "uid" + "=?";
        String[] selectionArgs = new String[] {uid};
        Cursor cursor = resolver.query(Users.CONTENT_URI, projection, selection, selectionArgs, null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            // Columns are read by position in projection order: 0 is upicurl, 1 is uname.
            avatarUrl = cursor.getString(0);
            name = cursor.getString(1);
            cursor.moveToNext();
        }
        cursor.close();
    }
}
