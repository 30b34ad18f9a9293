/*
 * Turns system connectivity broadcasts into messages for a Handler, which in the shown code is
 * NetworkMonitor's. Each CONNECTIVITY_ACTION broadcast is reduced to a pair of a type code and a
 * status code. The pair is sent as MSG_CONNECTIVITY_CHANGED, with the type in arg1 and the status
 * in arg2. Wi-Fi transitions also send MSG_WIFI_CONNECTED or MSG_WIFI_DISCONNECTED. The last
 * mapped type and status stay in fields between broadcasts.
 */
package com.mirevio.pad.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;

public class ConnectivityReceiver extends BroadcastReceiver {

	private final static String TAG = "ConnReceiver";
	Handler handler;
	ConnectivityManager connectivityManager;

	public ConnectivityReceiver(Context context, Handler hdl) {
		this.handler = hdl;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * These persist across broadcasts, and the type is only overwritten for mobile or Wi-Fi
	 * networks. So after a Wi-Fi broadcast, a later no-connection broadcast still reports
	 * TYPE_WIFI_CODE.
	 */
	int networkType = NetworkUtil.TYPE_UNKNOWN_CODE;
	int networkStatus = NetworkUtil.STATE_DISCONNECTED;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean noConnection = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			Logger.log(TAG, "noConnection:" + noConnection);
			// With no connection, the last known type is sent together with STATE_DISCONNECTED.
			if (noConnection) {
				handler.obtainMessage(NetworkMonitor.MSG_CONNECTIVITY_CHANGED,
						networkType, NetworkUtil.STATE_DISCONNECTED).sendToTarget();
			} else {
				// A null result, as when there is no default network, only logs and sends nothing.
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null) {
					int type = networkInfo.getType();

					Logger.log(TAG, "Network type:" + type);

					// Other network types send no message and leave networkType unchanged.
					if (type == ConnectivityManager.TYPE_MOBILE
							|| type == ConnectivityManager.TYPE_WIFI) {
						switch (type) {
						case ConnectivityManager.TYPE_MOBILE:
							networkType = NetworkUtil.TYPE_MOBILE_CODE;
							break;
						case ConnectivityManager.TYPE_WIFI:
							networkType = NetworkUtil.TYPE_WIFI_CODE;
							break;
						default:
							break;
						}

						NetworkInfo.State state = networkInfo.getState();
						Logger.log(TAG, "networkState:" + state);

						// Intermediate states such as CONNECTING or DISCONNECTING are dropped
						// here, so only settled states reach the handler.
						if (state == NetworkInfo.State.CONNECTED
								|| state == NetworkInfo.State.DISCONNECTED) {
							switch (state) {
							case CONNECTED:
								networkStatus = NetworkUtil.STATE_CONNECTED;
								break;
							case DISCONNECTED:
								networkStatus = NetworkUtil.STATE_DISCONNECTED;
								break;
							default:
								break;
							}

							// This is sent before the Wi-Fi message. The handler's queue runs in
							// order, so the monitor's stored pair is updated first and
							// isWifiConnected() sees the new values when MSG_WIFI_CONNECTED is
							// handled.
							handler.obtainMessage(
									NetworkMonitor.MSG_CONNECTIVITY_CHANGED, networkType,
									networkStatus).sendToTarget();
							
							// Only TYPE_WIFI broadcasts reach this, since the switch maps
							// TYPE_WIFI to TYPE_WIFI_CODE. STATE_CONNECTED comes from CONNECTED.
							if(networkType == NetworkUtil.TYPE_WIFI_CODE) {
								if (networkStatus == NetworkUtil.STATE_CONNECTED) {
									handler.sendEmptyMessage(NetworkMonitor.MSG_WIFI_CONNECTED);
								} else {
									handler.sendEmptyMessage(NetworkMonitor.MSG_WIFI_DISCONNECTED);
								}
							}
						}
					}
				} else {
					Logger.log(TAG, "networkInfo is null");

				}
			}
		}
	}

}
