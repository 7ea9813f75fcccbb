/*
 * ListView with a pull-down refresh header. The header is measured once and hidden by a negative
 * top padding equal to its height. onTouchEvent runs a small state machine on each move: DONE,
 * then PULL_TO_REFRESH, then RELEASE_TO_REFRESH. The header's padding follows the finger at half
 * speed, and the header text follows the state. Releasing in RELEASE_TO_REFRESH enters REFRESHING
 * and calls the listener. The caller must later call onRefreshComplete to collapse the header.
 * Subclasses can block pulling through canPullDown.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevex.hxj.R;

/**
 * 带下拉刷新头部的ListView。头部是第0项，列表项的position要减1。
 * 下拉超过头部高度后松开，调用OnTopRefreshListener；刷新结束后调用onRefreshComplete收起头部。
 */
public class PullDownLoadListView extends ListView {

	private static final int DONE = 0; // 普通状态，头部收起
	private static final int PULL_TO_REFRESH = 1; // 下拉中，未到刷新距离
	private static final int RELEASE_TO_REFRESH = 2; // 超过刷新距离，松开即刷新
	private static final int REFRESHING = 3; // 正在刷新
	/**
	 * With a 60 px header, the finger must travel 120 px before a release triggers a refresh.
	 */
	private static final int RATIO = 2; // 手指移动距离与头部拉出距离之比

	private View headView;
	private TextView headTipsText;
	private ProgressBar headProgressBar;
	/**
	 * Measured once at construction and used both to hide the header and as the refresh threshold.
	 */
	private int headContentHeight;

	private int state = DONE;
	private boolean isRecored = false; // 本次触摸是否已记下起点
	/**
	 * The y where this pull started; distance is measured from here.
	 */
	private int startY;

	private OnTopRefreshListener topRefreshListener;

	public PullDownLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeadView(context);
	}

	/**
	 * 头部在setAdapter之前加入，之后再调用addHeaderView也可以
	 */
	private void initHeadView(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_list_head, null);
		headTipsText = (TextView) headView.findViewById(R.id.headTipsText);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.headProgressBar);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the header's height pulls it fully out of sight.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable, so taps on the header produce no item click.
		addHeaderView(headView, null, false);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed layout height is used exactly; otherwise the header is measured at its natural
		// height with no limit. The width spec does not affect the height that is read.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or while a subclass blocks pulling, the gesture goes straight to
		// normal list handling.
		if (topRefreshListener != null && canPullDown()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start is recorded only once per gesture and only when the list is at the
				// top, so a pull that begins mid-list is ignored.
				if (isAtTop() && !isRecored) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// 子项拿走了按下事件时，在第一次移动时记下起点
				if (!isRecored && isAtTop()) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Positive means the finger moved down from the start.
					int distance = tempY - startY;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to its first row while the header is being pulled.
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeadViewByState();
						} else if (distance / RATIO < headContentHeight) {
							state = PULL_TO_REFRESH;
							changeHeadViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeadViewByState();
						} else if (distance / RATIO >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeadViewByState();
						}
					} else if (state == DONE && distance > 0) {
						state = PULL_TO_REFRESH;
						changeHeadViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Padding is distance/2 minus the header height: a 90 px pull on a 60 px
						// header gives -15, so three quarters of the header shows.
						headView.setPadding(0, distance / RATIO - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing before the threshold collapses the header without refreshing.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeadViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeadViewByState();
					// 先置为刷新状态，监听器里可以直接调用onRefreshComplete
					topRefreshListener.onRefresh();
				}
				// Cleared on every release or cancel so the next gesture records a fresh start.
				isRecored = false;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 列表已滚到最顶端。收起的头部高度为0，可能不在可见项里，所以第一个可见项也可以是第1项。
	 */
	private boolean isAtTop() {
		// An empty list counts as at the top. Otherwise the first visible child's top must not be
		// above the list's top padding.
		return getChildCount() == 0 || (getFirstVisiblePosition() <= 1
				&& getChildAt(0).getTop() >= getListPaddingTop());
	}

	/**
	 * 子类在底部加载时禁止下拉
	 */
	protected boolean canPullDown() {
		return true;
	}

	/**
	 * 头部是否在刷新中
	 */
	protected boolean isTopRefreshing() {
		// Also true while the header is only being pulled, not just during REFRESHING.
		return state != DONE;
	}

	private void changeHeadViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			headTipsText.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			headProgressBar.setVisibility(View.GONE);
			headTipsText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header during the refresh, whatever the pull left it
			// at.
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			headTipsText.setText(R.string.refreshing);
			break;
		default:
			// DONE restores the hidden position.
			headView.setPadding(0, -headContentHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			headTipsText.setText(R.string.pull_to_refresh);
			break;
		}
	}

	public void setonTopRefreshListener(OnTopRefreshListener topRefreshListener) {
		this.topRefreshListener = topRefreshListener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		// Also clears isRecored, so an ongoing touch must find the top again before it can start a
		// new pull.
		state = DONE;
		isRecored = false;
		changeHeadViewByState();
	}

	public interface OnTopRefreshListener {
		void onRefresh();
	}
}
