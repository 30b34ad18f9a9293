/*
 * Plays a video through ArcMediaPlayer on this SurfaceView, tracking two states: playerState, what
 * the player has actually reached, and targetState, what the caller last asked for. Calls such as
 * start, pause and seekTo made before the player is ready only record intent in targetState and
 * pendingSeekPosition; the prepared and surface callbacks replay that intent once a prepared
 * player and a matching surface both exist. openVideo builds a player only when both a URI and a
 * surface holder are present, so a URI set before surfaceCreated is opened from surfaceCreated.
 * The measured size follows the video's aspect ratio, and toggleFullScreen swaps the view between
 * the display size and a stored rectangle. Player events update internal state and are passed on
 * to optional external listeners.
 */
package com.rallerel.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.arcsoft.MediaPlayer.ArcMediaPlayer;
import com.rallerel.common.animation.Logger;
import com.rallerel.common.controls.VideoControl;

import java.io.IOException;

public class ArcVideoView extends SurfaceView implements VideoControl {
	private static String TAG = "ArcVideoView";
	private Context context;
	/**
	 * videoWidth/videoHeight are the size onMeasure fits to and the fixed surface size; they come
	 * from the player, or equal the display pixels while in full screen. They stay 0 until the
	 * player reports a size.
	 */
	private int videoWidth, videoHeight;
	/**
	 * Player-reported size kept apart from videoWidth/videoHeight so toggleFullScreen can restore
	 * it after full screen overwrote those fields.
	 */
	private int lastVideoWidth, lastVideoHeight;
	private VideoControl.PlayListener playStartListener;
	private VideoControl.PauseListener pauseListener;
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private VideoControl.SurfaceListener surfaceStateListener;
	private Uri videoUri;
	/**
	 * Passed to the player through setConfig only when positive, and only when a player is
	 * configured in openVideo or openPath; setVideoSize alone does not change a running player.
	 */
	private int requestedWidth;
	private int requestedHeight;

	/**
	 * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as usable; ERROR,
	 * IDLE and PREPARING block every player call that goes through it.
	 */
	private static final int STATE_ERROR = -1;
	/** 没有视频源或者重置的状态*/
	public static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private ArcMediaPlayer mediaPlayer = null;
	private int surfaceWidth;
	private int surfaceHeight;
	private int bufferPercent;
	/**
	 * playerState is what the player has reached; targetState is what was last requested, so a
	 * start issued during PREPARING is applied later by onPrepared or surfaceChanged.
	 */
	private int playerState = STATE_IDLE;
	private int targetState = STATE_IDLE;
	/**
	 * A seek requested while not in a playback state, applied once the player is prepared. 0 means
	 * none, so a request to seek to 0 in that state is not kept.
	 */
	private int pendingSeekPosition;

	public ArcVideoView(Context context) {
		super(context);
		initView(context);
	}

	public ArcVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ArcVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With videoWidth/videoHeight still 0 the branch below is skipped and the view takes the
		// plain size from the measure specs.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
				// the size is fixed
				width = widthSize;
				height = heightSize;

				// adjust size based on aspect ratio
				if (videoWidth * height < width * videoHeight) {
					width = height * videoWidth / videoHeight;
				} else if (videoWidth * height > width * videoHeight) {
					height = width * videoHeight / videoWidth;
				}
			} else if (widthMode == MeasureSpec.EXACTLY) {
				// only the width is fixed, adjust the height to match aspect ratio if possible
				width = widthSize;
				// Example: exact width 720 for a 1920x1080 video gives height 720*1080/1920 = 405,
				// kept unless an AT_MOST height is smaller.
				height = width * videoHeight / videoWidth;
				if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
					// couldn't match aspect ratio within the constraints
					height = heightSize;
				}
			} else if (heightMode == MeasureSpec.EXACTLY) {
				// only the height is fixed, adjust the width to match aspect ratio if possible
				height = heightSize;
				width = height * videoWidth / videoHeight;
				if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
					// couldn't match aspect ratio within the constraints
					width = widthSize;
				}
			} else {
				// neither the width nor the height are fixed, try to use actual video size
				width = videoWidth;
				height = videoHeight;
				// Height is clamped first and width is recomputed from it; the width check then
				// runs on that result, so both limits hold and the ratio is kept.
				if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
					// too tall, decrease both width and height
					height = heightSize;
					width = height * videoWidth / videoHeight;
				}
				if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
					// too wide, decrease both width and height
					width = widthSize;
					height = width * videoHeight / videoWidth;
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	private void initView(Context context) {
		this.context = context;
		// Display metrics are read once here and reused by toggleFullScreen and
		// computeFullScreenLayout.
		displayMetrics = this.context.getResources().getDisplayMetrics();
		videoWidth = 0;
		videoHeight = 0;
		// This callback is what opens a video whose URI was set before the surface existed, and
		// what reattaches or pauses the player as the surface comes and goes.
		getHolder().addCallback(surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		// Makes the hardware volume keys adjust the music stream, the same stream openVideo
		// assigns to the player.
		if (context instanceof Activity) {
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		playerState = STATE_IDLE;
		targetState = STATE_IDLE;
	}

	@Override
	public void setSurfaceListener(VideoControl.SurfaceListener listener) {
		this.surfaceStateListener = listener;
	}

	@Override
    public void setVideoPath(String path) {
        setVideoUri(Uri.parse(path.trim()));
	}

	public void setVideoUri(Uri uri) {
		videoUri = uri;
		// Clears any seek left from the previous video so the new one starts from the beginning.
		pendingSeekPosition = 0;
		// Returns at once when no surface exists yet; surfaceCreated then opens videoUri.
		openVideo();
		requestLayout();
		invalidate();
	}

	public void reloadVideo() {
		if (videoUri != null) {
			// Reopens the same URI from the start, since setVideoUri clears pendingSeekPosition.
			setVideoUri(videoUri);
		}
	}

	@Override
	public void release() {
		// Frees the player for good and resets both states; a later openVideo builds a new one.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playerState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}

	@Override
	public void stopPlayback() {
		// Unlike release, the player object is kept (reset, not released), which lets openPath
		// reuse it; targetState also becomes IDLE, so playback needs a new start call.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			playerState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}

	public void clearPlayer() {
		releasePlayer(true);
	}

    /**
     * cleanState false keeps targetState, so a start requested before the player was rebuilt still
     * runs after the next prepare.
     */
    private void releasePlayer(boolean cleanState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = STATE_IDLE;
            if (cleanState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * 切换到新的视频地址：已有播放器时先停止并重置，再准备新的视频
     * @param videoPath 视频地址
     */
	@Override
    public void openPath(String videoPath) {
        // Reuses an existing player instead of building a new one. Without a surface the player is
        // released, and surfaceCreated opens videoUri once a holder exists.
        videoUri = Uri.parse(videoPath);

        if (mediaPlayer != null) {
        	// Resets both states to IDLE, so a start issued before openPath is dropped and must be
        	// repeated.
        	stopPlayback();
        	// Detached while the data source changes and reattached after prepareAsync below.
        	mediaPlayer.setDisplay(null);
        	
        	if (surfaceHolder != null) {
        		try {
        			// Same config keys and positive-only rule as in openVideo; the listeners set
        			// there are still attached to this reused player.
        			if (this.requestedWidth > 0) {
        				mediaPlayer.setConfig(83886322, this.requestedWidth);
        			}
        			
        			if (this.requestedHeight > 0) {
        				mediaPlayer.setConfig(83886323, this.requestedHeight);
        			}
        			
        			mediaPlayer.setDataSource(videoUri.toString());
        			mediaPlayer.setHardwareMode(true);
        			mediaPlayer.prepareAsync();
        			
        			playerState = STATE_PREPARING;
        			mediaPlayer.setDisplay(surfaceHolder);
        		} catch (Exception e) {
        			e.printStackTrace();
        			playerState = STATE_ERROR;
        			targetState = STATE_ERROR;
        			// Routed through errorHandler, which with no external error listener releases
        			// the player for MEDIA_ERROR_UNKNOWN.
        			errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        		}
        	} else {
        		// No surface: the player is dropped but targetState kept, and surfaceCreated
        		// rebuilds it for videoUri; pendingSeekPosition is not cleared on this path.
        		releasePlayer(false);
        	}
        } else {
            // First open goes through setVideoUri, which also clears pendingSeekPosition and
            // requests a layout.
            setVideoPath(videoPath);
		}
	}

	@Override
	public void setVideoSize(int requestedWidth, int requestedHeight) {
		this.requestedWidth = requestedWidth;
		this.requestedHeight = requestedHeight;
	}

    @SuppressWarnings("deprecation")
	private void requestAudioFocus() {
		AudioManager am = null;
		// The service name string matches Context.AUDIO_SERVICE; focus is requested only when
		// other music is already active, with a null listener, so losses of focus are not reported
		// back here.
		if (Build.VERSION.SDK_INT > 7) {
			am = (AudioManager) context.getSystemService("audio");
			if (am.isMusicActive()) {
				Logger.error("-----", "isMusicActive");
				am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		}
	}

    private void openVideo() {
		// Both a URI and a surface are needed; whichever arrives last (setVideoUri or
		// surfaceCreated) triggers the open.
		if (videoUri == null || surfaceHolder == null) {
			return;
		}

		// Asks a music player app, through its command broadcast, to pause before this video takes
		// audio.
		Intent intent1 = new Intent("com.android.music.musicservicecommand");
		intent1.putExtra("command", "pause");
		context.sendBroadcast(intent1);
		requestAudioFocus();
		// Drops any earlier player while keeping targetState, so a pending start survives the
		// rebuild.
		releasePlayer(false);

		try {
			Logger.debug(TAG, "----------prepare to new mediaplayer");
			mediaPlayer = new ArcMediaPlayer();
			Logger.debug(TAG, "---------- new mediaplayer");

			// The player reads a plugin config file from the app's private files directory.
			mediaPlayer.setConfigFile(context.getFilesDir().getAbsolutePath() + "/MV3Plugin.ini");
			mediaPlayer.setConfig(83886316, 3);

			if (requestedWidth > 0) {
				mediaPlayer.setConfig(83886322, requestedWidth);
			}

			if (requestedHeight > 0) {
				mediaPlayer
						.setConfig(83886323, requestedHeight);
			}

			// Internal handlers are attached here; they update this view's state first and then
			// call the external listeners set through the setOn... methods.
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(errorHandler);
			mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
			mediaPlayer.setOnSeekCompleteListener(seekCompleteHandler);
			mediaPlayer.setOnInfoListener(infoHandler);
			mediaPlayer.setOnMessageListener(messageListener);

			// Reset so getBufferPercentage does not report the previous video's value.
			bufferPercent = 0;
			Logger.debug(TAG, "---------- prepare to setDataSource");
			mediaPlayer.setDataSource(videoUri.toString());
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setHardwareMode(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Asynchronous; the result arrives in internalPreparedListener or errorHandler, and
			// playerState stays PREPARING until then.
			mediaPlayer.prepareAsync();
			playerState = STATE_PREPARING;
			Logger.debug(TAG, "----------player init over");
		} catch (IOException ex) {
			// Each failure marks both states ERROR and goes through errorHandler, which with no
			// external error listener releases the player for MEDIA_ERROR_UNKNOWN.
			Log.w(TAG, "Unable to open content: " + videoUri, ex);
			playerState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Unable to open content: " + videoUri, ex);
			playerState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException ex) {
			Log.w(TAG, "Unable to open content: " + videoUri, ex);
			playerState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public boolean isPlaybackReady() {
		return isInPlaybackState();
	}

	@Override
	public boolean isCompleted() {
        return playerState == STATE_PLAYBACK_COMPLETED;
    }

	private DisplayMetrics displayMetrics;
	/**
	 * needFullScreenLayout is set whenever a new non-zero video size is reported, so the stored
	 * rectangle is recomputed on the next toggle.
	 */
	private boolean isFullScreen, needFullScreenLayout;
	/**
	 * Rectangle that layout() uses when leaving full screen, filled by computeFullScreenLayout.
	 */
	private int fromLeft;
	private int fromTop;
	private int fromRight;
	private int fromBottom;

	public boolean isFullScreen() {
		return this.isFullScreen;
	}

	public void toggleFullScreen() {
		// Recomputed only after a size change, not on every toggle.
		if (needFullScreenLayout) {
			Logger.debug("@@@", "getFullScreenVideoParams");
			computeFullScreenLayout();
			needFullScreenLayout = false;
		}

		if (!this.isFullScreen) {
			// Calls layout() directly to cover the display, and sets the video size to the display
			// so onMeasure and setFixedSize agree with it.
			layout(0, 0, this.displayMetrics.widthPixels, this.displayMetrics.heightPixels);
			videoWidth = this.displayMetrics.widthPixels;
			videoHeight = this.displayMetrics.heightPixels;
            this.isFullScreen = true;
		} else {
			// Restores the player-reported size kept in lastVideoWidth/lastVideoHeight.
			videoWidth = this.lastVideoWidth;
			videoHeight = this.lastVideoHeight;
			layout(this.fromLeft, this.fromTop, this.fromRight, this.fromBottom);
			this.isFullScreen = false;
		}
        // Resizing the surface causes surfaceChanged, which starts playback only if targetState is
        // PLAYING and the new surface size equals videoWidth/videoHeight.
        getHolder().setFixedSize(videoWidth, videoHeight);
	}

	private void computeFullScreenLayout() {
		// Fits the video into the display by its wider side and centres it on the other axis.
		float videoRatio = (float) videoWidth / videoHeight;
		float screenRatio = (float) this.displayMetrics.widthPixels / this.displayMetrics.heightPixels;

		if (screenRatio < videoRatio) {
			// Example: a 1080x1920 display (ratio 0.5625) and a 1920x1080 video (ratio 1.78):
			// deviation = 1080*1080/1920 = 607, top = (1920-607)/2 = 656, bottom = 656+607 = 1263,
			// giving the rectangle 0,656,1080,1263.
			int deviation = this.displayMetrics.widthPixels * videoHeight / videoWidth;

			this.fromLeft = 0;
			this.fromTop = (this.displayMetrics.heightPixels - deviation) / 2;
			this.fromRight = this.displayMetrics.widthPixels;
			this.fromBottom = (this.displayMetrics.heightPixels - deviation) / 2;
			this.fromBottom += deviation;
		} else {
			// Video relatively taller than the screen: full height, and the width from the video
			// ratio is centred horizontally.
			int deviation = this.displayMetrics.heightPixels * videoWidth / videoHeight;

			this.fromLeft = (this.displayMetrics.widthPixels - deviation) / 2;
			this.fromTop = 0;
			this.fromRight = (this.displayMetrics.widthPixels - deviation) / 2;
			this.fromRight += deviation;
			this.fromBottom = this.displayMetrics.heightPixels;
		}
		Logger.debug(TAG, "fromLeft:" + fromLeft + "/fromTop:" + fromTop + "/fromRight:" + fromRight
				+ "/fromBottom:" + fromBottom);
	}

	@Override
	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
		this.bufferingUpdateListener = bufferingUpdateListener;
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	@Override
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		infoListener = listener;
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		seekCompleteListener = listener;
	}

	@Override
	public void setPlayListener(VideoControl.PlayListener listener) {
		playStartListener = listener;
	}

	@Override
	public void setPauseListener(VideoControl.PauseListener listener) {
		pauseListener = listener;
	}

	@Override
	public boolean isInPlaybackState() {
		return mediaPlayer != null && playerState != STATE_ERROR
				&& playerState != STATE_IDLE && playerState != STATE_PREPARING;
	}

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {// 视频显示工具
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			Logger.error(TAG, "surfaceChanged");
			surfaceWidth = w;
			surfaceHeight = h;
			// Playback starts here only when the caller wants play and the surface already has the
			// video's size; otherwise onPrepared or a later surfaceChanged handles it.
			boolean isValidState = (targetState == STATE_PLAYING);
			boolean hasValidSize = (videoWidth == w && videoHeight == h);

			if (mediaPlayer != null && isValidState && hasValidSize) {
				// The pending seek goes before start so playback does not begin at the old
				// position.
				if (pendingSeekPosition != 0) {
					seekTo(pendingSeekPosition);
				}
				start();
			}

			if (surfaceStateListener != null) {
				surfaceStateListener.onSurfaceChanged();
			}
		}// surfaceChanged

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Logger.error(TAG, "surfaceCreated");
			surfaceHolder = holder;
			// A player that outlived a destroyed surface is reattached, and its size is reapplied
			// so the surface is resized to match.
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(surfaceHolder);
				videoSizeListener.onVideoSizeChanged(mediaPlayer, mediaPlayer.getVideoWidth(),
						mediaPlayer.getVideoHeight());
			} else {
				// No player yet: this is the deferred open for a URI set before the surface
				// existed.
				openVideo();
			}
			if (surfaceStateListener != null) {
				surfaceStateListener.onSurfaceCreated();
			}
		}// surfaceCreated

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Logger.error(TAG, "surfaceDestroyed");
			if (surfaceStateListener != null) {
				surfaceStateListener.onSurfaceDestroyed();
			}
			// Cleared first so openVideo will not build a player while no surface exists.
			surfaceHolder = null;
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(null);
				if (isPlaybackReady()) {
					// Pauses the player directly, leaving playerState and targetState unchanged,
					// so surfaceChanged can resume playback when the surface returns at the right
					// size.
					mediaPlayer.pause();
				}
			}
		}// surfaceDestroyed
	};

	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {// 视频大小变化
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (mp != null) {
				// Reads the size from the player rather than from the callback arguments.
				lastVideoWidth = videoWidth = mp.getVideoWidth();
				lastVideoHeight = videoHeight = mp.getVideoHeight();
				Logger.warn("video_size_change@@@@", "video size: " + videoWidth + "/" + videoHeight);

				// Zero sizes (for example audio-only content) leave the surface and layout as they
				// are.
				if (videoWidth != 0 && videoHeight != 0) {
					needFullScreenLayout = true;
					getHolder().setFixedSize(videoWidth, videoHeight);
					requestLayout();
				}
			}
		}// onVideoSizeChanged
	};

	MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {// 播放准备工具
		public void onPrepared(MediaPlayer mp) {
			if (mp != null) {
				playerState = STATE_PREPARED;
				// playerState is set before the seek and start below, since both go through
				// isInPlaybackState.
				Logger.debug(TAG, "hardwareDecode:" + mediaPlayer.isHardware());

				lastVideoWidth = videoWidth = mp.getVideoWidth();
				lastVideoHeight = videoHeight = mp.getVideoHeight();
				if (videoWidth != 0 && videoHeight != 0) {
					Logger.warn("@@@@", "video size: " + videoWidth + "/" + videoHeight);
					needFullScreenLayout = true;

					// The seek stored while preparing is applied now; seekTo clears
					// pendingSeekPosition when it succeeds.
					int seekToPosition = pendingSeekPosition;
					if (seekToPosition != 0) {
						seekTo(seekToPosition);
						Logger.debug(TAG, "seekTo:" + seekToPosition);
					}

					// If the surface size does not match yet, the start is left to surfaceChanged
					// after the fixed size takes effect.
					if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
						if (targetState == STATE_PLAYING) {
							start();
						}
					}
				} else {
					// With no video size there is no surface size to wait for, so a requested
					// start runs at once.
					if (targetState == STATE_PLAYING) {
						start();
					}
				}

				if (preparedListener != null) {
					preparedListener.onPrepared(mp);
				}
			}// mp != null
		}// onPrepared
	};

	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {// 播放完成监听器
		public void onCompletion(MediaPlayer mp) {
			playerState = STATE_PLAYBACK_COMPLETED;
			// targetState moves off PLAYING so a later surfaceChanged does not restart the video;
			// the state still counts as playback, so start() can replay it.
			targetState = STATE_PLAYBACK_COMPLETED;
			Logger.debug(TAG, "-------------on completion");
			if (completionListener != null) {
				completionListener.onCompletion(mediaPlayer);
			}
		}// onCompletion
	};

	private ArcMediaPlayer.onMessageListener messageListener = new ArcMediaPlayer.onMessageListener() {
		public boolean onMessage(MediaPlayer mp, int messageInfo, int level) {
			// Only logs the player's own message codes under their labels; every code, known or
			// not, is reported as handled by returning true.
			switch (messageInfo) {
			case 32773:
				Logger.error(TAG,
						"MESSAGE_INFO_AVCODEC_UNSUPPORT, codec both are unsupported,messageInfo error is "
								+ messageInfo + ", level is " + level);
				break;
			case 32772:
				Logger.error(TAG,
						"MESSAGE_INFO_NOVIDEO_UPSUPPORTAUDIO, codec both are unsupported,messageInfo error is "
								+ messageInfo + ", level is " + level);
				break;
			case 12290:
				Logger.error(TAG, "MESSAGE_INFO_SPLITTER_AUDIO_END,messageInfo error is " + messageInfo
						+ ", level is " + level);
				break;
			case 12289:
				Logger.error(TAG, "MESSAGE_INFO_SPLITTER_VIDEO_END,messageInfo error is " + messageInfo
						+ ", level is " + level);
				break;
			case 32771:
				Logger.error(TAG,
						"MESSAGE_INFO_NOAUDIO_UPSUPPORTVIDEO, codec both are unsupported,messageInfo error is "
								+ messageInfo + ", level is " + level);
				break;
			case 20492:
				Logger.error(TAG, "MESSAGE_INFO_ACODEC_UNSUPPORTAUDIO,messageInfo error is "
						+ messageInfo + ", level is " + level);
				break;
			case 32770:
				Logger.error(TAG, "MESSAGE_INFO_SPLITTER_NOAUDIO,messageInfo error is " + messageInfo
						+ ", level is " + level);
				break;
			case 20491:
				Logger.error(TAG, "MESSAGE_INFO_VCODEC_UNSUPPORTVIDEO,messageInfo error is " + messageInfo
						+ ", level is " + level);
				break;
			case 16390:
				Logger.error(TAG,
						"MESSAGE_INFO_SPLITTER_UNSUPPORT_FORMAT,messageInfo error is " + messageInfo
								+ ", level is " + level);
				break;
			case 12297:
				Logger.error(TAG,
						"MESSAGE_INFO_VCODEC_DECODE_ERROR,messageInfo error is " + messageInfo
								+ ", level is " + level);
				break;
			case 12293:
				Logger.error(TAG,
						"MESSAGE_INFO_ACODEC_DECODE_ERROR,messageInfo error is " + messageInfo
								+ ", level is " + level);
				break;
			case 18:
				Logger.error(TAG,
						"MESSAGE_INFO_SPLITTER_HTTP_NETWORK,messageInfo error is " + messageInfo
								+ ", level is " + level);
				break;
			case 32769:
				Logger.error(TAG, "MESSAGE_INFO_SPLITTER_NOVIDEO,messageInfo error is " + messageInfo
						+ ", level is " + level);
				break;
			default:
				Logger.error(TAG, "unknown messageInfo  is " + messageInfo + ", level is " + level);
				break;
			}
			return true;
		}
	};

	private MediaPlayer.OnInfoListener infoHandler = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (infoListener != null) {
				// The external listener gets every info code first; the switch below only logs.
				infoListener.onInfo(mediaPlayer, what, extra);
			}

			switch (what) {
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				Logger.info(TAG, "Unknown info, extra is " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				Logger.info(TAG, "It's too complex for the decoder, extra is " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				Logger.error(TAG, "Bad interleaving of media file, audio/video are not well-formed, extra is "
								+ extra);
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				Logger.error(TAG, "The stream cannot be seeked, extra is " + extra);
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				Logger.info(TAG, "A new set of metadata is available, extra is " + extra);
				break;
			case 900:
				Logger.info(TAG, "video decode succeeded, start rendering");
				break;
			default:
				Logger.warn(TAG, "Unknown info code: " + what + ", extra is " + extra);
				break;
			}
			return true;
		}

	};

	private MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener() {//错误处理，直接打印
		public boolean onError(MediaPlayer mp, int what, int extra) {
            // Both states become ERROR, so isInPlaybackState is false and start or seekTo only
            // record intent until a new video is opened.
            playerState = STATE_ERROR;

            targetState = STATE_ERROR;
            // An external listener takes over fully; the player is then not released here.
            if (errorListener != null) {
                errorListener.onError(mp, what, extra);
            } else {
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Logger.error(TAG, "Unknown error, extra is " + extra);
                        // Without an external listener, unknown and unlisted codes release the
                        // player, while the other listed codes only log and keep it.
                        release();
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        Logger.error(TAG, "Media Server died, extra is " + extra);
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        Logger.error(TAG, "File not valid for progressive playback, extra is " + extra);
                        break;
                    case 300:
                        Logger.error(TAG, "Codec unsupport, extra is " + extra);
                        break;
                    default:
                        Logger.error(TAG, "TNND, what error is " + what + "? code is " + extra);
                        release();
                        break;
                }
            }
			return true;
		}
	};

	private MediaPlayer.OnSeekCompleteListener seekCompleteHandler = new MediaPlayer.OnSeekCompleteListener() {//快进播放完成
		public void onSeekComplete(MediaPlayer mp) {
			if (seekCompleteListener != null)
				seekCompleteListener.onSeekComplete(mp);
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new MediaPlayer.OnBufferingUpdateListener() {//buffer的大小更新
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
			if (bufferingUpdateListener != null)
				bufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	};

	@Override
	public void start() {
		// Outside a playback state only targetState is set; onPrepared or surfaceChanged then
		// calls this method again.
		if (isInPlaybackState()) {
			requestAudioFocus();
			// The play listener is called before the player actually starts.
			if (playStartListener != null) {
				playStartListener.onPlay();
			}
			mediaPlayer.start();
			playerState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState()) {
			// Pausing a player that is not playing is skipped, so the pause listener fires only on
			// a real pause.
			if (mediaPlayer.isPlaying()) {
				if (pauseListener != null) {
					pauseListener.onPause();
				}
				mediaPlayer.pause();
				playerState = STATE_PAUSED;
			}
		}
		// Set even when nothing was paused, which stops a pending prepare or surface change from
		// starting playback.
		targetState = STATE_PAUSED;
	}

	public void releaseKeepingState() {
		// Frees the player but keeps targetState, so after prepareVideo a requested start still
		// runs.
		releasePlayer(false);
	}

	/**
	 * 初始化播放器并准备当前视频
	 */
    public void prepareVideo() {
        // Does nothing until both a URI and a surface exist.
        openVideo();
    }

	@Override
	public int getDuration() {
		// Returns -1 and getCurrentPosition returns 0 while the player is not in a playback state.
		return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			// Cleared so onPrepared and surfaceChanged do not repeat the seek.
			pendingSeekPosition = 0;
		} else {
			pendingSeekPosition = msec;
		}
	}

	@Override
	public boolean isPlaying() {
        return (isInPlaybackState() && mediaPlayer.isPlaying());
    }

	public int getBufferingPercent() {
		// Asks the player directly, while getBufferPercentage returns the last value from the
		// buffering callback.
		return isInPlaybackState() ? mediaPlayer.getCurrentBufferingPercent() : 0;
	}

	@Override
	public int getBufferPercentage() {
		return mediaPlayer != null ? bufferPercent : 0;
	}

	public int getState() {
		// Returns the raw state number; only STATE_IDLE is public for callers to compare against.
		return playerState;
	}
}// ArcVideoView
