/*
 * Pinch zoom, drag and double-tap zoom for an ImageView, done by composing two matrices. The base
 * matrix fits the drawable centred in the view and is rebuilt when the image or the view size
 * changes. The user matrix holds zoom and pan and is edited by the gesture callbacks. apply()
 * multiplies the two and pushes the result to the view. Every touch goes through both detectors,
 * and the zoom level also decides whether the parent may intercept the gesture.
 */
package com.elnevex.hxj.view.base.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * PhotoView 的手势处理：图片居中放入视图，双指缩放、放大后拖动、双击放大/还原；
 * 单击落在图片上报 OnPhotoTapListener(相对图片的 0..1 坐标)，落在图片外报 OnViewTapListener。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * The limits apply to the user matrix, so 3 means three times the fitted size and 1 means the
	 * fitted size.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView mImageView;
	/** 放入视图的基础矩阵和用户缩放拖动的矩阵 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Rebuilt in apply() as base then user matrix. getDisplayRect maps the drawable's bounds
	 * through it to find where the image sits on screen.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (rect != null && rect.contains(e.getX(), e.getY())) {
					if (mPhotoTapListener != null) {
						// Coordinates are relative to the drawn image: with rect.left 100, width
						// 400 and a tap at x 300, x is (300-100)/400 = 0.5.
						mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
								(e.getY() - rect.top) / rect.height());
						return true;
					}
				}
				// Reached when the tap misses the image, or when it hits the image but no photo
				// listener is set.
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs float error so a fitted image counts as unzoomed.
				// setScale replaces the whole user matrix, so any previous pan is dropped when
				// zooming in.
				if (getScale() > 1.01f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// 只在放大后拖动图片，未放大时滑动交给外层翻页
				if (getScale() > 1.01f) {
					// dx and dy are the distance scrolled since the last event, old minus new
					// position, so they are negated to move the image with the finger.
					mSuppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale() * factor;
						if (scale > MAX_SCALE || scale < 1f) {
							// Clamps the result to the range 1..3. At scale 2.8 with factor 1.2,
							// the product 3.36 is too large, so factor becomes 3/2.8 ≈ 1.07 and
							// the scale lands exactly on 3.
							factor = Math.max(1f, Math.min(MAX_SCALE, scale)) / getScale();
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** 图片换了：重新放入视图，缩放还原 */
	public void update() {
		// Reset before rebuilding so the apply() inside updateBaseMatrix shows the new image
		// fitted and unzoomed.
		mSuppMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scale detector sees each event first, then the gesture detector. Returning true
		// below consumes everything, so the ImageView's own click handling never runs.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// 放大时拖动图片，不让外层(ViewPager)拦截
		if (v.getParent() != null) {
			// When the image is not zoomed, false is passed so the parent can take horizontal
			// swipes and turn the page.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a size change refits the image; moving the view keeps the fit and leaves the user's
		// zoom as it is.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			updateBaseMatrix();
		}
	}

	/**
	 * Reading only the X scale is enough because the user matrix only ever gets uniform scales and
	 * translations.
	 */
	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	/** 居中、等比缩放放入视图 */
	private void updateBaseMatrix() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		// If there is no drawable, no size, or no intrinsic size, the base matrix stays identity
		// and the image is drawn unscaled at the origin.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// CENTER keeps the aspect ratio: a 1000x500 image in a 400x400 view is scaled by 0.4
			// to 400x200 and moved down 100.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void apply() {
		// The user matrix is post-concatenated, so it works in view coordinates; this is why the
		// pinch focus and the double-tap point can be used directly.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}
}
