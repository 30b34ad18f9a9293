package com.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.b.a.info.AudioState;
import com.b.a.info.ImageState;
import com.b.a.info.ItemState;
import com.b.a.info.VideoInfo;
import com.b.a.info.VideoState;
import com.b.a.play.BasePlay;
import com.b.a.play.PlayFactory;
import com.player.core.player.BasePlayback;
import com.b.a.player.PositionPlayback;
import com.b.a.player.TimedPlayback;
import com.b.a.player.VideoPlayback;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Customized VideoView which start tracking when initialized.
 */
public class TrackedVideoView extends VideoView {

    /**
     * The four play-type codes initSession accepts. Any other value, including null, is reset to
     * null there, and initSession then throws.
     */
    public final static String PLAY_TYPE_VOD = "vopl";
    public final static String PLAY_TYPE_LIVE = "lvpl";
    public final static String PLAY_TYPE_SHORT_FORM = "sfpl";
    public final static String PLAY_TYPE_AD = "adpl";

    private BasePlay tracker = null;
    private String playType;
    private ItemState dataSource;
    private Context context;

    public final static int SERVER_DIED_CODE = MediaPlayer.MEDIA_ERROR_SERVER_DIED;

    public TrackedVideoView(Context context) {
        super(context);
        this.context = context;
        this.playType = null;
        // The internal listeners are registered on VideoView directly because the setOn*Listener
        // overrides below only store the caller's listener. The internal ones run first and
        // forward afterwards.
        super.setOnCompletionListener(internalCompletionListener);
        super.setOnErrorListener(internalErrorListener);
        super.setOnPreparedListener(internalPreparedListener);
    }

    public TrackedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.playType = null;
        super.setOnCompletionListener(internalCompletionListener);
        super.setOnErrorListener(internalErrorListener);
        super.setOnPreparedListener(internalPreparedListener);
        // The attribute is read with a null namespace, so it must be unprefixed in layout XML.
        // Without it playType stays null until setPlayType or initSessionWithPlayType sets it.
        if(attrs.getAttributeValue(null,"playtype") != null)
        {
            playType = attrs.getAttributeValue(null,"playtype");
        }
    }

    public TrackedVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.playType = null;
        super.setOnCompletionListener(internalCompletionListener);
        super.setOnErrorListener(internalErrorListener);
        super.setOnPreparedListener(internalPreparedListener);
        if(attrs.getAttributeValue(null,"playtype") != null)
        {
            playType = attrs.getAttributeValue(null,"playtype");
        }
    }

    /**
     * You should call this before you start playing content.
     *
     * @param tracker the Tracker that owns the session
     * @param info    the video being played
     * @throws IllegalArgumentException if the tracker, the info or the play type is missing
     */
    public void initSession(Tracker tracker, VideoInfo info) {
        // These are assigned before validation, so they keep the new values even when this method
        // throws.
        this.trackerInfo = tracker;
        this.sessionInfo = info;
        if(!(PLAY_TYPE_LIVE.equals(playType) || PLAY_TYPE_SHORT_FORM.equals(playType) || PLAY_TYPE_AD.equals(playType) || PLAY_TYPE_VOD.equals(playType)))
        {
            playType = null;
        }

        BasePlayback playback = null;
        Boolean metricsAvailable = false;

        if(PLAY_TYPE_LIVE.equals(playType))
        {
            playback = liveMetrics;
            metricsAvailable = true;
        }else if(PLAY_TYPE_VOD.equals(playType))
        {
            metricsAvailable = true;
            playback = vodMetrics;
        }else if(PLAY_TYPE_SHORT_FORM.equals(playType))
        {
            metricsAvailable = true;
            playback = shortFormMetrics;
        }else if(PLAY_TYPE_AD.equals(playType))
        {
            // Ad sessions use the same position provider as VOD.
            metricsAvailable = true;
            playback = vodMetrics;
        }

        // Throws when the tracker or the info is null, or when the play type matched none of the
        // four codes. & evaluates both operands, which is harmless for plain booleans.
        if(this.trackerInfo == null || !(metricsAvailable & this.sessionInfo != null))
        {
            throw new IllegalArgumentException(new String("Illegal Argument For VideoTracker"));
        }

        // Replaces any earlier tracker. pause, seekTo, setVideoURI, start, stopPlayback and the
        // player listeners all use tracker without a null check, so this must succeed before they
        // run.
        this.tracker = PlayFactory.create(playType,trackerInfo.getAppId(),trackerInfo.getSourceName(),sessionInfo,playback,context);
    }

    /**
     * Sets the play type and then calls {@link #initSession(Tracker, VideoInfo)}.
     *
     * @param tracker  the Tracker that owns the session
     * @param info     the video being played
     * @param playType one of the PLAY_TYPE_ values
     */
    public void initSessionWithPlayType(Tracker tracker, VideoInfo info, String playType) {
        // Overrides any play type taken from XML or from setPlayType.
        this.playType = playType;
        initSession(tracker, info);
    }

    /**
     * Reports position in seconds, for example 2500 ms gives 2.5. The minimum and maximum are
     * fixed at -1 and 0.
     */
    PositionPlayback vodMetrics = new PositionPlayback() {
        @Override
        public double getMaxPosition() {
            return 0;
        }

        @Override
        public double getMinPosition() {
            return -1;
        }

        @Override
        public double getPosition() {
            return getCurrentPosition() / 1000.0;
        }
    };

    /**
     * Fixed values: start time and duration are 0, and the timestamp is null.
     */
    TimedPlayback shortFormMetrics = new TimedPlayback() {
        @Override
        public double getStartTime() {
            return 0;
        }

        @Override
        public double getDuration() {
            return 0;
        }

        @Override
        public Date getTimestamp() {
            return null;
        }
    };

    VideoPlayback liveMetrics = new VideoPlayback() {
        @Override
        public double getPlaybackOffset() {
            return 0;
        }

        @Override
        public double getPlaybackRate() {
            return 0;
        }
    };

    /**
     * Only read by the next initSession and by onPrepared.
     */
    public void setPlayType(String playType)
    {
        this.playType = playType;
    }

    /**
     * When set, onPrepared passes this source on as is instead of building one from the play type.
     */
    public void setDataSource(ItemState dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * This is the only event path that tolerates a missing tracker.
     */
    public void sendEvent(String event)
    {
        if(tracker != null)
            tracker.cancel(event);
    }

    public void pause() {
        tracker.cancel("paused");
        cancelPositionTimer();
        super.pause();
    }

    public void seekTo(int msec)
    {
        tracker.cancel("seeking");
        super.seekTo(msec);
    }

    public void setMediaController(MediaController controller) {
        super.setMediaController(controller);
    }

    /**
     * Only stores the caller's listener. The internal one stays registered and forwards to it
     * after tracking. Passing null just stops forwarding.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setVideoPath(String path) {
        super.setVideoPath(path);
    }

    /**
     * The tracker is started and "preparing" is reported before the player begins loading.
     * VideoView.setVideoPath delegates to setVideoURI, so paths also pass through here.
     */
    public void setVideoURI(Uri uri) {
        tracker.start();
        tracker.cancel("preparing");
        super.setVideoURI(uri);
    }

    public void start() {
        tracker.cancel("playing");
        super.start();

        // create a timer task to check several properties
        cancelPositionTimer();
        positionTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                checkPlaybackState();
            }
        };
        // Polls immediately and then every 100 ms on the Timer's own thread, not the UI thread.
        positionTimer.schedule(task, 0, 100);
    }

    private void cancelPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * Runs on the Timer thread. A position unchanged since lastPosition counts as buffering.
     * Each tick records the position, and leaving buffering reports playing.
     */
    private void checkPlaybackState() {
        // check playing state
        boolean playing = isPlaying();
        if (wasPlaying != playing) {
            if (playing) {
                tracker.cancel("playing");
            } else {
                tracker.cancel("paused");
            }
            wasPlaying = playing;
        }

        // check buffering state
        long position = this.getCurrentPosition();
        if (position == lastPosition) {
            if (!buffering) {
                tracker.cancel("buffering");
                buffering = true;
            }
        } else if (buffering) {
            tracker.cancel("playing");
            buffering = false;
        }
        lastPosition = position;
    }

    public void stopPlayback() {
        tracker.cancel("stopped");
        cancelPositionTimer();
        super.stopPlayback();
    }

    private MediaPlayer.OnCompletionListener completionListener = null;
    private MediaPlayer.OnErrorListener errorListener = null;
    private MediaPlayer.OnPreparedListener preparedListener = null;

    private Timer positionTimer;
    private boolean wasPlaying;
    private boolean buffering;
    private long lastPosition;

    /**
     * Tracking runs before the caller's listener.
     */
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            tracker.cancel("stopped");
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    /**
     * Reports the error name first, then "error_end". The caller's return value is ignored, and
     * returning false lets VideoView go on to its default error handling.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // send tracking event
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    tracker.getStringValue("MEDIA_ERROR_SERVER_DIED");
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    tracker.getStringValue("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                    break;
                default:
                    tracker.getStringValue("MEDIA_ERROR_UNKNOWN");
            }
            tracker.cancel("error_end");

            if (errorListener != null) {
                errorListener.onError(mp, what, extra);
            }

            return false;
        }
    };

    private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Builds a default source only when none was set, and playType must be non-null here.
            // Duration uses integer division, so 90500 ms gives 90 s. An unrecognised type leaves
            // the source null.
            ItemState source = dataSource;
            if(source == null)
            {
                if(playType.equals(PLAY_TYPE_LIVE)) {
                    source = new ImageState();
                }else if(playType.equals(PLAY_TYPE_VOD)) {
                    source = new VideoState();
                    ((VideoState)source).duration = mp.getDuration()/1000L;
                }else if(playType.equals(PLAY_TYPE_SHORT_FORM)) {
                    source = new AudioState();
                }else if(playType.equals(PLAY_TYPE_AD)) {
                    source = new VideoState();
                    ((VideoState)source).duration = mp.getDuration()/1000L;
                }
            }
            // The built source is not kept in the field, so each prepare builds its own.
            tracker.setSource(true,source);
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        }
    };


    /**
     * Call this method to emit a tracking event.
     *
     * @param category The event category.
     * @param action   The event action.
     * @param label    The event label.
     * @param value    The event value.
     * @return the tracker's result
     */
    public boolean recordEvent(String category, String action, String label, int value) {
        return tracker.recordEvent(category, action, label, value);
    }

    /**
     * Call this method to emit a tracking event.
     *
     * @param category The event category.
     * @param action   The event action.
     * @return the tracker's result
     */
    public boolean recordEventWithTag(String category,
                                      String action) {
        // The literal "-" and a count of 1 are used here, not Tracker's placeholder settings.
        return tracker.recordEvent(category, action, "-", 1);
    }

    /**
     * Call this method to emit a tracking event.
     *
     * @param category The event category.
     * @param value    The event value.
     * @return the tracker's result
     */
    public boolean recordEventWithCount(String category,
                                        int value) {
        return tracker.recordEvent(category, "-", "-", value);
    }

    /**
     * Call this method to emit a tracking event.
     *
     * @param category  The event category.
     * @return the tracker's result
     */
    public boolean recordEventSimple(String category) {
        return tracker.recordEvent(category, "-", "-", 1);
    }

    /**
     * Passes the event to the session tracker.
     *
     * @param category The event category.
     * @param action   The event action.
     * @param label    The event label.
     * @param value    The event value.
     * @return the tracker's result
     */
    public int getEventCount(String category, String action, String label, int value) {
        return tracker.getEventCount(category, action, label, value);
    }

    /**
     * Passes the event to the session tracker.
     *
     * @param category The event category.
     * @param value    The event value.
     * @return the tracker's result
     */
    public int getEventCountWithValue(String category, int value) {
        return tracker.getEventCount(category, "-", "-", value);
    }

    /**
     * Passes the event to the session tracker.
     *
     * @param category  The event category.
     * @return the tracker's result
     */
    public int getEventCountSimple(String category) {
        return tracker.getEventCount(category, "-", "-", 1);
    }

    /**
     * Passes the event to the session tracker.
     *
     * @param category The event category.
     * @param action   The event action.
     * @return the tracker's result
     */
    public int getEventCountWithTag(String category,
                                      String action) {
        return tracker.getEventCount(category, action, "-", 1);
    }

    /**
     * Both are assigned by initSession, even when it throws.
     */
    private Tracker trackerInfo = null;
    private VideoInfo sessionInfo = null;

    /**
     * Call to record integer code
     * @param value value to report
     * @return the tracker's result
     */
    public boolean recordCode(int value) {
        return tracker.recordCode(value);
    }

    /**
     * Passes the key to the session tracker.
     * @param key key to look up
     * @return the tracker's result
     */
    public Boolean getFlag(String key) {
        // Returns the tracker's getStringValue result unchanged.
        return tracker.getStringValue(key);
    }

    /**
     * Only the timer from the most recent start is cancelled.
     */
    @Override
    protected void finalize() throws Throwable {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        super.finalize();
    }
}
