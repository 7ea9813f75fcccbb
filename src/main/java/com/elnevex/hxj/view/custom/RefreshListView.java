/*
 * Adds load-more at the bottom on top of the pull-down header. onTouchEvent records whether the
 * finger last moved up. When scrolling settles with the last data row visible after such a move,
 * the bottom listener is called and the footer shows loading. While that load runs, pulling down
 * is blocked through canPullDown. A top refresh in progress also blocks load-more.
 * onRefreshComplete ends both kinds of loading.
 */
package com.elnevex.hxj.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.elnevex.hxj.R;

/**
 * 下拉刷新、滚到底部加载更多的ListView。头部是第0项，列表项的position要减1。
 * 底部"加载中"只在加载时显示；onRefreshComplete同时结束下拉刷新和底部加载。
 */
public class RefreshListView extends PullDownLoadListView implements AbsListView.OnScrollListener {

	private View footView;
	private View footContentLayout;
	private boolean isBottomLoading = false; // 底部正在加载
	/**
	 * Set from the latest move with nonzero change; each new press resets it.
	 */
	private boolean isScrollToBottom = false; // 本次手势是否向上推（往底部滚）
	private int lastMotionY;

	private OnBottomRefreshListener bottomRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFootView(context);
	}

	private void initFootView(Context context) {
		footView = LayoutInflater.from(context).inflate(R.layout.refresh_list_foot, null);
		footContentLayout = footView.findViewById(R.id.footContentLayout);
		footContentLayout.setVisibility(View.GONE);
		// The footer view always stays in the list; only its inner content is hidden or shown, and
		// it is not selectable.
		addFooterView(footView, null, false);
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScrollToBottom = false;
			lastMotionY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			if (y != lastMotionY) {
				// A smaller y means the finger moved up, so the list is scrolling toward its end.
				// An unchanged y keeps the previous direction.
				isScrollToBottom = y < lastMotionY;
			}
			lastMotionY = y;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected boolean canPullDown() {
		// Stops the inherited pull-down refresh while a bottom load is running.
		return !isBottomLoading;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 手指向上推到最后一个列表项可见并停下时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && isScrollToBottom && bottomRefreshListener != null
				&& !isBottomLoading && !isTopRefreshing() && hasItems()
				&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
			// Cleared so that later idle states from the same gesture cannot start a second load.
			isScrollToBottom = false;
			isBottomLoading = true;
			footContentLayout.setVisibility(View.VISIBLE);
			bottomRefreshListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	private boolean hasItems() {
		// True only when there is at least one row besides the header and footer.
		return getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	public void setonBottomRefreshListener(OnBottomRefreshListener bottomRefreshListener) {
		this.bottomRefreshListener = bottomRefreshListener;
	}

	/**
	 * 隐藏底部"加载中"
	 */
	public void hidFootView() {
		// Only hides the footer; isBottomLoading stays true until onRefreshComplete.
		footContentLayout.setVisibility(View.GONE);
	}

	/**
	 * 结束下拉刷新和底部加载
	 */
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		isBottomLoading = false;
		footContentLayout.setVisibility(View.GONE);
	}

	public interface OnBottomRefreshListener {
		void onRefresh();
	}
}
