/*
 * Wraps ContentResolver calls to the applied provider to record activities the user has applied to
 * and to check whether one is recorded.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class AppliedActivitiesUtil {

	
	private ContentResolver resolver = null;
	public AppliedActivitiesUtil(Context context){
		resolver=context.getContentResolver();
	}
	/**
	 * 添加已经申请的活动到数据库中，用于判断当前用户是否已经申请了该活动
	 * @param activityId 活动id
	 */
	public void addAppliedActivities(int activityId){
		
		// Checking first avoids inserting a duplicate key, which the table's primary key would
		// reject.
		boolean appliedActivity = checkAppliedActivity(activityId);
		
		if(appliedActivity == false){
			//如果未申请过，那么就添加
			ContentValues values = new ContentValues();
			values.put(AppliedActivities.ACTIVITY_ID, activityId);
			resolver.insert(AppliedActivities.CONTENT_URI, values);
		}
	}
	
	/**
	 * 查詢是否已经申请该活动
	 * @param activityId
	 * @return 如果true就表示该活动已经申请过,false表示还没有申请
	 */
	public boolean checkAppliedActivity(int activityId){
		String selection = AppliedActivities.ACTIVITY_ID+"=?";
		String[] selectionArgs = {activityId+""};
		
		Cursor cursor = resolver.query(AppliedActivities.CONTENT_URI, null, selection, selectionArgs, null);
		boolean find =false;
		// Any matching row counts as applied; with activity_id as the key there is at most one.
		if(cursor.getCount()==0){
			find = false; //没有申请过该活动
		}else{
			find = true;
		}
		cursor.close();
		return find;
	}
}
