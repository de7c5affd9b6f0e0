/*
 * Stores and reads push messages in the pushMsg table. Each method opens its own DBHelper and
 * database and closes both before returning, so no connection is held between calls. The read and
 * update methods limit rows to the current logged-in user's id plus rows whose loginUserId is 0.
 * With no user logged in, only the rows with loginUserId 0 are used. New rows are stored unread;
 * updateMsgReaded and updateNotify later set the read and notify flags.
 */
package com.taldatec.sone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.model.PushMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {
	/**
	 * Context used to open a new DBHelper on every call.
	 */
	private Context mContext;
	
	public MessageDao(Context mContext){
		this.mContext = mContext;
	}
	/**
	 * 新增消息到本地sqlite消息表中
	 * @return 返回id
	 */
	public long insert(PushMessageInfo pushMsg){
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(DBHelper._LOGINUSERID, pushMsg.userId);
		initialValues.put(DBHelper.PUSH_MSG_ID, pushMsg.id);
		initialValues.put(DBHelper.PUSH_MSG_DATAID, pushMsg.dataId);
		initialValues.put(DBHelper.PUSH_MSG_TYPE, pushMsg.type);
		initialValues.put(DBHelper.PUSH_MSG_TITLE, pushMsg.title);
		initialValues.put(DBHelper.PUSH_MSG_DESC, pushMsg.desc);
		initialValues.put(DBHelper.PUSH_MSG_RECEIVETIME, pushMsg.timestamp);
		// New messages always start unread, while the notify flag is taken from the message.
		initialValues.put(DBHelper.PUSH_MSG_ISREAD, 0);
		initialValues.put(DBHelper.PUSH_MSG_NOTIFY, pushMsg.notification);
		
		// SQLiteDatabase.insert returns -1 if the row could not be inserted.
		long id = mDatabase.insert(DBHelper.PUSH_MSG_TABLE_NAME, null, initialValues);
		mDatabase.close();
		dbHelper.close();
		return id;
	}
	
	/**
	 * 获取type类型消息
	 * @param type 0：系统通知；1：工单；2：订单
	 */
	public List<PushMessageInfo> getMessageByType(int type){
		List<PushMessageInfo> listData = new ArrayList<PushMessageInfo>();
		
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase mDatabase = dbHelper.getReadableDatabase();
		
		String sql;
		// -1 applies no type filter and returns every message in scope.
		if(type == -1){
			if(Global.currentLoginUser() != null){
				// For user id 5 this builds "where loginUserId=5 or loginUserId=0 order by
				// receiveTime desc".
				sql = String.format("select * from %s where %s=%d or %s=%d order by %s desc", DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, Global.currentLoginUser().id, DBHelper._LOGINUSERID, 0, DBHelper.PUSH_MSG_RECEIVETIME);
			}else{
				sql = String.format("select * from %s where %s=%d order by %s desc", DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, 0, DBHelper.PUSH_MSG_RECEIVETIME);
			}
		}else if(type == 0){ //type=0时，系统通知包含工单离店通知
			if(Global.currentLoginUser() != null){
				// The type test becomes "type=0 or type=3", so type-3 rows appear in the type-0
				// list.
				sql = String.format("select * from %s where (%s=%d or %s=0) and (%s=%s or %s=3) order by %s desc", DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, Global.currentLoginUser().id, DBHelper._LOGINUSERID, DBHelper.PUSH_MSG_TYPE, type, DBHelper.PUSH_MSG_TYPE, DBHelper.PUSH_MSG_RECEIVETIME);
			}else{
				sql = String.format("select * from %s where %s=%d and (%s=%s or %s=3) order by %s desc", DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, 0, DBHelper.PUSH_MSG_TYPE, type, DBHelper.PUSH_MSG_TYPE, DBHelper.PUSH_MSG_RECEIVETIME);
			}
		}else{
			// Any other type needs an exact match on the type column.
			if(Global.currentLoginUser() != null){
				sql = String.format("select * from %s where (%s=%d or %s=0) and %s=%s order by %s desc", DBHelper.PUSH_MSG_TABLE_NAME, 
						DBHelper._LOGINUSERID, Global.currentLoginUser().id, DBHelper._LOGINUSERID, DBHelper.PUSH_MSG_TYPE, type, DBHelper.PUSH_MSG_RECEIVETIME);
			}else{
				sql = String.format("select * from %s where %s=%d and %s=%s order by %s desc", 
						DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, 0, DBHelper.PUSH_MSG_TYPE, type, DBHelper.PUSH_MSG_RECEIVETIME);
			}
		}
		Cursor cur = mDatabase.rawQuery(sql, null);
		
		// Maps each row back into a PushMessageInfo, including the local _id needed for updates
		// and deletes.
		while (cur.moveToNext()) {
			PushMessageInfo msgInfo = new PushMessageInfo();
			msgInfo._id = cur.getInt(cur.getColumnIndex(DBHelper._ID));
			msgInfo.userId = cur.getInt(cur.getColumnIndex(DBHelper._LOGINUSERID));
			msgInfo.id = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_ID));
			msgInfo.dataId = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_DATAID));
			msgInfo.type = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_TYPE));
			msgInfo.title = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_TITLE));
			msgInfo.timestamp = cur.getLong(cur.getColumnIndex(DBHelper.PUSH_MSG_RECEIVETIME));
			msgInfo.desc = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_DESC));
			msgInfo.isRead = cur.getInt(cur.getColumnIndex(DBHelper.PUSH_MSG_ISREAD));
			msgInfo.notification = cur.getInt(cur.getColumnIndex(DBHelper.PUSH_MSG_NOTIFY));
			listData.add(msgInfo);
		}
		// The cursor is closed before the database, and the database before the helper.
		cur.close();
		mDatabase.close();
		dbHelper.close();
		
		return listData;
	}
	
	/**
	 * 获取未响铃过的消息
	 */
	public List<PushMessageInfo> getUnNotifyMessage(){
		List<PushMessageInfo> listData = new ArrayList<PushMessageInfo>();
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase mDatabase = dbHelper.getReadableDatabase();
		
		// Selects rows whose notify flag is still 0. With no user logged in, the id is 0, so both
		// sides of the "or" match loginUserId 0.
		String sql = String.format("select * from %s where (%s=%d or %s=0) and %s=0", DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, Global.currentLoginUser() == null ? 0 : Global.currentLoginUser().id, DBHelper._LOGINUSERID, DBHelper.PUSH_MSG_NOTIFY, 0);
		Cursor cur = mDatabase.rawQuery(sql, null);
		
		while (cur.moveToNext()) {
			PushMessageInfo msgInfo = new PushMessageInfo();
			msgInfo._id = cur.getInt(cur.getColumnIndex(DBHelper._ID));
			msgInfo.userId = cur.getInt(cur.getColumnIndex(DBHelper._LOGINUSERID));
			msgInfo.id = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_ID));
			msgInfo.dataId = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_DATAID));
			msgInfo.type = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_TYPE));
			msgInfo.title = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_TITLE));
			msgInfo.timestamp = cur.getLong(cur.getColumnIndex(DBHelper.PUSH_MSG_RECEIVETIME));
			msgInfo.desc = cur.getString(cur.getColumnIndex(DBHelper.PUSH_MSG_DESC));
			msgInfo.isRead = cur.getInt(cur.getColumnIndex(DBHelper.PUSH_MSG_ISREAD));
			msgInfo.notification = cur.getInt(cur.getColumnIndex(DBHelper.PUSH_MSG_NOTIFY));
			listData.add(msgInfo);
		}
		cur.close();
		mDatabase.close();
		dbHelper.close();
		
		return listData;
	}
	
	/**
	 * 获取未读消息总数
	 */
	public int getUnReadCount(){
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase mDatabase = dbHelper.getReadableDatabase();
		String sql;
		if(Global.currentLoginUser() != null){
			// count(1) always returns one row, even when the count is zero.
			sql = String.format("select count(1) from %s where (%s=%d or %s=0) and %s=0", DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, Global.currentLoginUser().id, DBHelper._LOGINUSERID, DBHelper.PUSH_MSG_ISREAD);
		}else{
			sql = String.format("select count(1) from %s where %s=%d and %s=0", DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._LOGINUSERID, 0, DBHelper.PUSH_MSG_ISREAD);
		}
		Cursor cur = mDatabase.rawQuery(sql, null);
		
		int count = 0;
		// Guards the read so an unexpected empty cursor gives 0.
		if(cur.moveToFirst()){
			count = cur.getInt(0);
		}
		cur.close();
		mDatabase.close();
		dbHelper.close();
		return count;
	}
	
	/**
	 * 点击消息后更新状态为已读
	 */
	public void updateMsgReaded(int _id){
		// 0 is ignored because autoincrement ids start at 1.
		if(_id != 0){
			DBHelper dbHelper = new DBHelper(mContext);
			SQLiteDatabase mDatabase = dbHelper.getReadableDatabase();
			
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.PUSH_MSG_ISREAD, 1);
			mDatabase.update(DBHelper.PUSH_MSG_TABLE_NAME, cv, DBHelper._ID+"="+_id, null); 
			
			mDatabase.close();
			dbHelper.close();
		}
	}
	
	/**
	 * 更新消息为响铃过。notify=1则notification不再响铃
	 * 使用场景：有多条消息来时，只有一条能响铃
	 */
	public void updateNotify(){
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase mDatabase = dbHelper.getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.PUSH_MSG_NOTIFY, 1);
		// Marks every un-notified row in scope at once, so later messages are not counted as
		// un-notified again.
		mDatabase.update(DBHelper.PUSH_MSG_TABLE_NAME, cv, "("+DBHelper._LOGINUSERID+"="+(Global.currentLoginUser() == null ? 0 : Global.currentLoginUser().id)+" or "+DBHelper._LOGINUSERID+"=0) and "+DBHelper.PUSH_MSG_NOTIFY+"=0", null);
		
		mDatabase.close();
		dbHelper.close();
	}
	
	/**
	 * 删除消息
	 * @return 返回删除的条目数
	 */
	public int delMessage(List<String> _Ids){
		// One "?" is added per id. For ["4","9"] the clause becomes "_id in(?,?)", and the ids
		// bind in order.
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
		
		String where = "";
		for(String _Id: _Ids){
			where += "?,";
		}
		// Drops the last comma so the placeholder list is valid SQL.
		if(where.endsWith(",")){ //去除结尾逗号
			where = where.substring(0, where.length()-1);
		}
		System.out.println("where="+where);
		// Returns the number of rows actually deleted, which can be less than the number of ids
		// given.
		int count = mDatabase.delete(DBHelper.PUSH_MSG_TABLE_NAME, DBHelper._ID + " in(" + where + ")", _Ids.toArray(new String[0]));
		mDatabase.close();
		dbHelper.close();
		return count;
	}
}
