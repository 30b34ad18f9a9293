/*
 * Adds a live position read to PlaybackInfo, for video-only and ad plays.
 */
package com.b.a.player;

public interface PositionPlayback extends PlaybackInfo {
	public double getCurrentPosition();
}
