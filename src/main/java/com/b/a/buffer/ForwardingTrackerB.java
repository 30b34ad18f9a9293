/*
 * Hands a PlaybackTracker to PlayerState; beginHandle and endHandle just forward the context
 * string to the superclass as given.
 */
package com.b.a.buffer;

class ForwardingTrackerB extends PlayerState {
	public ForwardingTrackerB(PlaybackTracker playerB) {
		super(playerB);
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
