/*
 * Names the playback states as string constants. LoggingMediaPlayer tests EVENT_BUFFERING by name
 * in logEvent and passes the same literal strings to its reporter elsewhere.
 */
package com.player.core;

public interface PlaybackEvents {
	
	public static final String EVENT_BUFFERING = "buffering";
  public static final String EVENT_ELSE = "else";
  public static final String EVENT_ERROR_END = "error_end";
  public static final String EVENT_INITIALIZED = "initialized";
  public static final String EVENT_PAUSED = "paused";
  public static final String EVENT_PLAYING = "playing";
  public static final String EVENT_PREPARING = "preparing";
  public static final String EVENT_SEEKING = "seeking";
  public static final String EVENT_STOPPED = "stopped";
  
}
