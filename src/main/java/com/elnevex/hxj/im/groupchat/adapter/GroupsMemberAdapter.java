/*
 * Lays out group members in a grid of square avatars with names. The adapter holds the member list
 * by reference, as handed over by setMemberList. The caller can therefore clear and refill that
 * same list and call notifyDataSetChanged to redraw. Each cell's avatar size is recomputed from
 * the screen width. A member with a drawable id shows that resource; otherwise its avatar URL is
 * loaded.
 */
package com.elnevex.hxj.im.groupchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.im.groupchat.model.GroupsMemberItem;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.UniversalImageLoader;

import java.util.List;

public class GroupsMemberAdapter extends BaseAdapter {

	private List<GroupsMemberItem> memberList;
	private LayoutInflater mInflater;
	private UniversalImageLoader imageLoader;
	private int windowsWidth;
	/**
	 * Pixel size of a 15 dp gap, read once in the constructor together with the screen width.
	 */
	private int spaceDp;
	private Context mContext;

	public GroupsMemberAdapter(Context context) {
		imageLoader = new UniversalImageLoader(context);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		windowsWidth = DensityUtil.getInstance().getScreenWidth(context);
		spaceDp = DensityUtil.getInstance().dipToPixels(mContext, 15);
	}

	public List<GroupsMemberItem> getMemberList() {
		return memberList;
	}

	/**
	 * Stores the reference without copying. getCount and getView read memberList directly, so this
	 * must run before the adapter is attached to a view.
	 */
	public void setMemberList(List<GroupsMemberItem> memberList) {
		this.memberList = memberList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupsMemberItem memberItem = memberList.get(position);
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.groups_member_item, null);
			holder = new ViewHolder();
			holder.memberAvatarImg = (ImageView) convertView
					.findViewById(R.id.memberAvatarImg);
			holder.memberNameText = (TextView) convertView
					.findViewById(R.id.memberNameText);
			convertView.setTag(holder);
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.memberAvatarImg
				.getLayoutParams();
		// Four cells per row share the width left after four 15 dp gaps. For example, with a width
		// of 1080 px and spaceDp of 45 px, (1080 - 180) / 4 = 225 px. Integer division drops any
		// remainder.
		params.width = (windowsWidth - spaceDp * 4) / 4;
		// The height copies the width so every avatar is square.
		params.height = params.width;
		holder.memberAvatarImg.setLayoutParams(params);
		holder.memberNameText.setText(memberItem.getMemberName());
		// A positive drawable id takes priority over the URL. Items built from JSON keep an id of
		// 0, so they go to the image loader with the default avatar.
		if (memberItem.getMemberAvatarId() > 0) {
			holder.memberAvatarImg.setImageResource(memberItem
					.getMemberAvatarId());
		}else {
			imageLoader.imgLoader(memberItem.getMemberAvatarUrl(), holder.memberAvatarImg, R.drawable.ic_default_avatar, false);
		}
		return convertView;
	}

	public int getCount() {
		return memberList.size();
	}

	public Object getItem(int position) {
		return memberList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView memberAvatarImg;
		public TextView memberNameText;
	}
}
