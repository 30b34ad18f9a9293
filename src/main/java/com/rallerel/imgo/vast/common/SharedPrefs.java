package com.rallerel.imgo.vast.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values of the ad library, kept in the app's common preferences file (the one
 * com.mirevio.pad.util.PreferenceUtil reads), so the splash screen finds the boot ad.
 */
public class SharedPrefs {
	private static final String PREF_NAME = "MGTVCommon";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "" when the key is not set.
	 */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/**
	 * A null value removes the key.
	 */
	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
