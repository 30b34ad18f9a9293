/*
 * Adds a wall-clock time to PlaybackInfo, for single-frame plays.
 */
package com.b.a.player;

import java.util.Date;

public interface TimedPlayback extends PlaybackInfo {
	public Date getTime();
}
