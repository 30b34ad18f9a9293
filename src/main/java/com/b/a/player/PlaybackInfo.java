/*
 * Read access to a player's position and duration, extended by each playback interface.
 */
package com.b.a.player;

public interface PlaybackInfo {
	public double getPosition();
	public double getDuration();
}
