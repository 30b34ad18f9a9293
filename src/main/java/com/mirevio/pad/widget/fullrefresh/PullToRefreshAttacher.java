/*
 * Turns a downward drag on one view into a pull-to-refresh gesture, using flags and start
 * positions shared across onTouch calls. While the view is scrolled to its top, moving the finger
 * down past the touch slop shows a header over the activity content. Moving farther than a
 * fraction of the view's height starts a refresh through the listener. The header stays up until
 * setRefreshComplete, and subclasses see every finger movement through onScrolled.
 */
package com.mirevio.pad.widget.fullrefresh;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.mirevio.pad.net.callback.AnimationEndListener;
import com.mirevio.pad.widget.FlashViewPage;

/**
 * 下拉刷新：在可刷新视图顶部向下拉过视图高度的refreshScrollDistance比例时，
 * 在Activity内容上方显示刷新头（Options.headerLayout）并回调OnRefreshListener，
 * setRefreshComplete()后收起刷新头。轮播图（setFvpPager）被拖动时不响应。
 */
public class PullToRefreshAttacher implements View.OnTouchListener {

	public static class Options {
		/**
		 * Animation resource played when the header appears; 0 means none.
		 */
		public int headerInAnimation;
		/**
		 * Animation resource played when the header hides; 0 hides it at once.
		 */
		public int headerOutAnimation;
		public int headerLayout;
		/** 触发刷新需要下拉的距离，占可刷新视图高度的比例 */
		public float refreshScrollDistance = 0.5f;
	}

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private final Activity activity;
	private final Options options;
	/**
	 * Pixels the finger must move down past startY before the header appears.
	 */
	private final int touchSlop;
	private View headerView;
	private View refreshableView;
	private OnRefreshListener refreshListener;
	/**
	 * True in any non-idle pager state, dragging or settling.
	 */
	private boolean pagerDragging;
	/**
	 * Whether startY and lastY belong to the current gesture.
	 */
	private boolean tracking;
	/**
	 * True while this gesture has the header shown.
	 */
	private boolean pulling;
	/**
	 * Set when the threshold is crossed and cleared only by setRefreshComplete; it blocks new
	 * pulls until then.
	 */
	private boolean refreshing;
	/**
	 * The point pull distance is measured from; it follows the finger until the view reaches its
	 * top.
	 */
	private float startY;
	/**
	 * Y of the previous event, used to give onScrolled its deltas.
	 */
	private float lastY;

	public PullToRefreshAttacher(Activity activity, Options options) {
		this.activity = activity;
		this.options = options;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/**
	 * Detaches the old view so only one view drives the pull; passing null only detaches. This
	 * replaces any touch listener already on the view.
	 */
	public void setRefreshableView(View view, OnRefreshListener listener) {
		if (refreshableView != null && refreshableView != view) {
			refreshableView.setOnTouchListener(null);
		}
		refreshableView = view;
		refreshListener = listener;
		if (view != null) {
			view.setOnTouchListener(this);
		}
	}

	public void setFvpPager(FlashViewPage pager) {
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				pagerDragging = state != ViewPager.SCROLL_STATE_IDLE;
			}
		});
	}

	/**
	 * Until this is called, no new pull can start.
	 */
	public void setRefreshComplete() {
		refreshing = false;
		hideHeader();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Screen coordinates, so distances are the finger's travel wherever the view sits.
		float y = event.getRawY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = lastY = y;
			tracking = true;
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The view's children may have taken the down event: tracking starts at the first move.
			if (!tracking) {
				startY = lastY = y;
				tracking = true;
			}
			// Runs for every view using this listener, not just the refreshable one; dy is
			// negative when moving up and 0 on the first move.
			onScrolled(v, y - lastY);
			lastY = y;
			if (v == refreshableView && !refreshing && !pagerDragging) {
				// While the view can still scroll up, startY follows the finger, so distance
				// counts from where the top was reached.
				if (!pulling && v.canScrollVertically(-1)) {
					startY = y;
				} else if (y - startY > touchSlop) {
					if (!pulling) {
						pulling = true;
						showHeader();
					}
					if (y - startY >= options.refreshScrollDistance * v.getHeight()) {
						// This blocks the check above, so the listener fires once per refresh.
						refreshing = true;
						if (refreshListener != null) {
							refreshListener.onRefreshStarted(v);
						}
					}
				} else if (pulling) {
					pulling = false;
					hideHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released before the threshold, the header hides; during a refresh it stays up.
			if (pulling && !refreshing) {
				hideHeader();
			}
			tracking = false;
			pulling = false;
			break;
		default:
			break;
		}
		// False lets the view still scroll and handle clicks itself.
		return false;
	}

	/** 手指在视图上移动了dy（向上为负），供子类使用 */
	protected void onScrolled(View view, float dy) {
	}

	private void showHeader() {
		if (headerView == null) {
			// Inflated once, with no parent; it is reused afterwards.
			headerView = LayoutInflater.from(activity).inflate(options.headerLayout, null);
		}
		// Added to the content frame at the top, over the content, and added again if something
		// removed it.
		if (headerView.getParent() == null) {
			((ViewGroup) activity.findViewById(android.R.id.content)).addView(headerView,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		// An out-animation leaves the header VISIBLE, so this branch is skipped during one.
		if (headerView.getVisibility() != View.VISIBLE) {
			headerView.clearAnimation();
			headerView.setVisibility(View.VISIBLE);
			if (options.headerInAnimation != 0) {
				headerView.startAnimation(AnimationUtils.loadAnimation(activity, options.headerInAnimation));
			}
		}
	}

	private void hideHeader() {
		if (headerView == null || headerView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (options.headerOutAnimation == 0) {
			headerView.setVisibility(View.GONE);
			return;
		}
		Animation out = AnimationUtils.loadAnimation(activity, options.headerOutAnimation);
		out.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// A pull or refresh that started during the animation keeps the header from being
				// set GONE.
				if (!pulling && !refreshing) {
					headerView.setVisibility(View.GONE);
				}
			}
		});
		headerView.startAnimation(out);
	}
}
