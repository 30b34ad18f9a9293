/*
 * Wraps a MediaPlayer for video-only and ad plays. Duration and position are stored values set by
 * callers, while getCurrentPosition reads the MediaPlayer directly.
 */
package com.b.a.player;

import android.media.MediaPlayer;

public class PositionPlayer implements PositionPlayback {
	private MediaPlayer player;
	
	private double duration;
	private double position;
	
	public PositionPlayer(MediaPlayer player) {
		this.position = 0.0;
		this.duration = -1.0;

		this.player = player;
	}
	
	public MediaPlayer getPlayer() {
		return this.player;
	}
	
	@Override
	public double getDuration() {
		return this.duration;
	}
	
	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	@Override
	public double getPosition() {
		return this.position;
	}
	
	public void setPosition(double position) {
		this.position = position;
	}
	
	// current position of the media player in seconds, -1 when unavailable
	@Override
	public double getCurrentPosition() {
		double result = -1.0;
		if (this.player != null) {
			try {
				// Converts milliseconds to seconds; for example, 2500 gives 2.5. Any exception
				// leaves the result at -1.
				result = (double)this.player.getCurrentPosition() / 1000.0;
			} catch (Exception e) {
				// do nothing
			}
		}
		
		return result;
	}
}
