/*
 * Plain holder filled by MessageManager's query helper, one per conversation summary or work
 * notice row; nothing here computes values.
 */
package com.elnevex.hxj.im.model;

/**
 * 本地数据库中的一行：会话的最后一条消息，或一条工作通知，带未读数
 */
public class MessageHistoryItem {
	private String msgId;
	private String sendId;
	/**
	 * Like the other send fields, filled from the conversation columns, so a group row carries the
	 * group's name and image rather than the sender's.
	 */
	private String sendNickName;
	private String sendUserAvatar;
	private String sendTime;
	private String content;
	private String param;
	private int msgType;
	private int msgScene;
	/**
	 * Integer rather than int; MessageManager's query sets it from the unread column, where 0
	 * means nothing unread and, for a work notice, a value above 0 marks it unread.
	 */
	private Integer msgUnReadSum;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/** 会话的id：对方的用户id，群聊为群组id */
	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendNickName() {
		return sendNickName;
	}

	public void setSendNickName(String sendNickName) {
		this.sendNickName = sendNickName;
	}

	public String getSendUserAvatar() {
		return sendUserAvatar;
	}

	public void setSendUserAvatar(String sendUserAvatar) {
		this.sendUserAvatar = sendUserAvatar;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgScene() {
		return msgScene;
	}

	public void setMsgScene(int msgScene) {
		this.msgScene = msgScene;
	}

	public Integer getMsgUnReadSum() {
		return msgUnReadSum;
	}

	public void setMsgUnReadSum(Integer msgUnReadSum) {
		this.msgUnReadSum = msgUnReadSum;
	}
}
