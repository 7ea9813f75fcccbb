/*
 * Binds a list of FeatureDetailItem objects to rows of the feature_detail_list_item layout: each
 * row shows the item's sequence text, its image loaded from the item's URL with the default logo
 * as placeholder, and its description. Row views are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.elnevex.hxj.view.feature.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.feature.model.FeatureDetailItem;

public class FeatureDetailListAdapter extends BaseListAdapter {

	private UniversalImageLoader imgLoader;

	public FeatureDetailListAdapter(Context context) {
		super(context);
		imgLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		MyLog.i("xpc254", "position=" + position);
		// Items come from the inherited list and must all be FeatureDetailItem instances, or this
		// cast fails.
		FeatureDetailItem item = (FeatureDetailItem) list.get(position);

		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A reused view that carries no ViewHolder tag is handled as new and inflated again, so
		// every row that reaches the binding below has its three views looked up.
		if (convertView == null || viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.feature_detail_list_item,
					parent, false);
			viewHolder.roomText = (TextView) convertView
					.findViewById(R.id.roomText);
			viewHolder.roomImg = (ImageView) convertView
					.findViewById(R.id.roomImg);
			viewHolder.roomDesText = (TextView) convertView
					.findViewById(R.id.roomDesText);
			convertView.setTag(viewHolder);
		}
		viewHolder.roomText.setText(item.getImagesequence());
		imgLoader.imgLoader(item.getImageurl(), viewHolder.roomImg, R.drawable.bg_defaut_logo_image, false);
		viewHolder.roomDesText.setText(item.getImagedescription());
		return convertView;
	}

	private static class ViewHolder {
		private TextView roomText;
		private ImageView roomImg;
		private TextView roomDesText;
	}
}
