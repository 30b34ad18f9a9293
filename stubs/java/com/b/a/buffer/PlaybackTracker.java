// Stand-in for com.b.a.buffer.PlaybackTracker, the missing core of the video-play tracker SDK
// whose plays (com.b.a.play) and config are in the tree. It follows one play through loading,
// opening, state changes, events and timed segments, keeps its numbers in a PlaybackStats session
// (loading and buffering timed by BufferTimer), and sends each step as a beacon: an HTTP GET with
// the values as query parameters to every report host BufferConfig names, on a background thread.
// Only plays that BufferConfig.shouldSample admits send beacons.
package com.b.a.buffer;

import android.content.Context;

import com.b.a.config.BufferConfig;
import com.b.a.info.CachedItem;
import com.b.a.info.ItemState;
import com.b.a.info.VideoInfo;
import com.b.a.player.PlaybackInfo;
import com.b.a.util.Logger;
import com.player.core.Tracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlaybackTracker {
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	/** "initialized", "preparing", "opened", "error", then the play's states ("playing", "paused",
	 * "buffering", "seeking", "stopped"), "finished" at the end. */
	public String state = "initialized";

	private final String playId;
	private final String pageId;
	private final String appId;
	private String channel;
	private String productId;
	private VideoInfo video;
	private final PlaybackInfo player;
	private final String mode;
	private final Context context;
	private final boolean sampled;
	private final PlaybackStats session;

	private boolean started;
	private boolean visible = true;
	private PlayerState timer;
	private int nextSegment;
	private final Map<Integer, CachedItem> segments = new HashMap<Integer, CachedItem>();

	public PlaybackTracker(String playId, String pageId, String appId, String channel, VideoInfo video,
			PlaybackInfo player, String mode, Context context) {
		this.playId = playId;
		this.pageId = pageId;
		this.appId = appId;
		this.channel = channel;
		this.video = video;
		this.player = player;
		this.mode = mode;
		this.context = context;
		this.sampled = BufferConfig.shouldSample(playId);
		this.session = new PlaybackStats(mode);
		this.session.sessionId = playId;
		setVideoInfo(video);
	}

	PlaybackStats getSession() {
		return session;
	}

	public void setVideoInfo(VideoInfo video) {
		this.video = video;
		session.info = video;
		if (video != null) {
			session.videoId = video.videoId;
			session.videoTitle = video.title;
		}
	}

	/** A child play (an ad) queued under this one; updateSegment marks it done. */
	public void addSegment(PendingRequest request) {
		session.clipList.add(request);
	}

	/** True once the open has been reported, successful or not. */
	public Boolean isStarted() {
		return started;
	}

	public void beginLoading() {
		state = "preparing";
		beginTimer();
		send("load", null);
	}

	/** What the player reported on opening (a VideoState carries the duration). */
	public void setBitrateInfo(ItemState info) {
		session.setMediaInfo(info);
	}

	public void openSuccess() {
		endTimer();
		started = true;
		state = "opened";
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("lt", String.valueOf(session.startOffset));
		send("open", values);
	}

	public void onPlayError() {
		endTimer();
		started = true;
		state = "error";
		send("error", null);
	}

	/** Buffering is timed until the next state; playing time counts while "playing". */
	public void setPlayState(String newState) {
		if ("buffering".equals(state)) {
			endTimer();
		}
		if ("playing".equals(newState)) {
			session.startPlayTimer();
		} else {
			session.stopPlayTimer();
		}
		state = newState;
		if ("buffering".equals(newState)) {
			beginTimer();
		}
		send("state", null);
	}

	/** false while the play is out of sight; beacons carry it. */
	public void setSendMode(boolean visible) {
		this.visible = visible;
		send("visibility", null);
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean reportEvent(String key, String value, String message, int flag) {
		session.incrementCount(key);
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("ek", key);
		values.put("ev", value);
		values.put("em", message);
		values.put("ef", String.valueOf(flag));
		return send("event", values);
	}

	/** Starts timing a segment; endSegment with the returned index reports it. */
	public int startSegment(String streamId, String type, String message, int flag) {
		int index = nextSegment++;
		CachedItem item = new CachedItem(streamId, type, message, flag);
		segments.put(index, item);
		session.putOpenRecord(index, item);
		return index;
	}

	public boolean endSegment(int index) {
		CachedItem item = segments.remove(index);
		if (item == null) {
			return false;
		}
		session.removeOpenRecord(index);
		long millis = new Date().getTime() - item.getTimestamp().getTime();
		session.addRecord(item, millis);
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("sk", item.getKey());
		values.put("sp", item.getPath());
		values.put("sm", item.getName());
		values.put("sf", String.valueOf(item.getType()));
		values.put("sd", String.valueOf(millis));
		return send("segment", values);
	}

	public Boolean reportMessage(String message) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("msg", message);
		return send("message", values);
	}

	/** Marks the queued child play key as done (value) and reports it. */
	public void updateSegment(String key, Boolean value) {
		PendingRequest request = session.findClip(key);
		if (request != null) {
			request.sent = value;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("child", key);
		values.put("done", String.valueOf(value));
		send("child", values);
	}

	/** Ends the play and reports its totals; stop tells a stopped play from one that ran out. */
	public void finish(Boolean stop) {
		endTimer();
		session.stopPlayTimer();
		state = "finished";
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("stop", String.valueOf(stop));
		values.put("played", String.valueOf(session.getPlayedSeconds()));
		values.put("bc", String.valueOf(session.getDurations().size()));
		values.put("bt", String.valueOf(session.sumDurations()));
		values.put("lt", String.valueOf(session.startOffset));
		values.put("clip", session.getUnfinishedClipName());
		send("end", values);
	}

	private void beginTimer() {
		endTimer();
		timer = new BufferTimer(this);
		timer.beginHandle(String.valueOf(position()));
	}

	private void endTimer() {
		if (timer != null) {
			timer.endHandle(String.valueOf(position()));
			timer = null;
		}
	}

	private double position() {
		try {
			return player != null ? player.getPosition() : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	private double duration() {
		try {
			return player != null ? player.getDuration() : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Queues the beacon of one step; false when this play is not sampled. */
	private boolean send(String type, Map<String, String> extra) {
		if (!sampled) {
			return false;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("t", type);
		values.put("m", mode);
		values.put("app", appId);
		values.put("ch", channel);
		values.put("pid", playId);
		values.put("pg", pageId);
		values.put("cid", Tracker.getInstance(appId, channel, context).getCookieId());
		values.put("seq", String.valueOf(session.sequence++));
		if (video != null) {
			values.put("vid", video.videoId);
			values.put("vt", video.title);
			values.put("vu", productId != null ? productId : video.url);
			values.put("vc", video.category);
			values.put("vx", session.buildStatString());
		}
		values.put("st", state);
		values.put("pos", String.valueOf(position()));
		values.put("dur", String.valueOf(duration()));
		values.put("vis", visible ? "1" : "0");
		values.put("pf", Tracker.getPlatformName());
		values.put("ptag", Tracker.getPlaceholderTag());
		values.put("pact", Tracker.getPlaceholderAction());
		values.put("os", SystemInfo.getOsVersion());
		values.put("geo", GeoLocator.getGeography(context));
		values.put("sv", BufferConfig.VERSION);
		if (extra != null) {
			values.putAll(extra);
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		for (final String host : BufferConfig.getHosts()) {
			final String url = host + "?" + query;
			sender.execute(new Runnable() {
				@Override
				public void run() {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setConnectTimeout(5 * 1000);
						connection.setReadTimeout(5 * 1000);
						connection.getResponseCode();
						connection.disconnect();
					} catch (Exception e) {
						Logger.error("Beacon", url + " " + e);
					}
				}
			});
		}
		if (Tracker.logListener != null) {
			Tracker.logListener.onLog(query.toString());
		}
		return true;
	}

	private static String encode(String value) {
		try {
			return value == null ? "-" : URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "-";
		}
	}
}
