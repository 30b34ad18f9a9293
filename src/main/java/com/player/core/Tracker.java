package com.player.core;

import android.content.Context;

import com.b.a.buffer.GeoLocator;
import com.b.a.config.BufferConfig;
import com.b.a.info.VideoInfo;
import com.b.a.play.BasePlay;
import com.b.a.play.ListVideoPlay;
import com.b.a.play.SingleFramePlay;
import com.b.a.play.VideoOnlyPlay;
import com.b.a.player.PositionPlayback;
import com.b.a.player.TimedPlayback;
import com.b.a.player.VideoPlayback;
import com.b.a.storage.PrefsManager;
import com.b.a.util.IdGenerator;
import com.b.a.util.Logger;

import java.util.HashMap;

/**
 * A Tracker object designates a customer in the video tracking scheme.
 * You can have as many Tracker objects as you have customers or end users.
 * Every Tracker instance has a unique ID, which is integrated into the tracking paradigm.
 * You can bind a Tracker object to a VideoTracker in order to handle sessions.
 */
public class Tracker {

    public interface LogListener {
        public void onLog(String msg);
    }

    /**
     * Singleton instance map.
     */
    private static HashMap<String, Tracker> instances = new HashMap<String, Tracker>();

    private String appId = null;
    private String sourceName = null;
    private String instanceKey = "";
    private String cookieId = null;

    private HashMap<String, BasePlay> listeners = null;

    /**
     * Static, and every constructor overwrites it, so all trackers share the context of the one
     * created most recently.
     */
    private static Context appContext;

    private Tracker(Context context) {
        this.listeners = new HashMap<String, BasePlay>();
        this.appContext = context;
    }

    /**
     * Returns the Tracker for the given app id and source, creating it on first use.
     *
     * @param appId
     * @param source
     * @param context
     * @return the shared Tracker for this app id and source
     */
    public static Tracker getInstance(String appId, String source, Context context) {
        // For example, appId "app" and source "web" give "app--web". A null part becomes the text
        // "null".
        String key = appId + "--" + source;
        // Later calls with the same key return the existing Tracker and ignore the context
        // argument.
        if (!instances.containsKey(key)) {
            Tracker t = new Tracker(context);
            t.appId = appId;
            t.sourceName = source;
            t.instanceKey = key;
            t.initSdk();
            instances.put(key, t);
        }
        return instances.get(key);
    }


    /**
     * These setters forward to BufferConfig statically, so they affect every Tracker rather than
     * one instance.
     */
    public static void setSampleRate(double sampleRate) {
        BufferConfig.setBufferRatio(sampleRate);
    }

    public static void setTagFilters(String[] filters) {
        BufferConfig.setHosts(filters);
    }

    public static void setLogLevel(int logLevel)
    {
        BufferConfig.setCurrentInterval(logLevel);
    }

    public static void setBufferSize(int bufferSize)
    {
        BufferConfig.setSampleInterval(bufferSize);
    }

    /**
     * Returns null when videoInfo or its videoId is null. Otherwise the new tracker is registered
     * under a freshly generated id.
     */
    public ListVideoPlay createAdTracker(VideoInfo videoInfo, VideoPlayback info)
    {
        ListVideoPlay tracker = null;
        if(videoInfo != null && videoInfo.videoId != null) {
            String id = IdGenerator.generate();
            tracker = new ListVideoPlay(id,this.appId, this.sourceName, videoInfo, info,appContext);
            this.registerTracker(id,tracker);
        }
        return tracker;
    }

    public VideoOnlyPlay createVodTracker(VideoInfo videoInfo, PositionPlayback info)
    {
        VideoOnlyPlay tracker = null;
        if(videoInfo != null && videoInfo.videoId != null) {
            String id = IdGenerator.generate();
            tracker = new VideoOnlyPlay(id,this.appId, this.sourceName, videoInfo, info,appContext);
            this.registerTracker(id,tracker);
        }
        return tracker;
    }

    public SingleFramePlay createLiveTracker(VideoInfo videoInfo, TimedPlayback info)
    {
        SingleFramePlay tracker = null;
        if(videoInfo != null && videoInfo.videoId != null) {
            String id = IdGenerator.generate();
            tracker = new SingleFramePlay(id,this.appId, this.sourceName, videoInfo, info,appContext);
            this.registerTracker(id,tracker);
        }
        return tracker;
    }

    public void registerTracker(String infoId,BasePlay tracker)
    {
        this.listeners.put(infoId,tracker);
    }

    /**
     * Finishes the tracker stored under id, but removes the entry under parentId. When the two
     * differ, the entry under id stays.
     */
    public void dispatchAndRemove(String parentId,String id,Boolean isErrorEnd)
    {
        if(id != null && this.listeners.get(id) != null) {
            this.listeners.get(id).updateSegment(parentId, isErrorEnd);
        }
        this.listeners.remove(parentId);
    }


    public String getCookieId() {
        // The id is stored in preferences per instanceKey, so it persists per app id and source.
        // On an exception the error is logged and the field keeps whatever was set, possibly null.
        if (this.cookieId == null || this.cookieId.isEmpty()) {
            try {
                String existingId = PrefsManager.getInstance(this.instanceKey, this.appContext).get("_GVD_TRACKER_CookieIDKey");
                if (existingId == null) {
                    this.cookieId = IdGenerator.generate();
                    PrefsManager.getInstance(this.instanceKey, this.appContext).put("_GVD_TRACKER_CookieIDKey", this.cookieId);
                } else {
                    this.cookieId = existingId;
                }
            } catch (Exception e2) {
                Logger.error("GetCookie", e2.getLocalizedMessage());
            }
        }
        return this.cookieId;
    }

    private void initSdk() {
        GeoLocator.loadGeoFromStore(this.appContext);
    }

    /**
     * Return the app id
     * @return the app id
     */
    public String getAppId()
    {
        return this.appId;
    }

    /**
     * Return the source name
     * @return the source name
     */
    public String getSourceName()
    {
        return this.sourceName;
    }

    /**
     * Return the instance key
     * @return the instance key
     */
    public String getInstanceKey()
    {
        return this.instanceKey;
    }

    /**
     * Defaults to 'Android'.
     *
     * @param pName
     */
    public static void setPlatformName(String pName) {
        // Static, so the value is shared by all trackers.
        Tracker.platformName = pName;
    }

    public static String getPlatformName() {
        return Tracker.platformName;
    }

    private static String platformName = "Android";

    /**
     * Defaults to "-".
     *
     * @param pTag
     */
    public static void setPlaceholderTag(String pTag) {
        Tracker.placeholderTag = pTag;
    }

    public static String getPlaceholderTag() {
        return Tracker.placeholderTag;
    }

    private static String placeholderTag = "-";

    /**
     * Defaults to "-".
     *
     * @param pAction
     */
    public static void setPlaceholderAction(String pAction) {
        Tracker.placeholderAction = pAction;
    }

    public static String getPlaceholderAction() {
        return Tracker.placeholderAction;
    }

    private static String placeholderAction = "-";

    //Custom Log Listener
    public static LogListener logListener = null;

    /**
     * Allow developers to pass a custom handler to log messages as they get dispatched.
     *
     * @param listener
     */
    public static void setLogListener(LogListener listener) {
        Tracker.logListener = listener;
    }
}
