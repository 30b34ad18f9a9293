package com.rallerel.imgo.vast;

/**
 * Called by CountDown on the UI thread every 500 ms while it runs.
 */
public interface CountDownListener {
	void onTick();
}
