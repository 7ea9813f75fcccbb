/*
 * Lists photo albums, one row per AlbumInfo, each with a square cover, the album name and its
 * image count in brackets. getView reuses row views through a Holder kept in the view tag. It
 * sizes the cover from the screen width, which is measured once in the constructor. A null list
 * gives zero rows.
 */
package com.elnevex.hxj.view.base.photoadd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.DensityUtil;
import com.elnevex.hxj.util.ThumbnailsUtil;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.base.photoadd.model.AlbumInfo;

import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {
	private Context mContext;
	private List<AlbumInfo> dataList;
	private UniversalImageLoader imgLoader;
	private int windowsWidth;
	private int spaceDp;

	public ImageBucketAdapter(Context c, List<AlbumInfo> list) {
		mContext = c;
		dataList = list;
		imgLoader = new UniversalImageLoader(c);
		windowsWidth = DensityUtil.getInstance().getScreenWidth(c);
		// The value is in pixels: 15 dp converted for the current screen by DensityUtil.
		spaceDp = DensityUtil.getInstance().dipToPixels(mContext, 15);
	}

	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		AlbumInfo albumInfo = dataList.get(position);
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		}
		// A recycled view without a Holder tag is rebuilt rather than reused.
		if (convertView == null || holder == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.image_bucket_item,
					null);
			holder.galleryDefaultImg = (ImageView) convertView
					.findViewById(R.id.galleryDefaultImg);
			holder.galleryName = (TextView) convertView
					.findViewById(R.id.galleryName);
			holder.galleryCount = (TextView) convertView
					.findViewById(R.id.galleryCount);
			convertView.setTag(holder);
		}
		// The cast needs the cover ImageView to sit in a LinearLayout in image_bucket_item; any
		// other parent would throw ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.galleryDefaultImg
				.getLayoutParams();
		// Two covers with two margins fit across the screen. A 1080 px screen with 45 px margins
		// gives (1080 - 90) / 2 = 495 px, used for both width and height.
		lp.width = (windowsWidth - spaceDp * 2) / 2;
		lp.height = lp.width;
		holder.galleryDefaultImg.setLayoutParams(lp);
		holder.galleryName.setText(albumInfo.getName_album());
		// The count is the size of the album's image list placed between the two bracket strings,
		// so an album of 12 images shows 12 inside brackets.
		holder.galleryCount.setText(mContext
				.getString(R.string.left_parenthesis)
				+ albumInfo.getList().size()
				+ mContext.getString(R.string.right_parenthesis));
		// The cover is loaded from the address ThumbnailsUtil.getImageUri gives for the album's
		// image id and file path.
		imgLoader.imgLoader(ThumbnailsUtil.getImageUri(
				albumInfo.getImage_id(), albumInfo.getPath_file()),
				holder.galleryDefaultImg, R.drawable.bg_defaut_logo_image,
				false);
		return convertView;
	}

	private class Holder {
		private ImageView galleryDefaultImg;
		private TextView galleryName;
		private TextView galleryCount;
	}
}
