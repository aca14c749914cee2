/*
 * Content provider for historytel, the table of phone numbers used to log in. Table URIs act on
 * rows chosen by the caller's selection, historytel/<number> acts on the row with that ID, and
 * other URIs throw UnsupportedOperationException. Insert and update only change data through the
 * table URI.
 */
package so.zudui.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class HistoryTelProvider extends ContentProvider {

	private DatabaseOpenHelper helper = null;
	private static final int GET_LIST = 1;
	private static final int GET_ITEM = 2;

	private static UriMatcher uriMatcher = null;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(HistoryTel.AUTHORITY, HistoryTel.TABLE_NAME, GET_LIST);
		// # matches only digits, so parseId on an item URI gives the ID to filter on.
		uriMatcher.addURI(HistoryTel.AUTHORITY, HistoryTel.TABLE_NAME + "/#", GET_ITEM);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = helper.getWritableDatabase();
		long id = -1;
		switch (uriMatcher.match(uri)) {
		// 按条件删除信息
		case GET_LIST:
			return db.delete(HistoryTel.TABLE_NAME, selection, selectionArgs);
		case GET_ITEM:
			// 通过路径里的数字来判断是谁的id
			id = ContentUris.parseId(uri);
			// 组装where子句
			selection = HistoryTel.ID + "=?";
			return db.delete(HistoryTel.TABLE_NAME, selection, new String[] { String.valueOf(id) });
		default:
			break;
		}
		// Unmatched URIs end here.
		throw new UnsupportedOperationException("Not Support Operation :"
				+ uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri newUri = null;
		SQLiteDatabase db = helper.getWritableDatabase();

		switch (uriMatcher.match(uri)) {
		case GET_LIST:
			// ID is INTEGER PRIMARY KEY AUTOINCREMENT, so the returned rowid is the new ID and is
			// larger than any ID used before, e.g. .../historytel/5. history_tel is the column
			// SQLite fills with NULL if values is empty. A failed insert returns -1 and the URI
			// ends in /-1.
			long id = db.insert(HistoryTel.TABLE_NAME, HistoryTel.HISTORY_TEL, values);
			String baseUri = uri.toString();
			// 重新拼装成新的Uri
			baseUri = baseUri + "/" + id;
			newUri = Uri.parse(baseUri);
			break;
		case GET_ITEM:
			// 无法插入
			break;
		default:
			throw new UnsupportedOperationException("Not Support Operation :"
					+ uri);
		}
		return newUri;

	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseOpenHelper(this.getContext());
		helper.getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		long id = -1;

		switch (uriMatcher.match(uri)) {
		// 有条件得全部信息
		case GET_LIST:
			// sortOrder is passed through unchanged; with null, SQLite picks the row order itself.
			cursor = db.query(HistoryTel.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case GET_ITEM:
			// 通过路径里的数字来判断是谁的id
			id = ContentUris.parseId(uri);
			// 组装where子句
			selection = HistoryTel.ID + "=?";
			cursor = db.query(HistoryTel.TABLE_NAME, projection, selection,
					new String[] { String.valueOf(id) }, null, null, sortOrder);
			break;
		default:
			throw new UnsupportedOperationException("Not Support Operation :"
					+ uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int number = 0;
		switch (uriMatcher.match(uri)) {
		case GET_LIST:
			// Returns how many rows the caller's selection changed; item URIs change nothing and
			// return 0.
			number = db.update(HistoryTel.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case GET_ITEM:
			break;
		default:
			throw new UnsupportedOperationException("Not Support Operation :"
					+ uri);
		}
		return number;
	}

}
