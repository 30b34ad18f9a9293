package com.rallerel.common.animation;

import android.content.Context;
import android.provider.Settings;

/**
 * Pixel conversions and the system rotation switch.
 */
public class DimenUtil {

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dip2px(context, dp);
	}

	/**
	 * True when the system's auto-rotate setting is on.
	 */
	public static boolean isSystemAutoRotate(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}
}
