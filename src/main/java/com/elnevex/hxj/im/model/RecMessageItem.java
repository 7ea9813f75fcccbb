/*
 * Models one chat message or work notice exchanged as a JSON line: the JSON constructor reads
 * every wire field with defaults and toJson writes them back. isSend and sendStatus are never part
 * of the JSON and are only set locally, for example by MessageManager when rows are loaded. The
 * two static helpers map a numeric type or scene to a localized label from string resources. Being
 * Serializable, an instance can be passed whole between components.
 */
package com.elnevex.hxj.im.model;

import android.content.Context;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.BaseItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条聊天消息或工作通知（即时通讯的一行JSON）；isSend、sendStatus 只保存在本地
 */
public class RecMessageItem implements BaseItem, Serializable {
	private static final long serialVersionUID = 1L;

	/** 发送状态：发送中、已发送、发送失败 */
	public static final int STATUS_SENDING = 0;
	public static final int STATUS_SENT = 1;
	public static final int STATUS_FAILED = 2;

	private String msgId;
	private int msgType;
	private int msgScene;
	private String sendId;
	private String sendName;
	private String sendUrl;
	private String receiveId;
	private String content;
	private String param;
	/**
	 * -1 means no voice length; the JSON constructor uses the same fallback when voiceLength is
	 * absent.
	 */
	private int voiceLength = -1;
	private String sendTime;
	private String groupId;
	private String groupName;
	private String groupUrl;
	/**
	 * Defaults to false, so a message parsed from JSON counts as received until setSend is called.
	 */
	private boolean isSend;
	/**
	 * New and parsed messages count as already sent unless the caller switches them to
	 * STATUS_SENDING; MessageManager stores and updates this value.
	 */
	private int sendStatus = STATUS_SENT;

	public RecMessageItem() {
	}

	public RecMessageItem(JSONObject obj) {
		// optString gives an empty string for a missing key and optInt gives 0, so msgType and
		// msgScene default to 0, which getMsgSceneName shows as a one-to-one chat.
		msgId = obj.optString("msgId");
		msgType = obj.optInt("msgType");
		msgScene = obj.optInt("msgScene");
		sendId = obj.optString("sendId");
		sendName = obj.optString("sendName");
		sendUrl = obj.optString("sendUrl");
		receiveId = obj.optString("receiveId");
		content = obj.optString("content");
		param = obj.optString("param");
		voiceLength = obj.optInt("voiceLength", -1);
		sendTime = obj.optString("sendTime");
		groupId = obj.optString("groupId");
		groupName = obj.optString("groupName");
		groupUrl = obj.optString("groupUrl");
	}

	/**
	 * Writes the wire fields only; isSend and sendStatus stay local. org.json drops a key whose
	 * value is null, so param is replaced by an empty string to keep that key present.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("msgId", msgId);
		obj.put("msgType", msgType);
		obj.put("msgScene", msgScene);
		obj.put("sendId", sendId);
		obj.put("sendName", sendName);
		obj.put("sendUrl", sendUrl);
		obj.put("receiveId", receiveId);
		obj.put("content", content);
		obj.put("param", param == null ? "" : param);
		obj.put("voiceLength", voiceLength);
		obj.put("sendTime", sendTime);
		obj.put("groupId", groupId);
		obj.put("groupName", groupName);
		obj.put("groupUrl", groupUrl);
		return obj;
	}

	/**
	 * 工作通知类型的名称
	 */
	public static String getWorkTypeName(Context context, int msgType) {
		// Fourteen type codes have their own label; any other code, including 0, falls back to
		// work_type_other.
		switch (msgType) {
		case 6:
			return context.getString(R.string.work_type_6);
		case 23:
			return context.getString(R.string.work_type_23);
		case 100:
			return context.getString(R.string.work_type_100);
		case 101:
			return context.getString(R.string.work_type_101);
		case 102:
			return context.getString(R.string.work_type_102);
		case 103:
			return context.getString(R.string.work_type_103);
		case 104:
			return context.getString(R.string.work_type_104);
		case 105:
			return context.getString(R.string.work_type_105);
		case 106:
			return context.getString(R.string.work_type_106);
		case 107:
			return context.getString(R.string.work_type_107);
		case 108:
			return context.getString(R.string.work_type_108);
		case 109:
			return context.getString(R.string.work_type_109);
		case 110:
			return context.getString(R.string.work_type_110);
		case 111:
			return context.getString(R.string.work_type_111);
		default:
			return context.getString(R.string.work_type_other);
		}
	}

	/**
	 * 消息场景的名称：0 单聊，1 群聊，3 工作通知
	 */
	public static String getMsgSceneName(Context context, int msgScene) {
		// Only 1 and 3 have their own label; 0, 2 and any other value are shown as a one-to-one
		// chat.
		switch (msgScene) {
		case 1:
			return context.getString(R.string.scene_group);
		case 3:
			return context.getString(R.string.scene_work);
		default:
			return context.getString(R.string.scene_single);
		}
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendUrl() {
		return sendUrl;
	}

	public void setSendUrl(String sendUrl) {
		this.sendUrl = sendUrl;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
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

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupUrl() {
		return groupUrl;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
}
