/*
 * ImageView that hands touch handling to a PhotoViewAttacher and re-fits the image whenever a new
 * drawable or resource is set; the tap listeners are passed straight to that attacher.
 */
package com.elnevex.hxj.view.base.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的 ImageView，手势由 PhotoViewAttacher 处理
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attacher switches this view to matrix scaling and registers itself as its touch and
		// layout listener.
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		mAttacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView 的构造函数里也会调用到这里，那时还没有 attacher
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Same guard as setImageDrawable: the call can come from the superclass before the
		// attacher exists.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
