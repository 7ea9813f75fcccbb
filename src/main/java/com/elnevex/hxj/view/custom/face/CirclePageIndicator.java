/*
 * Draws one dot per page of an attached ViewPager and fills the dot of the current page.
 * setViewPager registers this view as the pager's page-change listener, so each page selection
 * updates mCurrentPage and redraws. All three page callbacks are passed on to the optional
 * listener given through setOnPageChangeListener.
 */
package com.elnevex.hxj.view.custom.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分页圆点：每页一个圆点，当前页的圆点填充
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintPage.setColor(Color.parseColor("#CCCCCC"));
		mPaintFill.setColor(Color.parseColor("#2A8CE0"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until a pager with an adapter is attached.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// The dot radius is a quarter of the view height and dot centers are four radii apart. For
		// example, a height of 20 px gives radius 5 and gap 20; with 3 pages and a width of 100,
		// the first center is at (100 - 40) / 2 = 30, then 50 and 70.
		float radius = getHeight() / 4f;
		float gap = radius * 4;
		float left = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + gap * i, getHeight() / 2f, radius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This takes the pager's listener slot, so other code that needs page events must register
		// through setOnPageChangeListener instead.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager to have been called first, because mViewPager is null until then.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
