/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib, obfuscated build) as the app calls it:
 * a menu view lying behind the activity's content; the content slides right to uncover the menu.
 * Obfuscated names used by the app: a(b|c|d|e) register listeners, a(boolean)/d() set/get sliding
 * enabled, j() is-menu-showing, j(int) menu width from a dimen, f(boolean) show the menu,
 * p(int)/n(int) shadow width/drawable, b(float) fade degree, l(int) touch mode (0 margin, 1 full, 2 none).
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lays out two frame layouts: the menu behind, kept invisible while closed, and the content above,
 * shifted by translationX to uncover it. A shadow is drawn left of the content edge, and the menu
 * fades through its alpha. A drag past the touch slop that is more horizontal than vertical moves
 * the content. On release the menu settles open if the content has moved past half the menu width.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu starts closing. */
	public interface b { void a(); }
	/** The menu has closed. */
	public interface c { void a(); }
	/** The menu starts opening. */
	public interface d { void a(); }
	/** The menu has opened. */
	public interface e { void a(); }

	private static final int DURATION = 250;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int margin;
	private b closeListener;
	private c closedListener;
	private d openListener;
	private e openedListener;
	private boolean enabled = true;
	private boolean showing;
	private int behindWidth;
	private float fadeDegree;
	private int touchMode;
	private Drawable shadow;
	private int shadowWidth;
	private float downX, downY;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		behindWidth = (int) (240 * density);
		margin = (int) (48 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setContent(View view, android.view.ViewGroup.LayoutParams params) {
		above.removeAllViews();
		above.addView(view, params);
	}

	public void a(b listener) { closeListener = listener; }
	public void a(c listener) { closedListener = listener; }
	public void a(d listener) { openListener = listener; }
	public void a(e listener) { openedListener = listener; }

	public void a(boolean slidingEnabled) { enabled = slidingEnabled; }

	public boolean d() { return enabled; }

	public boolean j() { return showing; }

	public void j(int widthRes) {
		behindWidth = getResources().getDimensionPixelSize(widthRes);
		behind.getLayoutParams().width = behindWidth;
		behind.requestLayout();
	}

	public void p(int shadowWidthRes) { shadowWidth = getResources().getDimensionPixelSize(shadowWidthRes); }

	public void n(int shadowRes) { shadow = getResources().getDrawable(shadowRes); }

	public void b(float degree) { fadeDegree = degree; }

	public void l(int mode) { touchMode = mode; }

	/** Shows the menu. */
	public void f(boolean animate) {
		if (showing) return;
		showing = true;
		behind.setVisibility(VISIBLE);
		if (openListener != null) openListener.a();
		slideTo(behindWidth, animate, true);
	}

	/** Shows the content, closing the menu. */
	public void showContent(boolean animate) {
		if (!showing) return;
		showing = false;
		if (closeListener != null) closeListener.a();
		slideTo(0, animate, true);
	}

	public void toggle(boolean animate) {
		if (showing) showContent(animate); else f(animate);
	}

	private void slideTo(final int x, boolean animate, final boolean notify) {
		above.animate().cancel();
		Runnable end = new Runnable() {
			@Override
			public void run() {
				setOffset(x);
				if (x == 0) {
					behind.setVisibility(INVISIBLE);
					if (notify && closedListener != null) closedListener.a();
				} else if (notify && openedListener != null) {
					openedListener.a();
				}
			}
		};
		if (!animate || above.getTranslationX() == x) {
			end.run();
			return;
		}
		above.animate().translationX(x).setDuration(DURATION).withEndAction(end)
				.setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(android.animation.ValueAnimator animation) {
						setOffset(above.getTranslationX());
					}
				}).start();
	}

	private void setOffset(float x) {
		above.setTranslationX(x);
		// The fade is applied as the menu view's own alpha. For example, with fadeDegree 0.35 and
		// x at 0 the alpha is 0.65, rising to 1 when the menu is fully open. The SlidingMenu
		// library instead paints a black rectangle over the menu with an opacity that follows
		// fadeDegree.
		behind.setAlpha(1 - fadeDegree * (1 - x / Math.max(1, behindWidth)));
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) above.getTranslationX();
		if (shadow != null && x > 0) {
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enabled || touchMode == 2) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While the menu shows, a touch on the uncovered content closes it.
			return showing && downX >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			return startsDrag(ev);
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (showing ? dx < 0 : dx > 0 && (touchMode == 1 || downX < margin))) {
			dragging = true;
			behind.setVisibility(VISIBLE);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!enabled || touchMode == 2) return false;
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (dragging || startsDrag(ev)) setOffset(Math.max(0, Math.min(behindWidth, (showing ? behindWidth : 0) + dx)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				boolean open = above.getTranslationX() > behindWidth / 2;
				dragging = false;
				if (open && !showing) {
					f(true);
				} else if (!open && showing) {
					showContent(true);
				} else {
					slideTo(showing ? behindWidth : 0, true, false);
				}
			} else if (showing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent(true);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
