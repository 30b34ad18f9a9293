package app.media.player.core;

/**
 * What a TrackSource tells about its track.
 */
public interface TrackInfo {
}
