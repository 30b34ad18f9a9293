package com.rallerel.imgo.vast.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The form body of an ad request.
 */
public class RequestBuilder {

	/**
	 * os and vt name the platform and the ad slot, vid the video page, num the video's ad
	 * parameters and dt the device type; empty strings stand for values not given.
	 */
	public static String build(Context context, int os, int vt, String vid, String num, String dt) {
		return "os=" + os + "&vt=" + vt + "&vid=" + encode(vid) + "&num=" + encode(num) + "&dt=" + encode(dt);
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
