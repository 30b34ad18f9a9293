/*
 * Declares a callback contract with two no-argument void hooks, onPrepared and onCompleted.
 */
package com.mirevio.pad.activity;

public interface ActivityCallback {
	public void onPrepared();
	public void onCompleted();
}
