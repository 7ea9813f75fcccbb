/*
 * Wraps an existence check, insert, update and delete-by-field on the database from DBManager,
 * turning exceptions into a log line plus a sentinel return. Each write can run inside its own
 * transaction, chosen once per instance by isTransaction, through the three private helpers, which
 * do nothing when it is false. Values are bound as arguments, while table and field names are
 * concatenated into the SQL, so those two must come from code.
 */
package com.elnevex.hxj.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnevex.hxj.util.MyLog;

/**
 * 数据库常用操作。表名和字段名由代码给出，值都作为参数传入，不拼进 SQL。
 * isTransaction 为 true 时每次写操作在事务里执行。
 */
public class SQLiteTemplate {
	private DBManager mDBManager;
	private boolean isTransaction;

	private SQLiteTemplate(DBManager manager, boolean isTransaction) {
		this.mDBManager = manager;
		this.isTransaction = isTransaction;
	}

	/**
	 * Returns a new wrapper on each call; the DBManager, and with it the connection, is shared.
	 */
	public static SQLiteTemplate getInstance(DBManager manager, boolean isTransaction) {
		return new SQLiteTemplate(manager, isTransaction);
	}

	/**
	 * 表里是否有 field = value 的记录；出错时返回 null
	 */
	public Boolean isExistsByField(String table, String field, String value) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDBManager.openDatabase();
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + field + " = ?",
					new String[] { value == null ? "" : value });
			if (cursor.moveToFirst()) {
				return cursor.getInt(0) > 0;
			}
			return false;
		} catch (Exception e) {
			MyLog.e("isExistsByField error:" + e.getMessage());
			// The result is three-valued: callers must check for null before unboxing it to
			// boolean.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新，返回更新的行数（出错为0）
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = mDBManager.openDatabase();
		// begin runs before the try and end runs in finally. setTransactionSuccessful is reached
		// only when the write did not throw, so a failed write is rolled back and the transaction
		// is always closed.
		beginTransaction(db);
		try {
			int rows = db.update(table, values, whereClause, whereArgs);
			setTransactionSuccessful(db);
			return rows;
		} catch (Exception e) {
			MyLog.e("update error:" + e.getMessage());
			return 0;
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * 插入，返回新行的 rowId（出错为-1）
	 */
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = mDBManager.openDatabase();
		beginTransaction(db);
		try {
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so -1
			// covers both failure paths.
			long rowId = db.insert(table, null, values);
			setTransactionSuccessful(db);
			return rowId;
		} catch (Exception e) {
			MyLog.e("insert error:" + e.getMessage());
			return -1;
		} finally {
			endTransaction(db);
		}
	}

	/**
	 * 删除 field = value 的记录，返回删除的行数（出错为0）
	 */
	public int deleteByField(String table, String field, String value) {
		SQLiteDatabase db = mDBManager.openDatabase();
		beginTransaction(db);
		try {
			// Deletes every row whose field equals the value, not just the first; as with the
			// existence check, null is bound as "".
			int rows = db.delete(table, field + " = ?", new String[] { value == null ? "" : value });
			setTransactionSuccessful(db);
			return rows;
		} catch (Exception e) {
			MyLog.e("deleteByField error:" + e.getMessage());
			return 0;
		} finally {
			endTransaction(db);
		}
	}

	private void beginTransaction(SQLiteDatabase db) {
		if (isTransaction) {
			db.beginTransaction();
		}
	}

	private void setTransactionSuccessful(SQLiteDatabase db) {
		if (isTransaction) {
			db.setTransactionSuccessful();
		}
	}

	private void endTransaction(SQLiteDatabase db) {
		if (isTransaction) {
			db.endTransaction();
		}
	}
}
