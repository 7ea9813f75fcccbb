/*
 * Binds review records to list rows showing the reviewer's avatar, name, date, node text, a star
 * rating and a numeric score. Items come from the inherited list, and rows are inflated with the
 * inherited inflater and context. A row is reused only when it already carries a holder tag.
 */
package com.elnevex.hxj.view.base.userinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.util.ImageUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.base.userinfo.item.CustomerReviewsRecordListItem;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;

import java.math.BigDecimal;

/**
 * 客户对我的评论列表适配器
 */
public class CustomerReviewsRecordListAdapter extends BaseListAdapter {
	private UniversalImageLoader mImageLoader;
	
	public CustomerReviewsRecordListAdapter(Context context) {
		super(context);
		mImageLoader = new UniversalImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CustomerReviewsRecordListItem recordItem = (CustomerReviewsRecordListItem) list.get(position);
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view with no holder tag is reinflated, so the holder below is never null.
		if (convertView == null || holder == null) {
			convertView = mInflater.inflate(R.layout.customer_reviews_record_list_item, null);
			holder = new ViewHolder();
			holder.appraiserImg = (RoundBitmapImageView) convertView.findViewById(R.id.appraiserImg);
			holder.appraiserNameText = (TextView) convertView.findViewById(R.id.appraiserNameText);
			holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
			holder.reviewsNodeText = (TextView) convertView.findViewById(R.id.reviewsNodeText);
			holder.scoreRatBar = (RatingBar) convertView.findViewById(R.id.scoreRatBar);
			holder.scoreText = (TextView) convertView.findViewById(R.id.scoreText);
			holder.reviewsContentText = (TextView) convertView.findViewById(R.id.reviewsContentText);
			convertView.setTag(holder);
		}
		
		// The avatar URL goes through photoSizeUrl with size argument 1 and falls back to the
		// default avatar drawable.
		mImageLoader.imgLoader(ImageUtil.photoSizeUrl(recordItem.getCustomerUrl(), 1), holder.appraiserImg, 
				R.drawable.ic_default_avatar,true);
		holder.appraiserNameText.setText(recordItem.getCustomerName());
		holder.dateText.setText(recordItem.getReviewsDate());
		holder.reviewsNodeText.setText(recordItem.getReviewsNode());
		holder.scoreRatBar.setRating(recordItem.getScore());
		// The score is rounded half up to one decimal before the score suffix string is appended:
		// 4.25 becomes "4.3" and 4 becomes "4.0".
		holder.scoreText.setText(new BigDecimal(recordItem.getScore()).setScale(1, BigDecimal.ROUND_HALF_UP) 
				+ mContext.getString(R.string.score));
		holder.reviewsContentText.setText(recordItem.getReviewsContent());
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private RoundBitmapImageView appraiserImg;
		private TextView appraiserNameText;
		private TextView dateText;
		private TextView reviewsNodeText;
		private RatingBar scoreRatBar;
		private TextView scoreText;
		private TextView reviewsContentText;
	}
}
