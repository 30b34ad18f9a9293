/*
 * Static factories build translate, alpha, scale and rotate view animations, and one helper spins
 * a view forever. Each full factory sets the duration, and all except the alpha one also set the
 * interpolator and fill flag. Each full factory also installs a listener that forwards start,
 * repeat and end events to an optional AnimationCallback. Shorter overloads fill in the defaults
 * declared below and delegate to a full one. The returned animation is not started; the caller
 * hands it to a view.
 */
package com.mirevio.pad.util;

import android.view.View;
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

public class AnimationUtil {
    /**
     * Duration in milliseconds used by every short overload that takes no duration. It is a
     * mutable static, so assigning it changes those overloads for all later callers.
     */
    public static int DEFAULT_DURATION = 200;

    /**
     * Constant-rate interpolator used by startSpinning, so the rotation speed stays even through
     * each turn.
     */
    public static Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * Interpolator passed by the short translate, scale and rotate overloads. It is a separate
     * instance of the same class as ACCELERATE_DECELERATE_INTERPOLATOR, and like the others it is
     * shared by every animation built with it.
     */
    public static Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    public static Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    public static Interpolator ANTICIPATE_INTERPOLATOR = new AnticipateInterpolator();

    public static Interpolator ANTICIPATE_OVERSHOOT_INTERPOLATOR = new AnticipateOvershootInterpolator();

    public static Interpolator BOUNCE_INTERPOLATOR = new BounceInterpolator();

    public static Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    public static Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    public static Interpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    /**
     * Moves a view by pixel offsets from its laid-out position; for example, fromXDelta 0 and
     * toXDelta 100 slide it 100 pixels right over duration milliseconds. fillEnabled is passed
     * straight through and fillAfter is left unset, so the view is drawn back at its layout
     * position once the animation ends.
     */
    public static TranslateAnimation createTranslateAnimation(float fromXDelta,
            float toXDelta, float fromYDelta, float toYDelta, long duration,
            Interpolator interpolator, boolean fillEnabled, final AnimationCallback callback) {
        TranslateAnimation animation = new TranslateAnimation(fromXDelta,
                toXDelta, fromYDelta, toYDelta);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(fillEnabled);
        // Every listener method checks callback for null, so passing null simply builds an
        // animation with no notifications. The same null-guarded forwarding is repeated in every
        // factory below.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static TranslateAnimation createTranslateAnimation(
            float fromXDelta, float toXDelta, float fromYDelta,
            float toYDelta, AnimationCallback callback) {
        // Uses DEFAULT_DURATION, DEFAULT_INTERPOLATOR and fillEnabled false, unlike the short
        // scale and rotate overloads, which pass true.
        return createTranslateAnimation(fromXDelta, toXDelta, fromYDelta,
                toYDelta, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, false, callback);
    }

    public static TranslateAnimation createTranslateAnimation(
            float fromXDelta, float toXDelta, float fromYDelta,
            float toYDelta, long duration, AnimationCallback callback) {
        // Same as the overload above, but with a caller-chosen duration in milliseconds.
        return createTranslateAnimation(fromXDelta, toXDelta, fromYDelta,
                toYDelta, duration, DEFAULT_INTERPOLATOR, false, callback);
    }

    /**
     * Fades between two alpha values, where 0 is fully transparent and 1 fully opaque; for
     * example, 1f to 0f fades a view out. Only the duration is set here, so the interpolator and
     * fill flags keep the framework defaults.
     */
    public static AlphaAnimation createAlphaAnimation(float fromAlpha,
            float toAlpha, long duration, final AnimationCallback callback) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static AlphaAnimation createAlphaAnimation(float fromAlpha,
            float toAlpha, AnimationCallback callback) {
        // Applies DEFAULT_DURATION only; no interpolator is chosen on this path either.
        return createAlphaAnimation(fromAlpha, toAlpha, DEFAULT_DURATION, callback);
    }

    /**
     * Scales relative to the view's own size, where 1 means unchanged; for example, fromX 1 to toX
     * 0.5 halves the width. With no pivot given, scaling is anchored at the view's top-left
     * corner.
     */
    public static ScaleAnimation createScaleAnimation(float fromX, float toX,
            float fromY, float toY, long duration, Interpolator interpolator,
            boolean fillEnabled, final AnimationCallback callback) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(fillEnabled);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static ScaleAnimation createScaleAnimation(float fromX, float toX,
            float fromY, float toY, AnimationCallback callback) {
        // Default duration and interpolator, with fillEnabled true.
        return createScaleAnimation(fromX, toX, fromY, toY,
                DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * pivotX and pivotY are absolute pixel coordinates within the view. For a 200 by 100 pixel
     * view, a pivot of (100, 50) scales about its centre.
     */
    public static ScaleAnimation createPivotScaleAnimation(float fromX,
            float toX, float fromY, float toY, float pivotX, float pivotY,
            long duration, Interpolator interpolator, boolean fillEnabled,
            final AnimationCallback callback) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                pivotX, pivotY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(fillEnabled);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static ScaleAnimation createPivotScaleAnimation(float fromX,
            float toX, float fromY, float toY, float pivotX, float pivotY,
            AnimationCallback callback) {
        // Short form of the pixel-pivot scale factory, using the defaults and fillEnabled true.
        return createPivotScaleAnimation(fromX, toX, fromY, toY, pivotX,
                pivotY, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * The pivot types decide how each pivot value is read. Animation.ABSOLUTE treats the value as
     * pixels, while RELATIVE_TO_SELF and RELATIVE_TO_PARENT treat it as a fraction of the view or
     * parent size. So RELATIVE_TO_SELF with 0.5f on both axes scales about the centre at any view
     * size.
     */
    public static ScaleAnimation createScaleAnimation(float fromX, float toX,
            float fromY, float toY, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue, long duration,
            Interpolator interpolator, boolean fillEnabled, final AnimationCallback callback) {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
                pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(fillEnabled);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static ScaleAnimation createScaleAnimation(float fromX, float toX,
            float fromY, float toY, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue, AnimationCallback callback) {
        // Same defaults as the other short scale overloads.
        return createScaleAnimation(fromX, toX, fromY, toY, pivotXType,
                pivotXValue, pivotYType, pivotYValue, DEFAULT_DURATION,
                DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * Rotates by degrees about the view's top-left corner, with positive angles turning clockwise;
     * for example, 0 to 90 is a quarter turn.
     */
    public static RotateAnimation createRotateAnimation(float fromDegrees,
            float toDegrees, long duration, Interpolator interpolator,
            boolean fillEnabled, final AnimationCallback callback) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(fillEnabled);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static RotateAnimation createRotateAnimation(float fromDegrees,
            float toDegrees, AnimationCallback callback) {
        // Default duration and interpolator, with fillEnabled true.
        return createRotateAnimation(fromDegrees, toDegrees, DEFAULT_DURATION,
                DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * The pivot is given in absolute pixels inside the view, as in createPivotScaleAnimation.
     */
    public static RotateAnimation createPivotRotateAnimation(
            float fromDegrees, float toDegrees, float pivotX, float pivotY,
            long duration, Interpolator interpolator, boolean fillEnabled,
            final AnimationCallback callback) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                pivotX, pivotY);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(fillEnabled);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static RotateAnimation createPivotRotateAnimation(
            float fromDegrees, float toDegrees, float pivotX, float pivotY,
            AnimationCallback callback) {
        // Short form using the defaults and fillEnabled true.
        return createPivotRotateAnimation(fromDegrees, toDegrees, pivotX,
                pivotY, DEFAULT_DURATION, DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * Pivot types work as in the matching scale factory, so RELATIVE_TO_SELF with 0.5f on both
     * axes rotates about the centre.
     */
    public static RotateAnimation createRotateAnimation(float fromDegrees,
            float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue, long duration,
            Interpolator interpolator, boolean fillEnabled, final AnimationCallback callback) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setFillEnabled(fillEnabled);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (callback != null) {
                    callback.onAnimationRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        return animation;
    }

    public static RotateAnimation createRotateAnimation(float fromDegrees,
            float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue, AnimationCallback callback) {
        // Applies DEFAULT_DURATION, DEFAULT_INTERPOLATOR and fillEnabled true.
        return createRotateAnimation(fromDegrees, toDegrees, pivotXType,
                pivotXValue, pivotYType, pivotYValue, DEFAULT_DURATION,
                DEFAULT_INTERPOLATOR, true, callback);
    }

    /**
     * Turns the view through 360 degrees about its own centre every 600 ms with no end;
     * LoadingView uses it for its loading icon. startAnimation replaces any animation already on
     * the view, so calling this again restarts the turn instead of stacking a second one. The spin
     * keeps running until the view's animation is cleared or replaced.
     */
    public static void startSpinning(View view) {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateAnimation.setDuration(600l);
        rotateAnimation.setFillEnabled(true);
        // RESTART jumps from 360 back to 0 after each turn, which looks seamless because both
        // angles draw the same. INFINITE repeats with no limit.
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        view.startAnimation(rotateAnimation);
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the events
     * they need.
     */
    public static class AnimationCallback {
        public void onAnimationStart() {
        }

        public void onAnimationRepeat() {
        }

        public void onAnimationEnd() {
        }
    }

}
