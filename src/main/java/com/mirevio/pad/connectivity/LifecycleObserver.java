/*
 * Lifecycle callbacks that NetworkMonitor uses to take or drop its Wi-Fi lock.
 */
package com.mirevio.pad.connectivity;

public interface LifecycleObserver {
	
	public void onResume();
	
	public void onPause();
	
	public void onStop();
}
