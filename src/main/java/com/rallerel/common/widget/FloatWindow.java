/*
 * Hosts a player view that fills this frame and lets the user drag the frame around the screen
 * with one finger or resize it with two. dispatchTouchEvent records the window position on the
 * first touch, and the window size and finger spread when a second finger lands. Moves then go
 * through updateLayout, which edits the params from PlayerUtil.getLayoutParams() and hands them to
 * WindowManager.updateViewLayout, so the frame must have been added through the window manager
 * with those params. Every event is still passed on to the children through super.
 */
package com.rallerel.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.app.resources.ResourceIds;
import com.rallerel.common.animation.Logger;
import com.rallerel.common.animation.PlayerUtil;

public class FloatWindow extends FrameLayout {

    protected static final String TAG = "FloatWindow";

    /**
     * Window x/y at the first touch; drags are applied as offsets from these rather than added up
     * event by event.
     */
    private int startY;
    private int startX;
    private float deltaX;
    private float deltaY;

    /**
     * Finger spread at the moment the second pointer went down; pinchScale is half the change from
     * it.
     */
    private double startPinchDistance;
    private double pinchScale;
    private int startWidth;
    private int startHeight;

    /**
     * Set when a second pointer goes down and cleared on the next first touch or final lift; it
     * chooses resize over move in updateLayout.
     */
    private boolean zooming;

    private float downRawY;
    private float downRawX;

    private ImgoPlayer player;
    private Context context;

    public FloatWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatWindow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundResource(ResourceIds.Drawables.mainDrawable);
        player = new ImgoPlayer(context);
        player.setBackgroundResource(android.R.color.black);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(player, lp);
    }

    public ImgoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(ImgoPlayer player) {
        if (this.player != null)
            this.removeView(this.player);
        this.player = player;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(player, lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_MASK drops the pointer-index bits so that POINTER_DOWN and POINTER_UP match
        // whichever finger changed.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                zooming = false;
                // Raw screen coordinates are used because the view moves with the window, so
                // view-relative coordinates would shift under the finger.
                downRawY = ev.getRawY();
                downRawX = ev.getRawX();
                startY = PlayerUtil.getLayoutParams().y;
                startX = PlayerUtil.getLayoutParams().x;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                deltaY = ev.getRawY() - downRawY;
                deltaX = ev.getRawX() - downRawX;
                if (ev.getPointerCount() == 2) {
                    // Example: a spread of 200 px at the second touch and 300 px now gives
                    // pinchScale (300 - 200) / 2 = 50.
                    pinchScale = Math.hypot(ev.getX(1) - ev.getX(), ev.getY(1) - ev.getY()) - startPinchDistance;
                    pinchScale /= 2;
                }
                updateLayout();
                Logger.verbose(TAG, "ACTION_MOVE");
                break;
            }
            // No layout update here; the window stays where the last move put it.
            case MotionEvent.ACTION_UP:
                deltaY = ev.getRawY() - downRawY;
                deltaX = ev.getRawX() - downRawX;
                Logger.verbose(TAG, "ACTION_UP");
                zooming = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Logger.verbose(TAG, "ACTION_POINT_UP");
                if (ev.getPointerCount() == 2) {
                    pinchScale = Math.hypot(ev.getX(1) - ev.getX(), ev.getY(1) - ev.getY()) - startPinchDistance;
                    pinchScale /= 2;
                }
                updateLayout();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startPinchDistance = Math.hypot(ev.getX(1) - ev.getX(), ev.getY(1) - ev.getY());
                startWidth = PlayerUtil.getLayoutParams().width;
                startHeight = PlayerUtil.getLayoutParams().height;
                zooming = true;

                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void updateLayout() {
        if (zooming) {
            // 正在进行缩放
            PlayerUtil.getLayoutParams().y = startY;
            PlayerUtil.getLayoutParams().x = startX;
            PlayerUtil.getLayoutParams().width = startWidth + (int) pinchScale;
            PlayerUtil.getLayoutParams().height = startHeight + (int) (pinchScale * 9.0 / 16.0);
            Logger.verbose(TAG, "zoom");
        } else {
            PlayerUtil.getLayoutParams().y = (int) (startY + deltaY);
            PlayerUtil.getLayoutParams().x = (int) (startX + deltaX);
            Logger.verbose(TAG, "move");

        }

        // Without updateViewLayout the edited params would not reach the window.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(this, PlayerUtil.getLayoutParams());
        invalidate();

    }

}
