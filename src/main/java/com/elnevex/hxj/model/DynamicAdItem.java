package com.elnevex.hxj.model;

import android.graphics.Bitmap;

/**
 * 预览用的截屏图片
 */
public class DynamicAdItem implements BaseItem {
	private Bitmap imageView;

	public DynamicAdItem() {
	}

	public Bitmap getImageView() {
		return imageView;
	}

	public void setImageView(Bitmap imageView) {
		this.imageView = imageView;
	}
}
