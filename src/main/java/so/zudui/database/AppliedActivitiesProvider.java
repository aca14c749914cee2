/*
 * Content provider for the applied table, which holds one row per activity id the user has applied
 * to. A bare table URI works on rows chosen by the caller's selection, and applied/<number>
 * addresses the row whose activity_id equals that number. Unknown URIs throw
 * UnsupportedOperationException. Each instance opens zudui.db through its own DatabaseOpenHelper
 * created in onCreate.
 */
package so.zudui.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 用于存储用户申请过的活动id,简单说就是提供一个查询是否已经申请过的查询
 */
public class AppliedActivitiesProvider extends ContentProvider {

	private DatabaseOpenHelper helper = null;
	private static final int GET_LIST = 1;
	private static final int GET_ITEM = 2;
	
	private static UriMatcher uriMatcher = null;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AppliedActivities.AUTHORITY, AppliedActivities.TABLE_NAME,GET_LIST);
		uriMatcher.addURI(AppliedActivities.AUTHORITY, AppliedActivities.TABLE_NAME+"/#", GET_ITEM);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = -1;
		switch(uriMatcher.match(uri)){
		case GET_LIST:
			return db.delete(AppliedActivities.TABLE_NAME, selection, selectionArgs);
		case GET_ITEM:
			id = ContentUris.parseId(uri);
			// activity_id is the key, so the path number is an activity id, e.g. applied/42
			// deletes the row for activity 42.
			selection=AppliedActivities.ACTIVITY_ID+"=?";
			return db.delete(AppliedActivities.TABLE_NAME, selection, new String[]{String.valueOf(id)});
		default:
			break;
		}
		// Unmatched URIs end here.
		throw new UnsupportedOperationException("Not Support Operation :"+uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		Uri newUri = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		switch(uriMatcher.match(uri)){
		case GET_LIST:
			// activity_id is INTEGER PRIMARY KEY and so the rowid, which makes the returned id the
			// activity id itself, e.g. inserting 42 yields .../applied/42. A duplicate activity id
			// violates the key, so insert returns -1, the URI ends in /-1 and no row is added.
			long id =db.insert(AppliedActivities.TABLE_NAME, AppliedActivities.ACTIVITY_ID, values);
			String baseUri=uri.toString();
			baseUri=baseUri+"/"+id;
			newUri=Uri.parse(baseUri);
			break;
		// Inserting through an item URI writes nothing and returns null.
		case GET_ITEM:
			
			break;
		default:
			throw new UnsupportedOperationException("Not Support Operation :"+uri);
		}
		return newUri;
		
	}

	@Override
	public boolean onCreate() {
		helper=new DatabaseOpenHelper(this.getContext());
		// Opening the database here makes table creation or upgrade happen when the provider
		// starts rather than on the first query.
		helper.getReadableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		long id = -1;
		switch(uriMatcher.match(uri)){
		case GET_LIST:
			cursor = db.query(AppliedActivities.TABLE_NAME, projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case GET_ITEM:
			id = ContentUris.parseId(uri);
			selection=AppliedActivities.ACTIVITY_ID+"=?";
			cursor = db.query(AppliedActivities.TABLE_NAME, projection, selection, new String[]{String.valueOf(id)},
					null, null, sortOrder);
			break;
		default:
			throw new UnsupportedOperationException("Not Support Operation :"+uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int i = 0;
		switch(uriMatcher.match(uri)){
		case GET_LIST:
			i=db.update(AppliedActivities.TABLE_NAME, values, selection, selectionArgs);
			break;
		case GET_ITEM:
			break;
		default:
			throw new UnsupportedOperationException("Not Support Operation :"+uri);
		}
		return i;
	}

}
