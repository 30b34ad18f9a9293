/*
 * Holds fixed key strings as shared constants so every user of these keys spells them the same
 * way.
 */
package com.b.a.storage;

public class TrackerKeys {
	public static final String  COOKIE_ID_KEY = "_GVD_TRACKER_CookieIDKey";
	public static final String GEOGRAPHY_KEY = "_GVD_TRACKER_GeographyKey";
	public static final String GEOGRAPHY_TIME_KEY = "_GVD_TRACKER_GeoGraphyTimeKey";
	public static final String PLAYED_COUNT_KEY = "_GVD_TRACKER_PlayedCountKey";
}
