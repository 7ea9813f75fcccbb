/*
 * Builds a blurred background drawable from a bitmap by scaling it down and averaging each pixel
 * with its neighbours.
 */
package com.elnevex.hxj.view.my.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 模糊图片，用作头像背后的背景
 */
public class BlurImageview {

	/** 缩小后的宽度，缩得越小越模糊 */
	private static final int SMALL_WIDTH = 40;
	/** 模糊半径(像素，在缩小后的图上) */
	private static final int RADIUS = 3;

	/**
	 * 先缩小，再做方框模糊，返回可直接作背景的 Drawable
	 */
	public static Drawable BlurImages(Bitmap bmp, Context context) {
		// Keeps the aspect ratio. A 400x300 bitmap gives w = 40 and h = 300*40/400 = 30. A 400x5
		// bitmap gives 0, which Math.max raises to 1. Bitmaps narrower than 40 keep their width.
		int w = Math.min(SMALL_WIDTH, bmp.getWidth());
		int h = Math.max(1, bmp.getHeight() * w / bmp.getWidth());
		Bitmap small = Bitmap.createScaledBitmap(bmp, w, h, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Averages a 7x7 box clipped at the edges. n is never zero because the centre
				// pixel is always inside the image.
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -RADIUS; dy <= RADIUS; dy++) {
					for (int dx = -RADIUS; dx <= RADIUS; dx++) {
						int xx = x + dx, yy = y + dy;
						if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
							continue;
						}
						int c = pix[yy * w + xx];
						// The unsigned shift keeps alpha in 0..255 instead of sign-extending it.
						a += c >>> 24;
						r += (c >> 16) & 0xFF;
						g += (c >> 8) & 0xFF;
						b += c & 0xFF;
						n++;
					}
				}
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		Bitmap blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
		return new BitmapDrawable(context.getResources(), blurred);
	}
}
