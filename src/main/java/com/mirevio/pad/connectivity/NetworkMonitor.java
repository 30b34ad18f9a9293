/*
 * A process-wide tracker of the current network type and status, which passes changes on to
 * listeners. It also holds a Wi-Fi lock while Wi-Fi is up and the owner is resumed. register()
 * hooks a ConnectivityReceiver to CONNECTIVITY_ACTION, and the receiver posts messages to the
 * handler. The handler stores the new pair under lock and notifies listeners. The lock follows
 * MSG_WIFI_CONNECTED and MSG_WIFI_DISCONNECTED as well as onResume, onPause and onStop.
 * unregister() undoes register() and drops all listeners, so they must be added again after the
 * next register().
 */
package com.mirevio.pad.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;

import java.util.ArrayList;

public class NetworkMonitor implements LifecycleObserver {
	
	private final static String TAG = "ConnectivityMgr";
	
	public static final int MSG_CONNECTIVITY_CHANGED = 0;
	public static final int MSG_WIFI_CONNECTED = 1;
	public static final int MSG_WIFI_DISCONNECTED = 2;
	private static NetworkMonitor instance;
	
	private ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();
	
	private int networkType = NetworkUtil.TYPE_UNKNOWN_CODE;
	private int networkStatus = NetworkUtil.STATE_DISCONNECTED;
	
	private int previousNetworkType = NetworkUtil.TYPE_UNKNOWN_CODE;
	private int previousNetworkStatus = NetworkUtil.STATE_DISCONNECTED;
	
	private Context context;
	private ConnectivityReceiver receiver;
	private boolean started;
	
	private Object lock = new Object();
	
	private WifiManager.WifiLock wifiLock;
	private boolean resumed;
	private boolean hasWakeLockPermission;
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that first calls getInstance,
	 * and that thread must have a Looper. Change notifications from dispatchConnectivityStatus run
	 * on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECTIVITY_CHANGED:
				Logger.log(TAG, "networkType:" + msg.arg1 + ", status:" + msg.arg2);
				dispatchConnectivityStatus(msg.arg1, msg.arg2);
				break;
			case MSG_WIFI_CONNECTED:
				// The lock is taken only while resumed, but MSG_WIFI_DISCONNECTED releases it in any
				// state.
				if(resumed) {
					acquireWifiLock();
				}
				break;
			case MSG_WIFI_DISCONNECTED:
				releaseWifiLock();
				break;
			default:
				break;
			}
		}
	};
	
	private NetworkMonitor(Context context) {
		Logger.log(TAG, "Construct ConnectionManager");
		this.context = context;
		this.receiver = new ConnectivityReceiver(this.context, handler);
		WifiManager wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediapad");
		// Checked once here; without WAKE_LOCK, the acquire and release helpers do nothing.
		if(this.context.getPackageManager().checkPermission("android.permission.WAKE_LOCK", this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			hasWakeLockPermission = true;
		} else {
			hasWakeLockPermission = false;
		}
	}
	
	/**
	 * The Context from the first call is kept for the life of the process, and later arguments are
	 * ignored.
	 */
	public synchronized static NetworkMonitor getInstance(Context context) {
		if(instance == null) {
			instance = new NetworkMonitor(context);
		}
		return instance;
	}
	
	public void addListener(NetworkChangeListener listener) {
		// Does nothing before register(). A newly added listener gets the current pair at once, so
		// it need not wait for the next change.
		if((started) && (!listeners.contains(listener))) {
			listeners.add(listener);
			listener.onNetworkChanged(networkType, networkStatus);
		}
	}
	
	/**
	 * Only the status is checked, so any type whose status is STATE_CONNECTED counts.
	 */
	public boolean isConnected() {
		synchronized(lock) {
			return networkStatus == NetworkUtil.STATE_CONNECTED;
		}
	}
	
	public void register() {
		if(!started) {
			started = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(receiver, filter);
		}
	}

	public void unregister() {
		if (started) {
			started = false;
			listeners.clear();
			// Drops messages the receiver has already posted, so none is dispatched after
			// unregistering.
			handler.removeCallbacksAndMessages(null);
			context.unregisterReceiver(receiver);
		}
	}
	
	private void dispatchConnectivityStatus(int type, int status) {
		synchronized(lock) {
			previousNetworkType = this.networkType;
			previousNetworkStatus = this.networkStatus;
			networkType = type;
			networkStatus = status;
			Logger.log(TAG, "dispatchConnecvitivyStatus, mPreviousNetworkType:" + previousNetworkType + ", mPreviousNetworkStatus:" +  previousNetworkStatus + ", mNetworkType:" + networkType + ", mNetworkStatus:" + networkStatus);
			// Example: the stored pair is (TYPE_WIFI_CODE, STATE_CONNECTED) and a repeat broadcast
			// brings the same pair, so no one is notified. A later no-connection broadcast gives
			// (TYPE_WIFI_CODE, STATE_DISCONNECTED) and notifies every listener.
			if(previousNetworkType != networkType || previousNetworkStatus != networkStatus) {
				for (NetworkChangeListener listener : listeners) {
					listener.onNetworkChanged(networkType, networkStatus);
				}
			} 
		}
	}
	
	public boolean isWifiConnected() {
		synchronized(lock) {
			return networkType == NetworkUtil.TYPE_WIFI_CODE && networkStatus == NetworkUtil.STATE_CONNECTED;
		}
	}
	
	private void acquireWifiLock() {
		// isWifiConnected() reads the pair stored by dispatch, so onResume while on mobile data
		// takes no lock. WifiLock is reference-counted by default, so the isHeld check keeps
		// acquires and releases one to one.
		if(this.hasWakeLockPermission && isWifiConnected()) {
			if(!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		}
	}
	
	private void releaseWifiLock() {
		if(this.hasWakeLockPermission) { 
			if(wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}

	@Override
	public void onResume() {
		resumed = true;
		acquireWifiLock();
	}

	@Override
	public void onPause() {
		resumed = false;
		releaseWifiLock();
	}

	@Override
	public void onStop() {
		resumed = false;
		releaseWifiLock();
	}
}
