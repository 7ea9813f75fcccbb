/*
 * Pages a list of ImageItem objects in a swipeable viewer, inflating one zoomable view per page
 * and using that View itself as the page key. Each page shows a drawable resource if one is set,
 * then a held bitmap, and otherwise loads a URL through the image loader. A tap on the photo or on
 * the area around it finishes the hosting activity, so the context passed in must be an Activity.
 */
package com.elnevex.hxj.view.base.photoshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.base.photoview.PhotoView;
import com.elnevex.hxj.view.base.photoview.PhotoViewAttacher;
import com.elnevex.hxj.view.custom.HackyViewPager;

import java.util.List;

public class ShowImageAdapter extends PagerAdapter {
	private Context mContext;
	private List<ImageItem> mList;
	private UniversalImageLoader imageLoader;

	public ShowImageAdapter(List<ImageItem> list, Context context) {
		this.mList = list;
		this.mContext = context;
		imageLoader = new UniversalImageLoader(mContext);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// A fresh layout is inflated for every page; the holder is not stored on the view or
		// reused.
		ImageItem item = mList.get(position);

		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.show_image_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.photoImg = (PhotoView) convertView.findViewById(R.id.photoImg);
		viewHolder.loadProBar = (ProgressBar) convertView.findViewById(R.id.loadProBar);

		if (item.getPhotoResource() > 0) {// 显示本地资源
			viewHolder.photoImg.setImageResource(item.getPhotoResource());
		} else if (item.getBitmap() != null) {// 显示Bitmap图片
			viewHolder.photoImg.setImageBitmap(item.getBitmap());
		} else {// 显示网络图片
			imageLoader.imgLoader(item.getImgURL(), viewHolder.photoImg, R.drawable.ic_default_avatar,false);
		}

		// 隐藏ProgressBar
		viewHolder.loadProBar.setVisibility(View.GONE);

		viewHolder.photoImg
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						((Activity) mContext).finish();
					}
				});

		viewHolder.photoImg
				.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						((Activity) mContext).finish();
					}
				});

		((HackyViewPager) container).addView(convertView);
		// The returned view is the key that isViewFromObject compares against and that destroyItem
		// removes from the container.
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so edits to
		// the list appear after a notify.
		return POSITION_NONE;
	}

	private class ViewHolder {
		PhotoView photoImg;
		ProgressBar loadProBar;
	}
}
