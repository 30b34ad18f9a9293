/*
 * Video item state that adds a duration, which is -1 until set.
 */
package com.b.a.info;

public class VideoState extends ItemState {
	public double duration;
	
	public VideoState() {
		super();
		
		this.duration = -1;
	}
}
