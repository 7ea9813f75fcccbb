/*
 * Turns one raw JSON line from the messaging connection into a stored incoming message and
 * announces it. resolveMessage parses it into a RecMessageItem, keys it by getConversationId, and
 * saves it through MessageManager. It adds an unread notice only when that conversation is not on
 * screen, then broadcasts the message. Malformed JSON throws to the caller.
 */
package com.elnevex.hxj.util;

import android.content.Context;
import android.content.Intent;

import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.base.AChatActivity;
import com.elnevex.hxj.im.manager.GroupInfoManager;
import com.elnevex.hxj.im.manager.MessageManager;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.system.MyApplication;

import org.json.JSONObject;

/**
 * 处理收到的一条即时通讯消息（在线收到的或离线消息）：保存消息，打开的会话之外的记为未读，
 * 然后发送"roster.newmessage"广播（extra "message" 为这条消息）
 */
public class ResolveMessageUtil {

	public static void resolveMessage(String json, boolean isOffline) throws Exception {
		JSONObject obj = new JSONObject(json);
		// 登录应答等不是消息的行没有msgId
		if (StringUtil.isEmpty(obj.optString("msgId"))) {
			return;
		}
		RecMessageItem msg = new RecMessageItem(obj);
		msg.setSend(false);
		msg.setSendStatus(RecMessageItem.STATUS_SENT);
		Context context = MyApplication.getContext();
		String ownerId = UserPrefs.getUserId();
		String conversationId = getConversationId(msg);
		String name = msg.getSendName();
		String url = msg.getSendUrl();
		// Scene 1 is a group message. The group's info is stored, and the conversation is saved
		// under the group's name and image rather than the sender's.
		if (msg.getMsgScene() == 1) {
			GroupInfoManager.getInstance(context).saveGroupInfo(msg);
			name = msg.getGroupName();
			url = msg.getGroupUrl();
		}
		// When the store reports that nothing was saved, the method stops before notices and the
		// broadcast, so listeners only hear about saved messages.
		if (!MessageManager.getInstance(context).saveMessage(ownerId, conversationId, name, url, msg)) {
			return;
		}
		if (!conversationId.equals(AChatActivity.getShowingConversation())) {
			NoticeManager.getInstance(context).saveNotice(ownerId, conversationId, msg);
		}
		MyLog.i("new message " + msg.getMsgId() + (isOffline ? " (offline)" : ""));
		Intent intent = new Intent("roster.newmessage");
		intent.putExtra("message", msg);
		context.sendBroadcast(intent);
	}

	/**
	 * 消息所属的会话：群聊为群组id，其余为发送人id
	 */
	public static String getConversationId(RecMessageItem msg) {
		if (msg.getMsgScene() == 1) {
			return msg.getGroupId();
		}
		return msg.getSendId();
	}
}
