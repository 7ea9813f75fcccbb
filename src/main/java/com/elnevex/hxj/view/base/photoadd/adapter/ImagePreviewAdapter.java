/*
 * Feeds a ViewPager of zoomable photos. Each page is a new PhotoView filled from its list item,
 * either from an in-memory Bitmap or by loading the image address with a placeholder drawable. A
 * tap on the photo toggles the title bar passed in. The view itself is the page key, so
 * isViewFromObject compares identity and destroyItem removes that same view.
 */
package com.elnevex.hxj.view.base.photoadd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.model.DynamicAdItem;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.base.photoview.PhotoView;
import com.elnevex.hxj.view.base.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * 图片预览的分页：每页一张可缩放的图片(ImageItem 的 Bitmap 或网址，DynamicAdItem 的 Bitmap)，
 * 单击图片显示/隐藏标题栏
 */
public class ImagePreviewAdapter extends PagerAdapter {
	private List<BaseItem> mList;
	private Context mContext;
	private RelativeLayout titleLayout;
	private UniversalImageLoader imageLoader;

	public ImagePreviewAdapter(List<BaseItem> list, Context context, RelativeLayout titleLayout) {
		this.mList = list;
		this.mContext = context;
		this.titleLayout = titleLayout;
		imageLoader = new UniversalImageLoader(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(mContext);
		BaseItem item = mList.get(position);
		if (item instanceof DynamicAdItem) {
			photoView.setImageBitmap(((DynamicAdItem) item).getBitmap());
		} else if (((ImageItem) item).getBitmap() != null) {
			photoView.setImageBitmap(((ImageItem) item).getBitmap());
		} else {
			imageLoader.imgLoader(((ImageItem) item).getImgURL(), photoView, R.drawable.bg_skin_chat_preview, false);
		}
		PhotoViewAttacher.OnPhotoTapListener tapListener = new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// INVISIBLE rather than GONE keeps the title bar's space, so the photo does not
				// shift when the bar is toggled.
				titleLayout.setVisibility(titleLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		};
		photoView.setOnPhotoTapListener(tapListener);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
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
		// 删除一页后所有页重建
		return POSITION_NONE;
	}
}
