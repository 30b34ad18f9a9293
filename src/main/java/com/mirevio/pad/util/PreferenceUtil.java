/*
 * Wraps two private SharedPreferences files opened from the application context: PREF_NAME holds
 * general typed settings and ERROR_PREF_NAME holds error records as strings. Each put opens an
 * editor, writes one key and calls commit, which writes synchronously and returns whether the
 * write succeeded. Each get reopens the file and falls back to a default when the key is absent.
 */
package com.mirevio.pad.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class PreferenceUtil {

	/**
	 * Both names are public and not final, so reassigning either one sends every later read and
	 * write to a different file.
	 */
	public static String PREF_NAME = "MGTVCommon";
	public static String ERROR_PREF_NAME = "ERROR";

	public static boolean putString(String key, String value) {
		Logger.log("alice", "===in  putString=====" + key + " ,context="+com.mirevio.pad.global.PadApplication
				.getAppContext());
		Editor edit = com.mirevio.pad.global.PadApplication
				.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(key, value);
		return edit.commit();
	}

	/**
	 * Missing keys give null here, -1 from getInt, getLong and getFloat, and false from
	 * getBoolean, so a stored -1 or false cannot be told apart from an absent key.
	 */
	public static String getString(String key) {
		return getString(key, null);
	}

	/**
	 * Reading a key with a getter of a different type than the one used to store it throws
	 * ClassCastException, as SharedPreferences does.
	 */
	public static String getString(String key, String defValue) {
		SharedPreferences sp = com.mirevio.pad.global.PadApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);

	}

	public static boolean putInt(String key, int value) {
		Editor edit = com.mirevio.pad.global.PadApplication
				.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	public static int getInt(String key) {
		return getInt(key, -1);
	}

	public static int getInt(String key, int defValue) {
		SharedPreferences sp = com.mirevio.pad.global.PadApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defValue);

	}

	public static boolean putLong(String key, long value) {
		Editor edit = com.mirevio.pad.global.PadApplication
				.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	public static long getLong(String key) {
		return getLong(key, -1);
	}

	public static long getLong(String key, long defValue) {
		SharedPreferences sp = com.mirevio.pad.global.PadApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getLong(key, defValue);

	}

	public static boolean putFloat(String key, float value) {
		Editor edit = com.mirevio.pad.global.PadApplication
				.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putFloat(key, value);
		return edit.commit();
	}

	public static float getFloat(String key) {
		return getFloat(key, -1);
	}

	public static float getFloat(String key, float defValue) {
		SharedPreferences sp = com.mirevio.pad.global.PadApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getFloat(key, defValue);

	}

	public static boolean putBoolean(String key, boolean value) {
		Editor edit = com.mirevio.pad.global.PadApplication
				.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences sp = com.mirevio.pad.global.PadApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defValue);

	}

	/**
	 * Removes one error entry; the commit result is not returned, unlike in the put methods.
	 */
	public static void removeError(String error) {
		SharedPreferences preferences = com.mirevio.pad.global.PadApplication
				.getAppContext().getSharedPreferences(ERROR_PREF_NAME, Activity.MODE_PRIVATE);
		preferences.edit().remove(error).commit();
	}

	/**
	 * Returns every key and value in the error file as a raw Map; entries written by
	 * putErrorString hold String values.
	 */
	public static Map getAllErrors() {
		SharedPreferences sp = com.mirevio.pad.global.PadApplication.getAppContext().getSharedPreferences(ERROR_PREF_NAME, Context.MODE_PRIVATE);
		return sp.getAll();

	}

	public static boolean putErrorString(String key, String value) {
		Editor edit = com.mirevio.pad.global.PadApplication
				.getAppContext().getSharedPreferences(ERROR_PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(key, value);
		return edit.commit();
	}

}
