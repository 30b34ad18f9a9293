/*
 * Wraps a supplied content view of playback controls in a FrameLayout and drives those controls
 * from a VideoControl player and a PlaybackController. Each control is bound either directly or by
 * id lookup in the content view, and its listener performs its action and then calls scheduleHide
 * to restart the auto-hide timer. A PanelHandler message loop hides the panel after a delay. The
 * same loop also refreshes the time labels and the progress bar, rescheduling each tick only while
 * the panel is showing, no drag is in progress and the player is playing. show and hide fade the
 * content view and the optional overlay view, and in full screen a separate path acts on the
 * overlay alone. attach or setPlayer must come before any control is used, and setContentView must
 * come before id lookups, mute or volume binding, because the listeners dereference player,
 * controller, contentView and audioManager.
 */
package com.rallerel.common.controls;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallerel.common.animation.AnimationFactory;
import com.rallerel.common.animation.AnimationFactory.AnimationCallback;
import com.rallerel.common.animation.Logger;
import com.rallerel.common.animation.PlayerUtil;

import java.lang.ref.WeakReference;

/**
 * isShowing starts true, so in the normal path a show() does nothing until a hide() has run.
 */
public class SimplePlayerControlPanel extends FrameLayout implements ControlPanel {
	/**
	 * Base click listener; subclasses do their action first and then call super.onClick, which
	 * restarts the hide timer with the current hideDelay.
	 */
	public class ShowOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			scheduleHide(hideDelay);
		}
	}

	/**
	 * Holds the panel through a weak reference, so delayed messages still queued do not keep the
	 * panel alive.
	 */
	private static class PanelHandler extends Handler {
		WeakReference<SimplePlayerControlPanel> owner;

		public PanelHandler(SimplePlayerControlPanel owner) {
			this.owner = new WeakReference<SimplePlayerControlPanel>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the panel has been collected, get() returns null and the message is dropped.
			if (owner == null || owner.get() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_HIDE:
				owner.get().hide();
				break;
			case MSG_PROGRESS:
				// updateProgress returns 0 while a drag is in progress; otherwise it returns the
				// player's current position.
				int pos = owner.get().updateProgress();
				// keep refreshing the progress while visible and playing
				if (!owner.get().isSeeking && owner.get().isShowing
						&& owner.get().player.isPlaying()) {
					msg = obtainMessage(MSG_PROGRESS);
					// The delay aligns the next tick to the next multiple of 1000 in the position,
					// for example position 12340 gives 1000 - 340 = 660.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	}

	public interface OnControlVisibilityListener {
		void onControlVisibility(boolean show);
	}

	@Deprecated
	public interface OnLegacyVisibilityListener {
		void onLegacyVisibility(boolean show);
	}

	public interface OnLockListener {
		void onLock(boolean lock);
	}

	public interface OnMuteChangedListener {
		void onMuteChanged(boolean mute);
	}

	public interface OnPanelVisibilityListener {
		void onPanelVisibility(boolean show);
	}

	public interface OnPlaybackListener {
		void onPlayback(boolean play);
	}

	public interface OnPlayToggleListener {
		void onPlayToggle(boolean play);
	}

	public interface OnStateListener {
		void onState(boolean play);
	}

	private static final String TAG = "SimplePlayerControlPanel";

	/**
	 * Static, so setHideDelay on any instance changes the delay for every panel; it is in
	 * milliseconds, as passed to sendMessageDelayed.
	 */
	private static int hideDelay = 3000;

	protected static final int MSG_HIDE = 1;
	private static final int MSG_PROGRESS = 2;

	private Context context;
	private VideoControl player;
	PlaybackController controller;
	private ImageView playButton;
	private ImageView muteButton;
	private SeekBar progressBar;
	private SeekBar volumeBar;
	private TextView durationView;
	private TextView currentTimeView;
	private TextView percentView;
	private TextView titleView;
	private View lockButton;
	private View previousButton;
	private View fullScreenButton;
	protected boolean enabled = true;
	/**
	 * Tracks the content view; the overlay has its own flag because the full-screen path shows and
	 * hides only the overlay.
	 */
	private boolean isShowing = true;
	private boolean animateVisibility = true;
	/**
	 * Whether the music stream is treated as audible; both the mute button and the volume bar
	 * update it.
	 */
	boolean soundOn = true;
	private boolean isSeeking;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the panel.
	 */
	private Handler handler = new PanelHandler(this);
	private View contentView;
	private View overlayView;
	private boolean isOverlayShown = true;

	private OnLegacyVisibilityListener legacyVisibilityListener;
	private OnPanelVisibilityListener panelVisibilityListener;
	private OnControlVisibilityListener controlVisibilityListener;
	private OnPlaybackListener playbackListener;
	private OnPlayToggleListener playToggleListener;
	OnLockListener lockListener;
	private boolean locked;
	OnMuteChangedListener muteListener;

	private PanelListener seekCallback;
	AudioManager audioManager;
	/**
	 * The stream volume saved when muting, written back when unmuting.
	 */
	int volumeBeforeMute;

	/**
	 * Without a content view, setContentView must be called before any id-based setter, show,
	 * hide, or mute and volume binding.
	 */
	public SimplePlayerControlPanel(Context context) {
		super(context);
		this.context = context;

	}

	public SimplePlayerControlPanel(Context context, View contentView) {
		super(context);
		this.context = context;
		setContentView(contentView);
	}

	/**
	 * Fetches AudioManager here, so the mute button and volume bar work only after this call.
	 */
	public void setContentView(View contentView) {
		this.contentView = contentView;
		this.addView(contentView);
		this.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

	}

	@Override
	public void attach(VideoControl player, PlaybackController controller) {
		this.player = player;
		this.controller = controller;
		isSeeking = false;
	}

	public void setPlayer(VideoControl player) {
		this.player = player;
		isSeeking = false;
	}

	/**
	 * Any argument may be null; listeners are attached only to the views that are present.
	 */
	public void bindControls(TextView titleView, SeekBar progressBar,
			TextView durationView, TextView currentTimeView,
			ImageView playButton) {
		this.titleView = titleView;
		this.progressBar = progressBar;
		this.durationView = durationView;
		this.currentTimeView = currentTimeView;
		this.playButton = playButton;

		bindProgressListener();
		bindPlayButton();
	}

	/**
	 * An id not found in contentView leaves that field null, and its listener is then skipped.
	 */
	public void bindControlIds(int titleViewId, int progressBarId,
			int durationViewId, int currentTimeViewId, int playButtonId) {
		titleView = (TextView) contentView.findViewById(titleViewId);
		progressBar = (SeekBar) contentView.findViewById(progressBarId);
		durationView = (TextView) contentView.findViewById(durationViewId);
		currentTimeView = (TextView) contentView
				.findViewById(currentTimeViewId);
		playButton = (ImageView) contentView.findViewById(playButtonId);

		bindProgressListener();
		bindPlayButton();
	}

	/**
	 * A view can have only one parent, so the overlay is detached first; it is then added above
	 * the content view, filling the panel.
	 */
	public void setOverlayView(View view) {
		this.overlayView = view;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		ViewGroup parent = (ViewGroup) overlayView.getParent();
		if (parent != null) {
			parent.removeView(overlayView);
		}
		addView(overlayView, params);
	}

	private void bindProgressListener() {
		if (progressBar != null) {
			progressBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromuser) {
							if (fromuser) {
								// Maps bar progress to a time, for example duration 200000 and
								// progress 250 on max 1000 give 50000; programmatic updates with
								// fromuser false leave the labels alone.
								long duration = (long) player.getDuration();
								long newposition = (duration * progress)
										/ seekBar.getMax();
								if (currentTimeView != null)
									currentTimeView.setText(PlayerUtil
											.formatTime((int) newposition));
								if (durationView != null)
									durationView
											.setText(PlayerUtil
													.formatTime((int) duration));
								if (seekCallback != null) {
									seekCallback.onSeekProgress(progress);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// A one-hour hide delay keeps the panel up during the drag; the
							// progress tick that scheduleHide just queued is removed two lines
							// later so it cannot move the thumb.
							scheduleHide(3600000);
							isSeeking = true;
							handler.removeMessages(MSG_PROGRESS);
							if (seekCallback != null) {
								seekCallback.onSeekStart();
							}
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Cleared before updateProgress below, which would otherwise return
							// without refreshing.
							isSeeking = false;
							long duration = (long) player.getDuration();
							long newposition = (duration * seekBar
									.getProgress()) / seekBar.getMax();
							player.seekTo((int) newposition);

							updateProgress();
							// With false, the toggle listener receives the inverse of the player's
							// current isPlaying.
							notifyPlayState(false);
							notifyPlaybackState();
							scheduleHide(hideDelay);
							// Restarts the progress ticks that were removed when the drag began.
							handler.sendEmptyMessage(MSG_PROGRESS);
							if (seekCallback != null) {
								seekCallback.onSeekEnd();
							}
						}

					});
		}
	}

	private void bindPlayButton() {
		if (playButton != null) {
			playButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					togglePlayback();
					super.onClick(v);
				}
			});
		}
	}

	public void setPreviousButton(View previousButton) {
		this.previousButton = previousButton;
		bindPreviousButton();
	}

	public void setPreviousButtonId(int id) {
		this.previousButton = contentView.findViewById(id);
		bindPreviousButton();
	}

	private void bindPreviousButton() {
		if (previousButton != null) {
			previousButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					controller.onControllerEvent();
					super.onClick(v);
				}
			});
		}
	}

	public void setPercentView(TextView percentView) {
		this.percentView = percentView;
	}

	public void setPercentViewId(int percentViewId) {
		this.percentView = (TextView) contentView
				.findViewById(percentViewId);
	}

	public void setMuteButton(ImageView muteButton) {
		this.muteButton = muteButton;
		bindMuteButton();
	}

	public void setMuteButtonId(int id) {
		this.muteButton = (ImageView) contentView.findViewById(id);
		bindMuteButton();
	}

	private void bindMuteButton() {
		if (muteButton != null) {
			// The listener receives soundOn before it flips, so true means muting. Muting saves
			// the volume and sets 0 with no flags; unmuting restores the saved volume and shows
			// the system volume UI.
			muteButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					if (muteListener != null){
						muteListener.onMuteChanged(soundOn);
					}
					if (soundOn) {
						volumeBeforeMute = audioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								0, 0);
						soundOn = false;
					} else {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								volumeBeforeMute, AudioManager.FLAG_SHOW_UI);
						soundOn = true;
					}
					super.onClick(v);
				}
			});
		}
	}

	public void setVolumeBar(SeekBar volumeBar) {
		this.volumeBar = volumeBar;
		bindVolumeBar();
	}

	public void setVolumeBarId(int id) {
		this.volumeBar = (SeekBar) contentView.findViewById(id);
		bindVolumeBar();
	}

	private void bindVolumeBar() {
		if (volumeBar != null) {
			// The bar's max equals the stream's max index, so bar progress and volume index match
			// one to one.
			volumeBar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			
			volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					scheduleHide(hideDelay);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Keeps the panel up while the volume thumb is dragged; releasing it restores
					// the normal delay.
					scheduleHide(3600000);
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Every change writes the stream volume and keeps the soundOn flag in step.
					// Programmatic updates also take this path, including the one from
					// updateProgress.
					seekBar.setProgress(progress);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					// The listener receives the new !soundOn, so true means now muted, which
					// matches what the mute button sends.
					if (progress != 0 && !soundOn) {
						soundOn = true;
						if (muteListener != null)
							muteListener.onMuteChanged(!soundOn);
					} else if (progress == 0 && soundOn) {
						soundOn = false;
						if (muteListener != null)
							muteListener.onMuteChanged(!soundOn);
					}
				}
			});
			// The listener is already attached, so this initial sync also writes the volume back
			// and updates the soundOn flag.
			volumeBar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	public void setFullScreenButton(View fullScreenButton) {
		this.fullScreenButton = fullScreenButton;
		bindFullScreenButton();
	}

	public void setFullScreenButtonId(int id) {
		this.fullScreenButton = contentView.findViewById(id);
		bindFullScreenButton();
	}

	private void bindFullScreenButton() {
		if (fullScreenButton != null) {
			fullScreenButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					controller.toggleFullScreen();
					super.onClick(v);
				}
			});
		}
	}

	public void setLockButton(View lockButton) {
		this.lockButton = lockButton;
		bindLockButton();
	}

	public void setLockButtonId(int id) {
		this.lockButton = contentView.findViewById(id);
		bindLockButton();
	}

	private void bindLockButton() {
		if (lockButton != null) {
			lockButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					// locked is read only here; the panel does not change its own behaviour when
					// locked and only reports the new state.
					locked = !locked;
					if (lockListener != null) {
						lockListener.onLock(locked);
					}
					super.onClick(v);
				}
			});
		}
	}

	@Deprecated
	public void setLegacyVisibilityListener(OnLegacyVisibilityListener listener) {
		this.legacyVisibilityListener = listener;
	}

	public void setPanelVisibilityListener(OnPanelVisibilityListener listener) {
		this.panelVisibilityListener = listener;
	}

	public void setControlVisibilityListener(
			OnControlVisibilityListener listener) {
		this.controlVisibilityListener = listener;
	}

	public void setPlaybackListener(OnPlaybackListener listener) {
		this.playbackListener = listener;
	}

	public void setPlayToggleListener(OnPlayToggleListener listener) {
		this.playToggleListener = listener;
	}

	public void setLockListener(OnLockListener lockListener) {
		this.lockListener = lockListener;
	}

	public void setMuteListener(OnMuteChangedListener listener) {
		this.muteListener = listener;
	}

	@Override
	public void setFullScreen(boolean show) {
		if (controlVisibilityListener != null) {
			controlVisibilityListener.onControlVisibility(show);
		}
	}

	@Override
	public void setBatteryLevel(int percent) {
		if (percentView != null)
			percentView.setText(percent + "%");
	}

	public void setAnimateVisibility(boolean animate) {
		this.animateVisibility = animate;
	}

	@Override
	public void show() {
		showWithDelay(hideDelay);
	}

	public void setHideDelay(int delay) {
		hideDelay = delay;
	}

	/**
	 * Full screen with an overlay fades in only the overlay, if hidden, and starts the hide timer
	 * when the fade ends. Otherwise, if the panel is hidden, progress and play state are refreshed
	 * before the content and overlay fade in over 200 ms or appear at once.
	 */
	public void showWithDelay(final int delay) {
		if (controller.isFullScreen() && overlayView != null) {
			if (!isOverlayShown) {
				overlayView.startAnimation(AnimationFactory.createAlpha(0, 1, 200,
						new AnimationCallback() {
							@Override
							public void onEnd() {
								super.onEnd();
								overlayView.setVisibility(View.VISIBLE);
								scheduleHide(delay);
							}
						}));
				// Set before the fade ends, so repeated calls during the fade do not restart it.
				isOverlayShown = true;
			}
		} else {
			if (!isShowing) {
				updateProgress();
				notifyPlayState(false);
				notifyPlaybackState();
				if (animateVisibility) {
					contentView.startAnimation(AnimationFactory.createAlpha(0, 1, 200,
							new AnimationCallback() {

								@Override
								public void onEnd() {
									super.onEnd();
									contentView.setVisibility(View.VISIBLE);
									scheduleHide(delay);
									// isShowing was already set true synchronously below, so these
									// listeners receive true.
									if (legacyVisibilityListener != null) {
										legacyVisibilityListener
												.onLegacyVisibility(isShowing);
									}
									if (panelVisibilityListener != null) {
										panelVisibilityListener
												.onPanelVisibility(isShowing);
									}
								}
							}));
					if (overlayView != null) {
						overlayView
								.startAnimation(AnimationFactory.createAlpha(0, 1,
										200, new AnimationCallback() {
											@Override
											public void onEnd() {
												super.onEnd();
												overlayView
														.setVisibility(View.VISIBLE);
											}
										}));
					}
				} else {
					contentView.setVisibility(View.VISIBLE);
					if (overlayView != null) {
						overlayView.setVisibility(View.VISIBLE);
					}
					// Without animation the hide timer starts at once; with animation it starts in
					// onEnd.
					scheduleHide(delay);
				}
				isShowing = true;
				isOverlayShown = true;
			}
		}
	}

	@Override
	public void hide() {
		// In full screen, the first hide makes the content invisible at once, and only a later
		// hide, once the content is already invisible, fades out the overlay. Clearing both
		// therefore takes two calls.
		if (controller.isFullScreen() && overlayView != null) {
			if (contentView.getVisibility() == View.VISIBLE) {
				contentView.setVisibility(View.INVISIBLE);
				isShowing = false;
			} else {
				if (isOverlayShown) {
					overlayView.startAnimation(AnimationFactory.createAlpha(1, 0, 200,
							new AnimationCallback() {

								@Override
								public void onEnd() {
									super.onEnd();
									overlayView
											.setVisibility(View.INVISIBLE);
									// Progress ticks stop only when the overlay fade finishes.
									handler.removeMessages(MSG_PROGRESS);
								}
							}));
					isOverlayShown = false;
				}
			}
		} else {
			// The normal path fades the content and overlay out over 200 ms; ticks stop and the
			// listeners receive false when the content fade ends.
			if (isShowing) {
				if (animateVisibility) {
					contentView.startAnimation(AnimationFactory.createAlpha(1, 0, 200,
							new AnimationCallback() {

								@Override
								public void onEnd() {
									super.onEnd();
									contentView
											.setVisibility(View.INVISIBLE);
									handler.removeMessages(MSG_PROGRESS);
									if (legacyVisibilityListener != null) {
										legacyVisibilityListener
												.onLegacyVisibility(isShowing);
									}
									if (panelVisibilityListener != null) {
										panelVisibilityListener
												.onPanelVisibility(isShowing);
									}
								}
							}));
					if (overlayView != null) {
						overlayView
								.startAnimation(AnimationFactory.createAlpha(1, 0,
										200, new AnimationCallback() {
											@Override
											public void onEnd() {
												super.onEnd();
												overlayView
														.setVisibility(View.INVISIBLE);
											}
										}));
					}
				} else {
					contentView.setVisibility(View.INVISIBLE);
					if (overlayView != null) {
						overlayView.setVisibility(View.INVISIBLE);
					}
					handler.removeMessages(MSG_PROGRESS);
				}
				// Flags flip immediately, so a second hide during the fade is ignored.
				isShowing = false;
				isOverlayShown = false;
			}
		}
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * Removes and re-sends the progress tick, so one pending tick comes from here. It then
	 * replaces any pending hide with one due after time ms. A time of 0 keeps an existing pending
	 * hide and schedules none.
	 */
	public void scheduleHide(int time) {
		Logger.log(TAG, "send show message");
		handler.removeMessages(MSG_PROGRESS);
		handler.sendEmptyMessage(MSG_PROGRESS);
		Message msg = handler.obtainMessage(MSG_HIDE);
		if (time != 0) {
			handler.removeMessages(MSG_HIDE);
			handler.sendMessageDelayed(msg, time);
		}
	}

	@Override
	public void resetHideTimer() {
		scheduleHide(hideDelay);
	}

	/**
	 * Reports the current isPlaying, and only when a play button is bound.
	 */
	private void notifyPlaybackState() {
		if (playButton != null && playbackListener != null) {
			playbackListener.onPlayback(player.isPlaying());
		}
	}

	private void notifyPlayToggle() {
		if (playButton != null && playToggleListener != null) {
			playToggleListener.onPlayToggle(player.isPlaying());
		}
	}

	/**
	 * reportCurrent true reports the current state and false its inverse; for example, while
	 * playing, false passes false.
	 */
	private void notifyPlayState(boolean reportCurrent) {
		if (playButton != null && playToggleListener != null) {
			boolean playing = reportCurrent ? player.isPlaying() : !player
					.isPlaying();
			playToggleListener.onPlayToggle(playing);
		}
	}

	/**
	 * The toggle listener sees the state before the change and the playback listener the state
	 * after it, for example onPlayToggle(true), pause, onPlayback(false).
	 */
	final void togglePlayback() {
		notifyPlayToggle();
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		notifyPlaybackState();
	}

	/**
	 * Returns 0 without touching any views while a drag is in progress, so the thumb is not
	 * overwritten.
	 */
	private int updateProgress() {
		if (isSeeking) {
			return 0;
		}
		int position = 0;
		if (volumeBar != null) {
			// Through the volume bar's listener, this sync also writes the volume back and may
			// flip soundOn.
			volumeBar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		updateProgressBar();
		position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (currentTimeView != null)
			currentTimeView.setText(PlayerUtil.formatTime(position));
		if (durationView != null)
			durationView.setText(PlayerUtil.formatTime(duration));
		return position;
	}

	private void updateProgressBar() {
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (progressBar != null) {
			// When the duration is unknown (0 or less), the bar keeps its previous progress.
			if (duration > 0) {
				// use long to avoid overflow
				long pos = position * ((long) progressBar.getMax()) / duration;
				progressBar.setProgress((int) pos);
			}

			int percent = player.getBufferPercentage();
			// Buffer percent scaled to the bar, for example 40 on max 1000 gives 400.
			int secondaryProgress = (int) (((long) percent * progressBar
					.getMax()) / 100);
			progressBar.setSecondaryProgress(secondaryProgress);
		}
	}

	@Override
	public void updateSeek(float fraction, boolean seeking) {
		if (!this.isSeeking) {
			updateProgressBar();
		}
		this.isSeeking = seeking;
		if (progressBar != null) {
			// fraction is a part of the bar. For example, 0.05 on max 1000 adds 50.
			int progress = (int) (progressBar.getMax() * fraction);
			int oldProgress = progressBar.getProgress();
			int newProgress = oldProgress + progress;
			// A negative fraction can move below 0; this clamps that case, while
			// SeekBar.setProgress clamps the bar itself at max.
			if (newProgress < 0) {
				newProgress = 0;
			}
			progressBar.setProgress(newProgress);
			long duration = player.getDuration();
			long newposition = (duration * newProgress) / progressBar.getMax();
			// The local value is not clamped at max, for example old 980 plus 50 gives 1030, which
			// would map past a 200000 duration to 206000.
			if (newposition > duration) {
				newposition = duration;
			}
			if (currentTimeView != null)
				currentTimeView.setText(PlayerUtil.formatTime((int) newposition));
		}
	}

	@Override
	public float getSeekFraction() {
		// For example progress 250 on max 1000 gives 0.25; without a bar it is 0.
		float ratio;
		if (progressBar != null) {
			ratio = (float) progressBar.getProgress()
					/ (float) progressBar.getMax();
		} else {
			ratio = 0;
		}
		return ratio;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = true;
		int keyCode = event.getKeyCode();
		// Play/pause toggles only on the first ACTION_DOWN. Rewind and fast forward act on every
		// ACTION_DOWN, repeats too, while the other branches act on every event.
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;

		if (uniqueDown && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE)) {
			togglePlayback();
			scheduleHide(hideDelay);
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			// Stop pauses the player rather than stopping it, and does nothing when already
			// paused.
			if (player.isPlaying()) {
				notifyPlayToggle();
				player.pause();
				notifyPlaybackState();
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			processed = super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			// Back and menu hide the panel and are reported as processed.
			hide();
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Rewind moves 5000 back and fast forward 15000 ahead; the result goes to seekTo
				// unclamped. Rewind also shows the panel, while fast forward only restarts the
				// timer.
				int pos = player.getCurrentPosition() - 5000;
				player.seekTo(pos);
				updateProgress();
				showWithDelay(hideDelay);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int pos = player.getCurrentPosition() + 15000;
				player.seekTo(pos);
				updateProgress();
				scheduleHide(hideDelay);
			}
		} else {
			// Unlisted keys keep the panel up and then get default handling.
			scheduleHide(hideDelay);
			processed = super.dispatchKeyEvent(event);
		}

		return processed;
	}

	@Override
	public void setTitle(String title) {
		// A null title is ignored; any exception from setText is printed, not thrown.
		try {
			if (title != null && titleView != null) {
				titleView.setText(title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPanelListener(PanelListener seekCallback) {
		this.seekCallback = seekCallback;
	}
}
