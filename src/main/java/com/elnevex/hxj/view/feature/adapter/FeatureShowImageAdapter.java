/*
 * Supplies a ViewPager with zoomable photo pages, one for each ImageItem in the list given to the
 * constructor, and tells an OnClickCallBackListener when a photo is tapped. Each page is inflated
 * fresh in instantiateItem, added to the container and returned as its own key. isViewFromObject
 * compares that key by identity, and destroyItem removes it.
 */
package com.elnevex.hxj.view.feature.adapter;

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

public class FeatureShowImageAdapter extends PagerAdapter {

	private OnClickCallBackListener listener;
	private Context mContext;
	private List<ImageItem> mList;
	private UniversalImageLoader imageLoader;

	public FeatureShowImageAdapter(List<ImageItem> list, Context context) {
		mList = list;
		mContext = context;
		imageLoader = new UniversalImageLoader(mContext);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final ImageItem mItem = mList.get(position);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.show_image_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.photoImg = (PhotoView) view.findViewById(R.id.photoImg);
		mViewHolder.loadProBar = (ProgressBar) view
				.findViewById(R.id.loadProBar);
		// The image source is chosen in this order: a positive drawable resource id, then a
		// non-null bitmap, and only otherwise the URL, which is loaded with the default avatar as
		// placeholder.
		if (mItem.getPhotoResource() > 0) {
			mViewHolder.photoImg.setImageResource(mItem.getPhotoResource());
		} else if (mItem.getBitmap() != null) {
			mViewHolder.photoImg.setImageBitmap(mItem.getBitmap());
		} else {
			imageLoader.imgLoader(mItem.getImgURL(), mViewHolder.photoImg,
					R.drawable.ic_default_avatar, false);
		}
		mViewHolder.loadProBar.setVisibility(View.GONE);

		mViewHolder.photoImg.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				// setOnClickCallBackListener must be called before a photo is tapped, because the
				// listener is used here without a null check.
				listener.onListener();
			}
		});
		mViewHolder.photoImg.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
			}
		});
		((HackyViewPager) container).addView(view);
		return view;
	}

	private class ViewHolder {
		PhotoView photoImg;
		ProgressBar loadProBar;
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
		return POSITION_NONE;
	}

	public interface OnClickCallBackListener {
		void onListener();
	}

	public void setOnClickCallBackListener(OnClickCallBackListener listener) {
		this.listener = listener;
	}
}
