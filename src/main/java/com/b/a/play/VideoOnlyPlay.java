/*
 * A video-only play with no page id. It builds its own PlaybackTracker tagged "vopl" and otherwise
 * only narrows argument types or passes calls through to BasePlay.
 */
package com.b.a.play;

import android.content.Context;

import com.b.a.buffer.PlaybackTracker;
import com.b.a.info.VideoInfo;
import com.b.a.info.VideoState;
import com.b.a.player.PositionPlayback;

public class VideoOnlyPlay extends BasePlay {
	public VideoOnlyPlay(String playId, String appId, String channel, VideoInfo video, PositionPlayback player, Context context) {
		super(playId, null, appId, channel, video, new PlaybackTracker(playId, null, appId, channel, video, player, "vopl", context), context);
	}
	
	public void applyState(Boolean success, VideoState state) {
		super.applyState(success, state);
	}
	
	@Override
	public void cancel(String reason) {
		super.cancel(reason);
	}
}
