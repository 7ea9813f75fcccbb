/*
 * Keeps one im_notice row per received message, with its owner, conversation, scene and a status
 * of 1 for unread or 0 for read. Rows are added unread, flipped by message or by whole
 * conversation, counted through the private count helper and deleted by conversation or message.
 * MessageManager's queries join this table to produce unread badges. Like MessageManager it is a
 * process-wide singleton sharing a static DBManager.
 */
package com.elnevex.hxj.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnevex.hxj.db.DBManager;
import com.elnevex.hxj.db.SQLiteTemplate;
import com.elnevex.hxj.im.model.RecMessageItem;

/**
 * 收到的消息的已读状态（表 im_notice）：status 1 未读，0 已读
 */
public class NoticeManager {
	private static NoticeManager noticeManager = null;
	private static DBManager manager = null;

	private NoticeManager(Context context) {
		manager = DBManager.getInstance(context);
	}

	public static NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context);
		}
		return noticeManager;
	}

	/**
	 * 保存一条未读通知
	 */
	public long saveNotice(String ownerId, String conversationId, RecMessageItem msg) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msg.getMsgId());
		values.put("owner_id", ownerId);
		values.put("conversation_id", conversationId);
		values.put("msg_scene", msg.getMsgScene());
		// New notices start unread.
		values.put("status", 1);
		return SQLiteTemplate.getInstance(manager, false).insert("im_notice", values);
	}

	/**
	 * Matches on msg_id alone, so the status changes for every owner holding that message.
	 */
	public void updateStatusByMsgId(String msgId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		SQLiteTemplate.getInstance(manager, false).update("im_notice", values, "msg_id=?", new String[] { msgId });
	}

	/**
	 * 一个会话的全部通知改为status（打开会话时置为已读）
	 */
	public void updateStatusByConversation(String ownerId, String conversationId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		SQLiteTemplate.getInstance(manager, false).update("im_notice", values,
				"owner_id=? AND conversation_id=?", new String[] { ownerId, conversationId });
	}

	/**
	 * 某场景的未读条数
	 */
	public int getMsgSceneUnReadCount(String userId, int msgScene) {
		// Only this owner's rows of the given scene that are still at status 1 are counted.
		return count("SELECT COUNT(*) FROM im_notice WHERE owner_id=? AND msg_scene=? AND status=1",
				new String[] { userId, String.valueOf(msgScene) });
	}

	/**
	 * 全部未读条数
	 */
	public int getUnReadNoticeCount(String userId) {
		return count("SELECT COUNT(*) FROM im_notice WHERE owner_id=? AND status=1", new String[] { userId });
	}

	/**
	 * Deletes for every owner with this conversation_id.
	 */
	public void delNoticeHisWithSb(String conversationId) {
		SQLiteTemplate.getInstance(manager, false).deleteByField("im_notice", "conversation_id", conversationId);
	}

	public void delNoticeHisWithMsgId(String msgId) {
		SQLiteTemplate.getInstance(manager, false).deleteByField("im_notice", "msg_id", msgId);
	}

	private int count(String sql, String[] args) {
		Cursor cursor = manager.openDatabase().rawQuery(sql, args);
		try {
			// COUNT(*) yields one row; an empty cursor still falls back to 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
