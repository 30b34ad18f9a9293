/*
 * drawableStateChanged runs whenever the pressed or enabled state changes. The darkening and
 * fading therefore follow the view's state without selector images.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自带按下效果的图片：按下时变暗，不可用时半透明，不需要selector图片。
 */
public class SelectorImageView extends ImageView {

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Semi-transparent black drawn with SRC_ATOP darkens only the image's opaque pixels,
            // so transparent areas stay clear.
            setColorFilter(Color.argb(0x60, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        // 0x80 is about half opacity; 0xff restores full opacity.
        setImageAlpha(isEnabled() ? 0xff : 0x80);
    }
}
