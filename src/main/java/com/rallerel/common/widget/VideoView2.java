/*
 * Plays a single video URI through MediaPlayer onto this SurfaceView, keeping currentState as the
 * player's real state and targetState as what callers last asked for. A player is built only once
 * both a URI and a surface exist, so a URI set before the surface is ready is opened later in
 * surfaceCreated. After prepareAsync, onPrepared and surfaceChanged each check targetState and the
 * surface size, and whichever runs once both are right starts playback. Internal listeners update
 * state first and then forward to the external ones set by callers. onMeasure fits the view to the
 * video's aspect ratio, and toggleFullScreen switches between the full display and a centred
 * letterboxed rectangle.
 */
package com.rallerel.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rallerel.common.animation.Logger;
import com.rallerel.common.controls.VideoControl;

import java.io.IOException;

public class VideoView2 extends SurfaceView implements VideoControl {

    private DisplayMetrics displayMetrics;
    private SurfaceHolder surfaceHolder = null;
    private Uri uri;
    private OnCompletionListener externalCompletionListener;
    private OnPreparedListener externalPreparedListener;
    private OnBufferingUpdateListener externalBufferingListener;
    private OnErrorListener externalErrorListener;
    private OnSeekCompleteListener externalSeekListener;
    private OnInfoListener externalInfoListener;
    private PlayListener playListener;
    private PauseListener pauseListener;
    private SurfaceListener surfaceListener;
    private MediaPlayer mediaPlayer = null;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Video size from the last size or prepared callback, restored when leaving full screen.
     */
    private int savedWidth;
    private int savedHeight;
    private String TAG = "VideoView";
    /**
     * Actual player state, one of the STATE_ constants declared below.
     */
    private int currentState = 0;
    /**
     * State the caller last requested; it lets a start() made before preparation take effect once
     * onPrepared or surfaceChanged runs.
     */
    private int targetState = 0;
    private int bufferPercent;
    /**
     * Set whenever a non-zero video size arrives; the next toggleFullScreen recomputes the
     * letterbox rect before switching.
     */
    private boolean pendingFullScreen;
    private boolean fullScreen;
    /**
     * Set by seekTo while the player can't seek yet, and cleared by setVideoUri and by a seek that
     * runs.
     */
    private int seekWhenReady;
    /**
     * Centred letterbox rect from computeFullScreenRect, used as the bounds when leaving full
     * screen; all 0 until it has been computed.
     */
    private int fullLeft;
    private int fullTop;
    private int fullRight;
    private int fullBottom;

    public VideoView2(Context context) {
        super(context);
        init(context);
    }

    public VideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a known video size this is the plain default measurement; the branches below run
        // only when both video dimensions are positive.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // Height starts at the given size and is replaced only by branches that compute one.
            // Example: a 1280x720 video in an exact 1080x1080 box compares 1280*1080 = 1382400
            // with 720*1080 = 777600, takes the wider branch and ends at 1080x607.
            height = heightSpecSize;
            // widthSpecMode：父view所期望的子view的测量模式，不是子view自己的测量模式
            // 一般而言，子view的尺寸必须小于等于父view的尺寸
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // keep the aspect ratio of the video inside the given size
                if (videoWidth * heightSpecSize < videoHeight * widthSpecSize) {
                    // the video is narrower than the given size, shrink the width
                    width = videoWidth * heightSpecSize / videoHeight;
                } else if (videoWidth * heightSpecSize > videoHeight * widthSpecSize) {
                    // the video is wider than the given size, shrink the height
                    height = videoHeight * widthSpecSize / videoWidth;
                    width = widthSpecSize;
                } else {
                    width = widthSpecSize;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // special case layout_width = "match_parent" in xml file
                // the width of this layout is equal to the expected width,
                // meanwhile, the height should be adjust accordingly
                // aspect ratio should be kept
                int heightTemp = videoHeight * widthSpecSize / videoWidth;
                // Example: 1280x720 in an exact 1080 width gives heightTemp 720 * 1080 / 1280 =
                // 607; under an AT_MOST height of 500 the height stays 500 from above, otherwise
                // it becomes 607.
                if (heightSpecMode == MeasureSpec.AT_MOST && heightTemp > heightSpecSize) {
                    // the height would cross the border, keep it at the given size
                    width = widthSpecSize;
                } else {
                    width = widthSpecSize;
                    height = heightTemp;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Width scales from the exact height, and the height keeps the given size set
                // above.
                int widthTemp = videoWidth * heightSpecSize / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && widthTemp > widthSpecSize) {
                    // the width would cross the border, keep it at the given size
                    width = widthSpecSize;
                } else {
                    width = widthTemp;
                }
            } else {
                // Neither side is exact, so the video's own size is shrunk to each AT_MOST bound
                // in turn. Example: 1920x1080 under 960x960 first becomes 1706x960, then the width
                // check recomputes height from the video ratio, 1080 * 960 / 1920 = 540, giving
                // 960x540.
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    width = width * heightSpecSize / height;
                    height = heightSpecSize;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) {
                    height = videoHeight * widthSpecSize / videoWidth;
                    width = widthSpecSize;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    private void init(Context context) {
        this.context = context;
        displayMetrics = this.context.getResources().getDisplayMetrics();
        videoWidth = 0;
        videoHeight = 0;
        // The surface callbacks drive opening and releasing the player.
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Volume keys then change the music stream, the one the player uses, while this activity
        // is in front.
        if (this.context instanceof Activity) {
            ((Activity) this.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    @Override
    public void setVideoPath(String path) {
        // Surrounding whitespace is trimmed before parsing.
        setVideoUri(Uri.parse(path.trim()));
    }

    public void setVideoUri(Uri uri) {
        this.uri = uri;
        // A pending seek belongs to the previous source, so it is dropped; openVideo returns at
        // once if no surface exists yet, and surfaceCreated opens the URI later.
        seekWhenReady = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void reopen() {
        // Does nothing until a URI has been set.
        if (uri != null)
            setVideoUri(uri);
    }

    @Override
    public void setVideoSize(int w, int h) {

    }

    @Override
    public void release() {
        // Unlike stopPlayback, the player object is discarded, so openPath can't be used again
        // until setVideoUri, reopen or restart builds a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    @Override
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // reset returns the player to MediaPlayer's idle state while keeping the object, which
            // openPath relies on to set a new data source.
            mediaPlayer.reset();
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    public void releasePlayer() {
        releaseInternal(true);
    }

    /**
     * With isSetStateIdle false, targetState is kept, so a play request made before or during a
     * reopen still starts the new player after preparation.
     */
    private void releaseInternal(boolean isSetStateIdle) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (isSetStateIdle)
                targetState = STATE_IDLE;
        }
    }

    @Override
    public void openPath(String path) {
        // Reuses the existing player instead of building a new one. If setDataSource or
        // prepareAsync throws, the error is reported as openVideo reports it.
        uri = Uri.parse(path);
        if (mediaPlayer == null) {
            throw new RuntimeException("you should call openVideo method");
        }
        // stopPlayback resets the player so setDataSource is accepted; unlike setVideoUri,
        // seekWhenReady is kept, so a pending seek carries over to the new source.
        stopPlayback();
        try {
            mediaPlayer.setDataSource(uri.toString());
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void openVideo() {

        if (uri == null || surfaceHolder == null) {
            return;
        }
        // Broadcasts a pause command on the music service command action so a music app that
        // honours it stops while the video plays.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        context.sendBroadcast(i);
        // Any previous player is discarded here, keeping targetState for the new one.
        releaseInternal(false);
        try {
            Logger.debug(TAG, "----------prepare to new mediaplayer");
            mediaPlayer = new MediaPlayer();

            Logger.debug(TAG, "----------new mediaplayer");
            // All listeners are set before setDataSource; the info listener is the caller's own,
            // so setOnInfoListener affects only players opened after it.
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnInfoListener(externalInfoListener);

            bufferPercent = 0;
            Logger.debug(TAG, uri.toString());
            mediaPlayer.setDataSource(uri.toString());
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // The outcome arrives later in onPrepared or errorListener.
            currentState = STATE_PREPARING;
            Logger.debug(TAG, "----------player init over");
        } catch (IOException ex) {
            // All three failures are handled alike: both states go to STATE_ERROR and
            // errorListener is called directly, which forwards to the external listener and may
            // show the dialog.
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalStateException ex) {
            Log.w(TAG, "Unable to open content: " + uri, ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    public boolean canPlay() {
        return isInPlaybackState();
    }

    @Override
    public boolean isCompleted() {
        return currentState == STATE_PLAYBACK_COMPLETED;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void toggleFullScreen() {

        // The letterbox rect is recomputed only on the first toggle after a new video size, while
        // videoWidth and videoHeight still hold the video's own size.
        if (pendingFullScreen) {
            // compute the region of the zoom rect
            Logger.debug("@@@", "getFullScreenVideoParams");
            computeFullScreenRect();
            pendingFullScreen = false;
        }

        if (!fullScreen) {
            // change to full screen
            this.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            videoWidth = displayMetrics.widthPixels;
            videoHeight = displayMetrics.heightPixels;
            fullScreen = true;
        } else {
            // change to normal screen
            videoWidth = savedWidth;
            videoHeight = savedHeight;
            this.layout(fullLeft, fullTop, fullRight, fullBottom);

            fullScreen = false;
        }
        getHolder().setFixedSize(videoWidth, videoHeight);

    }

    private void computeFullScreenRect() {
        float videoRatio = videoWidth * 1f / videoHeight;
        float screenRatio = displayMetrics.widthPixels * 1f / displayMetrics.heightPixels;

        // A screen narrower than the video keeps full width with bars above and below. Example: a
        // 1080x1920 display and a 1280x720 video give occupiedHeight 1080 * 720 / 1280 = 607 and
        // margin (1920 - 607) / 2 = 656, so the rect runs from 0,656 to 1080,1263.
        if (screenRatio < videoRatio) {
            // 切割上下
            int occupiedHeight = displayMetrics.widthPixels * videoHeight / videoWidth;
            int marginHeight = (displayMetrics.heightPixels - occupiedHeight) / 2;
            fullLeft = 0;
            fullTop = marginHeight;
            fullRight = displayMetrics.widthPixels;
            fullBottom = fullTop + occupiedHeight;
        } else {
            // 切割左右
            int occupiedWidth = displayMetrics.heightPixels * videoWidth / videoHeight;
            int marginWidth = (displayMetrics.widthPixels - occupiedWidth) / 2;
            fullLeft = marginWidth;
            fullTop = 0;
            fullRight = fullLeft + occupiedWidth;
            fullBottom = displayMetrics.heightPixels;

        }

        Logger.debug(TAG, "fromLeft:" + fullLeft + "/fromTop:" + fullTop + "/fromRight:" + fullRight + "/fromBottom:"
                + fullBottom);
    }

    @Override
    public boolean isInPlaybackState() {
        // True only for STATE_PREPARED, STATE_PLAYING, STATE_PAUSED and STATE_PLAYBACK_COMPLETED
        // with a live player.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            // The play listener runs before the player starts.
            if (playListener != null)
                playListener.onPlay();
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player can't start yet, so onPrepared or surfaceChanged starts it
        // later.
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            // Only a player that is actually playing is paused, and only then is the pause
            // listener told.
            if (mediaPlayer.isPlaying()) {
                if (pauseListener != null)
                    pauseListener.onPause();
                mediaPlayer.pause();
                currentState = STATE_PAUSED;
            }
        }
        // Recording PAUSED also cancels a start that is still waiting for preparation.
        targetState = STATE_PAUSED;
    }

    public void releaseMediaPlayer() {
        releaseInternal(false);
    }

    public void restart() {
        openVideo();
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }

        // -1 means the duration isn't known yet.
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenReady = 0;
        } else {
            // The position is kept and applied from onPrepared once the player can seek. A
            // value of 0 means there is no pending seek.
            seekWhenReady = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {

        // Last percent reported by the buffering callback, reset to 0 each time openVideo starts a
        // new player.
        return mediaPlayer != null ? bufferPercent : 0;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingListener) {
        this.externalBufferingListener = bufferingListener;

    }

    @Override
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.externalPreparedListener = preparedListener;

    }

    @Override
    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.externalCompletionListener = completionListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        this.externalErrorListener = errorListener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener infoListener) {
        this.externalInfoListener = infoListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener seekListener) {
        this.externalSeekListener = seekListener;
    }

    @Override
    public void setPlayListener(PlayListener listener) {
        playListener = listener;

    }

    @Override
    public void setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;

    }

    public int getCurrentState() {
        return currentState;
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            surfaceWidth = w;
            surfaceHeight = h;
            // Starts only when play was requested and the surface now matches the video size
            // passed to setFixedSize; while the player is still preparing, start() and seekTo()
            // only record the request.
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean isSameSize = (videoWidth == w && videoHeight == h);

            if (mediaPlayer != null && isValidState && isSameSize) {
                if (seekWhenReady != 0) {
                    seekTo(seekWhenReady);
                }
                start();
            }
            if (surfaceListener != null)
                surfaceListener.onSurfaceChanged();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // A surface is now available, so a URI set earlier is opened here.
            openVideo();
            if (surfaceListener != null)
                surfaceListener.onSurfaceCreated();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (surfaceListener != null)
                surfaceListener.onSurfaceDestroyed();
            Logger.debug(TAG, "-----------surface destroy");
            surfaceHolder = null;

            try {
                // releaseInternal(true) resets targetState to IDLE, so when the surface is created
                // again the video reopens but onPrepared won't start it until start() is called;
                // exceptions from releasing are ignored.
                releaseInternal(true);
            } catch (Exception ex) {

            }
        }
    };

    /**
     * 错误状态
     */
    private static final int STATE_ERROR = -1;
    /**
     * 初始状态（刚创建，或者调用了reset方法后）
     */
    private static final int STATE_IDLE = 0;
    /**
     * 准备状态（已设置数据源，但还没完成prepare动作）
     */
    private static final int STATE_PREPARING = 1;
    /**
     * 准备完成状态（prepareAsync异步调用完成，或prepare同步调用）
     */
    private static final int STATE_PREPARED = 2;
    /**
     * 播放状态（调用start方法后）
     */
    private static final int STATE_PLAYING = 3;
    /**
     * 暂停状态
     */
    private static final int STATE_PAUSED = 4;
    /**
     * 播放完成后状态
     */
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Set in init before anything reads it; used for the display metrics, the music broadcast and
     * the error dialog.
     */
    private Context context;

    OnVideoSizeChangedListener videoSizeListener = new OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Sizes are read from the player rather than from the callback arguments, and
            // savedWidth/savedHeight are updated too so that leaving full screen restores them.
            savedWidth = videoWidth = mp.getVideoWidth();
            savedHeight = videoHeight = mp.getVideoHeight();

            // A zero size leaves the surface alone; otherwise requestLayout makes onMeasure apply
            // the new aspect ratio.
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                pendingFullScreen = true;
                requestLayout();
            }
        }
    };
    /**
     * 准备完成监听
     */
    OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            // State is set before seeking so that seekTo sees a playback state and seeks at once
            // instead of storing the position again.
            currentState = STATE_PREPARED;
            if (seekWhenReady != 0) {
                seekTo(seekWhenReady);
            }
            savedWidth = videoWidth = mp.getVideoWidth();
            savedHeight = videoHeight = mp.getVideoHeight();

            // With no video size there is no surface size to wait for, so a requested play starts
            // now.
            if (videoWidth == 0 || videoHeight == 0) {
                if (targetState == STATE_PLAYING) {
                    start();
                }
            } else {
                Logger.info("@@@@", "video size: " + videoWidth + "/" + videoHeight);
                getHolder().setFixedSize(videoWidth, videoHeight);
                pendingFullScreen = true;
                // If the surface doesn't match yet, surfaceChanged starts playback once it does.
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight && targetState == STATE_PLAYING) {
                    start();
                }
            }
            // The external listener runs after the internal state has been updated.
            if (externalPreparedListener != null) {
                externalPreparedListener.onPrepared(mp);
            }

        }
    };
    /**
     * 播放完成监听
     */
    private OnCompletionListener completionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Keeping STATE_ERROR here leaves isInPlaybackState false after an error.
            if (currentState != STATE_ERROR) {
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
            }
            Logger.debug(TAG, "-------------on completion");
            if (externalCompletionListener != null) {
                externalCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    /**
     * 播放错误监听
     */
    private OnErrorListener errorListener = new OnErrorListener() {

        /**
         * 播放器调用错误回调
         *
         * @param mp    错误MediaPlayer对象
         * @param what  错误类型
         * @param extra 错误详细信息
         * @return 值是true则不进行其他动作，否则调用默认处理逻辑
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returns false unless the external listener handles the error. MediaPlayer then calls
            // its OnCompletionListener, which keeps both states at STATE_ERROR.
            boolean isHandled = false;
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;


            if (externalErrorListener != null) {
                if (externalErrorListener.onError(mediaPlayer, what, extra)) {
                    isHandled = true;
                }
            }

            if (!isHandled) {
                String error = "[" + what + "," + extra + "]";
                // The dialog appears only for a dead media server, a timeout or an unsupported
                // format, and only when no external listener handled the error.
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                        || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    showErrorDialog("抱歉,视频播放已终止", error);
                }

            }

            return isHandled;
        }
    };
    private OnSeekCompleteListener seekCompleteListener = new OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (externalSeekListener != null) {
                externalSeekListener.onSeekComplete(mediaPlayer);
            }
        }
    };
    private OnBufferingUpdateListener bufferingUpdateListener = new OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored for getBufferPercentage before the caller is told.
            bufferPercent = percent;
            if (externalBufferingListener != null) {
                externalBufferingListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private void showErrorDialog(String title, String errorDetail) {
        // The dialog can only be closed with its button, which reports completion to the external
        // listener so callers can treat the failure as the end of playback; AlertDialog needs a
        // context that can show windows, such as an Activity.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(title + "," + errorDetail)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (externalCompletionListener != null) {
                            externalCompletionListener.onCompletion(mediaPlayer);
                        }
                    }
                }).setCancelable(false).show();
    }
}
