/*
 * A single-frame play with no page id. It builds its own PlaybackTracker tagged "sfpl" and
 * otherwise only narrows argument types or passes calls through to BasePlay.
 */
package com.b.a.play;

import android.content.Context;

import com.b.a.buffer.PlaybackTracker;
import com.b.a.info.AudioState;
import com.b.a.info.VideoInfo;
import com.b.a.player.TimedPlayback;

public class SingleFramePlay extends BasePlay {
	public SingleFramePlay(String playId, String appId, String channel, VideoInfo video, TimedPlayback player, Context context) {
		super(playId, null, appId, channel, video, new PlaybackTracker(playId, null, appId, channel, video, player, "sfpl", context), context);
	}
	
	public void applyState(Boolean success, AudioState state) {
		super.applyState(success, state);
	}
	
	@Override
	public void cancel(String reason) {
		super.cancel(reason);
	}
}
