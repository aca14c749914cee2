/*
 * Offers the "message" table of the database opened by DatabaseOpenHelper to other components as a
 * content provider under the so.zudui.messageProvider authority. A static UriMatcher sorts each
 * request URI into the whole-table form ("message") or the single-row form ("message/#"), and each
 * operation switches on that result. Any other URI throws UnsupportedOperationException.
 * Whole-table requests pass the caller's selection straight to SQLite.
 */
package so.zudui.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MessageProvider extends ContentProvider {
    private DatabaseOpenHelper helper = null;
    
    /**
     * The matcher is built once in the static block, so both patterns are registered before any
     * provider method runs.
     */
    private static UriMatcher uriMatcher = null;
    
    private static final int GET_LIST = 1;
    private static final int GET_ITEM = 2;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("so.zudui.messageProvider", "message", GET_LIST);
        // "#" matches only a numeric segment, so "message/abc" gets NO_MATCH and ends in the
        // default branch, which throws.
        uriMatcher.addURI("so.zudui.messageProvider", "message/#", GET_ITEM) ;
    }
    
    @Override
    public boolean onCreate() {
    	helper = new DatabaseOpenHelper(getContext());
        helper.getReadableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
    	return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	SQLiteDatabase db = helper.getWritableDatabase();
        Uri result = null;
        switch(uriMatcher.match(uri)) {
        case GET_LIST:
            // "ID" is the null-column hack: if values is empty, SQLite still inserts a row with ID
            // set to NULL. On failure db.insert returns -1, and that value then becomes the last
            // segment of the returned URI.
            long id = db.insert("message", "ID", values);
            // Appending the row id gives the single-row form that query and delete accept; for
            // example, new id 7 turns ".../message" into ".../message/7".
            String str = uri.toString() + "/" + id;
            result = Uri.parse(str);
            break;
        case GET_ITEM:
            break;
        default:
            throw new UnsupportedOperationException("Not Support Operation :" + uri);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor result = null;
        switch(uriMatcher.match(uri)) {
        case GET_LIST:
            result = db.query("message", projection, selection, 
                    selectionArgs, null, null, sortOrder);
            break;
        case GET_ITEM:
            // The URI id is matched against the key column ID and replaces the caller's selection
            // and its arguments.
            long id = ContentUris.parseId(uri);
            selection = "ID=?";
            result = db.query("message", projection, selection, 
                new String[] {String.valueOf(id)}, null, null, sortOrder);
            break;
        default:
            throw new UnsupportedOperationException("Not Support Operation :" + uri);
       }
       return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        switch(uriMatcher.match(uri)) {
          case GET_LIST:
                // With a null selection every row in the table is updated; the number of changed
                // rows is returned.
                count = db.update("message", values, 
                        selection, selectionArgs);
                break;
          case GET_ITEM:
        	break;
          default:
                throw new UnsupportedOperationException("Not Support Operation :" + uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	SQLiteDatabase db = helper.getWritableDatabase();
        switch(uriMatcher.match(uri)) {
            case GET_LIST:
                // With a null selection every row in the message table is removed.
                return db.delete("message", selection, selectionArgs);
            case GET_ITEM:
            	// The URI id is matched against the key column ID, as in query.
            	long id = ContentUris.parseId(uri);
                String where = "ID=?";
            	return db.delete("message", where, new String[] {String.valueOf(id)}); 
            default:
                throw new UnsupportedOperationException("Not Support Operation :" + uri);
        }
    }
}
