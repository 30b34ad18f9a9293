package com.mirevio.pad.util;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line, and back.
 */
public class Base64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Line breaks in the text are skipped.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
