/*
 * Binds project team members to list rows, each with an avatar, name, role label and message
 * button. getView reuses rows through a ViewHolder kept as the row tag and fills them from the
 * inherited list, whose entries must be ProjectMemberItem. Each message button carries its row
 * position as its tag, so one shared listener can look the member up again and open ChatActivity
 * for that member.
 */
package com.elnevex.hxj.view.service.team.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.im.chat.ui.ChatActivity;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.service.team.model.ProjectMemberItem;

public class ProjectTeamAdapter extends BaseListAdapter {
	private LayoutInflater inflater;

	private UniversalImageLoader imageLoader;

	public ProjectTeamAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);

		imageLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProjectMemberItem item = (ProjectMemberItem) list.get(position);

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}

		 // A recycled view without a ViewHolder tag is replaced by a fresh inflation rather than
		 // leaving holder null.
		 if (convertView == null || holder == null) {
			 holder = new ViewHolder();

			 convertView = inflater.inflate(R.layout.project_team_list_item,
					 parent, false);

			 holder.avatarImg = (RoundBitmapImageView) convertView
					 .findViewById(R.id.avatarImg);
			 holder.nameText = (TextView) convertView
					 .findViewById(R.id.nameText);
			 holder.positionText = (TextView) convertView
					 .findViewById(R.id.positionText);
			 holder.sendMessageBtn = (Button) convertView
					 .findViewById(R.id.sendMessageBtn);

			 convertView.setTag(holder);
		 }

		 imageLoader.imgLoader(item.getHeadimage(), holder.avatarImg,
				 R.drawable.ic_default_avatar, false);
		 holder.nameText.setText(item.getRealname());
		 // Biztype arrives as a string. A value that is not a whole number makes parseInt throw
		 // NumberFormatException, and numbers outside 1 to 7 give an empty role label.
		 holder.positionText.setText(getBizType(Integer.parseInt(item
				 .getBiztype())));

		 // The tag is rewritten on every bind because a recycled button still holds the position
		 // of the row it last showed.
		 holder.sendMessageBtn.setTag(position);
		 holder.sendMessageBtn.setOnClickListener(listener);

		return convertView;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the position set in getView, so the member is the one currently bound to the
			// tapped row.
			final int position = (Integer) v.getTag();
			final ProjectMemberItem memberItem = (ProjectMemberItem) list.get(position);

			Intent chatIntent = new Intent();
			chatIntent.setClass(mContext, ChatActivity.class);
			chatIntent.putExtra("sendId", memberItem.getId());
			chatIntent.putExtra("sendName", memberItem.getRealname());
			chatIntent.putExtra("sendUrl", memberItem.getHeadimage());
			mContext.startActivity(chatIntent);
		}
	};

	/**
	 * Maps flags 1 to 7 to their label resources, and any other flag to an empty label.
	 */
	private String getBizType(int flag) {
		// Zero marks no match, which works because Android resource ids are never zero. For
		// example, flag 9 leaves 0 and the method returns "".
		int stringId = 0;
		switch (flag) {
		case 1:
			stringId = R.string.biztype_1;
			break;
		case 2:
			stringId = R.string.biztype_2;
			break;
		case 3:
			stringId = R.string.biztype_3;
			break;
		case 4:
			stringId = R.string.biztype_4;
			break;
		case 5:
			stringId = R.string.biztype_5;
			break;
		case 6:
			stringId = R.string.biztype_6;
			break;
		case 7:
			stringId = R.string.biztype_7;
			break;
		}

		return stringId == 0 ? "" : mContext.getResources().getString(stringId);
	}

	static class ViewHolder {
		private RoundBitmapImageView avatarImg;
		private TextView nameText;
		private TextView positionText;
		private Button sendMessageBtn;
	}

}
