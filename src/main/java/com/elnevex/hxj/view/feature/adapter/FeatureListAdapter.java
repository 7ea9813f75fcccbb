/*
 * Binds FeatureItem objects to feature_list_item rows that show a cover image, a round avatar, the
 * project name, the house type with its area, the address and the praise count. Taps on a row's
 * praise area are passed, with the row position, to an OnPraiseCallBack. Row views are reused
 * through a ViewHolder kept in the view tag.
 */
package com.elnevex.hxj.view.feature.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.feature.model.FeatureItem;

public class FeatureListAdapter extends BaseListAdapter {

	private UniversalImageLoader imgLoader;
	/**
	 * Set through setOnPraiseCallBack. It must be set before any praise area is tapped, because
	 * the click handler calls it without a null check.
	 */
	private OnPraiseCallBack listener;

	public FeatureListAdapter(Context context) {
		super(context);
		imgLoader = new UniversalImageLoader(context);
	}

	public void setOnPraiseCallBack(OnPraiseCallBack listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		FeatureItem item = (FeatureItem) list.get(position);
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (convertView == null || viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.feature_list_item, parent,
					false);
			viewHolder.featureItemImg = (ImageView) convertView
					.findViewById(R.id.featureItemImg);
			viewHolder.avatarImg = (RoundBitmapImageView) convertView
					.findViewById(R.id.avatarImg);
			viewHolder.projectNameText = (TextView) convertView
					.findViewById(R.id.projectNameText);
			viewHolder.houseInfoText = (TextView) convertView
					.findViewById(R.id.houseInfoText);
			viewHolder.addressText = (TextView) convertView
					.findViewById(R.id.addressText);
			viewHolder.praiseText = (TextView) convertView
					.findViewById(R.id.praiseText);
			viewHolder.praiseLayout = (LinearLayout) convertView
					.findViewById(R.id.praiseLayout);
			convertView.setTag(viewHolder);
		}
		// Resets the reused image to the placeholder first, so a recycled row does not keep
		// showing the previous item's picture while the new one loads.
		viewHolder.featureItemImg
				.setImageResource(R.drawable.bg_defaut_logo_image);
		imgLoader.imgLoader(item.getShowimageurl(), viewHolder.featureItemImg,
				R.drawable.bg_defaut_logo_image, false);
		imgLoader.imgLoader(item.getHeadimageurl(), viewHolder.avatarImg,
				R.drawable.ic_default_avatar, false);
		viewHolder.projectNameText.setText(item.getProjectname());
		// Housetype and area are joined by three spaces and followed by the area_unit string; for
		// example, housetype "3BR" and area "120" give "3BR   120" plus that unit.
		viewHolder.houseInfoText
				.setText(item.getHousetype()
						+ "   "
						+ item.getArea()
						+ mContext.getResources().getString(R.string.area_unit));
		viewHolder.addressText.setText(item.getAddress());
		viewHolder.praiseText.setText(item.getNumber());
		// Only the exact string "0" marks the item as not yet praised. Any other value, including
		// the empty string from a missing field, shows the praise area as selected.
		if ("0".equals(item.getIspraise())) {
			viewHolder.praiseLayout.setSelected(false);
		} else {
			viewHolder.praiseLayout.setSelected(true);
		}
		// A new listener is attached on every bind, so a recycled row reports the position it
		// shows now and not the one it was first created for.
		viewHolder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPraiseListener(v, position);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView featureItemImg;
		private RoundBitmapImageView avatarImg;
		private TextView projectNameText;
		private TextView houseInfoText;
		private TextView addressText;
		private TextView praiseText;
		private LinearLayout praiseLayout;
	}

	public interface OnPraiseCallBack {
		void onPraiseListener(View view, int position);
	}

}
