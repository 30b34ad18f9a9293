/*
 * Reports device details: the OS version comes from Build.VERSION.RELEASE with an Android prefix,
 * or null when that value is blank.
 */
package com.b.a.buffer;

import android.os.Build;

public class SystemInfo {
    public static String getDeviceModel() {
        return null;
    }

    public static String getOsVersion() {
        String os = Build.VERSION.RELEASE;
        if (os != null && !os.isEmpty())
            os = "Android " + os;
        else
            os = null;
        return os;
    }
}
