// Stand-in for com.comscore.utils.h of the comScore analytics SDK: a process-wide switch.
package com.comscore.utils;

public class h {
	public static boolean a;
}
