/*
 * Contract for the applied table: its provider authority, content URI, key column and an ascending
 * sort by that key.
 */
package so.zudui.database;

import android.net.Uri;

public class AppliedActivities {

	public static final String AUTHORITY = "so.zudui.getAppliedProvider";
	public static final String TABLE_NAME = "applied";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
	public static final String ACTIVITY_ID = "activity_id";
	public static final String SORT_ORDER="activity_id ASC";
	
	
}
