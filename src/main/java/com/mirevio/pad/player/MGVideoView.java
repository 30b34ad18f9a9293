/*
 * SurfaceView that owns a MediaPlayer and exposes it to the controllers through
 * MediaPlayerControl. setVideoURI stores the URI and calls openVideo, which builds a player only
 * once both a URI and a surface holder exist, prepares it asynchronously and attaches the current
 * controller. Until prepared is true, start and seekTo only record startWhenReady and
 * seekWhenReady, and the getters return neutral values. The view also switches between two
 * controller kinds and moves its parent between an inset rectangle and an aspect-correct
 * full-screen rectangle; the from* fields track that rectangle, and the move is either a direct
 * layout or a timed animation.
 */
package com.mirevio.pad.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirevio.pad.sys.AppHelper;

import java.io.IOException;
import java.util.Timer;

public class MGVideoView extends SurfaceView implements MediaPlayerControl {
	private boolean fullScreen;
	Uri videoUri;
	/**
	 * Set for each new URI, so that setStretchScreen recomputes the full-screen rectangle once the
	 * video size is known.
	 */
	private boolean layoutPending;
	int lastHeight;
	int lastWidth;
	MGMediaController mediaController;
	private MGMediaController videoModeController;
	private MGMediaController simpleController;
	int bufferPercentage;
	private String videoName;
	private DisplayMetrics displayMetrics;
	int unusedV;
	int unusedW;
	int unusedX;
	int unusedY;
	/**
	 * -1 means unknown; getDuration asks the player again until it gets a positive value.
	 */
	private int cachedDuration;
	Context context;
	boolean paused;
	boolean hasVideoSize;
	int initialWidth;
	private int parentWidth;
	private int parentHeight;
	int originalTop;
	int originalLeft;
	private int fromLeft;
	private int fromTop;
	private int fromRight;
	private int fromBottom;
	/**
	 * Position requested by seekTo while no prepared player existed.
	 */
	int seekWhenReady;
	/**
	 * Always 1 or 2; setPlayerMode rejects anything else.
	 */
	int playerMode = 2;
	boolean startWhenReady;
	boolean prepared;
	int videoWidth;
	int videoHeight;
	int seekStep;
	Handler playerHandler = new PlayerHandler(this);
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	private MediaPlayer.OnCompletionListener completionListenerInternal = new CompletionListener(this);
	MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListenerInternal = new ErrorListener(this);
	MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new BufferingUpdateListener(this);
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
	MediaPlayer.OnPreparedListener preparedListenerInternal = new PreparedListener(this);
	SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
	private static boolean LOG_ENABLED = true;

	/**
	 * The largest edge travel divided by 15 px gives the step count, at least 1, and the task runs
	 * every 25 ms on a new Timer. Example: moving from x 0..1280 to 160..1120 with top and bottom
	 * unchanged gives a largest travel of 160, so 10 steps and about 250 ms. The task gets each
	 * start edge with its total travel.
	 */
	private void animateRect(int fromLeft, int fromTop, int fromRight, int fromBottom, int toLeft, int toTop, int toRight,
			int toBottom, AnimationEndListener listener) {
		int legTop = toLeft - fromLeft;
		int totalLeg = toTop - fromTop;
		int legBottom = toRight - fromRight;
		int totalLegBottom = toBottom - fromBottom;
		int pathLength = Math.max(Math.max(Math.abs(legTop), Math.abs(totalLeg)), Math.max(Math.abs(legBottom), Math.abs(totalLegBottom)));
		int stepCount = ((pathLength /= 15) <= 0 ? 1 : pathLength);
		Timer timer = new Timer();
		AnimationTask task = new AnimationTask(this, stepCount, fromLeft, legTop, fromRight, legBottom, fromTop, totalLeg,
				fromBottom, totalLegBottom, listener);
		timer.schedule(task, 0L, 25L);
	}

	private static void logMessage(String message) {
		if (LOG_ENABLED) AppHelper.log("imgoTVPad:" + "MGVideoView", message);
	}

	/**
	 * Registers the surface callback, makes the view focusable so key events arrive, and points
	 * the activity's volume keys at stream 3, the stream the player also uses.
	 */
	private void init(Context context) {
		this.context = context;
		displayMetrics = this.context.getResources().getDisplayMetrics();
		videoHeight = 0;
		videoWidth = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(3);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		if ((context instanceof Activity)) ((Activity) context).setVolumeControlStream(3);
	}

	public MGVideoView(Context context) {
		super(context);
		init(context);
	}

	public MGVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public MGVideoView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		init(context);
	}

	/**
	 * Does nothing until both a player and a controller exist, so openVideo and each controller
	 * change call it again. The parent view is used as the anchor when there is one; the
	 * controller stays disabled unless the player is already prepared.
	 */
	private void attachController() {
		logMessage("attachMediaController");

		if ((mediaPlayer == null) || (mediaController == null)) return;

		if ((mediaController instanceof FullscreenController)) ((FullscreenController) mediaController).interactive = false;

		mediaController.setMediaPlayer(this);
		View anchorView = (getParent() instanceof View ? (View) getParent() : this);
		mediaController.setAnchorView(anchorView);
		mediaController.setEnabled(prepared);
	}

	/**
	 * Fills the screen with the parent, then fits the video inside it at its own aspect and stores
	 * that rectangle in the from* fields. Example: on 1280x800 (aspect 1.6), a 1920x800 video
	 * (2.4) is wider, so height = 1280*800/1920 = 533 and offset = (800-533)/2 = 133, which gives
	 * 0,133 to 1280,666.
	 */
	private void layoutFullScreen() {
		logMessage("fullscreen:width=" + displayMetrics.widthPixels + "/ height=" + displayMetrics.heightPixels);
		((RelativeLayout) getParent()).layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		if ((videoWidth <= 0) || (videoHeight <= 0)) return;
		float videoAspect = (float) videoWidth / videoHeight;
		logMessage("mVideoAspecRatio:" + videoAspect);

		float screenAspect = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;

		if (screenAspect < videoAspect) {
			int newHeight = displayMetrics.widthPixels * videoHeight / videoWidth;
			int offset = (displayMetrics.heightPixels - newHeight) / 2;
			fromLeft = 0;
			fromTop = offset;
			fromRight = displayMetrics.widthPixels;
			fromBottom = (offset + newHeight);
			layout(0, offset, displayMetrics.widthPixels, offset + newHeight);
		} else {
			int newWidth = displayMetrics.heightPixels * videoWidth / videoHeight;
			int offset = (displayMetrics.widthPixels - newWidth) / 2;
			fromLeft = offset;
			fromTop = 0;
			fromRight = (offset + newWidth);
			fromBottom = displayMetrics.heightPixels;
			layout(offset, 0, offset + newWidth, displayMetrics.heightPixels);
		}

		getHolder().setFixedSize(videoWidth, videoHeight);
	}

	/**
	 * Uses the same fit as layoutFullScreen but only fills the from* fields. Both video dimensions
	 * must be positive, or the int math divides by zero.
	 */
	private void getFullScreenVideoParams() {
		float videoAspect = (float) videoWidth / videoHeight;
		float screenAspect = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;

		if (screenAspect < videoAspect) {
			int height = displayMetrics.widthPixels * videoHeight / videoWidth;
			int offset = (displayMetrics.heightPixels - height) / 2;
			fromLeft = 0;
			fromTop = offset;
			fromRight = displayMetrics.widthPixels;
			fromBottom = (offset + height);
		} else {
			int width = displayMetrics.heightPixels * videoWidth / videoHeight;
			int offset = (displayMetrics.widthPixels - width) / 2;
			fromLeft = offset;
			fromTop = 0;
			fromRight = (offset + width);
			fromBottom = displayMetrics.heightPixels;
		}

		Log.e("imgoTVPad:" + "MGVideoView", "fromLeft:" + fromLeft + "/fromTop:" + fromTop + "/fromRight:" + fromRight + "/fromBottom:"
				+ fromBottom);
	}

	final void openVideo() {
		if ((videoUri == null) || (surfaceHolder == null)) return;

		// Sends the platform music service a pause command before the video opens.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);

		// The old player is reset and released before a new one replaces it, so only one player is
		// bound to the surface.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListenerInternal);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			prepared = false;

			int duration = -1;
			cachedDuration = duration;
			mediaPlayer.setOnCompletionListener(completionListenerInternal);
			mediaPlayer.setOnErrorListener(errorListenerInternal);
			mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
			bufferPercentage = 0;
			mediaPlayer.setDataSource(context, videoUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(3);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			attachController();
		} catch (IOException ex) {
			logMessage("imgoTVPad:" + "MGVideoView" + ": Unable to open content: " + videoUri + ":  " + ex.toString());
			if (errorListener != null) errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			logMessage("imgoTVPad:" + "MGVideoView" + ": Unable to open content: " + videoUri + ":  " + ex.toString());
			if (errorListener != null) errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void toggleControllerVisibility() {
		logMessage("toggleMediaControlsVisiblity");

		if (mediaController.isShowing()) mediaController.hide();
		else mediaController.show();
	}

	/**
	 * Plays at once when a prepared player exists; otherwise it only sets startWhenReady. seekTo
	 * below follows the same rule.
	 */
	@Override
	public void start() {
		logMessage("start");
		paused = false;

		if ((mediaPlayer != null) && (prepared)) {
			mediaPlayer.start();
			startWhenReady = false;
		} else {
			startWhenReady = true;
		}
	}

	@Override
	public void seekTo(int index) {
		if ((mediaPlayer != null) && (prepared)) mediaPlayer.seekTo(index);
		else seekWhenReady = index;
	}

	/**
	 * 20000 divided by the duration in seconds, never less than 1: 400 s gives 50, and 30,000 s
	 * gives 0, which becomes 1. When the duration is under a second or unknown (-1 / 1000 = 0),
	 * the previous step is returned unchanged. param is not used.
	 */
	public int getSeekStep(int param) {
		int durationSeconds = getDuration() / 1000;

		if (durationSeconds != 0) {
			seekStep = (20000 / durationSeconds);

			if (seekStep == 0) seekStep = 1;
		}

		return seekStep;
	}

	@Override
	public void pause() {
		logMessage("pause");

		if ((mediaPlayer != null) && (prepared) && (mediaPlayer.isPlaying())) mediaPlayer.pause();

		startWhenReady = false;
	}

	@Override
	public boolean isPlaying() {
		return ((mediaPlayer == null) || (!prepared) ? false : mediaPlayer.isPlaying());
	}

	/**
	 * Hides the current controller, then swaps between the two kinds only when both are set, and
	 * attaches the new one. With only one kind set, the controller is hidden and left as it is.
	 */
	public void switchController() {
		if (mediaController != null) mediaController.hide();

		if ((videoModeController == null) || (simpleController == null)) return;

		if (mediaController == videoModeController) mediaController = simpleController;
		else mediaController = videoModeController;

		attachController();
	}

	public void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public int getBufferPercentage() {
		return (mediaPlayer != null ? bufferPercentage : 0);
	}

	@Override
	public int getCurrentPosition() {
		return ((mediaPlayer == null) || (!prepared) ? 0 : mediaPlayer.getCurrentPosition());
	}

	@Override
	public int getDuration() {
		if ((mediaPlayer != null) && (prepared)) {
			if (cachedDuration > 0) return cachedDuration;

			cachedDuration = mediaPlayer.getDuration();

			return cachedDuration;
		}

		cachedDuration = -1;
		return cachedDuration;
	}

	@Override
	public boolean getFullScreen() {
		return fullScreen;
	}

	public MGMediaController getMediaController() {
		return mediaController;
	}

	public int getPlayerMode() {
		return playerMode;
	}

	@Override
	public String getVideoName() {
		return videoName;
	}

	public String getVideoURL() {
		return videoUri.toString();
	}

	/**
	 * Until prepared, and for back, volume, menu, call and end-call, keys go straight to default
	 * handling. Play/pause keys either pause and show or start and hide, and are consumed. Stop
	 * pauses and shows while playing. Any other key toggles the controller and still reaches the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((!prepared) || (keyCode == 4) || (keyCode == 24) || (keyCode == 25) || (keyCode == 82) || (keyCode == 5) || (keyCode == 6)
				|| (mediaPlayer == null) || (mediaController == null)) return super.onKeyDown(keyCode, event);

		if ((keyCode == 79) || (keyCode == 85)) {
			if (mediaPlayer.isPlaying()) {
				pause();
				mediaController.show();
			} else {
				start();
				mediaController.hide();
			}

			return true;
		}

		if ((keyCode == 86) && (mediaPlayer.isPlaying())) {
			pause();
			mediaController.show();
		} else {
			toggleControllerVisibility();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shrinks one side of the offered size to keep the video's aspect. Example: a 1920x1080
		// video offered 1000x1000 gives 1920*1000 > 1080*1000, so height = 1080*1000/1920 = 562.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);

		if ((videoWidth > 0) && (videoHeight > 0)) if (videoWidth * height > videoHeight * width) height = videoHeight * width / videoWidth;
		else if (videoWidth * height < videoHeight * width) width = videoWidth * height / videoHeight;

		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		logMessage("onTouchEvent");

		// Always returns false, so the rest of the gesture is not delivered to this view.
		if ((!prepared) || (mediaPlayer == null) || (mediaController == null)) return false;

		toggleControllerVisibility();

		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if ((!prepared) || (mediaPlayer == null) || (mediaController == null)) return false;

		toggleControllerVisibility();

		return false;
	}

	/**
	 * The first call records the parent's size and sets the from* rectangle to it, inset by
	 * originalLeft and originalTop; later calls reuse those values. Leaving full screen lays the
	 * parent out in that inset rectangle again. The parent must be a RelativeLayout.
	 */
	@Override
	public void setFullScreen(boolean stretch) {
		logMessage("setFullScreen");
		RelativeLayout rl = (RelativeLayout) getParent();
		ViewGroup.LayoutParams lp = rl.getLayoutParams();

		if ((parentWidth == 0) || (parentHeight == 0)) {
			parentWidth = rl.getWidth();
			parentHeight = rl.getHeight();
			fromLeft = originalLeft;
			fromTop = originalTop;
			fromRight = (parentWidth - originalLeft);
			fromBottom = (parentHeight - originalTop);
		}

		if (stretch) {
			fullScreen = true;
			layoutFullScreen();
		} else {
			fullScreen = false;
			rl.layout(originalLeft, originalTop, parentWidth - originalLeft, parentHeight - originalTop);
			rl.setLayoutParams(lp);
			getHolder().setFixedSize(videoWidth, videoHeight);
		}
	}

	/**
	 * MediaController arguments become the video-mode controller and FullscreenController
	 * arguments the simple one, with a later argument of the same class winning. The video-mode
	 * controller is preferred as current.
	 */
	public void setMediaController(MGMediaController... controller) {
		logMessage("setMediaController");

		if (mediaController != null) mediaController.hide();

		for (MGMediaController cnt : controller) if ((cnt instanceof MediaController)) videoModeController = cnt;
		else if ((cnt instanceof FullscreenController)) simpleController = cnt;

		if (videoModeController != null) mediaController = videoModeController;
		else if (simpleController != null) mediaController = simpleController;

		attachController();
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setOnVideoModeChangeListener(VideoModeListener controller) {
		// Only the controller that is current now receives the listener.
		mediaController.setOnVideoModeChangeListener(controller);
	}

	public void setPlayerMode(int mode) {
		if ((mode != 1) && (mode != 2)) throw new RuntimeException("illegal player mode");

		playerMode = mode;
	}

	/**
	 * The first call after a new URI recomputes the fitted rectangle, but only once the video size
	 * is known; until then the from* values set by setFullScreen or layoutFullScreen are used.
	 */
	@Override
	public void setStretchScreen(boolean stretch) {
		if (layoutPending && (videoWidth > 0) && (videoHeight > 0)) {
			getFullScreenVideoParams();
			layoutPending = false;
		}

		if (stretch) animateRect(fromLeft, fromTop, fromRight, fromBottom, 0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels, null);
		else animateRect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels, fromLeft, fromTop, fromRight, fromBottom, null);
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;

		// If no controls exist yet, initControls reads the name later through getVideoName.
		if ((mediaController != null) && (mediaController.controls != null) && (mediaController.controls.videoName != null)) mediaController.controls.videoName.setText(videoName);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	/**
	 * Clears any pending start and seek, marks the stretch rectangle as stale, and opens the video
	 * now if a surface holder exists.
	 */
	public void setVideoURI(Uri uri) {
		videoUri = uri;
		startWhenReady = false;
		seekWhenReady = 0;
		layoutPending = true;
		openVideo();
		requestLayout();
		invalidate();
	}
}
