/*
 * Animates this layout's content scroll with a Scroller: smoothScrollBy starts an animation and
 * invalidates, and computeScroll, run during drawing, applies each new offset with scrollTo and
 * requests another frame until the Scroller finishes.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ScrollerRelativeLayout extends RelativeLayout{
    private Scroller mScroller;

    public ScrollerRelativeLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public ScrollerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()){
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Deprecated
    private void smoothScrollTo(int x, int y){
        // Turns an absolute target into a delta from the final position: a final X of 50 and an x
        // of 300 give 250.
        int scrollX = x - mScroller.getFinalX();
        int scrollY = y- mScroller.getFinalY();
        smoothScrollBy(scrollX, scrollY, 200);
    }

    public void smoothScrollBy(int dx, int dy, int scrollTime){

        // Starting from the Scroller's final position lets calls stack: two calls with dx 100 end
        // 200 past the start even if the first is still running.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, scrollTime);
        invalidate();
    }

    @Deprecated
    private void scrollTo(int beginX, int beginY, int toX, int toY, int scrollTime) {
        mScroller.startScroll(beginX, beginY, toX, toY, scrollTime);
        invalidate();
    }
}
