/*
 * Receives the NetworkUtil type and status codes whenever the stored pair changes.
 */
package com.mirevio.pad.connectivity;

public interface NetworkChangeListener {
	public void onNetworkChanged(int networkType, int networkStatus);
}
