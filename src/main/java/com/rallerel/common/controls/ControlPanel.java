package com.rallerel.common.controls;

/**
 * A control panel that ImgoPlayer shows over the video.
 */
public interface ControlPanel {

	void attach(VideoControl player, PlaybackController controller);

	void setTitle(String title);

	void setPanelListener(PanelListener listener);

	boolean isShowing();

	void show();

	void hide();

	void resetHideTimer();

	/**
	 * Moves the progress bar by a fraction of its length, without seeking the player.
	 */
	void updateSeek(float fraction, boolean seeking);

	float getSeekFraction();

	void setBatteryLevel(int level);

	void setFullScreen(boolean fullScreen);

	public static interface PanelListener {
		void onSeekStart();

		void onSeekProgress(int progress);

		void onSeekEnd();
	}
}
