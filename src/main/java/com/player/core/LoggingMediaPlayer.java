/*
 * Wraps MediaPlayer so that each playback call and player callback also reports a state name to a
 * BasePlay reporter. PlayFactory builds the reporter from the tracker's id and key, the video
 * info, and a timing source picked by player type. The constructor registers its own inner
 * listeners on the superclass, while the public listener setters only store the caller's
 * listeners, which the inner listeners call after reporting. Statistics objects are built lazily,
 * on prepare or on an error before prepare, and passed to reportState. A 2000 ms window after each
 * seek start or seek completion suppresses buffering reports.
 */
package com.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.b.a.info.AudioState;
import com.b.a.info.ImageState;
import com.b.a.info.ItemState;
import com.b.a.info.VideoInfo;
import com.b.a.info.VideoState;
import com.b.a.play.BasePlay;
import com.b.a.play.PlayFactory;
import com.b.a.player.PlaybackInfo;
import com.b.a.player.PositionPlayback;
import com.b.a.player.TimedPlayback;
import com.b.a.player.VideoPlayback;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Date;

public class LoggingMediaPlayer extends MediaPlayer {
  private String playerType;
  private VideoInfo config;
  private Tracker source;
  private ItemState stats;
  private Context context;

  public static final String LIVE_TYPE = "lvpl";
  public static final String VOD_TYPE = "vopl";
  public static final String SHORT_VIDEO_TYPE = "sfpl";
  public static final String AD_TYPE = "adpl";

  private BasePlay reporter = null;
  private boolean prepared = false;

  /**
   * Duration -1.0 and offset 0 are fixed. The position is derived from the player's millisecond
   * position, so 12500 ms becomes 12.5 seconds.
   */
  PositionPlayback positionSource = new PositionPlayback() {
    @Override
    public double getDuration() {
      return -1.0;
    }

    @Override
    public double getOffset() {
      return 0.0;
    }

    // current playback position in seconds
    @Override
    public double getPosition() {
      return LoggingMediaPlayer.this.getCurrentPosition() / 1000.0;
    }
  };
  /**
   * Reports zero duration and zero offset with no position; this is the source chosen for the live
   * type.
   */
  VideoPlayback zeroSource = new VideoPlayback() {
    @Override
    public double getDuration() {
      return 0.0;
    }

    @Override
    public double getOffset() {
      return 0.0;
    }
  };
  /**
   * Supplies no date and zero duration and offset; this is the source chosen for the short-video
   * type.
   */
  TimedPlayback dateSource = new TimedPlayback() {
    @Override
    public double getDuration() {
      return 0.0;
    }

    @Override
    public double getOffset() {
      return 0.0;
    }

    @Override
    public Date getDate() {
      return null;
    }
  };
  /**
   * Gives the same readings as positionSource; this instance is the one handed to the reporter for
   * the VOD and ad types.
   */
  PositionPlayback fallbackPositionSource = new PositionPlayback() {
    @Override
    public double getDuration() {
      return -1.0;
    }

    @Override
    public double getOffset() {
      return 0.0;
    }

    // current playback position in seconds
    @Override
    public double getPosition() {
      return LoggingMediaPlayer.this.getCurrentPosition() / 1000.0;
    }
  };

  /**
   * Caller-supplied listeners. Each may stay null, and every inner listener checks for null before
   * forwarding.
   */
  private OnBufferingUpdateListener bufferingListener = null;
  private OnCompletionListener completionListener = null;
  private OnErrorListener errorListener = null;
  private OnInfoListener infoListener = null;
  private OnPreparedListener preparedListener = null;
  private OnSeekCompleteListener seekListener = null;
  /**
   * Wall-clock time in ms of the last seekTo call or seek completion. It is 0 until then, so no
   * buffering report is suppressed before the first seek.
   */
  private long lastActionTime = 0;

  public LoggingMediaPlayer(Context context, Tracker source,
      String playerType, VideoInfo config) {
    this.context = context;
    this.source = source;
    this.config = config;
    this.playerType = playerType;
    PlaybackInfo tm = null;

    // An unrecognised type leaves tm null, and null is passed to PlayFactory unchanged. Because
    // this calls equals on playerType, a null type throws here.
    if (this.playerType.equals(LIVE_TYPE)) {
      tm = this.zeroSource;
    } else if (this.playerType.equals(VOD_TYPE)) {
      tm = this.fallbackPositionSource;
    } else if (this.playerType.equals(SHORT_VIDEO_TYPE)) {
      tm = this.dateSource;
    } else if (this.playerType.equals(AD_TYPE)) {
      tm = this.fallbackPositionSource;
    }

    // These go to super because the overridden setters below only store fields; calling them here
    // would never register anything with the platform player.
    super.setOnBufferingUpdateListener(this.innerBufferingListener);
    super.setOnCompletionListener(this.innerCompletionListener);
    super.setOnErrorListener(this.innerErrorListener);
    super.setOnInfoListener(this.innerInfoListener);
    super.setOnPreparedListener(this.innerPreparedListener);
    super.setOnSeekCompleteListener(this.innerSeekListener);

    // source must be non-null, since its id and key are read here.
    this.reporter = PlayFactory.create(this.playerType, this.source.getId(), this.source.getKey(), this.config, tm,
        this.context);
  }

  /**
   * When a reporter exists, the new info is loaded into it at once.
   */
  public void setConfig(VideoInfo config) {
    this.config = config;
    if (this.reporter != null) {
      this.reporter.loadVideo(this.config);
    }
  }

  public void setStats(ItemState stats) {
    this.stats = stats;
  }

  public void reconfigure(Context c, String p, VideoInfo cf) {
    // The old reporter is restarted before being replaced. stats and prepared are reset so the
    // next prepare builds fresh statistics for the new type.
    this.reporter.restart();
    this.stats = null;
    this.prepared = false;
    PlaybackInfo tm = null;
    this.context = c;
    this.config = cf;
    this.playerType = p;

    if (this.playerType.equals(LIVE_TYPE)) {
      tm = this.zeroSource;
    } else if (this.playerType.equals(VOD_TYPE)) {
      tm = this.fallbackPositionSource;
    } else if (this.playerType.equals(SHORT_VIDEO_TYPE)) {
      tm = this.dateSource;
    } else if (this.playerType.equals(AD_TYPE)) {
      tm = this.fallbackPositionSource;
    }

    this.reporter = PlayFactory.create(this.playerType, this.source.getId(), this.source.getKey(), this.config, tm, this.context);
  }

  public void logEvent(String event) {
    // Buffering events are dropped within 2000 ms of the last seek, while any other event passes.
    // For a seek at 10000 ms, buffering at 11500 is dropped (1500 < 2000) and buffering at 12000
    // is passed (2000 >= 2000).
    if ((!PlaybackEvents.EVENT_BUFFERING.equals(event)) || (System.currentTimeMillis() - this.lastActionTime >= 2000)) {
      if (this.reporter != null)
        this.reporter.cancel(event);
    }
  }

  private ItemState createStats(MediaPlayer player) {
    ItemState report = null;
    // VOD and ad get a VideoState holding the duration in whole seconds, so 95500 ms divided by
    // 1000L gives 95. Live gets ImageState, short video gets AudioState, and any other type gets
    // null.
    if ((this.playerType.equals(AD_TYPE)) || (this.playerType.equals(VOD_TYPE))) {
      report = new VideoState();
      VideoState s = (VideoState)report;
      s.duration = (player.getDuration() / 1000L);
    } else if (this.playerType.equals(LIVE_TYPE)) {
      report = new ImageState();
    } else if (this.playerType.equals(SHORT_VIDEO_TYPE)) {
      report = new AudioState();
    }
    return report;
  }

  //Wrap Methods
  @Override
  public void pause() throws IllegalStateException {
    this.reporter.cancel("paused");
    super.pause();
  }

  @Override
  public void prepare() throws IOException, IllegalStateException {
    // The reporter is started before the preparing state is reported, and only then does the
    // platform call run; prepareAsync follows the same order.
    this.reporter.start();
    this.reporter.cancel("preparing");
    super.prepare();
  }

  @Override
  public void prepareAsync() throws IllegalStateException {
    this.reporter.start();
    this.reporter.cancel("preparing");
    super.prepareAsync();
  }

  @Override
  public void release() {
    // The reporter is restarted before the native player is released.
    this.reporter.restart();
    super.release();
  }

  @Override
  public void seekTo(int msec) throws IllegalStateException {
    // The timestamp is taken before the seek starts, so buffering caused by the seek falls inside
    // the suppression window.
    this.lastActionTime = System.currentTimeMillis();
    this.reporter.cancel("seeking");
    super.seekTo(msec);
  }

  @Override
  public void setDataSource(Context context, Uri uri) throws IOException,
      IllegalArgumentException, SecurityException, IllegalStateException {
    // The data source setters and setLooping pass straight to the platform player without
    // reporting anything.
    super.setDataSource(context, uri);
  }

  @Override
  public void setDataSource(FileDescriptor fd, long offset, long length)
      throws IOException, IllegalArgumentException, IllegalStateException {
    super.setDataSource(fd, offset, length);
  }

  @Override
  public void setDataSource(FileDescriptor fd) throws IOException,
      IllegalArgumentException, IllegalStateException {
    super.setDataSource(fd);
  }

  @Override
  public void setDataSource(String path) throws IOException,
      IllegalArgumentException, IllegalStateException {
    super.setDataSource(path);
  }

  @Override
  public void setLooping(boolean looping) {
    super.setLooping(looping);
  }

  @Override
  public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    // Only stored. The inner listener registered in the constructor stays attached to the platform
    // player and forwards to this one.
    this.bufferingListener = listener;
  }

  @Override
  public void setOnCompletionListener(OnCompletionListener listener) {
    this.completionListener = listener;
  }

  @Override
  public void setOnErrorListener(OnErrorListener listener) {
    this.errorListener = listener;
  }

  @Override
  public void setOnInfoListener(OnInfoListener listener) {
    this.infoListener = listener;
  }

  @Override
  public void setOnPreparedListener(OnPreparedListener listener) {
    this.preparedListener = listener;
  }

  @Override
  public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    this.seekListener = listener;
  }

  @Override
  public void start() throws IllegalStateException {
    this.reporter.cancel("playing");
    super.start();
  }

  @Override
  public void stop() throws IllegalStateException {
    this.reporter.cancel("stopped");
    super.stop();
  }

  /**
   * A non-null update replaces the stored statistics. When none has ever been set or built,
   * nothing is reported.
   */
  public void reportState(Boolean enabled, ItemState update) {
    if (update != null) {
      this.stats = update;
    }
    if (this.stats != null) {
      this.reporter.reportState(enabled, this.stats);
    }
  }

  public boolean recordEvent(String category, String action, String label,
      int value) {
    return this.reporter.recordEvent(category, action, label, value);
  }

  /**
   * The shorthand record and count methods fill unused fields with "-" and use 1 when no value is
   * given, so recordFlag("x") records ("x", "-", "-", 1).
   */
  public boolean recordPair(String category, String action) {
    return this.reporter.recordEvent(category, action, "-", 1);
  }

  public boolean recordCount(String label, int value) {
    return this.reporter.recordEvent(label, "-", "-", value);
  }

  public boolean recordFlag(String action) {
    return this.reporter.recordEvent(action, "-", "-", 1);
  }

  public int countEvent(String category, String action, String label,
      int value) {
    return this.reporter.countEvent(category, action, label, value);
  }

  public int countValue(String label, int value) {
    return this.reporter.countEvent(label, "-", "-", value);
  }

  /**
   * The argument goes unchanged to reporter.setMuted.
   */
  public void setEnabled(boolean mute) {
    this.reporter.setMuted(mute);
  }

  public int countFlag(String action) {
    return this.reporter.countEvent(action, "-", "-", 1);
  }

  public int countPair(String category, String action) {
    return this.reporter.countEvent(category, action, "-", 1);
  }

  public boolean isLevelEnabled(int level) {
    return this.reporter.isLevelEnabled(level);
  }

  private MediaPlayer.OnBufferingUpdateListener innerBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      if (LoggingMediaPlayer.this.bufferingListener != null) {
        LoggingMediaPlayer.this.bufferingListener.onBufferingUpdate(mp, percent);
      }
    }
  };

  private MediaPlayer.OnCompletionListener innerCompletionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mp) {
      LoggingMediaPlayer.this.reporter.cancel("stopped");
      if (LoggingMediaPlayer.this.completionListener != null)
        LoggingMediaPlayer.this.completionListener.onCompletion(mp);
    }
  };

  private MediaPlayer.OnErrorListener innerErrorListener = new MediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      switch (what) {
      // The error code selects one of three names handed to reporter.getStringValue; any code
      // other than the two listed uses the unknown name.
      case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
        LoggingMediaPlayer.this.reporter.getStringValue("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
        break;
      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
        LoggingMediaPlayer.this.reporter.getStringValue("MEDIA_ERROR_SERVER_DIED");
        break;
      default:
        LoggingMediaPlayer.this.reporter.getStringValue("MEDIA_ERROR_UNKNOWN");
        break;
      }
      // The return value of the caller's listener is not used.
      LoggingMediaPlayer.this.reporter.cancel("error_end");
      if (LoggingMediaPlayer.this.errorListener != null)
        LoggingMediaPlayer.this.errorListener.onError(mp, what, extra);
      // When the error arrives before onPrepared, the statistics report is still sent with false,
      // building the statistics first if none exist.
      if (!LoggingMediaPlayer.this.prepared) {
        if (LoggingMediaPlayer.this.stats == null) {
          LoggingMediaPlayer.this.stats = LoggingMediaPlayer.this.createStats(mp);
        }
        LoggingMediaPlayer.this.reporter.reportState(false, LoggingMediaPlayer.this.stats);
      }

      // Returning false makes the platform player also call the completion listener, which then
      // reports "stopped".
      return false;
    }
  };

  private MediaPlayer.OnInfoListener innerInfoListener = new MediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
      switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
          // This test is strictly greater than 2000 ms, so exactly 2000 ms after a seek this path
          // drops the report while logEvent would pass it.
          if (System.currentTimeMillis() - LoggingMediaPlayer.this.lastActionTime > 2000)
            LoggingMediaPlayer.this.reporter.cancel("buffering");
          break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:{
          // The end of buffering reports playing whether or not it falls inside the seek window.
          LoggingMediaPlayer.this.reporter.cancel("playing");
          break;
        }
      }
      if (LoggingMediaPlayer.this.infoListener != null)
        LoggingMediaPlayer.this.infoListener.onInfo(mp, what, extra);

      // Always returns false, whatever the caller's listener returned.
      return false;
    }
  };

  private MediaPlayer.OnPreparedListener innerPreparedListener = new MediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(MediaPlayer mp) {
      // The caller's listener runs before the statistics are built, so statistics it supplies
      // through setStats are kept rather than replaced.
      if (LoggingMediaPlayer.this.preparedListener != null) {
        LoggingMediaPlayer.this.preparedListener.onPrepared(mp);
      }
      if (LoggingMediaPlayer.this.stats == null) {
        LoggingMediaPlayer.this.stats = LoggingMediaPlayer.this.createStats(mp);
      }
      // Setting prepared stops onError from sending the unprepared statistics report.
      LoggingMediaPlayer.this.prepared = true;
      LoggingMediaPlayer.this.reporter.reportState(true, LoggingMediaPlayer.this.stats);
    }
  };

  private MediaPlayer.OnSeekCompleteListener innerSeekListener = new MediaPlayer.OnSeekCompleteListener() {
    @Override
    public void onSeekComplete(MediaPlayer mp) {
      // Refreshing the timestamp on completion moves the suppression window to 2000 ms after the
      // seek ends, covering rebuffering right after it.
      LoggingMediaPlayer.this.lastActionTime = System.currentTimeMillis();
      LoggingMediaPlayer.this.reporter.cancel("playing");
      if (LoggingMediaPlayer.this.seekListener != null)
        LoggingMediaPlayer.this.seekListener.onSeekComplete(mp);
    }
  };

}
