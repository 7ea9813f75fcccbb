/*
 * Shows a message history list. setNoticeList replaces the adapter's own list of
 * MessageHistoryItem, and getView renders each entry into a message_center_main_item row with send
 * time, sender nickname, a content preview chosen by message type, an unread-count badge and an
 * avatar chosen by message scene. Rows are recycled through a ViewHolder kept as the view's tag,
 * so getView sets every field on each call.
 */
package com.elnevex.hxj.view.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.im.model.MessageHistoryItem;
import com.elnevex.hxj.util.PhizHelper;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageCenterMainAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<MessageHistoryItem> noticeList = new ArrayList<MessageHistoryItem>();
	
	private UniversalImageLoader imageLoader;
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.US);

	public MessageCenterMainAdapter(Context mContext) {
		super();
		this.context = mContext;
		mInflater = LayoutInflater.from(context);
		imageLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHistoryItem notice = noticeList.get(position);
		Integer unreadCount = notice.getMsgUnReadSum();
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}

		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.message_center_main_item,
					null);
			holder = new ViewHolder();
			holder.chatAvatarImage = (RoundBitmapImageView) convertView.findViewById(R.id.chatAvatarImage);
			holder.chatNameText = (TextView) convertView.findViewById(R.id.chatNameText);
			holder.chatContentText = (TextView) convertView.findViewById(R.id.chatContentText);
			holder.noReadChatText= (TextView) convertView.findViewById(R.id.noReadChatText);
			holder.chatDateText = (TextView) convertView.findViewById(R.id.chatDateText);
			convertView.setTag(holder);
		}
		holder.chatDateText.setText(notice.getSendTime());
		holder.chatNameText.setText(notice.getSendNickName());
		setWorkView(holder,notice);
		// The badge shows only for a positive count, so 3 displays "3", while null or 0 hides it
		// with GONE. Both branches set visibility because a recycled row keeps the state of its
		// previous item.
		if (unreadCount != null && unreadCount > 0) {
			// Concatenating with "" passes text; handing the Integer to setText would pick the int
			// overload, which expects a string resource id.
			holder.noReadChatText.setText("" + unreadCount);
			holder.noReadChatText.setVisibility(View.VISIBLE);
		} else {
			holder.noReadChatText.setVisibility(View.GONE);
		}
		// Scene 1 passes an empty URL with the group-project drawable; every other scene uses the
		// sender's avatar URL with the default avatar drawable.
		if(notice.getMsgScene() == 1){
			imageLoader.imgLoader("", holder.chatAvatarImage, R.drawable.ic_group_project,false);
			
		} else{
			imageLoader.imgLoader(notice.getSendUserAvatar(), holder.chatAvatarImage,R.drawable.ic_default_avatar,false);
		}
		return convertView;
	}

	public class ViewHolder {
		public RoundBitmapImageView chatAvatarImage;
		public TextView chatNameText;
		public TextView chatContentText;
		public TextView noReadChatText;
		public TextView chatDateText;
	}

	/**
	 * Message types 1, 2 and 3 show fixed photo, voice and location labels; any other type shows
	 * the message text run through PhizHelper as a spannable string.
	 */
	private void setWorkView(ViewHolder holder,MessageHistoryItem notice) {
		if (notice.getMsgType() == 1) {
			holder.chatContentText.setText(context.getString(R.string.type_photo));
		}else if(notice.getMsgType() == 2){
			holder.chatContentText.setText(context.getString(R.string.type_voice));
		}else if(notice.getMsgType() == 3){
			holder.chatContentText.setText(context.getString(R.string.type_location));
		}else{
			holder.chatContentText.setText(PhizHelper.convertNormalStringToSpannableString(
					context, notice.getContent(), true));
		}
	}
	
	private String getMsgContent(MessageHistoryItem notice) {
		StringBuffer contentSb = new StringBuffer("");
		return contentSb.toString();
	}
	
	/**
	 * Clears first, so a null argument leaves the adapter empty. Items are copied into the
	 * adapter's own list, so adding to or removing from the caller's list later does not change
	 * the rows until this is called again.
	 */
	public void setNoticeList(List<MessageHistoryItem> list) {
		clearNoticeList();
		if (list != null) {
			this.noticeList.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clearNoticeList() {
		if (noticeList != null) {
			noticeList.clear();
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return noticeList == null ? 0 : noticeList.size();
	}

	public Object getItem(int position) {
		return noticeList.get(position);
	}

	/**
	 * Ids are positions, so they do not stay with an item across a call to setNoticeList.
	 */
	public long getItemId(int position) {
		return position;
	}
}
