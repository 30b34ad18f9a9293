/*
 * A horizontal row of 14 image segments that draws a volume level. The row is built by initView
 * with a left cap, 12 middle pieces and a right cap. setProgress first resets every segment to its
 * unlit image, then lights a prefix that depends on the progress fraction.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirevio.pad.R;
import com.mirevio.pad.util.DensityUtil;

public class VolumeGestureProgressBar extends LinearLayout {
    private Context context;

    public VolumeGestureProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VolumeGestureProgressBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView(){
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        // Exactly 14 children are created; setProgress addresses them by index 0 to 13, so this
        // count must match.
        for(int i=0; i<14; i++) {
            ImageView imageView = new ImageView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dpToPx(getContext(), 1);
            imageView.setLayoutParams(layoutParams);
            if( 0 == i) {
                imageView.setImageResource(R.drawable.player_gesture_volume_left_trans);
            } else if( 13 == i) {
                imageView.setImageResource(R.drawable.player_gesture_volume_right_trans);
            } else {
                imageView.setImageResource(R.drawable.player_gesture_volume_middle_trans);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(imageView);
        }
        invalidate();
    }

    /**
     * Expects progress as a fraction from 0 to 1.
     */
    public void setProgress(float progress) {
        ((ImageView)getChildAt(0)).setImageResource(R.drawable.player_gesture_volume_left_trans);
        for(int i=1; i<13; i++) {
            ((ImageView)getChildAt(i)).setImageResource(R.drawable.player_gesture_volume_middle_trans);
        }
        ((ImageView)getChildAt(13)).setImageResource(R.drawable.player_gesture_volume_right_trans);
        
        // Values up to 0.01 leave every segment unlit; any larger value lights the left cap.
        if(progress <= 0.01f) {
            return;
        } else {
            ((ImageView)getChildAt(0)).setImageResource(R.drawable.player_gesture_volume_left_light);
        }
        
        // A value in ((k-1)/14, k/14] lights middle segments 1 to k-1. For example, 0.3 falls in
        // (4/14, 5/14], so segments 1 to 4 light up alongside the left cap. Values below 1/14
        // light only the cap, and values above 1 also light only the cap.
        if(progress < 1f/14) {
            
        } else if(progress <= 2f/14) {
            changeImageResource(2);
        } else if(progress <= 3f/14) {
            changeImageResource(3);
        } else if(progress <= 4f/14) {
            changeImageResource(4);
        } else if(progress <= 5f/14) {
            changeImageResource(5);
        } else if(progress <= 6f/14) {
            changeImageResource(6);
        } else if(progress <= 7f/14) {
            changeImageResource(7);
        } else if(progress <= 8f/14) {
            changeImageResource(8);
        } else if(progress <= 9f/14) {
            changeImageResource(9);
        } else if(progress <= 10f/14) {
            changeImageResource(10);
        } else if(progress <= 11f/14) {
            changeImageResource(11);
        } else if(progress <= 12f/14) {
            changeImageResource(12);
        } else if(progress <= 13f/14) {
            changeImageResource(13);
        } else if(progress <= 1f) {
            // Only the top band, above 13/14, lights the right cap, after all 12 middle pieces.
            changeImageResource(13);
            ((ImageView)getChildAt(13)).setImageResource(R.drawable.player_gesture_volume_right_light);
        } else {
            
        }
        invalidate();
    }
    
    /**
     * Lights middle children from index 1 up to but not including the given index.
     */
    private void changeImageResource(int progress) {
        for(int i=1; i<progress; i++) {
            ((ImageView)getChildAt(i)).setImageResource(R.drawable.player_gesture_volume_middle_light);
        }
    }
}
