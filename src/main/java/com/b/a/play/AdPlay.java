/*
 * A play for an ad video. It builds its own PlaybackTracker tagged "adpl" and records the id of
 * the play it runs inside as its page id. Its methods only narrow the argument type or pass calls
 * through to BasePlay.
 */
package com.b.a.play;

import android.content.Context;

import com.b.a.buffer.PlaybackTracker;
import com.b.a.info.VideoInfo;
import com.b.a.info.VideoState;
import com.b.a.player.PositionPlayback;

public class AdPlay extends BasePlay {
	public AdPlay(String adPlayId, String pageId, String appId, String channel, VideoInfo adVideoInfo, PositionPlayback adPlayer, Context context) {
		super(adPlayId, pageId, appId, channel, adVideoInfo, new PlaybackTracker(adPlayId, pageId, appId, channel, adVideoInfo, adPlayer, "adpl", context), context);
	}
	
	public void applyState(Boolean success, VideoState state) {
		super.applyState(success, state);
	}
	
	@Override
	public void cancel(String reason) {
		super.cancel(reason);
	}
}
