/*
 * Content provider over ActivityTbl in the local database, answering the authority
 * so.zudui.activityprovider. The matcher sends a bare table URI to whole-table operations that use
 * the caller's selection. An ActivityTbl/<number> URI goes to the single row whose id matches, and
 * any other URI throws UnsupportedOperationException.
 */
package so.zudui.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ActivityProvider extends ContentProvider {

	private DatabaseOpenHelper helper = null;
	private static final int GET_LIST = 1;
	private static final int GET_ITEM = 2;
	
	private static UriMatcher uriMatcher = null;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("so.zudui.activityprovider", "ActivityTbl",GET_LIST);
		// The # wildcard matches only a numeric segment, so ContentUris.parseId on a GET_ITEM URI
		// yields the row id.
		uriMatcher.addURI("so.zudui.activityprovider", "ActivityTbl/#", GET_ITEM);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = -1;
		switch(uriMatcher.match(uri)){
		case GET_LIST:
			return db.delete("ActivityTbl", selection, selectionArgs);
		case GET_ITEM:
			id = ContentUris.parseId(uri);
			// The caller's selection and arguments are replaced by the id from the path, e.g.
			// ActivityTbl/7 deletes the row with id 7.
			selection="id=?";
			return db.delete("ActivityTbl", selection, new String[]{String.valueOf(id)});
		default:
			break;
		}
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
			// Because id is INTEGER PRIMARY KEY it is the rowid, so the returned value is the new
			// row's id, and appending it gives a URI the GET_ITEM branch can resolve, e.g.
			// .../ActivityTbl/12. On failure insert returns -1 and the URI ends in /-1.
			long id =db.insert("ActivityTbl", "id", values);
			String baseUri=uri.toString();
			baseUri=baseUri+"/"+id;
			newUri=Uri.parse(baseUri);
			break;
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
			cursor = db.query("ActivityTbl", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case GET_ITEM:
			id = ContentUris.parseId(uri);
			selection="id=?";
			cursor = db.query("ActivityTbl", projection, selection, new String[]{String.valueOf(id)},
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
		return 0;
	}

}
