/*
 * Base for a chat screen with one peer or group, identified by the extras sendId, sendName,
 * sendUrl and msgScene. onResume records the conversation in a static field and marks its notices
 * read, and onPause clears that field. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, forwards incoming messages for this conversation to receiveNewMessage. sendMessage
 * builds a RecMessageItem, saves it as sending, writes it over the chat session through write,
 * which stores the final status, then passes it to the subclass. Message history is read page by
 * page from MessageManager.
 */
package com.elnevex.hxj.im.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.im.manager.MessageManager;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.im.service.LoginTask;
import com.elnevex.hxj.model.User;
import com.elnevex.hxj.util.ResolveMessageUtil;
import com.elnevex.hxj.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.json.JSONException;

/**
 * 聊天界面的基类：会话对方（extras sendId、sendName、sendUrl、msgScene）、本地消息的分页读取、
 * 通过即时通讯连接发送和重发消息，以及把收到的本会话消息交给 receiveNewMessage
 */
public abstract class AChatActivity extends BaseActivity {
	private static final int PAGE_SIZE = 20;
	/**
	 * SimpleDateFormat is not thread-safe, so every use is synchronized on it. The zero-padded
	 * pattern makes string order match time order, which the message list's sort depends on.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	// 正在前台显示的会话
	private static String showingConversation;

	protected String sendId;
	protected String sendName;
	protected String sendUrl;
	protected int msgScene;
	protected int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendId = getIntent().getStringExtra("sendId");
		sendName = getIntent().getStringExtra("sendName");
		sendUrl = getIntent().getStringExtra("sendUrl");
		msgScene = getIntent().getIntExtra("msgScene", 0);
		// Stays registered while the activity is paused, so messages arriving in the background
		// still reach receiveNewMessage.
		registerReceiver(messageReceiver, new IntentFilter("roster.newmessage"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		showingConversation = sendId;
		// Status 0 marks this conversation's notices as read for the current user each time the
		// screen comes to the front.
		NoticeManager.getInstance(mContext).updateStatusByConversation(UserPrefs.getUserId(), sendId, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		showingConversation = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	/**
	 * 正在前台显示的会话id，没有时为null
	 */
	public static String getShowingConversation() {
		return showingConversation;
	}

	/**
	 * 发送一条消息：先存入本地并显示，再写到即时通讯连接；没有连接或写入失败时标记为发送失败并抛出异常
	 */
	protected void sendMessage(String content, int msgType, int voiceLength, String param) throws JSONException {
		User me = UserPrefs.getUser();
		RecMessageItem msg = new RecMessageItem();
		// The random msgId is the key that updateSendStatus and the message list use to find this
		// message again.
		msg.setMsgId(UUID.randomUUID().toString());
		msg.setMsgType(msgType);
		msg.setMsgScene(msgScene);
		msg.setSendId(UserPrefs.getUserId());
		msg.setSendName(me.getUserName());
		msg.setSendUrl(me.getHeadimage());
		msg.setReceiveId(sendId);
		msg.setContent(content);
		msg.setParam(param);
		msg.setVoiceLength(voiceLength);
		synchronized (TIME_FORMAT) {
			msg.setSendTime(TIME_FORMAT.format(new Date()));
		}
		// Scene 1 is treated as a group chat, with the peer id and name used as the group id and
		// name.
		if (msgScene == 1) {
			msg.setGroupId(sendId);
			msg.setGroupName(sendName);
		}
		msg.setSend(true);
		msg.setSendStatus(RecMessageItem.STATUS_SENDING);
		// Saved before writing, so a message whose write fails stays in local history, marked
		// failed.
		MessageManager.getInstance(mContext).saveMessage(UserPrefs.getUserId(), sendId, sendName, sendUrl, msg);
		boolean sent = write(msg);
		// Shown whether or not it was sent; write has already set its status to sent or failed.
		receiveNewMessage(msg);
		if (!sent) {
			// 调用处只捕获JSONException（文字消息捕获全部异常并提示发送失败）
			throw new JSONException("message not sent: no chat connection");
		}
	}

	/**
	 * 重发一条发送失败的消息
	 */
	protected void resendMessage(RecMessageItem msg, int position) {
		try {
			write(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called whether the write succeeded, failed or threw, so the screen picks up whatever
		// status write stored.
		refreshMessageAfterResend(msg);
	}

	private boolean write(RecMessageItem msg) throws JSONException {
		IoSession session = LoginTask.getSession();
		boolean sent = false;
		if (session != null && session.isConnected()) {
			WriteFuture future = session.write(msg.toJson().toString());
			// Blocks the calling thread for up to 5000 ms. The message counts as sent only if the
			// write completed within that time and was written.
			sent = future.awaitUninterruptibly(5000) && future.isWritten();
		}
		msg.setSendStatus(sent ? RecMessageItem.STATUS_SENT : RecMessageItem.STATUS_FAILED);
		MessageManager.getInstance(mContext).updateSendStatus(msg.getMsgId(), msg.getSendStatus());
		return sent;
	}

	/**
	 * 最新一页消息
	 */
	protected List<RecMessageItem> getMessages() {
		// Page 1 is the newest page.
		return addNewMessage(1);
	}

	/**
	 * 第page页（更早的）消息，只查询不改变状态
	 */
	protected List<RecMessageItem> addNewMessage(int page) {
		// Higher page numbers give older messages, PAGE_SIZE (20) per page.
		return MessageManager.getInstance(mContext).getMessages(UserPrefs.getUserId(), sendId, page, PAGE_SIZE);
	}

	protected abstract void receiveNewMessage(RecMessageItem message);

	protected abstract void refreshMessageAfterResend(RecMessageItem recMsg);

	// 收到本会话的新消息时交给界面
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RecMessageItem msg = (RecMessageItem) intent.getSerializableExtra("message");
			// Filters by conversation id, so broadcasts for other chats are ignored; a missing
			// message or sendId is ignored too.
			if (msg != null && sendId != null && sendId.equals(ResolveMessageUtil.getConversationId(msg))) {
				receiveNewMessage(msg);
			}
		}
	};
}
