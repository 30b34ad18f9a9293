/*
 * True when the current configuration is landscape.
 */
package com.rallerel.imgo.vast.common;

import android.content.Context;
import android.content.res.Configuration;

public class OrientationUtils {

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
