/*
 * Constants naming the activity table and the content uri that reaches it.
 */
package so.zudui.database;

import android.net.Uri;

/**
 * 活动表ActivityTbl,由ActivityProvider提供
 */
public class Activities {

	public static final String AUTHORITY = "so.zudui.activityprovider";
	public static final String TABLE_NAME = "ActivityTbl";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
}
