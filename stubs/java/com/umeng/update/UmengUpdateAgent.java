/*
 * Stand-in for the umeng update SDK (com.umeng.update.UmengUpdateAgent): there is no update server,
 * so every check answers "no update" (status 1), or "no Wi-Fi" (status 2) when checking only on
 * Wi-Fi off Wi-Fi, to the update listener on the main thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;
	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengDownloadListener downloadListener;
	private static UmengDialogButtonListener dialogListener;

	public static void update(Context context) {
		check(context, true);
	}

	public static void update(Context context, long interval) {
		check(context, true);
	}

	/** Checks now, on any network. */
	public static void forceUpdate(Context context) {
		check(context, false);
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage(response.version).setPositiveButton(android.R.string.ok, null).show();
	}

	private static void check(final Context context, final boolean wifiRule) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = 1;
				if (wifiRule && updateOnlyWifi) {
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
						status = 2;
					}
				}
				// Nothing to pop up: a found update is the only answer that shows a dialog.
				if (updateListener != null) {
					updateListener.onUpdateReturned(status, null);
				}
			}
		});
	}
}
