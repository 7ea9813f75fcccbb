/*
 * Adapter for a chat conversation. It keeps messages unique by msgId, with later copies replacing
 * earlier ones, sorts them by send time on every append, and binds each row according to msgType:
 * 1 is an image, 2 a voice clip, 3 a location image with coordinates, and anything else text with
 * faces. Outgoing messages whose status is failed get a resend control that calls the ResendMsgIfc
 * set by the screen.
 */
package com.elnevex.hxj.im.chat.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.util.PhizHelper;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.VoicePlayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天消息列表：文字（含表情）、图片、语音、位置；自己发送失败的消息可以重发。
 * 加入的消息按msgId合并（同一消息只出现一次，新的替换旧的），并按发送时间排列。
 */
public class MessageListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private UniversalImageLoader imageLoader;
	private List<RecMessageItem> messages = new ArrayList<RecMessageItem>();
	private String label;
	private String operate;
	private ResendMsgIfc mResendMsgIfc;

	/**
	 * Implemented by the chat screen; gets the failed item and its row position at the time the
	 * row was bound.
	 */
	public interface ResendMsgIfc {
		void resendMsg(RecMessageItem item, int position);
	}

	/**
	 * label 为消息内容的说明文字（无障碍朗读用）
	 */
	public MessageListAdapter(Context context, String label) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		imageLoader = new UniversalImageLoader(context);
		this.label = label;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setmResendMsgIfc(ResendMsgIfc resendMsgIfc) {
		this.mResendMsgIfc = resendMsgIfc;
	}

	/**
	 * A single message goes through appendAll, so it gets the same merge and sort.
	 */
	public void append(RecMessageItem item) {
		List<RecMessageItem> items = new ArrayList<RecMessageItem>();
		items.add(item);
		appendAll(items);
	}

	public void appendAll(List<RecMessageItem> items) {
		for (RecMessageItem item : items) {
			// A linear scan for each incoming item; a match is replaced in place, so a later copy
			// such as a status change from sending to failed overrides the older one.
			int index = indexOf(item);
			if (index >= 0) {
				messages.set(index, item);
			} else {
				messages.add(item);
			}
		}
		// Compares send times as strings. Zero-padded "yyyy-MM-dd HH:mm:ss" values sort in time
		// order, and a null time becomes "null", which sorts after any time starting with a digit.
		// Collections.sort is stable, so messages with equal times keep their insertion order.
		Collections.sort(messages, new Comparator<RecMessageItem>() {
			@Override
			public int compare(RecMessageItem a, RecMessageItem b) {
				return String.valueOf(a.getSendTime()).compareTo(String.valueOf(b.getSendTime()));
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * Replaces the item only if its msgId is already present and does not re-sort, so the item
	 * keeps its position.
	 */
	public void updateItem(RecMessageItem item) {
		int index = indexOf(item);
		if (index >= 0) {
			messages.set(index, item);
			notifyDataSetChanged();
		}
	}

	private int indexOf(RecMessageItem item) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(item.getMsgId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecMessageItem item = messages.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_message_item, parent, false);
			holder = new ViewHolder();
			holder.chatTimeText = (TextView) convertView.findViewById(R.id.chatTimeText);
			holder.chatRowLayout = (LinearLayout) convertView.findViewById(R.id.chatRowLayout);
			holder.chatAvatarImg = (ImageView) convertView.findViewById(R.id.chatAvatarImg);
			holder.chatNameText = (TextView) convertView.findViewById(R.id.chatNameText);
			holder.chatContentText = (TextView) convertView.findViewById(R.id.chatContentText);
			holder.chatImg = (ImageView) convertView.findViewById(R.id.chatImg);
			holder.chatVoiceText = (TextView) convertView.findViewById(R.id.chatVoiceText);
			holder.chatResendText = (TextView) convertView.findViewById(R.id.chatResendText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.chatTimeText.setText(item.getSendTime());
		// Outgoing rows align right and incoming rows align left.
		holder.chatRowLayout.setGravity(item.isSend() ? Gravity.RIGHT : Gravity.LEFT);
		holder.chatNameText.setText(item.getSendName());
		imageLoader.imgLoader(item.getSendUrl(), holder.chatAvatarImg, R.drawable.ic_default_avatar, false);
		holder.chatContentText.setContentDescription(label);
		// All three content views are hidden first, because a recycled row still shows whatever
		// the previous message type made visible.
		holder.chatContentText.setVisibility(View.GONE);
		holder.chatImg.setVisibility(View.GONE);
		holder.chatVoiceText.setVisibility(View.GONE);
		switch (item.getMsgType()) {
		case 1:
			holder.chatImg.setVisibility(View.VISIBLE);
			// For image messages, content is the image location handed to the loader, with a
			// placeholder drawable shown until it loads.
			imageLoader.imgLoader(item.getContent(), holder.chatImg, R.drawable.bg_chat_image, false);
			break;
		case 2:
			holder.chatVoiceText.setVisibility(View.VISIBLE);
			holder.chatVoiceText.setText(mContext.getString(R.string.chat_voice_length, item.getVoiceLength()));
			// Listeners are set again on every bind so that a recycled row plays this item's
			// content, not the content of the item it showed before.
			holder.chatVoiceText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VoicePlayer.play(item.getContent());
				}
			});
			break;
		case 3:
			holder.chatImg.setVisibility(View.VISIBLE);
			imageLoader.imgLoader(item.getContent(), holder.chatImg, R.drawable.bg_chat_image, false);
			holder.chatContentText.setVisibility(View.VISIBLE);
			try {
				// param is expected to be JSON with lon and lat. optString gives "" for a missing
				// key, and a missing or malformed param falls back to the generic location label.
				JSONObject location = new JSONObject(item.getParam());
				holder.chatContentText.setText(mContext.getString(R.string.chat_location_text,
						location.optString("lon"), location.optString("lat")));
			} catch (Exception e) {
				holder.chatContentText.setText(R.string.type_location);
			}
			break;
		default:
			holder.chatContentText.setVisibility(View.VISIBLE);
			holder.chatContentText.setText(PhizHelper.convertNormalStringToSpannableString(mContext,
					item.getContent(), false));
			break;
		}
		// Only this user's own messages whose status is failed can be resent.
		if (item.isSend() && item.getSendStatus() == RecMessageItem.STATUS_FAILED) {
			holder.chatResendText.setVisibility(View.VISIBLE);
			holder.chatResendText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mResendMsgIfc != null) {
						mResendMsgIfc.resendMsg(item, position);
					}
				}
			});
		} else {
			// Hidden explicitly, otherwise a recycled row would keep the resend control of a
			// failed message it showed earlier.
			holder.chatResendText.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView chatTimeText;
		LinearLayout chatRowLayout;
		ImageView chatAvatarImg;
		TextView chatNameText;
		TextView chatContentText;
		ImageView chatImg;
		TextView chatVoiceText;
		TextView chatResendText;
	}
}
