/*
 * A Source that also exposes its track metadata, with a kind constant.
 */
package app.codec;

import app.media.player.core.Source;
import app.media.player.core.TrackInfo;

public interface TrackSource extends Source {
	public static final short KIND_TRACK = 13;
	public TrackInfo getTrackInfo();
}
