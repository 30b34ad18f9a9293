/*
 * Maps the names the ad views use to the app's R ids.
 */
package com.rallerel.imgo.vast;

import com.mirevio.pad.R;

/**
 * The app resources the ad views use.
 */
public class VastResources {

	public static class StringRes {
		public static final int countdown_unit = R.string.vast_countdown_unit;
	}

	public static class DrawableRes {
		public static final int close_landscape = R.drawable.vast_close_landscape;
		public static final int close_portrait = R.drawable.vast_close_portrait;
	}
}
