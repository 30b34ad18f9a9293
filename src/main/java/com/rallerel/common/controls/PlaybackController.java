package com.rallerel.common.controls;

/**
 * What a control panel asks of the player that holds it (ImgoPlayer).
 */
public interface PlaybackController {

	boolean isFullScreen();

	boolean isScreenLocked();

	void toggleFullScreen();

	void setLock(boolean lock);

	void onControllerEvent();
}
