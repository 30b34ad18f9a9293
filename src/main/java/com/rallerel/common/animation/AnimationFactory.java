/*
 * Builds the four kinds of Android view animation (translate, alpha, scale, rotate) through static
 * factory methods. Each full method sets duration, interpolator and fill flag, then attaches a
 * listener that forwards start, repeat and end events to an optional AnimationCallback. The short
 * overloads fill in DEFAULT_DURATION, DEFAULT_INTERPOLATOR and a fixed fill flag and delegate to a
 * full one. The static defaults are public and not final, so changing them affects every later
 * call of a short overload. Nothing is started here: the caller applies the returned animation to
 * a view.
 */
package com.rallerel.common.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

    /**
     * Duration in milliseconds for every short overload except none; it is read at each call, so
     * assigning a new value changes animations created afterwards but not ones already built.
     */
    public static int DEFAULT_DURATION = 300;

    /**
     * Each interpolator below is a single instance shared by every animation given it; the
     * accelerate, decelerate, anticipate and overshoot ones use their no-argument constructors and
     * so have the platform default factor or tension.
     */
    public static Interpolator LINEAR = new LinearInterpolator();

    public static Interpolator ACCELERATE = new AccelerateInterpolator();

    public static Interpolator ANTICIPATE = new AnticipateInterpolator();

    public static Interpolator ANTICIPATE_OVERSHOOT = new AnticipateOvershootInterpolator();

    public static Interpolator BOUNCE = new BounceInterpolator();

    public static Interpolator DECELERATE = new DecelerateInterpolator();

    public static Interpolator OVERSHOOT = new OvershootInterpolator();

    public static Interpolator ACCELERATE_DECELERATE = new AccelerateDecelerateInterpolator();

    /**
     * Holds the instance ACCELERATE_DECELERATE referred to at class initialization; reassigning
     * either field later does not change the other.
     */
    public static Interpolator DEFAULT_INTERPOLATOR = ACCELERATE_DECELERATE;

    /**
     * 位移动画
     */
    public static TranslateAnimation createTranslate(
            float fromXDelta,
            float toXDelta,
            float fromYDelta,
            float toYDelta,
            long duration,
            Interpolator interpolator,
            boolean fillEnabled,
            final AnimationCallback callback) {
        // Deltas are pixel offsets from the view's own position, so fromXDelta 0 and toXDelta 100
        // slides the view 100 px to the right over duration ms. Each callback method is
        // null-checked, so a null callback yields an animation whose listener does nothing; the
        // same wiring is repeated in every full factory.
        TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        ta.setDuration(duration);
        ta.setInterpolator(interpolator);
        // With fill enabled the animation honors its fillBefore setting, otherwise fillBefore is
        // ignored; fillAfter is not set anywhere in this class.
        ta.setFillEnabled(fillEnabled);
        // An Animation holds one listener, so a caller who later calls setAnimationListener on the
        // result disconnects the AnimationCallback.
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return ta;
    }

    /**
     * Unlike the scale and rotate shortcuts, both translate shortcuts pass fillEnabled false.
     */
    public static TranslateAnimation createTranslate(
            float fromXDelta,
            float toXDelta,
            float fromYDelta,
            float toYDelta,
            final AnimationCallback callback) {
        return createTranslate(fromXDelta, toXDelta, fromYDelta, toYDelta, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, false, callback);
    }

    /**
     * Same as the shortcut above but with an explicit duration in milliseconds; the interpolator
     * and the false fill flag stay fixed.
     */
    public static TranslateAnimation createTranslate(
            float fromXDelta,
            float toXDelta,
            float fromYDelta,
            float toYDelta,
            long duration,
            final AnimationCallback callback) {
        return createTranslate(fromXDelta, toXDelta, fromYDelta, toYDelta, duration, DEFAULT_INTERPOLATOR, false, callback);
    }

    /** 透明度动画 */
    public static AlphaAnimation createAlpha(float fromAlpha, float toAlpha, long duration, final AnimationCallback callback) {
        // No interpolator or fill flag is set, so the alpha animation keeps the Animation class
        // defaults rather than DEFAULT_INTERPOLATOR; alpha runs from 0 (transparent) to 1
        // (opaque), so createAlpha(1f, 0f, cb) fades a view out.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return alphaAnimation;
    }

    /**
     * Delegates with DEFAULT_DURATION, the only default the alpha factory takes.
     */
    public static AlphaAnimation createAlpha(float fromAlpha, float toAlpha, final AnimationCallback callback) {
        return createAlpha(fromAlpha, toAlpha, DEFAULT_DURATION, callback);
    }

    /** 缩放动画  */
    public static ScaleAnimation createScale(
            float fromX,
            float toX,
            float fromY,
            float toY,
            long duration,
            Interpolator interpolator,
            boolean fillEnabled,
            final AnimationCallback callback) {
        // The from/to values are scale factors where 1 is normal size; with no pivot the scaling
        // is anchored at the view's top-left corner, so 1f to 2f doubles the view growing right
        // and down.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(interpolator);
        scaleAnimation.setFillEnabled(fillEnabled);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return scaleAnimation;
    }

    /**
     * Shortcut with DEFAULT_DURATION, DEFAULT_INTERPOLATOR and fill enabled, anchored at the
     * top-left corner like the full form above.
     */
    public static ScaleAnimation createScale(
            float fromX,
            float toX,
            float fromY,
            float toY,
            final AnimationCallback callback) {
        return createScale(fromX, toX, fromY, toY, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    public static ScaleAnimation createScale(
            float fromX,
            float toX,
            float fromY,
            float toY,
            float pivotX,
            float pivotY,
            long duration,
            Interpolator interpolator,
            boolean fillEnabled,
            final AnimationCallback callback) {
        // pivotX and pivotY are absolute pixel coordinates within the view, so for a 200 by 100
        // view the pivot 100, 50 scales around its center.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(interpolator);
        scaleAnimation.setFillEnabled(fillEnabled);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return scaleAnimation;
    }

    /**
     * Pixel-pivot shortcut with the same defaults and true fill flag as the other scale shortcuts.
     */
    public static ScaleAnimation createScale(
            float fromX,
            float toX,
            float fromY,
            float toY,
            float pivotX,
            float pivotY,
            final AnimationCallback callback
    ) {
        return createScale(fromX, toX, fromY, toY, pivotX, pivotY, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    public static ScaleAnimation createScale(
            float fromX,
            float toX,
            float fromY,
            float toY,
            int pivotXType,
            float pivotXValue,
            int pivotYType,
            float pivotYValue,
            long duration,
            Interpolator interpolator,
            boolean fillEnabled,
            final AnimationCallback callback) {
        // pivotXType and pivotYType take Animation.ABSOLUTE, RELATIVE_TO_SELF or
        // RELATIVE_TO_PARENT and decide how the matching value is read: RELATIVE_TO_SELF with 0.5f
        // on both axes scales around the view's center whatever its size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setInterpolator(interpolator);
        scaleAnimation.setFillEnabled(fillEnabled);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return scaleAnimation;
    }

    /**
     * Typed-pivot shortcut with DEFAULT_DURATION, DEFAULT_INTERPOLATOR and fill enabled.
     */
    public static ScaleAnimation createScale(
            float fromX,
            float toX,
            float fromY,
            float toY,
            int pivotXType,
            float pivotXValue,
            int pivotYType,
            float pivotYValue,
            final AnimationCallback callback
    ) {
        return createScale(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * With no pivot the view rotates about its top-left corner; positive degrees turn clockwise,
     * so 0 to 90 is a quarter turn clockwise.
     */
    public static RotateAnimation createRotate(float fromDegrees, float toDegrees, final long duration, final Interpolator interpolator, final boolean fillEnabled, final AnimationCallback callback) {
        RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees);
        ra.setDuration(duration);
        ra.setInterpolator(interpolator);
        ra.setFillEnabled(fillEnabled);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return ra;
    }

    /**
     * Shortcut with DEFAULT_DURATION, DEFAULT_INTERPOLATOR and fill enabled; createRotate(0, 360,
     * cb) makes one full turn in 300 ms while DEFAULT_DURATION is unchanged.
     */
    public static RotateAnimation createRotate(float fromDegrees, float toDegrees, final AnimationCallback callback) {
        return createRotate(fromDegrees, toDegrees, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    /** 旋转动画 */
    public static RotateAnimation createRotate(
            float fromDegrees, float toDegrees,
            float pivotX, float pivotY,
            final long duration,
            final Interpolator interpolator,
            final boolean fillEnabled,
            final AnimationCallback callback) {
        // pivotX and pivotY are absolute pixel coordinates measured from the view's left and top
        // edges.
        RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        ra.setDuration(duration);
        ra.setInterpolator(interpolator);
        ra.setFillEnabled(fillEnabled);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return ra;
    }

    /**
     * Pixel-pivot rotate shortcut with the same defaults and true fill flag.
     */
    public static RotateAnimation createRotate(float fromDegrees, float toDegrees, float pivotX, float pivotY,
                                               final AnimationCallback callback) {
        return createRotate(fromDegrees, toDegrees, pivotX, pivotY, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    /** 旋转动画 */
    public static RotateAnimation createRotate(
            float fromDegrees, float toDegrees,
            int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue,
            final long duration,
            final Interpolator interpolator,
            final boolean fillEnabled,
            final AnimationCallback callback) {
        // Pivot types work as in the typed scale factory; RELATIVE_TO_SELF with 0.5f, 0.5f spins
        // the view around its own center.
        RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        ra.setDuration(duration);
        ra.setInterpolator(interpolator);
        ra.setFillEnabled(fillEnabled);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(callback!=null)callback.onStart();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if(callback!=null)callback.onRepeat();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(callback!=null)callback.onEnd();
            }
        });
        return ra;
    }

    /**
     * Typed-pivot rotate shortcut with DEFAULT_DURATION, DEFAULT_INTERPOLATOR and fill enabled.
     */
    public static RotateAnimation createRotate(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                               int pivotYType, float pivotYValue,
                                               final AnimationCallback callback) {
        return createRotate(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * A class with empty methods, so callers override only the events they care about; onRepeat
     * fires only if the caller sets a repeat count on the returned animation.
     */
    public static class AnimationCallback {
        public void onStart(){};
        public void onRepeat(){};
        public void onEnd(){};
    }
}
