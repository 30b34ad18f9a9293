package com.mirevio.pad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * State shared across the app: the push binding flag (kept in the PreferenceUtil file), the push
 * log text, and meta-data of the manifest.
 */
public class AppGlobals {

	private static final String KEY_PUSH_BOUND = "push_bound";

	/**
	 * Messages of the push receiver, one a line, for this run of the process.
	 */
	public static String pushLog = "";

	public static void setPushRegistered(Context context, boolean bound) {
		context.getSharedPreferences(PreferenceUtil.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_PUSH_BOUND, bound).commit();
	}

	public static boolean isPushBound(Context context) {
		return context.getSharedPreferences(PreferenceUtil.PREF_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_PUSH_BOUND, false);
	}

	/**
	 * The application's meta-data value for key, or null when absent.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object value = metaData.get(key);
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("AppGlobals", "no meta-data " + key, e);
		}
		return null;
	}
}
