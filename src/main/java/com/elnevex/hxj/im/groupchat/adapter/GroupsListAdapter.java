/*
 * Shows the user's group chats as rows, each with a name and a group avatar. The adapter owns the
 * list behind the rows. Callers replace its whole content through setNoticeList, which empties the
 * internal list, copies the given entries in and refreshes the view. getView then binds each row
 * by position from that internal list, and rows are recycled through a ViewHolder stored as the
 * view tag.
 */
package com.elnevex.hxj.im.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.im.groupchat.model.GroupItem;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupsListAdapter extends BaseAdapter {

	/**
	 * Starts empty rather than null, so getCount returns zero before any data arrives. The
	 * caller's list is copied in, not held, so later changes to it show only after another
	 * setNoticeList.
	 */
	private List<GroupItem> groupList = new ArrayList<GroupItem>();
	private LayoutInflater mInflater;
	private Context context;
	private UniversalImageLoader imageLoader;

	public GroupsListAdapter(Context mContext) {
		this.context = mContext;
		mInflater = LayoutInflater.from(context);
		imageLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItem groupItem = groupList.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view without a ViewHolder tag is handled like a missing view and inflated
		// afresh, so holder is set on every path below.
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.groups_list_item, null);
			holder = new ViewHolder();
			holder.chatAvatarImage = (RoundBitmapImageView) convertView
					.findViewById(R.id.chatAvatarImage);
			holder.chatNameText = (TextView) convertView
					.findViewById(R.id.chatNameText);
			convertView.setTag(holder);
		}
		holder.chatNameText.setText(groupItem.getGroupName());
		// The avatar goes through the image loader with the group project drawable as its default
		// image.
		imageLoader.imgLoader("", holder.chatAvatarImage, R.drawable.ic_group_project, false);
		return convertView;
	}

	public void setNoticeList(List<GroupItem> groupList) {
		// With null input the list is still cleared and observers notified, so passing null
		// empties the rows.
		clearNoticeList();
		if (groupList != null) {
			this.groupList.addAll(groupList);
			this.notifyDataSetChanged();
		}
	}

	public void clearNoticeList() {
		if (groupList != null) {
			this.groupList.clear();
			this.notifyDataSetChanged();
		}
	}

	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	public Object getItem(int position) {
		return groupList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the data is replaced.
		return position;
	}

	public class ViewHolder {
		public RoundBitmapImageView chatAvatarImage;
		public TextView chatNameText;
	}
}
