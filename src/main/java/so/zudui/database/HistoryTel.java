/*
 * Contract for the historytel table: provider authority, content URI, the number and ID columns,
 * and an ascending sort by ID.
 */
package so.zudui.database;

import android.net.Uri;

/**
 * 存储改用户历史登陆的过的手机号码的表格
 */
public class HistoryTel {

	public static final String AUTHORITY = "so.zudui.getHistoryTelProvider";
	public static final String TABLE_NAME = "historytel";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
	public static final String HISTORY_TEL = "history_tel";
	public static final String ID = "ID";
	public static final String SORT_ORDER="ID ASC";
}
