/*
 * Wraps a MediaPlayer for list video plays and holds a caller-set position and duration. Duration
 * is -1 until set.
 */
package com.b.a.player;

import android.media.MediaPlayer;

public class SimplePlayer implements VideoPlayback {
	private MediaPlayer player;
	
	private double position;
	private double duration;
	
	public SimplePlayer(MediaPlayer player) {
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
}
