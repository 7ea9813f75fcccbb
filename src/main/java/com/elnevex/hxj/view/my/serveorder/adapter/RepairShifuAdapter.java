/*
 * Builds each row of a list of repair comments. getView takes the RepairCommentItem at the given
 * position from the inherited list and reuses the row's cached ViewHolder when the view carries
 * one; otherwise it inflates a fresh row and caches its child views in a new holder. It then fills
 * in the name, comment text, time, star rating, a score label and an avatar image. The image
 * loader is created once in the constructor and shared by every row.
 */
package com.elnevex.hxj.view.my.serveorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.MathFormat;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.my.serveorder.model.RepairCommentItem;

public class RepairShifuAdapter extends BaseListAdapter {
	private UniversalImageLoader imgLoader;

	public RepairShifuAdapter(Context context) {
		super(context);
		imgLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RepairCommentItem item = (RepairCommentItem) list.get(position);

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view whose tag holds no holder is handled like no view at all, so a fresh row
		// is inflated rather than working with a null holder.
		if (convertView == null || holder == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.repair_shifu_list_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.nameText);
			holder.starLevelRatBar = (RatingBar) convertView
					.findViewById(R.id.starLevelRatBar);
			holder.starNumText = (TextView) convertView
					.findViewById(R.id.starNumText);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.commentText);
			holder.commentTimeText = (TextView) convertView
					.findViewById(R.id.commentTimeText);
			holder.avatarImg = (RoundBitmapImageView) convertView
					.findViewById(R.id.avatarImg);
			convertView.setTag(holder);
		}

		holder.nameText.setText(item.getCustomer());
		holder.commentText.setText(item.getContent());
		holder.commentTimeText.setText(item.getCreatedate());
		// The same score drives both the stars and the label. The label passes the score through
		// MathFormat.formatDouble with argument 1 and appends the grade unit string.
		holder.starLevelRatBar.setRating((float) item.getScore());
		holder.starNumText.setText(MathFormat.formatDouble(
				1, item.getScore()) + mContext.getResources().getString(R.string.grade_unit));
		// The avatar URL goes through ImageUtil.photoSizeUrl before loading, and ic_default_avatar
		// is handed to the loader along with the target view.
		imgLoader.imgLoader(ImageUtil.photoSizeUrl(item.getHeadImage(),
				1), holder.avatarImg,
				R.drawable.ic_default_avatar, false);
		return convertView;
	}

	static final class ViewHolder {
		TextView nameText;
		RatingBar starLevelRatBar;
		TextView starNumText;
		TextView commentText;
		TextView commentTimeText;
		RoundBitmapImageView avatarImg;
	}
}
