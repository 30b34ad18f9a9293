package com.mirevio.pad.util;

import android.content.Context;
import android.util.Log;

import com.mirevio.pad.global.AppConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log output of the app. A tag is a String or a Class (its simple name is used). The one-argument
 * log(String) appends a line to the download log file in StorageUtils2.getLogDir() (only while
 * external storage is mounted); clear() deletes that file. Debug and verbose lines reach the log only
 * while the developer switch TAG_D is on.
 */
public class Logger {

	private static final String LOG_FILE = "download.log";

	public static void log(Object tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void log(Object tag, String msg, Throwable t) {
		write(Log.DEBUG, tag, msg, t);
	}

	public static void d(Object tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void debug(Object tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void logDebug(Object tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void logWithTag(String tag, String msg) {
		write(Log.DEBUG, tag, msg, null);
	}

	public static void logForClass(Class<?> clazz, String msg) {
		write(Log.DEBUG, clazz, msg, null);
	}

	public static void i(Object tag, String msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void info(Object tag, String msg) {
		write(Log.INFO, tag, msg, null);
	}

	public static void warn(Object tag, String msg) {
		write(Log.WARN, tag, msg, null);
	}

	public static void verbose(Object tag, String msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void trace(Object tag, String msg) {
		write(Log.VERBOSE, tag, msg, null);
	}

	public static void e(Object tag, String msg) {
		write(Log.ERROR, tag, msg, null);
	}

	public static void e(Object tag, String msg, Throwable t) {
		write(Log.ERROR, tag, msg, t);
	}

	/**
	 * Prints to standard output as well as the log.
	 */
	public static void print(Object tag, String msg) {
		System.out.println(tagOf(tag) + ": " + msg);
		write(Log.DEBUG, tag, msg, null);
	}

	/**
	 * Logs an event of the screen the context belongs to.
	 */
	public static void logEvent(Context context, String event) {
		write(Log.DEBUG, context.getClass(), "event: " + event, null);
	}

	/**
	 * Appends one line to the download log file. Without a storage volume nothing is written.
	 */
	public static synchronized void log(String line) {
		File file = logFile();
		if (file == null) {
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(line + "\n");
		} catch (IOException e) {
			write(Log.WARN, "Logger", "cannot write " + file, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Deletes the download log file.
	 */
	public static synchronized void clear() {
		File file = logFile();
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private static File logFile() {
		if (!StorageUtil.isExternalStorageMounted()) {
			return null;
		}
		String dir = StorageUtils2.getLogDir();
		return dir == null ? null : new File(dir, LOG_FILE);
	}

	private static String tagOf(Object tag) {
		if (tag instanceof Class) {
			return ((Class<?>) tag).getSimpleName();
		}
		return String.valueOf(tag);
	}

	private static void write(int level, Object tag, String msg, Throwable t) {
		if (level <= Log.DEBUG && !AppConstants.TAG_D_ENABLED) { // debug output, a developer switch
			return;
		}
		String text = t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t);
		Log.println(level, tagOf(tag), text);
	}
}
