/*
 * Keeps the login phone history through the historytel provider: refreshTel records a number and
 * queryHistoryTel reads one back.
 */
package so.zudui.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 用于操作历史手机号码的表格数据操作
 */
public class HistoryTelUtil {

	
	private ContentResolver resolver = null;
	
	public HistoryTelUtil(Context context){
		resolver = context.getContentResolver();
	}
	
	/**
	 * 刷新已登录的手机号码
	 * @param tel 手机号码
	 */
	public void refreshTel(String tel){
		final String selection = HistoryTel.HISTORY_TEL+"=?";
		final String[] selectionArgs = {tel};
		//先查询是否有数据，再处理
		Cursor cursor = resolver.query(HistoryTel.CONTENT_URI, null, selection, selectionArgs, null);
		int count = cursor.getCount();
		cursor.close();
		// An existing number is deleted and reinserted so it appears once and gets a new, higher
		// AUTOINCREMENT ID, e.g. numbers A (ID 1) then B (ID 2) then A again leave B at 2 and A at
		// 3.
		if(count!=0){
			//有数据，先删除
			deleteHistoryTel(tel);
			//再添加
			ContentValues values = new ContentValues();
			values.put(HistoryTel.HISTORY_TEL, tel);
			resolver.insert(HistoryTel.CONTENT_URI, values);
		}else{
			//没有数据，直接添加
			ContentValues values = new ContentValues();
			values.put(HistoryTel.HISTORY_TEL, tel);
			resolver.insert(HistoryTel.CONTENT_URI, values);
		}
	}
	
	/**
	 * 查询最近一次登录的手机号码
	 * @return 最近一次登录的手机号码
	 */
	public String queryHistoryTel(){
		final String[] projection = {HistoryTel.HISTORY_TEL};
		
		String historyTel = "";
		
		Cursor cursor = resolver.query(HistoryTel.CONTENT_URI, projection, null, null, null);
		// The loop overwrites historyTel on every row, so the result is the cursor's last row;
		// with no rows moveToFirst fails, isAfterLast is true and the initial value is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			//取最后一条记录的号码
			historyTel = cursor.getString(0);
			cursor.moveToNext();
		}
		cursor.close();
		return historyTel;
	}
	/**
	 * 删除与给定号码相同的历史记录
	 */
	private void deleteHistoryTel(String tel){
		
		final String selection = HistoryTel.HISTORY_TEL+"=?";
		final String[] selectionArgs = {tel};
		
		resolver.delete(HistoryTel.CONTENT_URI, selection, selectionArgs);

	}
}
