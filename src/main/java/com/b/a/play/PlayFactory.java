/*
 * Builds the play that matches a type tag, giving each one a freshly generated id and a player
 * cast to the interface that play needs.
 */
package com.b.a.play;

import android.content.Context;

import com.b.a.info.VideoInfo;
import com.b.a.player.PlaybackInfo;
import com.b.a.player.PositionPlayback;
import com.b.a.player.TimedPlayback;
import com.b.a.player.VideoPlayback;
import com.b.a.util.IdGenerator;

public class PlayFactory {
	public static BasePlay create(String type, String appId, String channel, VideoInfo video, PlaybackInfo player, Context context) {
		BasePlay object = null;
		
		// Unknown tags return null, and a null tag throws NullPointerException. A player that does
		// not implement the interface the chosen play needs throws ClassCastException.
		if (type.equals("vopl")) {
			object = new VideoOnlyPlay(IdGenerator.generateId(), appId, channel, video, (PositionPlayback)player, context);
		} else if (type.equals("lvpl")) {
			object = new ListVideoPlay(IdGenerator.generateId(), appId, channel, video, (VideoPlayback)player, context);
		} else if (type.equals("sfpl")) {
			object = new SingleFramePlay(IdGenerator.generateId(), appId, channel, video, (TimedPlayback)player, context);
		} else if (type.equals("adpl")) {
			// Ad plays created here take the video's desc as their page id.
			object = new AdPlay(IdGenerator.generateId(), video.desc, appId, channel, video, (PositionPlayback)player, context);
		}
		
		return object;
	}
}
