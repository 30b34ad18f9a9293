package com.rallerel.common.controls;

import android.media.MediaPlayer;

/**
 * The player core inside ImgoPlayer (VideoView2 or ArcVideoView), as ImgoPlayer and the control
 * panels drive it.
 */
public interface VideoControl {

	void setSurfaceListener(SurfaceListener listener);

	void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

	void setOnErrorListener(MediaPlayer.OnErrorListener listener);

	void setOnInfoListener(MediaPlayer.OnInfoListener listener);

	void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);

	void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

	void setPlayListener(PlayListener listener);

	void setPauseListener(PauseListener listener);

	/**
	 * Opens the path on a new player.
	 */
	void setVideoPath(String path);

	/**
	 * Opens the path on the player already there.
	 */
	void openPath(String path);

	void setVideoSize(int width, int height);

	void start();

	void pause();

	void seekTo(int msec);

	boolean isPlaying();

	int getDuration();

	int getCurrentPosition();

	boolean isInPlaybackState();

	boolean isCompleted();

	int getBufferPercentage();

	/**
	 * Stops and resets the player, keeping it for a new source.
	 */
	void stopPlayback();

	void release();

	public static interface SurfaceListener {
		void onSurfaceCreated();

		void onSurfaceChanged();

		void onSurfaceDestroyed();
	}

	public static interface PlayListener {
		void onPlay();
	}

	public static interface PauseListener {
		void onPause();
	}
}
