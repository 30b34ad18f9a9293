/*
 * An on/off switch drawn from three bitmaps: an "on" background, an "off" background and a thumb.
 * Touch events update nowX and onSlip, and onDraw uses them to pick the background and place the
 * thumb. When the finger lifts, the state is decided from the release position and the listener is
 * told of any change. The view sizes itself to the "on" bitmap through setLayoutParams.
 */
package com.mirevio.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mirevio.pad.R;

public class CustomSlideSwitch extends View 
{
  public static final String TAG="CustomSlideSwitch";
  
	Bitmap mSwitch_on, mSwitch_off, mSwitch_thumb;

	private Rect thumbOffRect, thumbOnRect;

	private int mBmpWidth = 0, mBmpHeight = 0;

	/**
	 * Current state, true by default, so a new switch starts drawn as on.
	 */
	private boolean nowChoose = true;

	private boolean onSlip = false;

	/**
	 * nowX is the finger or set position in view pixels; below half the bitmap width the off
	 * background is drawn.
	 */
	private float downX, nowX;

	private boolean isChgLsnOn = false;

	private OnChangedListener changedLis;

	public CustomSlideSwitch(Context context) 
	{
		this(context, null);
	}

	public CustomSlideSwitch(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}

	public CustomSlideSwitch(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	private void init() 
	{
		Resources myResources = getResources();
		mSwitch_off = BitmapFactory.decodeResource(myResources, R.drawable.bg_switch_off);
		mSwitch_on = BitmapFactory.decodeResource(myResources, R.drawable.bg_switch_on);
		mSwitch_thumb = BitmapFactory.decodeResource(myResources,R.drawable.switch_thumb);
		mBmpWidth = mSwitch_on.getWidth();
		mBmpHeight = mSwitch_on.getHeight();
		nowX = nowChoose ? mBmpWidth : 0;
		thumbOffRect = new Rect(0, 0, mSwitch_thumb.getWidth(), mSwitch_thumb.getHeight());
		// thumbOnRect is the thumb at the right edge and thumbOffRect the thumb at the left. onDraw
		// puts the thumb at thumbOnRect when nowChoose is true.
		thumbOnRect = new Rect(mSwitch_off.getWidth() - mSwitch_thumb.getWidth(), 0, mSwitch_off.getWidth(),mSwitch_thumb.getHeight());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// Whatever size the caller asks for is replaced by the bitmap size.
		params.width = mBmpWidth;
		params.height = mBmpHeight;
		super.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press outside the bitmap returns false, so the view does not receive the rest of
			// that gesture.
			if (event.getX() > mSwitch_on.getWidth()|| event.getY() > mSwitch_on.getHeight()) 
			{
				return false;
			}
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			boolean lastChoose = nowChoose;
			// The state follows where the finger is lifted, not where it was pressed; with a
			// 100-pixel bitmap, lifting at 50 or more turns it on.
			if (event.getX() >= (mSwitch_on.getWidth() / 2)) {
				nowChoose = true;
			} else {
				nowChoose = false;
			}
			// The listener fires only on an actual change, and only after setOnChangedListener has
			// been called.
			if (isChgLsnOn && (lastChoose != nowChoose))
			{
				changedLis.onChanged(this, nowChoose);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;
		if (nowX < (mSwitch_on.getWidth() / 2)) 
		{
			canvas.drawBitmap(mSwitch_off, matrix, paint);
		}
		else 
		{
			canvas.drawBitmap(mSwitch_on, matrix, paint);
		}

		if (onSlip) 
		{
			// While sliding, the thumb is centred under the finger: with a 100-pixel bitmap and a
			// 40-pixel thumb, a finger at 70 puts its left edge at 50.
			if (nowX >= mSwitch_on.getWidth())
				x = mSwitch_on.getWidth() - mSwitch_thumb.getWidth() / 2;
			else
				x = nowX - mSwitch_thumb.getWidth() / 2;
		} 
		else 
		{
			if (nowChoose)
				x = thumbOnRect.left;
			else
				x = thumbOffRect.left;
		}
		// Keeps the thumb inside the bitmap: in that example a finger at 110 gives 80, which is
		// cut back to 60.
		if (x < 0)
			x = 0;
		else if (x > mSwitch_on.getWidth() - mSwitch_thumb.getWidth())
			x = mSwitch_on.getWidth() - mSwitch_thumb.getWidth();

		canvas.drawBitmap(mSwitch_thumb, x, 0, paint);
	}

	public void drawBitmap(Canvas canvas, Rect src, Rect dst, Bitmap bitmap) 
	{
		// A null dst draws the bitmap at its own size from the origin.
		if (null == dst) 
		{
			dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	public void setOnChangedListener(OnChangedListener l) 
	{
		isChgLsnOn = true;
		changedLis = l;
	}

	/**
	 * Moves nowX to the matching end without calling invalidate or the listener, so the change
	 * shows at the next draw and is not reported.
	 */
	public void setChecked(boolean checked) 
	{
		if (checked)
			nowX = mSwitch_on.getWidth();
		else
			nowX = 0;
		nowChoose = checked;
	}

	public interface OnChangedListener 
	{
		public abstract void onChanged(CustomSlideSwitch view, boolean state);
	}

}
