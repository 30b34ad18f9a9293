/*
 * Filters messages to android.util.Log by a global threshold. Each method writes only when the
 * static level is at or below that method's own cutoff and the message is non-null. The cutoffs
 * are verbose 0, info 1, debug 2, warn 3 and error 4.
 */
package com.b.a.util;

import android.util.Log;

public class Logger {
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_SILENT = 10;
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_WARN = 3;
    /**
     * The default is 0, so every non-null message is logged. Setting 10 blocks all of them,
     * because no method's cutoff reaches 10.
     */
    public static int level = 0;

    public static void error(String pluginName, String message) {
        if (level <= 4 && message != null) {
            Log.e(pluginName, message);
        }
    }

    public static void errorWithException(String pluginName, String message, Exception e) {
        if (level <= 4 && message != null) {
            Log.e(pluginName, message, e);
        }
    }

    public static void warn(String pluginName, String message) {
        if (level <= 3 && message != null) {
            Log.w(pluginName, message);
        }
    }

    public static void info(String pluginName, String message) {
        // Info's cutoff is 1, below debug's 2. At level 2, debug messages still print but info
        // messages are dropped.
        if (level <= 1 && message != null) {
            Log.i(pluginName, message);
        }
    }

    public static void debug(String pluginName, String message) {
        if (level <= 2 && message != null) {
            Log.d(pluginName, message);
        }
    }

    public static void verbose(String pluginName, String message) {
        if (level <= 0 && message != null) {
            Log.v(pluginName, message);
        }
    }
}
