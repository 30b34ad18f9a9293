/*
 * Reports connectivity state as strings or booleans and forwards connectivity-change broadcasts to
 * one listener. The type queries read ConnectivityManager's active network. getNetworkType adds
 * the telephony subtype and maps it through resolveNetworkType to WIFI, 2G, 3G, 4G or None.
 * registerNetworkListener stores the listener and receiver in static fields that
 * ConnectionReceiver reads on each broadcast, and unregisterNetworkListener clears both, so only
 * one listener is served at a time.
 */
package com.mirevio.pad.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mirevio.pad.global.PadApplication;

import java.util.List;

public class NetworkUtil {

	public static final String TYPE_WIFI = "WIFI";
	public static final String TYPE_2G = "2G";
	public static final String TYPE_3G = "3G";
	public static final String TYPE_4G = "4G";
	public static final String NONE = "None";
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	private static NetworkChangeListener listener;
	private static ConnectionReceiver connectionReceiver;

	// 代表网络类别
	public static int TYPE_UNKNOWN_CODE = 1;
	/**
	 * These codes run from 1 to 3, while NetworkChangeListener reports 0 to 2, so the two sets
	 * cannot be swapped for each other.
	 */
	public static int TYPE_MOBILE_CODE = 2;
	public static int TYPE_WIFI_CODE = 3;
	public static int STATE_CONNECTED = 1;
	public static int STATE_DISCONNECTED = 2;

	/**
	 * Fetched once in the static initializer from PadApplication's context, so the first use of
	 * the class depends on that context. Only isMobileDataAvailable reads it.
	 */
	private static ConnectivityManager connectivityManager;

	static {
		connectivityManager = (ConnectivityManager) PadApplication.getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Returns "None" unless the active network is connected. A network of type WIFI (in any case)
	 * returns its type name. Any other type returns the network's extra info when that is non-null
	 * and non-empty, and otherwise its type name.
	 */
	public static String getNetworkName(Context appContext) {
		ConnectivityManager connectMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		String data = "None";
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			String typeName = info.getTypeName();
			String extraInfo;
			data = typeName;
			if (typeName != null && !typeName.equalsIgnoreCase("WIFI") && (extraInfo = info.getExtraInfo()) != null && !extraInfo.equals("")) {
				data = extraInfo;
			}
		}
		return data;
	}

	/**
	 * True only when the active network is of mobile type and reports itself available; an active
	 * Wi-Fi network gives false even if mobile data is also up.
	 */
	public static boolean isMobileDataAvailable() {
		NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
		if (mobNetInfo != null) {
			int networkType = mobNetInfo.getType();
			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				return mobNetInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Asks for the Wi-Fi network directly rather than the active one, so this can be true while
	 * another network is active.
	 */
	public static boolean isWifiAvailable(Context appContext) {
		ConnectivityManager mgrConn = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null) {
			return netInfo.isAvailable();
		}
		return false;
	}

	/**
	 * True when at least one location provider is enabled; a null or empty list gives false.
	 */
	public static boolean isLocationAvailable(Context appContext) {
		LocationManager locMgr = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		List<String> locProvider = locMgr.getProviders(true);
		if (locProvider != null && locProvider.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The context argument is not read; the answer comes entirely from getNetworkType.
	 */
	public static boolean is3GNetwork(Context context) {
		String resultByNew = getNetworkType();
		if (TYPE_3G.equals(resultByNew)) {
			return true;
		}
		return false;
	}

	/**
	 * Scans every network the manager knows, not only the active one, and returns true at the
	 * first one in the CONNECTED state.
	 */
	static public boolean isNetworkConnected() {
		ConnectivityManager connectionRefresh = (ConnectivityManager) PadApplication.getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectionRefresh != null) {
			NetworkInfo[] netinfo = connectionRefresh.getAllNetworkInfo();
			if (netinfo != null) {
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String getNetworkType() {
		ConnectivityManager mgr = (ConnectivityManager) PadApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = mgr.getActiveNetworkInfo();
		String data = "None";
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
			// The telephony subtype is read even for Wi-Fi, but resolveNetworkType uses it only
			// when the type is mobile; for example, a connected LTE mobile network gives "4G".
			data = resolveNetworkType(info.getType(), ((TelephonyManager) PadApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType());
		}

		return data;
	}

	/**
	 * Wi-Fi gives WIFI, and any type other than mobile gives 2G. For mobile, LTE gives 4G, the
	 * listed set gives 3G, and anything else, including unknown values, gives 2G.
	 */
	private static String resolveNetworkType(int networkType, int subType) {
		String ret = "2G";
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			ret = "WIFI";
			return ret;
		}
		if (networkType != ConnectivityManager.TYPE_MOBILE) {
			return ret;
		}
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			ret = "3G";
			break;

		case TelephonyManager.NETWORK_TYPE_LTE:
			ret = "4G";
			break;

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		default:
			ret = "2G";
			break;
		}
		return ret;
	}

	// ------------------------------------------------------------------------
	// Inner classes.
	// ------------------------------------------------------------------------

	/**
	 * A listener for network state change.
	 */
	public static interface NetworkChangeListener {
		public static int TYPE_MOBILE = 0;
		public static int TYPE_WIFI = 1;
		public static int TYPE_NONE = 2;

		public void onNetworkChanged(int type);
	}

	/**
	 * A connection receiver for network state change notification.
	 */
	private static class ConnectionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The checks run in order. No connected network reports TYPE_NONE. Otherwise an
			// available mobile active network wins over Wi-Fi. If a network is connected but
			// neither test passes, the listener is not called. The listener is read from the
			// static field on each broadcast, so after unregister it is no longer reached.
			if (TextUtils.equals(intent.getAction(), ACTION_CONNECTIVITY_CHANGE) && listener != null) {
				if (!isNetworkConnected()) {
					listener.onNetworkChanged(NetworkChangeListener.TYPE_NONE);
				} else if (isMobileDataAvailable()) {
					listener.onNetworkChanged(NetworkChangeListener.TYPE_MOBILE);
				} else if (isWifiAvailable(context)) {
					listener.onNetworkChanged(NetworkChangeListener.TYPE_WIFI);
				}
			}
		}
	}

	/**
	 * Each call creates a new receiver and overwrites both static fields, so unregister removes
	 * only the latest one; call unregisterNetworkListener before registering again.
	 */
	public static void registerNetworkListener(Context context, NetworkChangeListener listener) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CONNECTIVITY_CHANGE);
		filter.setPriority(1000);

		connectionReceiver = new ConnectionReceiver();
		NetworkUtil.listener = listener;
		context.registerReceiver(connectionReceiver, filter);
	}

	public static void unregisterNetworkListener(Context context) {
		if (connectionReceiver != null) {
			// Must use a context the receiver was registered on. The listener is cleared as
			// well.
			context.unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
			listener = null;
		}
	}
}
