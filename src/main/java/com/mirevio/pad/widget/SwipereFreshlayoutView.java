/*
 * A SwipeRefreshLayout that lets mostly-horizontal drags pass to its children instead of being
 * taken as a pull-to-refresh.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipereFreshlayoutView  extends SwipeRefreshLayout {
    
    private float yDistance;
    private float xDistance;
    private float yLast;
    private float xLast;

    public SwipereFreshlayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /* 获取屏幕上点击的坐标 */
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets both totals, so the comparison covers only the current
                // touch.
                yDistance = xDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                // Absolute movement is summed step by step, so back-and-forth motion still counts
                // toward the total.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // x轴移动的距离>Y轴移动的距离
                if (xDistance > yDistance) {
                    // Not intercepting leaves the gesture with the child; all other events fall
                    // through to the refresh layout's own logic.
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
