/*
 * Wraps android.util.Log with a global minimum level. verbose, debug, info and warning log only
 * when the current level's value is at or below their own. The level starts at error (5), so those
 * four stay silent until setLogLevel lowers it. error and errorWithThrowable ignore the level, and
 * a null message is logged as the text "null".
 */
package com.rallerel.imgo.vast.common;

import android.util.Log;

public class Logger
{
  private static String TAG = "SourceKitLogger";

  private static LogLevel logLevel = LogLevel.error;
  
  /**
   * Values rise with severity from 1 to 5, and the gates in the logging methods compare these
   * numbers.
   */
  public static enum LogLevel
	  {
	    verbose(1),

	    debug(2),

	    info(3),

	    warning(4),

	    error(5);

	    private int val;

	    private LogLevel(int value) {
	      this.val = value;
	    }

	    public int getValue() {
	      return this.val;
	    }
	  }

	  public static void verbose(String tag, String msg) {
	    // With the level set to info (3), info (3) and warning (4) pass this kind of check, while
	    // verbose (1) and debug (2) are dropped.
	    if (logLevel.getValue() <= LogLevel.verbose.getValue()) {
	      String str = msg;
	      if (msg == null) {
	        str = "null";
	      }
	      Log.v(tag, str);
	    }
	  }

	  public static void debug(String tag, String msg) {
	    if (logLevel.getValue() <= LogLevel.debug.getValue()) {
	      String str = msg;
	      if (msg == null) {
	        str = "null";
	      }
	      Log.d(tag, str);
	    }
	  }

	  public static void info(String tag, String msg) {
	    if (logLevel.getValue() <= LogLevel.info.getValue()) {
	      String str = msg;
	      if (msg == null) {
	        str = "null";
	      }
	      Log.i(tag, str);
	    }
	  }

	  public static void warning(String tag, String msg) {
	    if (logLevel.getValue() <= LogLevel.warning.getValue()) {
	      String str = msg;
	      if (msg == null) {
	        str = "null";
	      }
	      Log.w(tag, str);
	    }
	  }

	  /**
	   * No level check, so errors are always written.
	   */
	  public static void error(String tag, String msg) {
	    String str = msg;
	    if (msg == null) {
	      str = "null";
	    }
	    Log.e(tag, str);
	  }

	  public static void errorWithThrowable(String tag, String msg, Throwable tr) {
	    String str = msg;
	    if (msg == null) {
	      str = "null";
	    }
	    Log.e(tag, str, tr);
	  }

	  public static void setLogLevel(LogLevel level) {
	    // The change is announced through Log.i directly, so it appears whatever the current level
	    // is.
	    Log.i(TAG, "Changing logging level from :" + logLevel + ". To:" + level);
	    logLevel = level;
  }
}
