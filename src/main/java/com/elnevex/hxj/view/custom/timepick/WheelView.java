/*
 * A vertical picker that draws the current item in the middle band, with its neighbours above and
 * below shifted by scrollingOffset while a drag, fling or snap animation runs. Touch moves and
 * Scroller steps both go through doScroll, which adds pixels to scrollingOffset. Each time the
 * offset passes a whole item height, doScroll moves currentItem and subtracts that height, keeping
 * the offset within one item of center. When motion stops, justify animates the remaining offset
 * to zero or on to the next item, and finishScrolling clears the scrolling flags. Every
 * currentItem change, whether from code or from scrolling, notifies the changing listeners.
 */
package com.elnevex.hxj.view.custom.timepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：画出可见的几项，中间一项为当前项；拖动或快速滑动滚动，停下后对齐到最近一项。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300; // 对齐动画时长(ms)

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint centerPaint;
	/**
	 * Twice the 18sp text size; it is also the step doScroll counts in.
	 */
	private int itemHeight;

	// 滚动
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private int scrollingOffset; // 当前项中心相对控件中心的偏移，正数为向下
	/**
	 * The last Scroller Y value read in computeScroll. It is reset to 0 before each fling or snap
	 * because both start from 0.
	 */
	private int lastScrollY;
	private int lastTouchY;
	private boolean isTouching;
	/**
	 * Set by startScrolling and cleared by finishScrolling; computeScroll does nothing while it is
	 * false.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while justify's snap animation runs; when the scroller finishes in this state,
	 * computeScroll ends scrolling instead of snapping again.
	 */
	private boolean isJustifying;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.parseColor("#999999"));
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.parseColor("#333333"));
		currentPaint.setFakeBoldText(true);
		centerPaint = new Paint();
		centerPaint.setColor(Color.parseColor("#F0F0F0"));
		itemHeight = (int) (textSize * 2);

		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		// currentItem is kept, so callers set a valid index afterwards. requestLayout lets the
		// measured width follow the new items.
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时循环滚轮取模，否则忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps indexes that are negative or too large: with 12 items, -1 becomes 11 and 13
			// becomes 1.
			index = ((index % count) + count) % count;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private void changeCurrentItem(int index) {
		// Setting the same index fires no listeners.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// 首尾两项中较宽者加上左右各一个字宽
			float textWidth = 0;
			if (adapter != null && adapter.getItemsCount() > 0) {
				textWidth = Math.max(measureItem(0), measureItem(adapter.getItemsCount() - 1));
			}
			width = (int) (textWidth + itemPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Five rows tall by default: with a textSize of 36 px, itemHeight is 72 and the height
			// is 360 plus padding.
			height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	private float measureItem(int index) {
		String text = adapter.getItem(index);
		return text == null ? 0 : itemPaint.measureText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, centerPaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// Draws one extra row beyond the visible half on each side, so items sliding in from the
		// edges are already painted; with 5 visible items, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Row i sits i item heights from center, and every row is shifted by the current
			// scroll offset.
			float y = centerY + i * itemHeight + scrollingOffset;
			// 离中心最近的一项用深色
			Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? currentPaint : itemPaint;
			// Centers the text on y. Ascent is negative, so subtracting the mean of descent and
			// ascent moves the baseline down by about half the text height.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when there are no items, so the parent doesn't receive them.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			isTouching = true;
			lastTouchY = (int) event.getY();
			// A new touch stops any fling or snap in progress.
			scroller.forceFinished(true);
			isJustifying = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			int delta = y - lastTouchY;
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			// Velocity is in pixels per second, capped at the system's maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > minFlingVelocity) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 and reports absolute positions, which computeScroll turns
				// into deltas against lastScrollY. The bounds are wide enough that on a non-cyclic
				// wheel only doScroll's end clamp stops it early.
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				// A slow release snaps straight to the nearest item.
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 滚动delta像素，越过半格以上就换当前项。非循环时两头最多拉出半格，到头返回false。
	 */
	private boolean doScroll(int delta) {
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero: with itemHeight 72, an offset of 150 gives items
		// = 2, so currentItem drops by 2 and 150 - 144 = 6 px remain. A positive offset (dragging
		// down) moves toward lower indexes.
		int items = scrollingOffset / itemHeight;
		int pos = currentItem - items;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Before the first item, only currentItem steps are taken, so the leftover offset
			// stays positive and is clamped below.
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			// items becomes currentItem - (count - 1), which is zero or negative, so the leftover
			// offset stays negative.
			items = currentItem - count + 1;
			pos = count - 1;
		}
		// The offset is saved before changeCurrentItem runs the listeners and reapplied
		// afterwards, so a listener that zeroes scrollingOffset through setAdapter or
		// setCurrentItem doesn't lose the drag.
		int offset = scrollingOffset;
		changeCurrentItem(pos);
		scrollingOffset = offset - items * itemHeight;
		boolean moved = true;
		if (!isCyclic) {
			// The ends of a non-cyclic wheel allow half an item of overscroll; returning false
			// tells computeScroll to stop the fling.
			int maxOver = itemHeight / 2;
			if (currentItem == 0 && scrollingOffset > maxOver) {
				scrollingOffset = maxOver;
				moved = false;
			}
			if (currentItem == count - 1 && scrollingOffset < -maxOver) {
				scrollingOffset = -maxOver;
				moved = false;
			}
		}
		invalidate();
		return moved;
	}

	@Override
	public void computeScroll() {
		// Runs on every redraw; it returns early during a drag and when nothing is scrolling.
		if (isTouching || !isScrollingPerformed) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0 && !doScroll(delta)) {
				scroller.forceFinished(true);
			}
			// Keeps requesting frames until the scroller ends.
			if (!scroller.isFinished()) {
				invalidate();
				return;
			}
		}
		// A finished fling is followed by a snap, and a finished snap ends scrolling.
		if (isJustifying) {
			finishScrolling();
		} else {
			justify();
		}
	}

	/**
	 * 停下后对齐到离中心最近的一项
	 */
	private void justify() {
		int offset = scrollingOffset;
		int delta;
		// Past half an item, the wheel snaps on to the neighbour if one exists, otherwise back to
		// center. With itemHeight 72, an offset of 40 gives delta 32, and the resulting steps move
		// currentItem by one; an offset of 30 gives -30.
		if (Math.abs(offset) > itemHeight / 2 && canMove(offset > 0 ? -1 : 1)) {
			delta = offset > 0 ? itemHeight - offset : -itemHeight - offset;
		} else {
			delta = -offset;
		}
		// A remainder of one pixel or less is applied at once instead of being animated.
		if (Math.abs(delta) > 1) {
			isJustifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
			invalidate();
		} else {
			if (delta != 0) {
				doScroll(delta);
			}
			finishScrolling();
		}
	}

	private boolean canMove(int direction) {
		int index = currentItem + direction;
		// A cyclic wheel can always move.
		return isCyclic || (index >= 0 && index < adapter.getItemsCount());
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
		}
	}

	/**
	 * Reached at the end of a snap, or directly from justify when no animation is needed.
	 */
	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
		}
		invalidate();
	}
}
