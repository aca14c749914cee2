/*
 * Content provider that passes queries, inserts, updates and deletes straight through to the user
 * table in DatabaseOpenHelper's database. The matcher accepts only the bare table uri; any other
 * uri, including one ending in a row id, throws UnsupportedOperationException. Selections and
 * their arguments are forwarded unchanged, so callers write clauses such as "uid=?" themselves.
 */
package so.zudui.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 提供Users.CONTENT_URI,即UserTbl整张表;按uid操作时由调用者传入"uid=?"及参数
 */
public class UserProvider extends ContentProvider {

	private DatabaseOpenHelper helper = null;
	/**
	 * Match code for the whole-table uri.
	 */
	private static final int GET_LIST = 1;

	private static UriMatcher uriMatcher = null;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(Users.AUTHORITY, Users.TABLE_NAME, GET_LIST);
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseOpenHelper(this.getContext());
		// Opens the database once at start instead of on the first request.
		helper.getReadableDatabase();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
		case GET_LIST:
			// projection为null时按建表顺序返回全部列
			return db.query(Users.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		default:
			throw new UnsupportedOperationException("Not Support Operation :"
					+ uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case GET_LIST:
			// 返回 ".../UserTbl/<rowid>",失败时为-1
			long id = db.insert(Users.TABLE_NAME, "uid", values);
			return Uri.parse(uri.toString() + "/" + id);
		default:
			throw new UnsupportedOperationException("Not Support Operation :"
					+ uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case GET_LIST:
			// Returns how many rows changed; this is 0 when nothing matches, for example an
			// unknown uid.
			return db.update(Users.TABLE_NAME, values, selection, selectionArgs);
		default:
			throw new UnsupportedOperationException("Not Support Operation :"
					+ uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case GET_LIST:
			// A null selection deletes every row in the table.
			return db.delete(Users.TABLE_NAME, selection, selectionArgs);
		default:
			throw new UnsupportedOperationException("Not Support Operation :"
					+ uri);
		}
	}

}
