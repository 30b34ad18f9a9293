/*
 * Lets a vertical scroll container leave mostly sideways drags to its children. It adds up how far
 * a gesture has moved on each axis and declines to intercept while horizontal travel leads.
 * Otherwise it defers to the normal ScrollView interception.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 处理ScrollView竖直方向的移动 和 水平方向的移动的冲突事件：水平滑动时不拦截
 */

public class HomeScrollView extends ScrollView {

    /**
     * The distances hold total absolute travel per axis since the last down event, and the last
     * fields hold the previous pointer position.
     */
    private float xDistance, yDistance, xLast, yLast;

    public HomeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture restarts the totals, so an earlier drag cannot bias the
                // comparison.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Absolute steps are summed, so a 5 px move right and then a 5 px move left gives
                // xDistance 10 even though the net x is 0.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // A tie, including 0 against 0, falls through to the superclass.
                if (xDistance > yDistance) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
