package com.mirevio.pad.sys;

import com.mirevio.pad.util.Logger;

/**
 * Helpers of the older screens and widgets. Their debug lines go to the app's log.
 */
public class AppHelper {

	public static void log(String tag, String msg) {
		Logger.log(tag, msg);
	}
}
