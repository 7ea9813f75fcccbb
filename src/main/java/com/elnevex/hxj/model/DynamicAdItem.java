/*
 * Holds a single screenshot Bitmap for a preview; it does nothing with the image itself.
 */
package com.elnevex.hxj.model;

import android.graphics.Bitmap;

/**
 * 预览用的截屏图片
 */
public class DynamicAdItem implements BaseItem {
	private Bitmap bitmap;

	public DynamicAdItem() {
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
