/*
 * Wraps a MediaPlayer for single-frame plays and holds a duration, position and time supplied by
 * callers. The getters return these stored values, not values read from the MediaPlayer. Duration
 * is -1 and time is null until set.
 */
package com.b.a.player;

import android.media.MediaPlayer;

import java.util.Date;

public class DatedPlayer implements TimedPlayback {
	private MediaPlayer player;
	
	private double duration;
	private double position;
	private Date time;
	
	public DatedPlayer(MediaPlayer player) {
		this.position = 0.0;
		this.duration = -1.0;
		this.time = null;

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
	
	@Override
	public Date getTime() {
		return this.time;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}
}
