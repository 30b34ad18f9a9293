// Stand-in for the ArcSoft native player (com.arcsoft.MediaPlayer.ArcMediaPlayer). The real one
// decodes through native libraries; this one plays on the platform MediaPlayer it extends and
// carries the extra members ArcVideoView calls.
package com.arcsoft.MediaPlayer;

import android.media.MediaPlayer;

public class ArcMediaPlayer extends MediaPlayer {

	public interface onMessageListener {
		boolean onMessage(MediaPlayer mp, int info, int level);
	}

	private boolean hardware;
	private int bufferingPercent;

	/** The engine's configuration file; the platform player needs none. */
	public void setConfigFile(String path) {
	}

	/** An engine setting by id; the platform player has no such settings. */
	public void setConfig(int id, int value) {
	}

	public void setHardwareMode(boolean hardware) {
		this.hardware = hardware;
	}

	public boolean isHardware() {
		return hardware;
	}

	public int getCurrentBufferingPercent() {
		return bufferingPercent;
	}

	@Override
	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		super.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferingPercent = percent;
				if (listener != null) {
					listener.onBufferingUpdate(mp, percent);
				}
			}
		});
	}

	/** The platform player sends no engine messages. */
	public boolean setOnMessageListener(onMessageListener listener) {
		return true;
	}
}
