/*
 * Owns the single SQLiteOpenHelper for the local chat database, shared through a lazily created
 * singleton so every caller uses the same helper and connection. Creating and upgrading both run
 * every statement in CREATE_TABLES. Each statement uses IF NOT EXISTS, so existing tables and rows
 * are left alone and only missing tables are added; editing the columns of an existing statement
 * has no effect on devices where that table already exists.
 */
package com.elnevex.hxj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 hxj.db（即时通讯的群组、消息等）。
 * 所有建表语句都在 CREATE_TABLES 里；新增表时加一条语句并把 DB_VERSION 加 1。
 */
public class DBManager {
	private static final String DB_NAME = "hxj.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which is the
	 * only way new tables reach them.
	 */
	private static final int DB_VERSION = 2;

	/** 建表语句 */
	private static final String[] CREATE_TABLES = {
		// 群组信息
		"CREATE TABLE IF NOT EXISTS im_group_info ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "group_id TEXT, "
				+ "group_name TEXT, "
				+ "group_url TEXT)",
		// 聊天消息和工作通知（owner_id 为当前用户，conversation_id 为对方用户id或群组id）
		"CREATE TABLE IF NOT EXISTS im_msg_his ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msg_id TEXT, "
				+ "owner_id TEXT, "
				+ "conversation_id TEXT, "
				+ "conversation_name TEXT, "
				+ "conversation_url TEXT, "
				+ "send_id TEXT, "
				+ "send_name TEXT, "
				+ "send_url TEXT, "
				+ "receive_id TEXT, "
				+ "msg_scene INTEGER, "
				+ "msg_type INTEGER, "
				+ "content TEXT, "
				+ "param TEXT, "
				+ "voice_length INTEGER, "
				+ "send_time TEXT, "
				+ "is_send INTEGER, "
				+ "send_status INTEGER)",
		// 未读通知：每条收到的消息一行，status 1 未读、0 已读
		"CREATE TABLE IF NOT EXISTS im_notice ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msg_id TEXT, "
				+ "owner_id TEXT, "
				+ "conversation_id TEXT, "
				+ "msg_scene INTEGER, "
				+ "status INTEGER)",
	};

	private static DBManager dbManager = null;
	private DBHelper mHelper;

	private DBManager(Context context) {
		// Only the application context is kept, so the long-lived singleton holds no Activity.
		mHelper = new DBHelper(context.getApplicationContext());
	}

	/**
	 * 第一次调用时创建，之后的 context 不再使用
	 */
	public static synchronized DBManager getInstance(Context context) {
		// Synchronized so two threads cannot build two helpers; the context of the first call is
		// the one used.
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	/**
	 * 打开（或创建）数据库；同一个连接一直保持打开
	 */
	public SQLiteDatabase openDatabase() {
		// getWritableDatabase caches the open database, so repeated calls return the same
		// connection. The first call creates or upgrades the file and may do disk I/O.
		return mHelper.getWritableDatabase();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 只会新增表，已有的表和数据保留
			createTables(db);
		}

		private void createTables(SQLiteDatabase db) {
			for (String sql : CREATE_TABLES) {
				db.execSQL(sql);
			}
		}
	}
}
