/*
 * Displays a bitmap that the user can pan and pinch-zoom, plus an optional blue selection box
 * whose contents can be cut out. The bitmap is always drawn from sourceRect, the whole bitmap,
 * into displayRect; dragging shifts displayRect and pinching resizes it through expandRect, so
 * onDraw alone decides what appears, without super.onDraw. onTouchEvent switches between idle,
 * drag and zoom modes and keeps the last point and finger spacing so each move applies only the
 * change since the previous event. setImageBitmap resets both rectangles to the bitmap's bounds.
 */
package com.mirevio.pad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mirevio.pad.sys.AppHelper;

public class ModifyImageView extends ImageView {
	private static boolean debugEnabled = true;

	private static void log(String msg) {
		if (debugEnabled) {
			AppHelper.log("videoPad:ModifyImageView", msg);
		}
	}

	private Bitmap bitmap;
	private Rect sourceRect;
	private Rect displayRect;
	private int selectCenterX;
	private int selectCenterY;
	private int selectWidth;
	private int selectHeight;
	private boolean showSelectBox = false;

	public ModifyImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ModifyImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	/**
	 * The crop origin is the box centre minus half its size, e.g. centre (100,80) with a 40x30 box
	 * starts at (80,65); the box must lie inside the drawing cache or createBitmap throws. The
	 * crop then replaces the shown image, resetting both rectangles to its bounds.
	 */
	public Bitmap getBitmapInSelectBox() {
		setDrawingCacheEnabled(true);
		int x = selectCenterX - selectWidth / 2;
		int y = selectCenterY - selectHeight / 2;
		final Bitmap bitmap = Bitmap.createBitmap(
				getDrawingCache(), x, y, selectWidth, selectHeight);
		setDrawingCacheEnabled(false);
		setImageBitmap(bitmap);
		return bitmap;
	}

	/**
	 * Returns a new Rect and leaves srcRect unchanged.
	 */
	private static Rect offsetRect(Rect srcRect, int xOffset, int yOffset) {
		int left = srcRect.left;
		int top = srcRect.top;
		int right = srcRect.right;
		int bottom = srcRect.bottom;
		return new Rect(left + xOffset, top + yOffset, right + xOffset, bottom
				+ yOffset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();

		if (bitmap != null) {
			canvas.drawBitmap(bitmap, sourceRect, displayRect, paint);
		}

		if (showSelectBox) {
			// The outline sits one pixel outside the cropped area: centre 100 and width 40 give
			// lines at x=79 and x=120 around pixels 80..119.
			int left = selectCenterX - selectWidth / 2 - 1;
			int top = selectCenterY - selectHeight / 2 - 1;
			int right = left + selectWidth + 1;
			int bottom = top + selectHeight + 1;
			paint.setColor(Color.BLUE);
			canvas.drawLine(left, top, right, top, paint);
			canvas.drawLine(right, top, right, bottom, paint);
			canvas.drawLine(right, bottom, left, bottom, paint);
			canvas.drawLine(left, bottom, left, top, paint);
		}
	}

	// 上次的matrix
	Matrix imageMatrix = new Matrix();
	Matrix startMatrix = new Matrix();

	// 触控的模式:NONE/DRAGING/ZOOM
	int touchMode = 0;
	// 用于记录DRAG时的起始点
	PointF startPoint = new PointF();

	// 用于记录Zoom时，两个点的中点处
	PointF midPoint = new PointF();

	// 用户记录Zoom时，两个点间的距离
	float oldDist = 1f;

	/**
	 * 计算两个点之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算两个点之间的中点位置
	 * 
	 * @param point
	 * @param event
	 */
	private void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Grows or shrinks the rect about its own centre by half the size change on each side. For
	 * (0,0,200,100) and scale 1.5, xOffset is (300-200)/2=50 and yOffset 25, giving
	 * (-50,-25,250,125). Only the width is checked against the bitmap width W: a result wider than
	 * W must stay under 4W, one no wider than W must exceed 0.75W, otherwise srcRect comes back
	 * unchanged. With W=200 the width 300 is accepted and 140 would be rejected.
	 */
	private Rect expandRect(Rect srcRect, float scale, int midX, int midY) {
		int srcLeft = srcRect.left;
		int srcTop = srcRect.top;
		int srcRight = srcRect.right;
		int srcBottom = srcRect.bottom;
		log("src " + srcLeft + ", " + srcTop + ", " + srcRight + ", "
				+ srcBottom);
		int desLeft, desRight, desTop, desBottom;
		// Offsets are truncated to int, so very small scale changes can leave the rect unchanged.
		int xOffset = (int) (((srcRight - srcLeft) * scale - (srcRight - srcLeft)) / 2);
		desLeft = srcLeft - xOffset;
		desRight = srcRight + xOffset;
		int yOffset = (int) (((srcBottom - srcTop) * scale - (srcBottom - srcTop)) / 2);
		desTop = srcTop - yOffset;
		desBottom = srcBottom + yOffset;
		log("desc " + desLeft + ", " + desTop + ", " + desRight + ", " + desBottom);
		// The new size is limited relative to the bitmap's own size
		if (desRight - desLeft > sourceRect.right - sourceRect.left) {
			if (desRight - desLeft < 4.0f * (sourceRect.right - sourceRect.left)) {
				return new Rect(desLeft, desTop, desRight, desBottom);
			} else {
				return srcRect;
			}
		} else {
			if (desRight - desLeft > 0.75f
					* (sourceRect.right - sourceRect.left)) {
				return new Rect(desLeft, desTop, desRight, desBottom);
			} else {
				return srcRect;
			}
		}
	}

	/**
	 * Indexed by the masked action code, so entries 0..6 line up with the MotionEvent ACTION_
	 * constants.
	 */
	private static String MOTION_EVENT_NAMES[] = { "DOWN", "UP", "MOVE", "CANCEL",
		"OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
	private void logTouchEvent(MotionEvent event) {
		StringBuilder msg = new StringBuilder();
		int actionCode = event.getAction();
		int actionName = actionCode & MotionEvent.ACTION_MASK;
		msg.append("event ACTION_").append(MOTION_EVENT_NAMES[actionName]);
		if (actionName == MotionEvent.ACTION_POINTER_DOWN
				|| actionName == MotionEvent.ACTION_POINTER_UP) {
			msg.append("(pid ").append(actionCode >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			msg.append(")");
		}
		msg.append("[");
		for (int i = 0; i < event.getPointerCount(); i++) {
			msg.append("#").append(i);
			msg.append("(pid ").append(event.getPointerId(i));
			msg.append(")=").append((int) event.getX(i));
			msg.append(",").append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				msg.append(";");
		}
		msg.append("]");
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		logTouchEvent(motionEvent);
		// touchMode 0 is idle, 1 dragging, 2 zooming; the method always returns true so this view
		// receives the rest of the gesture.
		switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
		// 单指事件
		case MotionEvent.ACTION_DOWN:
			// The current matrix is saved as the baseline that later moves start from.
			imageMatrix.set(getImageMatrix());
			startMatrix.set(imageMatrix);
			startPoint.set(motionEvent.getX(), motionEvent.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_UP:
			// 多指事件
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				// 单指事件滑动
				imageMatrix.set(startMatrix);
				// The offset is measured from the previous move, not the first touch, because
				// startPoint is reset after shifting; moving from (100,100) to (110,95) shifts
				// displayRect by +10,-5.
				int xOffset = (int) (motionEvent.getX() - startPoint.x);
				int yOffset = (int) (motionEvent.getY() - startPoint.y);
				displayRect = offsetRect(displayRect, xOffset, yOffset);
				invalidate();
				startPoint.set(motionEvent.getX(), motionEvent.getY());
			} else if (touchMode == 2) {
				// 多指事件滑动
				float newDist = spacing(motionEvent);
				// Moves where the fingers are 100 pixels apart or less are ignored.
				if (newDist > 100.0f) {
					imageMatrix.set(startMatrix);
					// oldDist is updated after each applied step, so the scale is incremental:
					// spacing 200 then 220 gives 1.1.
					float scale = newDist / oldDist;
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
					log("ZOOM scale=" + scale
							+ ",mid.x=" + midPoint.x
							+ ",mid.y=" + midPoint.y);
					displayRect = expandRect(displayRect, scale, (int) midPoint.x,
							(int) midPoint.y);
					oldDist = newDist;
					invalidate();
				}
				startMatrix.set(imageMatrix);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Zoom only starts when the fingers begin more than 10 pixels apart; otherwise the
			// mode is left as it was.
			oldDist = spacing(motionEvent);
			if (oldDist > 10f) {
				startMatrix.set(imageMatrix);
				computeMidPoint(midPoint, motionEvent);
				touchMode = 2;
			}
			break;
		}

		return true;
	}

	@Override
	public void setImageBitmap(final Bitmap bm) {
		// Does not call the ImageView implementation, so the bitmap is drawn only by onDraw here;
		// a null bitmap throws on getWidth.
		bitmap = bm;
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		sourceRect = new Rect(0, 0, w, h);
		displayRect = new Rect(sourceRect);
		invalidate();
	}
}
