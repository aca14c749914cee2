/*
 * Names the message table, its columns, provider URI and authority, shared by MessageUtil's
 * resolver calls and raw SQL.
 */
package so.zudui.database;

import android.net.Uri;

public class Messages {
    /**
     * Upper-case here, while MessageUtil's SQL orders by lower-case id; SQLite matches column
     * names regardless of case.
     */
    public static final String ID = "ID";
    public static final String FROM_ID = "from_id";
    public static final String TO_ID = "to_id";
    public static final String CONTENT = "content";
    public static final String DATE = "date";
    public static final String TYPE = "type";
    public static final String TAG = "tag";


    public static final String TABLE_NAME = "message";
    /**
     * Android是跨进程的，那么必定要通过URI的方式来进行数据交换，同时要保证这个content URI的独一性。
     * 因此我们将URI 抽象出来成为这么一个常量，方便使用
     * uri content://so.zudui.messageProvider/message
     */
    public static final Uri CONTENT_URI = Uri.parse("content://so.zudui.messageProvider/message");

    public static final String AUTHORITY = "so.zudui.messageProvider";

    /**
     * Oldest first, the same date order getMessage uses.
     */
    public static final String SORT_ORDER = "date ASC";
}
