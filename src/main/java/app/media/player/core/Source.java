package app.media.player.core;

/**
 * A channel of the player core that codecs and streams read from; TrackSource extends it.
 */
public interface Source {
}
