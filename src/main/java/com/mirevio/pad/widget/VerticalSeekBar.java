/*
 * Reuses the horizontal SeekBar by swapping width and height in measuring and sizing and by
 * rotating the canvas. Touches are turned into progress by hand from the y position. The listener
 * is also kept in a field, so touch handling can report the start, change and stop of tracking
 * itself.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖直的SeekBar（音量条）：最小值在下，最大值在上。
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result so the view
        // comes out tall and narrow.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track as if the view were h wide and w tall.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and shifting by the height makes the horizontal drawing run from bottom
        // to top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-applies the swapped size after each progress change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes no touches, so they pass to views below.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through
            case MotionEvent.ACTION_MOVE:
                setFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setFromTouch(event);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    private void setFromTouch(MotionEvent event) {
        int range = getHeight() - getPaddingTop() - getPaddingBottom();
        // Distance from the bottom of the track, clamped to the track. With height 200, padding 10
        // each and max 100, the range is 180, a touch at y 100 gives 90, and progress is 50.
        float y = Math.max(0, Math.min(range, getHeight() - getPaddingBottom() - event.getY()));
        int progress = range > 0 ? Math.round(getMax() * y / range) : 0;
        if (progress != getProgress()) {
            // A touch is reported once, as from the user.
            super.setOnSeekBarChangeListener(null);
            setProgress(progress);
            super.setOnSeekBarChangeListener(listener);
            if (listener != null) listener.onProgressChanged(this, progress, true);
        }
    }
}
