/*
 * Supplies list rows for work-message summaries: each row shows the message type's display name,
 * the content, a friendly send time and an unread badge. setNoticeList replaces the whole list by
 * copying the given items into the adapter's own list and refreshing the view. getView reuses
 * recycled rows through a ViewHolder kept as the view tag.
 */
package com.elnevex.hxj.im.workmsg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.im.model.MessageHistoryItem;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.util.PrettyDateFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WorkMsgAdapter extends BaseAdapter{
	
	/**
	 * Parses sendTime strings in "yyyy-MM-dd HH:mm:ss" form; it is static, so all adapters share
	 * one parser.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.US);
	/**
	 * Static, so each new adapter replaces the formatter used by every instance.
	 */
	private static PrettyDateFormat prettyDateFormat;
	private List<MessageHistoryItem> noticeList = new ArrayList<MessageHistoryItem>();
	private LayoutInflater mInflater;
	private Context context;
	
	public WorkMsgAdapter(Context context) {
		this.context = context;
		prettyDateFormat = new PrettyDateFormat("# HH:mm", context.getString(R.string.message_date_type), context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHistoryItem notice = noticeList.get(position);
		Integer unreadCount = notice.getMsgUnReadSum();
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// 仅在当前视图不可用的情况下加载布局文件
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(
					R.layout.work_msg_item, null);

			holder = new ViewHolder();
			holder.workTypeNameText = (TextView) convertView.findViewById(R.id.workTypeNameText);
			holder.workContentText = (TextView) convertView
					.findViewById(R.id.workContentText);
			holder.workNoReadText = (TextView) convertView
					.findViewById(R.id.workNoReadText);
			holder.workDateText = (TextView) convertView
					.findViewById(R.id.workDateText);
	
			convertView.setTag(holder);
		}
		try {
			// If sendTime is missing or not in the expected form, the catch shows the raw text
			// instead of the friendly date.
			Date sendTime = simpleDateFormat.parse(notice.getSendTime());
			String sendTimeStr = prettyDateFormat.format(sendTime);
			holder.workDateText.setText(sendTimeStr.trim());
		} catch (Exception ex) {
			holder.workDateText.setText(notice.getSendTime());
		}
		
		holder.workTypeNameText.setText(RecMessageItem.getWorkTypeName(context, notice.getMsgType()));
		holder.workContentText.setText(notice.getContent());
		// Example: a count of 3 shows the badge "3"; null or 0 hides it entirely.
		if (unreadCount != null && unreadCount > 0) {
			holder.workNoReadText.setText("" + unreadCount);
			holder.workNoReadText.setVisibility(View.VISIBLE);
		} else {
			holder.workNoReadText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setNoticeList(List<MessageHistoryItem> noticeList) {
		// Clearing first means passing null leaves the list empty; clearNoticeList has already
		// refreshed the view.
		clearNoticeList();
		if (noticeList != null) {
			this.noticeList.addAll(noticeList);
			notifyDataSetChanged();
		}
	}

	public void clearNoticeList() {
		if (noticeList != null) {
			noticeList.clear();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return (noticeList == null) ? 0 : noticeList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is replaced.
		return position;
	}
	
	/**
	 * Caches a row's four text views so getView can skip findViewById on recycled rows.
	 */
	public class ViewHolder {
		public TextView workTypeNameText;
		public TextView workContentText;
		public TextView workDateText;
		public TextView workNoReadText;
	}

}
