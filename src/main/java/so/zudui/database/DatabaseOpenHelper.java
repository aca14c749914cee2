/*
 * Defines the local zudui.db schema: user, activity, chat message, applied-activity and
 * phone-history tables. SQLiteOpenHelper calls onCreate the first time the file is opened and
 * onUpgrade when the stored version is below DATABASE_VERSION. Each provider constructs its own
 * helper on the same file, while getInstance lazily creates and reuses a single helper.
 */
package so.zudui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="zudui.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops and rebuilds every
	 * table and so erases all local data.
	 */
	private static final int DATABASE_VERSION = 2;
	private static  DatabaseOpenHelper helperInstance;
	public DatabaseOpenHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * The first Context passed is kept for the life of the static instance; later calls ignore
	 * their argument.
	 */
	public static   DatabaseOpenHelper getInstance(Context context){
		if(helperInstance==null){
			helperInstance=new DatabaseOpenHelper(context);
		}
		return helperInstance;
	}
	/**
	 * Each CREATE TABLE runs once, on a fresh file. applied uses activity_id as INTEGER PRIMARY
	 * KEY and historytel uses an AUTOINCREMENT ID, which the providers use to turn a row id into
	 * an item URI.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//个人信息的Table
		db.execSQL("CREATE TABLE UserTbl (" +
				"id INTEGER ," +
				"uid STRING PRIMARY KEY," +
				"uname STRING," +
				"upicurl STRING," +
				"sex INTEGER," +
				"city STRING," +
				"score INTEGER," +
				"devtoken STRING," +
				"longitude FLOAT," +
				"latitude FLOAT," +
				"friend_ids STRING," +
				"bgimage STRING," +
				"showimages STRING," +
				"dev_ver_info STRING," +
				"shopname STRING," +
				"usertype INTEGER" +
				");");

		//活动Table
		db.execSQL("CREATE TABLE ActivityTbl (" +
				"id INTEGER PRIMARY KEY," +
				"name STRING," +
				"shopname STRING," +
				"address STRING," +
				"starttime INTEGER," +
				"shoptel STRING," +
				"pre_number INTEGER," +
				"activity_type INTEGER," +
				"introduce STRING," +
				"longitude FLOAT," +
				"latitude FLOAT," +
				"create_user_uid STRING," +
				"join_user_id STRING" +
				");");

		//消息对话的Table
		db.execSQL("CREATE TABLE message (" +
				"ID INTEGER PRIMARY KEY AUTOINCREMENT," +
				"from_id STRING," +
				"to_id STRING," +
				"content STRING," +
				"date INTEGER," +
				"type STRING," +
				"tag INTEGER" +
				");");

		//已申请的活动			
		db.execSQL("CREATE TABLE applied (" +  
				"activity_id INTEGER PRIMARY KEY" +  //只要id不冲突就可以成功插入一条信息了
				");");
		
		//存储最近用过的手机号码的Table
		db.execSQL("CREATE TABLE historytel (" +
				"ID INTEGER PRIMARY KEY AUTOINCREMENT," + 
				"history_tel STRING" + 
				");");
	}

	//数据库版本升级时调用，删除旧表并重建
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//删除前先判断表是否存在
		db.execSQL("DROP TABLE IF EXISTS UserTbl"); 
		db.execSQL("DROP TABLE IF EXISTS ActivityTbl");
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS applied");
		db.execSQL("DROP TABLE IF EXISTS historytel");
		//重建
		onCreate(db);
	}

}
