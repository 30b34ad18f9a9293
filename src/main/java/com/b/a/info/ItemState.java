/*
 * Base playback state for the audio, image and video state types. It holds an enabled switch plus
 * a position and a length, and starts enabled with both numbers at 0.
 */
package com.b.a.info;

public class ItemState {
	private Boolean enabled;
	
	private int position;
	private int length;
	
	public ItemState() {
		super();
		
		this.position = 0;
		this.enabled = true;
		this.length = 0;
	}
	
	public Boolean getEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(Boolean value) {
		this.enabled = value;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return this.position;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public int getLength() {
		return this.length;
	}
}
