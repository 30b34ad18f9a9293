/*
 * Static, process-wide helper for a media player, with four concerns that share static state. It
 * stores and reads playback position records through a BreakPointDao, shows and hides one floating
 * FloatWindow overlay through the system WindowManager, and formats millisecond durations as
 * minutes and seconds. It also prepares the native player by copying a CPU-specific ini asset and
 * loading its native libraries. The record methods need initRecordDb to have run first whenever
 * enabled is true. The CPU type is detected once, when the class loads, and init later uses it to
 * pick the asset.
 */
package com.rallerel.common.animation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.rallerel.common.position.BreakPointDao;
import com.rallerel.common.position.BreakPointInfo;
import com.rallerel.common.widget.FloatWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Locale;

public class PlayerUtil {
	private static String tag = "PlayerUtil";
	/**
	 * Both paths stay null until initPaths runs. After it runs, fileDir ends with "/", which
	 * copyPlayerIni relies on when it appends the ini file name.
	 */
	private static String fileDir = null;
	private static String libDir = null;
	private static boolean logEnabled = true;
	// Must be initialized after tag and logEnabled, which it uses.
	private static CpuType cpuType = detectCpuType();

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_ALTERNATE = 1;
	private static int mode = MODE_DEFAULT;

	private static StringBuilder timeBuilder;
	private static Formatter timeFormatter;

	private static FloatWindow floatingView;
	/**
	 * One instance is reused for every overlay. Its flags are OR'ed in, so bits set earlier stay
	 * set.
	 */
	private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private static WindowManager windowManager;

	/**
	 * Holds the last record returned by getRecord, for whatever uid was asked. saveRecord updates
	 * this record if it is non-null and otherwise inserts a new one.
	 */
	private static BreakPointInfo currentRecord;
	private static BreakPointDao recordDb;
	/**
	 * Defaults to false. While it is false, the record methods return null, false or nothing
	 * without touching recordDb.
	 */
	private static boolean enabled;

	public static WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/**
	 * Caches the application context's WindowManager. showFloatingView calls this first and then
	 * uses the windowManager field directly.
	 */
	public static WindowManager getWindowManager(Context context) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	public static void setMode(int mode) {
		PlayerUtil.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	public static void setEnabled(boolean enabled) {
		PlayerUtil.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void initRecordDb(Context context) {
		if (recordDb == null) {
			recordDb = new BreakPointDao(context);
		}
	}

	public static BreakPointInfo getRecord(String uid) {
		// A null or empty uid returns null without a lookup and leaves currentRecord as it was.
		if (!enabled || uid == null || uid.equals("")) {
			return null;
		}
		// The lookup result replaces currentRecord even when it is null, so the next saveRecord
		// inserts instead of updating.
		currentRecord = recordDb.findByUid(uid);
		return currentRecord;
	}

	public static float getProgressRatio(String uid) {
		BreakPointInfo breakInfo = getRecord(uid);
		float progressRatio = 0f;
		if (breakInfo != null) {
			int duration = breakInfo.getDuration();
			int lastPosition = breakInfo.getPos();
			// Positions above 10000 are reduced by 10000. For example, pos 40000 with duration
			// 120000 gives 30000 / 120000 = 0.25.
			if (lastPosition > 10000) {
				lastPosition -= 10000;
			}
			// A zero or negative duration leaves the ratio at 0 instead of dividing.
			if (duration > 0) {
				progressRatio = (float) lastPosition / duration;
			}
		}
		return progressRatio;
	}

	public static void deleteRecord(BreakPointInfo breakPointInfo) {
		if (!enabled || breakPointInfo == null) {
			return;
		}
		recordDb.deleteByVid(breakPointInfo.getVid());
	}

	public static boolean saveRecord(String uid, String url, int position, int duration) {
		// Unlike getRecord, an empty uid is accepted here.
		if (!enabled || uid == null) {
			return false;
		}
		if (currentRecord == null) {
			currentRecord = new BreakPointInfo();
			currentRecord.setUid(uid);
			currentRecord.setUrl(url);
			currentRecord.setVdate(System.currentTimeMillis());
			currentRecord.setPos(position);
			currentRecord.setDuration(duration);
			recordDb.save(currentRecord);
		} else {
			currentRecord.setUrl(url);
			currentRecord.setVdate(System.currentTimeMillis());
			currentRecord.setPos(position);
			currentRecord.setDuration(duration);
			recordDb.update(currentRecord);
		}
		return true;
	}

	public static FloatWindow showFloatingView(Context context, boolean toHome) {
		// Only one overlay exists at a time, so an existing one is removed before a new one is
		// built.
		if (floatingView != null) {
			hideFloatingView();
		}
		floatingView = new FloatWindow(context.getApplicationContext());
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		layoutParams.x = 0;
		layoutParams.y = DimenUtil.dip2px(context, 100f);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager(context).getDefaultDisplay().getMetrics(dm);
		// Both branches give the same size: 280dp wide, with height at 9/16 of the width. If
		// dip2px gives 560 px, the height is 560 * 9 / 16 = 315 px.
		if (dm.widthPixels > dm.heightPixels) {
			layoutParams.width = DimenUtil.dip2px(context, 280f);
			layoutParams.height = layoutParams.width * 9 / 16;
		} else {
			layoutParams.width = DimenUtil.dip2px(context, 280f);
			layoutParams.height = layoutParams.width * 9 / 16;
		}
		windowManager.addView(floatingView, layoutParams);
		if (toHome) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
		}
		return floatingView;
	}

	public static void hideFloatingView() {
		// If removeView throws IllegalArgumentException, it is ignored and floatingView stays
		// non-null.
		try {
			if (windowManager != null && floatingView != null) {
				floatingView.removeAllViews();
				windowManager.removeView(floatingView);
				floatingView = null;
			}
		} catch (IllegalArgumentException e) {
		}
	}

	public static FloatWindow getFloatingView() {
		return floatingView;
	}

	/**
	 * Converts milliseconds to "mm:ss" without wrapping minutes at 60. For example, 3725000 ms is
	 * 3725 s, which gives "62:05".
	 */
	public static String formatTime(int duration) {
		if (timeBuilder == null) {
			timeBuilder = new StringBuilder();
		}
		if (timeFormatter == null) {
			timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
		}
		int seconds = duration / 1000;
		int remainingSeconds = seconds % 60;
		int minutes = seconds / 60;
		// The Formatter appends to timeBuilder, so clearing it keeps only this call's text.
		timeBuilder.setLength(0);
		return timeFormatter.format("%02d:%02d", minutes, remainingSeconds).toString();
	}

	private static enum CpuType {
		arm9e, arm11, neon
	}

	/**
	 * The ini copy runs before the native libraries load. Failures in the copy are only printed,
	 * so the loading still happens.
	 */
	public static void init(Context context) {
		copyPlayerIni(context);
		loadNativeLibs();
	}

	/**
	 * Falls back to arm9e if the file cannot be read. Only the first 1024 characters are examined.
	 */
	private static CpuType detectCpuType() {
		CpuType cpuType = CpuType.arm9e;
		// Read /proc/cpuinfo to check CPU architecture.
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			char[] buf = new char[1024];
			br.read(buf);
			br.close();
			String cpuInfo = new String(buf).toLowerCase();
			// A "neon" match anywhere in that text takes priority over the architecture number.
			if (cpuInfo.contains("neon")) {
				cpuType = CpuType.neon;
			} else {
				// Check if it is an ARM v6.
				log(tag, cpuInfo);
				// Takes the first digit after "cpu architecture:", so "cpu architecture: 7" gives
				// 7, which means arm11. If the label is missing, the index starts at the end, the
				// loop is skipped, and target stays 5.
				int target = 5;
				int index = cpuInfo.indexOf("cpu architecture:");
				index = index < 0 ? cpuInfo.length() : index + "cpu architecture:".length();
				while (index < cpuInfo.length()) {
					char c = cpuInfo.charAt(index);
					if (c <= '9' && c >= '0') {
						target = c - '0';
						break;
					}
					index++;
				}
				log(tag, "architecture " + target);
				if (target <= 5) {
					cpuType = CpuType.arm9e;
				} else {
					cpuType = CpuType.arm11;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpuType;
	}

	private static void log(String tag, String msg) {
		if (logEnabled) {
			Log.i(tag, msg);
		}
	}

	private static void copyPlayerIni(Context context) {
		InputStream input = null;
		FileOutputStream output = null;
		try {
			initPaths(context);
			File dir = new File(fileDir);
			Log.i(tag, "copyPlayerIni in, _strFileDir " + fileDir);
			boolean dirExists = dir.exists();
			if (!dirExists) {
				dirExists = dir.mkdirs();
			}
			if (dirExists) {
				// The asset is chosen by cpuType, for example MV3Plugin_neon.ini for neon. It is
				// always written as MV3Plugin.ini in fileDir.
				String filename = "MV3Plugin";
				if (cpuType == CpuType.neon) {
					filename += "_neon.ini";
				} else if (cpuType == CpuType.arm11) {
					filename += "_arm11.ini";
				} else {
					filename += "_arm9e.ini";
				}
				input = context.getAssets().open(filename);
				File iniFile = new File(fileDir + "MV3Plugin.ini");
				// Deleting and recreating the file replaces the whole previous content rather than
				// overwriting it in part.
				if (iniFile.exists()) {
					iniFile.delete();
				}
				byte[] buffer = new byte[1024];
				iniFile.createNewFile();
				output = new FileOutputStream(iniFile);
				while (true) {
					int read = input.read(buffer);
					// read returns -1 at the end of the stream, which ends the copy.
					if (read <= 0) {
						break;
					}
					output.write(buffer, 0, read);
				}
				output.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Sets libDir to dataDir plus "lib/" and fileDir to the files directory with a trailing slash.
	 * The returned dataDir is not used by copyPlayerIni.
	 */
	private static String initPaths(Context context) {
		ApplicationInfo info = context.getApplicationContext().getApplicationInfo();

		log(tag, "cur data dir:" + info.dataDir);
		log(tag, "cur file dir:" + context.getFilesDir().getAbsolutePath());
		libDir = info.dataDir;
		fileDir = context.getFilesDir().getAbsolutePath();
		if (!libDir.endsWith("/"))
			libDir += "/";
		libDir += "lib/";
		log(tag, "cur libs dir:" + libDir);
		if (!fileDir.endsWith("/"))
			fileDir += "/";
		if (!fileDir.endsWith("/"))
			fileDir += "/";
		log(tag, "cur file dir:" + fileDir);

		return info.dataDir;
	}

	/**
	 * The first four libraries are required, and an UnsatisfiedLinkError from any of them
	 * propagates out of init. The two JNI libraries are each tried on their own, and a failure is
	 * only logged.
	 */
	private static void loadNativeLibs() {
		System.loadLibrary("mv3_platform");
		System.loadLibrary("mv3_common");
		System.loadLibrary("mv3_mpplat");
		System.loadLibrary("mv3_playerbase");
		try {
			System.loadLibrary("mv3_jni_4.0");
		} catch (UnsatisfiedLinkError e2) {
			Log.d(tag, "load libmv3_jni_4.0.so failed");
		}
		try {
			System.loadLibrary("mv3_jni");
		} catch (UnsatisfiedLinkError e3) {
			Log.d(tag, "load libmv3_jni.so failed");
		}
	}
}
