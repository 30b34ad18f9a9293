/*
 * Adds pull-up reporting for a second view on top of pull-down refresh. The listener is called
 * when that view's scroll offset grows, and when the finger moves up while the view cannot scroll
 * further down. Pull-down still acts only on the refreshable view. The listener can fire many
 * times in one gesture.
 */
package com.mirevio.pad.widget.fullrefresh;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 下拉刷新，另加上拉加载：setPullUpRefreshableView的视图向下滚动（含惯性滚动）或在底部继续上拉时
 * 回调OnPullUpRefreshListener，由监听者判断是否已接近底部。
 */
public class ScrollViewPullToRefreshAttacher extends PullToRefreshAttacher {

	public interface OnPullUpRefreshListener {
		void onPullUpRefreshStarted(View view);
	}

	private View pullUpView;
	private OnPullUpRefreshListener pullUpListener;
	/**
	 * The last offset seen, so that only increases are reported.
	 */
	private int lastScrollY;

	public ScrollViewPullToRefreshAttacher(Activity activity, Options options) {
		super(activity, options);
	}

	public void setPullUpRefreshableView(final View view, OnPullUpRefreshListener listener) {
		pullUpView = view;
		pullUpListener = listener;
		view.setOnTouchListener(this);
		// Sets the baseline, so the first change is compared with the position at registration.
		lastScrollY = view.getScrollY();
		// Before API 23, the view tree observer fires for any scroll in the window, so
		// onScrollYChanged compares this view's own offset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					onScrollYChanged(v);
				}
			});
		} else {
			view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					onScrollYChanged(view);
				}
			});
		}
	}

	private void onScrollYChanged(View view) {
		int scrollY = view.getScrollY();
		if (view == pullUpView && scrollY > lastScrollY && pullUpListener != null) {
			pullUpListener.onPullUpRefreshStarted(view);
		}
		lastScrollY = scrollY;
	}

	@Override
	protected void onScrolled(View view, float dy) {
		// At the bottom the view no longer scrolls, so an upward drag there is reported here.
		if (view == pullUpView && dy < 0 && !view.canScrollVertically(1) && pullUpListener != null) {
			pullUpListener.onPullUpRefreshStarted(view);
		}
	}
}
