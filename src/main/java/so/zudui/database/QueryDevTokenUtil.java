/*
 * Looks up the devtoken column for a uid through the content resolver and keeps it for a later
 * getDevToken call, so queryDevToken must run first.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

/**
 * 根据用户ID在数据库中查找对应的设备号
 */
public class QueryDevTokenUtil {

    /**
     * Each matched row overwrites this field, so it ends up holding the last row's token. It is
     * not reset between queries, so a query that matches no row leaves the earlier value, which
     * starts out empty.
     */
    private String devToken = "";

    private Context context;

    public QueryDevTokenUtil(Context context){
        this.context = context;
    }

    public void queryDevToken(String uid) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] columns = new String[] { "devtoken" };
        String selection = "uid=?";
        String[] selectionArgs = new String[] { uid };
        String sortOrder = null;
        Cursor cursor = contentResolver.query(Users.CONTENT_URI, columns,
                selection, selectionArgs, sortOrder);
        // On an empty result, moveToFirst leaves isAfterLast true, so the loop body never runs.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            devToken = cursor.getString(0);
            cursor.moveToNext();
        }

        cursor.close();
    }

    public String getDevToken() {
        return devToken;
    }


}
