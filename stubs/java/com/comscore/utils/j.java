// Stand-in for com.comscore.utils.j of the comScore analytics SDK: the clock.
package com.comscore.utils;

public class j {
	public static long a() {
		return System.currentTimeMillis();
	}
}
