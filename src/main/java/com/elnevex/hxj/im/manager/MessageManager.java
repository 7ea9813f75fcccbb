/*
 * Stores and reads the local chat history table im_msg_his, keyed by the logged-in owner and a
 * conversation id. Its queries join it with the im_notice table that NoticeManager keeps, to
 * attach unread counts. Writes go through SQLiteTemplate and reads use raw queries on DBManager's
 * open database. The private query, text and number helpers turn cursor rows into model objects by
 * column name. One instance and one DBManager are shared process-wide, built from whichever
 * Context the first getInstance call passes.
 */
package com.elnevex.hxj.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.elnevex.hxj.db.DBManager;
import com.elnevex.hxj.db.SQLiteTemplate;
import com.elnevex.hxj.im.model.MessageHistoryItem;
import com.elnevex.hxj.im.model.RecMessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地聊天记录（表 im_msg_his），按当前用户（owner_id）和会话（conversation_id）保存
 */
public class MessageManager {
	/**
	 * Both fields are static; the DBManager is set by the constructor, so it exists once
	 * getInstance has been called.
	 */
	private static MessageManager messageManager = null;
	private static DBManager manager = null;

	private MessageManager(Context context) {
		manager = DBManager.getInstance(context);
	}

	public static MessageManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new MessageManager(context);
		}
		return messageManager;
	}

	/**
	 * 保存一条消息；该用户已保存过同一msgId时不再保存，返回false
	 */
	public boolean saveMessage(String ownerId, String conversationId, String conversationName,
			String conversationUrl, RecMessageItem msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// A message already saved for this owner with the same msgId is skipped, so the same msgId
		// arriving again stores no second row for that owner, while another owner can still keep
		// its own copy.
		if (DatabaseUtils.queryNumEntries(manager.openDatabase(), "im_msg_his", "msg_id=? AND owner_id=?",
				new String[] { msg.getMsgId(), ownerId }) > 0) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("msg_id", msg.getMsgId());
		values.put("owner_id", ownerId);
		values.put("conversation_id", conversationId);
		values.put("conversation_name", conversationName);
		values.put("conversation_url", conversationUrl);
		values.put("send_id", msg.getSendId());
		values.put("send_name", msg.getSendName());
		values.put("send_url", msg.getSendUrl());
		values.put("receive_id", msg.getReceiveId());
		values.put("msg_scene", msg.getMsgScene());
		values.put("msg_type", msg.getMsgType());
		values.put("content", msg.getContent());
		values.put("param", msg.getParam());
		values.put("voice_length", msg.getVoiceLength());
		values.put("send_time", msg.getSendTime());
		// Stored as 1 or 0; getMessages turns it back into a boolean by comparing with 1.
		values.put("is_send", msg.isSend() ? 1 : 0);
		values.put("send_status", msg.getSendStatus());
		// A result of -1 from insert is reported as false, anything else as true.
		return st.insert("im_msg_his", values) != -1;
	}

	/**
	 * 更新发送状态
	 */
	public void updateSendStatus(String msgId, int sendStatus) {
		ContentValues values = new ContentValues();
		values.put("send_status", sendStatus);
		// Matches on msg_id alone, so every owner's row for that message gets the new status.
		SQLiteTemplate.getInstance(manager, false).update("im_msg_his", values, "msg_id=?",
				new String[] { msgId });
	}

	/**
	 * 一个会话的第page页消息（每页pageSize条，第1页为最新的），按时间先后排列
	 */
	public List<RecMessageItem> getMessages(String ownerId, String conversationId, int page, int pageSize) {
		List<RecMessageItem> messages = new ArrayList<RecMessageItem>();
		// Page 1 has offset 0; for page 3 with pageSize 20 the offset is 40, giving the 41st to
		// 60th newest rows. _id breaks ties between equal send_time values so pages do not
		// overlap.
		Cursor cursor = manager.openDatabase().rawQuery(
				"SELECT * FROM im_msg_his WHERE owner_id=? AND conversation_id=?"
						+ " ORDER BY send_time DESC, _id DESC LIMIT ? OFFSET ?",
				new String[] { ownerId, conversationId, String.valueOf(pageSize),
						String.valueOf((page - 1) * pageSize) });
		try {
			while (cursor.moveToNext()) {
				RecMessageItem msg = new RecMessageItem();
				msg.setMsgId(text(cursor, "msg_id"));
				msg.setSendId(text(cursor, "send_id"));
				msg.setSendName(text(cursor, "send_name"));
				msg.setSendUrl(text(cursor, "send_url"));
				msg.setReceiveId(text(cursor, "receive_id"));
				msg.setMsgScene(number(cursor, "msg_scene"));
				msg.setMsgType(number(cursor, "msg_type"));
				msg.setContent(text(cursor, "content"));
				msg.setParam(text(cursor, "param"));
				msg.setVoiceLength(number(cursor, "voice_length"));
				msg.setSendTime(text(cursor, "send_time"));
				msg.setSend(number(cursor, "is_send") == 1);
				msg.setSendStatus(number(cursor, "send_status"));
				messages.add(msg);
			}
		} finally {
			cursor.close();
		}
		// Rows come newest first for paging; reversing puts the page in chat order, oldest first.
		Collections.reverse(messages);
		return messages;
	}

	/**
	 * 删除和某人（或某群组）的全部聊天记录
	 */
	public void delChatHisWithSb(String conversationId) {
		// Deletes by conversation_id for every owner, not only the current one.
		SQLiteTemplate.getInstance(manager, false).deleteByField("im_msg_his", "conversation_id", conversationId);
	}

	/**
	 * 删除一条消息
	 */
	public void delChatMsg(String msgId) {
		SQLiteTemplate.getInstance(manager, false).deleteByField("im_msg_his", "msg_id", msgId);
	}

	/**
	 * 某场景的全部消息（新的在前），msgUnReadSum 为1表示未读
	 */
	public List<MessageHistoryItem> getWorkMsgAndIsRead(Context context, String receiveId, int msgScene) {
		// The correlated subquery counts this message's im_notice rows still at status 1, so
		// unread is 0 once NoticeManager marks them read. receiveId is matched against owner_id.
		return query("SELECT m.*, (SELECT COUNT(*) FROM im_notice n WHERE n.msg_id=m.msg_id AND n.status=1) AS unread"
				+ " FROM im_msg_his m WHERE m.owner_id=? AND m.msg_scene=? ORDER BY m.send_time DESC, m._id DESC",
				new String[] { receiveId, String.valueOf(msgScene) });
	}

	/**
	 * 最近的单聊和群聊会话：每个会话一行，带最后一条消息和未读数（新的在前）
	 */
	public List<MessageHistoryItem> getChatRecentContactsWithLastMsg(String userId, Context context) {
		// The IN subquery keeps, per conversation of scenes 0 and 1, the row with the highest _id,
		// that is the last one inserted; unread counts all status-1 notices of that owner and
		// conversation. The picked rows are then sorted by send_time.
		return query("SELECT m.*, (SELECT COUNT(*) FROM im_notice n WHERE n.owner_id=m.owner_id"
				+ " AND n.conversation_id=m.conversation_id AND n.status=1) AS unread FROM im_msg_his m"
				+ " WHERE m._id IN (SELECT MAX(_id) FROM im_msg_his WHERE owner_id=? AND msg_scene IN (0,1)"
				+ " GROUP BY conversation_id) ORDER BY m.send_time DESC, m._id DESC",
				new String[] { userId });
	}

	/**
	 * Every query passed here must return the im_msg_his columns plus an unread column. The
	 * conversation's id, name and url, not the sender's, go into the item's send fields, so each
	 * item describes the conversation.
	 */
	private List<MessageHistoryItem> query(String sql, String[] args) {
		List<MessageHistoryItem> items = new ArrayList<MessageHistoryItem>();
		Cursor cursor = manager.openDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				MessageHistoryItem item = new MessageHistoryItem();
				item.setMsgId(text(cursor, "msg_id"));
				item.setSendId(text(cursor, "conversation_id"));
				item.setSendNickName(text(cursor, "conversation_name"));
				item.setSendUserAvatar(text(cursor, "conversation_url"));
				item.setSendTime(text(cursor, "send_time"));
				item.setContent(text(cursor, "content"));
				item.setParam(text(cursor, "param"));
				item.setMsgType(number(cursor, "msg_type"));
				item.setMsgScene(number(cursor, "msg_scene"));
				item.setMsgUnReadSum(number(cursor, "unread"));
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/**
	 * Looks the column up by name on each call, so callers depend on the query's column names, not
	 * their order.
	 */
	private static String text(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndex(column));
	}

	private static int number(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}
}
