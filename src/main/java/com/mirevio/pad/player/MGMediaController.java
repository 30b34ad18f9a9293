/*
 * Abstract playback controller that floats in its own window over an anchor view. A subclass
 * builds the layout in createControls, hands its widgets over in initViews, and redraws them in
 * bindView and updateTimeText. setAnchorView must run before showing, since it builds and wires
 * the controls; showWithTimeout then adds the window's decor view over the anchor's screen
 * rectangle, and hide removes it. The MediaPlayerControl set with setMediaPlayer drives the
 * progress bar, time text and play/pause, and each key, touch or trackball event shows the
 * controller again and restarts its timeout.
 */
package com.mirevio.pad.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.widget.VerticalSeekBar;

import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Locale;

public abstract class MGMediaController extends FrameLayout {
	private StringBuilder formatBuilder;
	public VideoModeListener videoModeListener;
	private VisibilityListener visibilityListener;
	protected AudioManager audioManager;
	public ControllerViews controls;
	private WindowManager windowManager;
	private Formatter formatter;
	private ImageView playPauseButton;
	private Window window;
	private Context context;
	protected MediaPlayerControl mediaPlayer;
	private ProgressBar progressBar;
	private AbsSeekBar volumeBar;
	protected View contentView;
	/**
	 * While true, updateProgress leaves the bar alone and returns 0, so polling does not overwrite
	 * the user's drag.
	 */
	boolean dragging;
	TextView durationText;
	protected View anchorView;
	private View decorView;
	/**
	 * True from the addView in showWithTimeout until hide removes the decor view; it stops the
	 * same view from being added twice.
	 */
	protected boolean showing;
	Handler handler = new ControllerHandler(this);
	private View.OnClickListener clickListener = new ControllerClickListener(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new ProgressSeekListener(this);
	private static boolean LOG_ENABLED = true;

	private static void logMessage(String message) {
		if (LOG_ENABLED) AppHelper.log("imgoTVPad:" + "MGMediaController", message);
	}

	/**
	 * Only this constructor creates the separate window. An instance built by the two-argument
	 * constructor has no decorView, so showWithTimeout never adds a window for it.
	 */
	public MGMediaController(Context context) {
		super(context);
		this.context = context;
		initWindow();
	}

	public MGMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = this;
		this.context = context;
	}

	/**
	 * Splits milliseconds into h:mm:ss and drops the hour part when it is zero: 3,725,000 ms gives
	 * 1:02:05 and 65,000 ms gives 01:05. The builder is cleared first because the formatter
	 * appends to it.
	 */
	private String formatTime(int timeMillis) {
		int totalSeconds = timeMillis / 1000;
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;
		formatBuilder.setLength(0);

		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	public abstract void initViews(ControllerViews controllerViews, View view);

	/**
	 * Every widget is optional and each null one is skipped. The formatter is created here, so
	 * formatTime, and through it updateProgress, need this method to have run.
	 */
	private void initControls(View view) {
		controls = new ControllerViews(this);
		initViews(controls, view);

		if (controls.videoName != null && this.mediaPlayer != null) controls.videoName.setText(this.mediaPlayer.getVideoName());

		playPauseButton = controls.playPause;

		if (playPauseButton != null) {
			playPauseButton.requestFocus();
			playPauseButton.setOnClickListener(clickListener);
		}

		progressBar = controls.progress;

		if (progressBar != null) {
			if (progressBar instanceof SeekBar) ((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener);

			// Progress uses a fixed 0..1000 scale whatever the media duration is; updateProgress
			// scales position and buffer percent onto it.
			progressBar.setMax(1000);
		}

		volumeBar = controls.volume;

		if (volumeBar != null) {
			this.audioManager = ((AudioManager) this.context.getSystemService("audio"));
			this.volumeBar.setMax(this.audioManager.getStreamMaxVolume(3));
			this.volumeBar.setProgress(this.audioManager.getStreamVolume(3));

			// Any volume bar that is not a VerticalSeekBar is cast to SeekBar.
			if (volumeBar instanceof VerticalSeekBar) ((VerticalSeekBar) this.volumeBar).setOnSeekBarChangeListener(new VerticalVolumeSeekListener(this));
			else ((SeekBar) this.volumeBar).setOnSeekBarChangeListener(new HorizontalVolumeSeekListener(this));
		}

		durationText = controls.duration;

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
	}

	/**
	 * Puts this view into a bare window with a transparent background; the decor view kept here is
	 * what showWithTimeout adds and hide removes. If no window can be made, decorView stays null
	 * and the controller can never be shown.
	 */
	private void initWindow() {
		windowManager = ((WindowManager) context.getSystemService("window"));
		window = getNewWindow();

		if (window != null) {
			window.setWindowManager(this.windowManager, null, null);
			window.requestFeature(1);
			decorView = window.getDecorView();
			window.setContentView(this);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.setVolumeControlStream(3);
		} else {
			logMessage("MGMediaController:makeNewWindow failure");
		}

		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(262144);
		requestFocus();
	}

	private View createContentView() {
		this.contentView = createControls();
		initControls(this.contentView);
		return this.contentView;
	}

	public abstract View createControls();

	/**
	 * Example: position 30,000 ms of 120,000 ms gives 1000*30000/120000 = 250, and 40% buffered
	 * gives a secondary progress of 400. The long multiply keeps long videos from overflowing int.
	 * When the duration is zero or unknown, the bar position is left unchanged.
	 */
	final int updateProgress() {
		if (mediaPlayer == null || dragging) return 0;

		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();

		if (progressBar != null) {
			if (duration > 0) {
				long pos = 1000L * position / duration;
				this.progressBar.setProgress((int) pos);
			}

			int percent = mediaPlayer.getBufferPercentage();
			this.progressBar.setSecondaryProgress(percent * 10);
		}

		if (durationText != null) updateTimeText(durationText, formatTime(position), formatTime(duration));

		return position;
	}

	/**
	 * Through reflection, invokes statically, with the context, the first public method of the
	 * platform's internal policy class whose name ends in makeNewWindow. Any failure is printed
	 * and gives null.
	 */
	private Window getNewWindow() {
		try {
			Class localClass = Class.forName("com.android.internal.policy.PolicyManager");

			for (Method localMethod : localClass.getMethods()) {
				if (!localMethod.getName().endsWith("makeNewWindow")) continue;

				Window newWindow = (Window) localMethod.invoke(null, context);

				return newWindow;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	final void refreshControls() {
		bindView(contentView);
	}

	public abstract void bindView(View view);

	final void toggleControls() {
		if (mediaPlayer.isPlaying()) mediaPlayer.pause();
		else mediaPlayer.start();

		refreshControls();
	}

	public void show() {
		showWithTimeout(4000);
	}

	public abstract void updateTimeText(TextView view, String currentPos, String totalTime);

	public boolean isShowing() {
		return showing;
	}

	/**
	 * The window is added only once per showing, and only with an anchor and a window set. It copies the
	 * anchor's on-screen position and size.
	 */
	public void showWithTimeout(int timeout) {
		if ((!showing) && (anchorView != null) && (decorView != null)) {
			updateProgress();
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.gravity = 51;
			params.width = anchorView.getWidth();
			params.height = anchorView.getHeight();
			params.x = location[0];
			params.y = location[1];
			params.format = -3;

			// The window type depends on Build.MANUFACTURER: one manufacturer string gets a
			// different type from all the others.
			if ("samsung".equals(Build.MANUFACTURER)) params.type = 2005;
			else params.type = 1000;

			params.flags |= 131072;
			params.token = null;
			params.windowAnimations = 16973828;
			this.windowManager.addView(decorView, params);
			showing = true;

			if (visibilityListener != null) {
				logMessage("visibility changed controller show");
				this.visibilityListener.onVisibilityChanged();
			}
		}

		// This runs on every call, whether or not the window was just added. For a nonzero
		// timeout, any pending message 1 is dropped and sent again, so each call pushes the
		// timeout further out. A timeout of 0 leaves an earlier message 1 pending.
		refreshControls();
		handler.sendEmptyMessage(2);
		Message message = handler.obtainMessage(1);

		if (timeout != 0) {
			handler.removeMessages(1);
			handler.sendMessageDelayed(message, timeout);
		}
	}

	/**
	 * Does nothing without an anchor. An IllegalArgumentException from removeView is logged, and
	 * showing is still cleared. The visibility listener fires even when the controller was already
	 * hidden.
	 */
	public void hide() {
		if (anchorView != null) {
			if (showing) {
				try {
					handler.removeMessages(2);
					windowManager.removeView(decorView);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
					logMessage("MediaController:already removed");
				}

				showing = false;
			}

			if (visibilityListener != null) {
				logMessage("visibility changed controller hide");
				visibilityListener.onVisibilityChanged();
			}
		}
	}

	/**
	 * Headset-hook, play/pause and space toggle playback on a first key-down. Stop pauses only
	 * while playing. Back and menu hide the controller. Rewind and fast-forward jump 5 s back or
	 * 15 s forward. Each of these reports the event as handled. Volume keys go to default
	 * dispatch; other keys show the controller first and then go to default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		boolean handled = true;
		int keyCode = keyEvent.getKeyCode();

		if ((keyEvent.getRepeatCount() == 0) && (keyEvent.getAction() == 0) && ((keyCode == 79) || (keyCode == 85) || (keyCode == 62))) {
			toggleControls();
			showWithTimeout(4000);
		} else {
			boolean result;

			if (keyCode == 86) {
				result = mediaPlayer.isPlaying();

				if (result) {
					mediaPlayer.pause();
					refreshControls();
				}
			} else if ((keyCode != 25) && (keyCode != 24)) if ((keyCode == 4) || (keyCode == 82)) {
				hide();
			} else {
				if (keyCode == 89) {
					int pos = mediaPlayer.getCurrentPosition();
					pos -= 5000;
					mediaPlayer.seekTo(pos);
					updateProgress();
					showWithTimeout(4000);
				} else if (keyCode == 90) {
					int pos = mediaPlayer.getCurrentPosition();
					pos += 15000;
					mediaPlayer.seekTo(pos);
					updateProgress();
					showWithTimeout(4000);
				} else {
					showWithTimeout(4000);
					result = super.dispatchKeyEvent(keyEvent);
					handled = result;
				}
			} else {
				handled = super.dispatchKeyEvent(keyEvent);
			}
		}

		return handled;
	}

	@Override
	public void onFinishInflate() {
		if (contentView != null) initControls(contentView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On volume up or down, the bar is read again from the stream volume before default
		// handling.
		if ((this.volumeBar != null) && ((keyCode == 25) || (keyCode == 24))) this.volumeBar.setProgress(this.audioManager.getStreamVolume(3));

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the whole touch gesture; the trackball handler below returns
		// false instead.
		showWithTimeout(4000);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		showWithTimeout(4000);
		return false;
	}

	/**
	 * Each call throws away the previous widgets, rebuilds them from createControls and stretches
	 * them to fill this layout. The anchor's screen rectangle later sizes the window.
	 */
	public void setAnchorView(View anchor) {
		anchorView = anchor;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		removeAllViews();
		View verticalController = createContentView();
		addView(verticalController, params);
	}

	/**
	 * contentView is still null until an anchor has been set.
	 */
	public void setMediaPlayer(MediaPlayerControl player) {
		mediaPlayer = player;
		refreshControls();
	}

	public void setOnVideoModeChangeListener(VideoModeListener listener) {
		videoModeListener = listener;
	}

	public void setOnVisibilityChangedListener(VisibilityListener listener) {
		visibilityListener = listener;
	}
}
