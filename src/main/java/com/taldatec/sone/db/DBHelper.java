/*
 * Defines the SQLite database that stores push messages. It has one pushMsg table with an
 * autoincrement _id and text columns, and column-name constants that MessageDao uses in its
 * queries and inserts. onCreate creates the table, and onUpgrade drops and recreates it,
 * discarding stored messages.
 */
package com.taldatec.sone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "sone.db";
	/**
	 * Raising this runs onUpgrade, which deletes every stored message.
	 */
	private static final int DATABASE_VERSION = 1;
	
	//version1--------------------------START
	/** 消息表 **/
	public static final String PUSH_MSG_TABLE_NAME = "pushMsg";
	/**
	 * Autoincrement key; MessageDao uses it to mark messages read and to delete them.
	 */
	public static final String _ID = "_id";
	public static final String _LOGINUSERID = "loginUserId";
	public static final String PUSH_MSG_ID = "id";
	public static final String PUSH_MSG_DATAID = "dataId";
	public static final String PUSH_MSG_TYPE = "type";
	public static final String PUSH_MSG_TITLE = "title";
	public static final String PUSH_MSG_DESC = "desc";
	public static final String PUSH_MSG_RECEIVETIME = "receiveTime";
	public static final String PUSH_MSG_ISREAD = "isRead";
	public static final String PUSH_MSG_NOTIFY = "notify";
	
	/**
	 * Every non-key column has text affinity, so numbers inserted, such as isRead 0 or a user id,
	 * are stored as text.
	 */
	public static final String CREATE_TABLE_PUSH_MSG = "create table if not exists " + PUSH_MSG_TABLE_NAME +
			"(_id integer primary key autoincrement," +
			_LOGINUSERID +" text," + PUSH_MSG_ID + " text," + PUSH_MSG_DATAID + " text," + 
			PUSH_MSG_TYPE + " text," + PUSH_MSG_TITLE + " text," + PUSH_MSG_DESC + " text," +
			PUSH_MSG_RECEIVETIME + " text," + PUSH_MSG_ISREAD + " text," + PUSH_MSG_NOTIFY + " text);";
	
	/**
	 * Lists the columns in the same order as the create statement.
	 */
	public static final String[] PUSH_MSG_PROJECTION = { _ID, _LOGINUSERID, PUSH_MSG_ID, PUSH_MSG_DATAID, PUSH_MSG_TYPE, PUSH_MSG_TITLE, 
		PUSH_MSG_DESC, PUSH_MSG_RECEIVETIME, PUSH_MSG_ISREAD, PUSH_MSG_NOTIFY };
	//version1--------------------------END
	
	
	public DBHelper(Context context) {
		// The database file and version are fixed, and no cursor factory is used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_PUSH_MSG);
	}
	
	/**
	 * Returns the writable database.
	 */
	public SQLiteDatabase getSQLiteDatabase(){
		return this.getWritableDatabase();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops before recreating because onCreate uses "if not exists" and would otherwise keep
		// the old table.
		db.execSQL("drop table if exists " + PUSH_MSG_TABLE_NAME);
		onCreate(db);
	}

}
