/*
 * Base for every kind of play: it holds the play's ids and a PlaybackTracker and forwards almost
 * every call to that tracker. A play is started, receives its open result through applyState,
 * reports events and segments while running, and ends through finish. finish sets the finished
 * flag, asks the shared Tracker to dispatch and drop this play, then finishes the tracker. Ad
 * plays are created from a running play through loadAdVideo, which links the two by page id.
 */
package com.b.a.play;

import android.content.Context;

import com.player.core.Tracker;
import com.b.a.buffer.PendingRequest;
import com.b.a.buffer.PlaybackTracker;
import com.b.a.info.ItemState;
import com.b.a.info.VideoInfo;
import com.b.a.player.PositionPlayback;
import com.b.a.util.IdGenerator;
import com.b.a.util.Logger;

public class BasePlay {
	private String playId;
	private String pageId;
	private String appId;
	private String channel;
	
	private Boolean finished;
	private Context context;
	
	protected PlaybackTracker player;
	
	public BasePlay(String playId, String pageId, String appId, String channel, VideoInfo video, PlaybackTracker player, Context context) {
		super();
		
		this.playId = null;
		this.pageId = null;
		this.appId = null;
		this.channel = null;
		this.finished = false;
		this.player = null;
		this.context = null;
		
		// A null video is only logged; construction still completes with the other arguments.
		if (video == null) {
			Logger.error("Error", "Parameter videoInfo should not be null.");
		}
		
		this.playId = playId;
		this.pageId = pageId;
		this.appId = appId;
		this.channel = channel;
		this.player = player;
		this.context = context;
	}
	
	public void loadVideo(VideoInfo video) {
		this.player.setVideoInfo(video);
	}
	
    public AdPlay loadAdVideo(VideoInfo video, PositionPlayback adPlayer, int playState) {
		if (video == null) {
			Logger.error("Error", "NewVideoAdPlay's parameter:VideoInfo should not be null.");
		}
		
		// The ad play gets a fresh id, and this play's id becomes its page id, which links the two
		// plays.
		String playId = IdGenerator.generateId();
		AdPlay adPlay = new AdPlay(playId, this.playId, this.appId, this.channel, video, adPlayer, this.context);
		// Registration uses the same id that the ad play's finish later passes to
		// dispatchAndRemove.
		Tracker.getInstance(appId, channel, context).registerTracker(playId, adPlay);
		
		// The ad is also queued on this play's tracker as an unsent request. Its url holds the ad
		// play id and its payload is the ad video.
		PendingRequest aPr = new PendingRequest();
		aPr.url = playId;
		aPr.payload = video;
		aPr.sent = false;
		
		this.player.addSegment(aPr);
		
		return adPlay;
	}
	
	public void start() {
		// Calling start again after loading has begun does nothing.
		if (!this.player.isStarted()) {
			this.player.beginLoading();
		}
	}
	
	public void applyState(Boolean success, ItemState state) {
		// The open result is used only before the tracker has started; later calls are ignored.
		// The success flag is unboxed, so a null value throws NullPointerException.
		if (!this.player.isStarted()) {
			if (success) {
				this.player.setBitrateInfo(state);
				this.player.openSuccess();
			} else {
				this.player.onPlayError();
			}
		}
	}
	
	public Boolean isPlaying() {
		return this.player.isStarted();
	}
	
	public void cancel(String reason) {
		this.player.setPlayState(reason);
	}
	
    public void setMuted(boolean isMuted) {
		this.player.setSendMode(isMuted);
	}
	
	public void setSource(String source) {
		this.player.setChannel(source);
	}
	
	public void setSourceUrl(String url) {
		this.player.setProductId(url);
	}
	
	/**
	 * Makes the same tracker call as reportEvent(streamId), with "-" placeholders and flag 1.
	 */
	public Boolean checkCache(String streamId) {
		return this.player.reportEvent(streamId, "-", "-", 1);
	}
	
	public boolean reportEvent(String key, String value, String message, int flag) {
		return this.player.reportEvent(key, value, message, flag);
	}
	
	/**
	 * The shorter overloads fill each missing argument with "-" and each missing flag with 1.
	 */
	public boolean reportEvent(String key, String value) {
		return this.player.reportEvent(key, value, "-", 1);
	}
	
	public boolean reportEvent(String key, int flag) {
		return this.player.reportEvent(key, "-", "-", flag);
	}
	
	public boolean reportEvent(String key) {
		return this.player.reportEvent(key, "-", "-", 1);
	}
	
	public int startSegment(String streamId, String type, String message, int flag) {
        return this.player.startSegment(streamId, type, message, flag);
	}
	
	public int startSegment(String streamId, int flag) {
        return this.player.startSegment(streamId, "-", "-", flag);
	}
	
	/**
	 * Makes the same tracker call as startSegment(streamId, 1).
	 */
	public int getIntCount(String streamId) {
        return this.player.startSegment(streamId, "-", "-", 1);
	}
	
	public int startSegment(String streamId, String type) {
        return this.player.startSegment(streamId, type, "-", 1);
	}
	
	public boolean endSegment(int index) {
		return this.player.endSegment(index);
	}
	
	public Boolean getStringValue(String type) {
		return this.player.reportMessage(type);
	}

	public void updateSegment(String key, Boolean value) {
		this.player.updateSegment(key, value);
	}
	
	/**
	 * Ends the play with stop set to true; nothing here starts it again.
	 */
	public void restart() {
		this.finish(true);
	}
	
	public void finish(Boolean stop) {
		// The flag is set first, so isFinished already reports true during the Tracker and tracker
		// calls that follow.
		this.finished = true;
		Tracker.getInstance(this.appId, this.channel, this.context).dispatchAndRemove(this.playId, this.pageId, stop);
		
		this.player.finish(stop);
	}
	
	public Boolean isFinished() {
		return this.finished;
	}
	
	public String getPlayId() {
		return this.playId;
	}
}
