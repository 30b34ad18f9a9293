// Stand-in for com.b.a.buffer.PlayerState of the video-play tracker SDK, whose core is not in the
// tree: a handler that PlaybackTracker begins and ends around a stretch of playback (BufferTimer
// times buffering and loading with it).
package com.b.a.buffer;

class PlayerState {
	protected PlaybackTracker tracker;

	public PlayerState(PlaybackTracker tracker) {
		this.tracker = tracker;
	}

	/** playhead: the position in seconds when the stretch begins. */
	public void beginHandle(String playhead) {
	}

	public void endHandle(String playhead) {
	}
}
