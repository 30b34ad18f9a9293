/*
 * A play for list videos with no page id. It builds its own PlaybackTracker tagged "lvpl" and
 * otherwise only narrows argument types or passes calls through to BasePlay.
 */
package com.b.a.play;

import android.content.Context;

import com.b.a.buffer.PlaybackTracker;
import com.b.a.info.ImageState;
import com.b.a.info.VideoInfo;
import com.b.a.player.VideoPlayback;

public class ListVideoPlay extends BasePlay {
	public ListVideoPlay(String playId, String appId, String channel, VideoInfo video, VideoPlayback player, Context context) {
		super(playId, null, appId, channel, video, new PlaybackTracker(playId, null, appId, channel, video, player, "lvpl", context), context);
	}
	
	public void applyState(Boolean success, ImageState state) {
		super.applyState(success, state);
	}
	
	@Override
	public void cancel(String reason) {
		super.cancel(reason);
	}
}
