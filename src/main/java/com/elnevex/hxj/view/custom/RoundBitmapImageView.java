/*
 * ImageView that draws its drawable as a circle. Non-bitmap drawables are rendered into a cached
 * bitmap. The bitmap is scaled to cover a square as wide as the shorter side and centred, then
 * painted through a shader onto a circle. The superclass drawing is not called, so only the circle
 * is drawn.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按居中裁剪填满，再裁成以较短边为直径的圆
 */
public class RoundBitmapImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	// 非位图的drawable画成位图后缓存，drawable不变就不再重画
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public RoundBitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn with no drawable or no room inside the padding.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		int diameter = Math.min(width, height);
		// Taking the larger ratio makes the bitmap cover the circle: for a diameter of 100 and a
		// 200x100 bitmap, the scale is max(0.5, 1) = 1, and the circle cuts out the middle
		// 100x100.
		float scale = Math.max(diameter / (float) bitmap.getWidth(),
				diameter / (float) bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Centres the scaled bitmap in the padded content area, the same centre the circle uses.
		mMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		// CLAMP stretches edge pixels outward where the scaled bitmap does not reach.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				diameter / 2f, mPaint);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			// A bitmap drawable's own bitmap is used directly and never cached.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The cache is matched by drawable identity only, so a changed view size keeps the bitmap
		// already rendered.
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		// A drawable with no intrinsic size, such as a colour, is rendered at the view's content
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 借用drawable画位图，画完还原它在ImageView里的边界
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		// Restoring the bounds keeps the drawable correct anywhere else it is drawn.
		drawable.setBounds(oldBounds);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		return bitmap;
	}
}
