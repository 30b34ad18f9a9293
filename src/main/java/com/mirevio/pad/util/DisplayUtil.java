/*
 * Reads screen size, density and navigation bar height in pixels from the application context's
 * current display metrics, so width and height reflect the orientation at the moment of the call.
 */
package com.mirevio.pad.util;

import android.content.res.Resources;

/**
 * 获取设备，窗口尺寸以及密度等参数函数
 */
public class DisplayUtil {

	public static int getScreenWidth() {
		return com.mirevio.pad.global.PadApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return com.mirevio.pad.global.PadApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenDensityDpi() {
		return com.mirevio.pad.global.PadApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;
	}

	public static int getNavigationBarHeight() {
		Resources resources = com.mirevio.pad.global.PadApplication.getAppContext().getResources();
		// If the platform defines no such dimen, the identifier is 0 and the next call throws
		// Resources.NotFoundException.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

}
