/*
 * Passes a PlaybackTracker to PlayerState, and both overrides forward the context string to the
 * superclass unchanged.
 */
package com.b.a.buffer;

class ForwardingTrackerA extends PlayerState {
	public ForwardingTrackerA(PlaybackTracker playerA) {
		super(playerA);
	}

	@Override
	public void beginHandle(String currentContext) {
		super.beginHandle(currentContext);
	}

	@Override
	public void endHandle(String currentContext) {
		super.endHandle(currentContext);
	}
}
