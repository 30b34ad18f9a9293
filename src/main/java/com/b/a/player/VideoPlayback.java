/*
 * Marker type for players of list video plays; it adds nothing to PlaybackInfo.
 */
package com.b.a.player;

public interface VideoPlayback extends PlaybackInfo {
}
