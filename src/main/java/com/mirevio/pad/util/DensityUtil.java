package com.mirevio.pad.util;

import android.content.Context;

import com.rallerel.common.animation.DimenUtil;

/**
 * Converts between dp, sp and pixels with the display metrics of the context.
 */
public class DensityUtil {

	/**
	 * dp to whole pixels, rounded: 10 dp at density 1.5 gives 15.
	 */
	public static int dpToPx(Context context, float dp) {
		return DimenUtil.dip2px(context, dp);
	}

	/**
	 * Pixels to sp, for TextView.setTextSize.
	 */
	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
