/*
 * Rebuilds a User from the provider's row for a uid and installs it through
 * EntityTableUtil.setMainUser. The query passes a null projection, so every column comes back in
 * the provider's default order. The reads by index 0 to 15 assume that order matches the User
 * fields set below. When several rows match, each one is installed in turn and the last one stays.
 * When none match, setMainUser is not called and the previous main user is left unchanged.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import so.zudui.entity.User;
import so.zudui.util.EntityTableUtil;

/**
 * 从数据库中读取主用户信息并设置为当前主用户
 */

public class RestoreMainUserUtil {
    private Context context = null;

    public RestoreMainUserUtil(Context context){
        this.context=context;
    }

    public void restoreMainUser(String uidString){
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "uid=?";
        String[] selectionArgs = new String[] { uidString };
        String sortOrder = null;
        // A null projection asks for all columns, which is why the getters below use fixed
        // positions instead of column names.
        Cursor cursor = contentResolver.query(Users.CONTENT_URI, null,
                selection, selectionArgs, sortOrder);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Position 0 is read as the row id and position 1 as the uid. Any change in the
            // table's column order would shift every field read here onto the wrong value.
            int id = cursor.getInt(0);
            String uid = cursor.getString(1);
            String uname = cursor.getString(2);
            String upicurl = cursor.getString(3);
            int sex = cursor.getInt(4);
            String city = cursor.getString(5);
            int score =  cursor.getInt(6);
            String devtoken = cursor.getString(7);
            double longitude = cursor.getDouble(8);
            double latitude = cursor.getDouble(9);
            String friendIds = cursor.getString(10);
            String bgImages = cursor.getString(11);
            String showImages = cursor.getString(12);
            String devVerInfo = cursor.getString(13);
            String shopName = cursor.getString(14);
            int userType = cursor.getInt(15);
            // A new User is built for each row, so a user installed on an earlier pass is replaced
            // rather than modified.
            User mainUser = new User();
            mainUser.setId(id);
            mainUser.setUid(uid);
            mainUser.setUname(uname);
            mainUser.setUpicUrl(upicurl);
            mainUser.setSex(sex);
            mainUser.setCity(city);
            mainUser.setScore(score);
            mainUser.setDevtoken(devtoken);
            mainUser.setLongitude(longitude);
            mainUser.setLatitude(latitude);
            mainUser.setFriendIds(friendIds);
            mainUser.setBgimage(bgImages);
            mainUser.setShowImages(showImages);
            mainUser.setDevVerInfo(devVerInfo);
            mainUser.setShopName(shopName);
            mainUser.setUserType(userType);
            EntityTableUtil.setMainUser(mainUser);
            cursor.moveToNext();
        }

        cursor.close();
    }


}
