/*
 * Abstract Android overlay of playback controls whose subclasses supply the root layout and each
 * widget through the create* factories, most optional and returning null by default. init builds
 * the views and bindViews wires click, seek and volume listeners that drive the VideoControl
 * player and the PlaybackController navigator. A PanelHandler keeps refreshing position, buffer
 * and volume while the panel is shown and playing, and posts MSG_HIDE after a timeout. Showing and
 * hiding run through subclass animations, and the visible flag changes only when an animation
 * reports back through its callback. The player and navigator must be set before any button, seek
 * or key event arrives, because the listeners call them directly.
 */
package com.rallerel.common.controls;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallerel.common.animation.Logger;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public abstract class MediaControlPanel extends FrameLayout implements ControlPanel {
	
	private Context context;
	private static final String TAG = "PlayerControlPanel";
	/**
	 * Message codes read by PanelHandler: MSG_HIDE calls hide(), and MSG_UPDATE_PROGRESS refreshes
	 * the views and may post itself again.
	 */
	protected static final int MSG_HIDE = 1;
	private static final int MSG_UPDATE_PROGRESS = 2;
	
	private ImageView playPauseButton;
	private SeekBar progressBar, volumeBar;
	private TextView durationText;
	private TextView positionText;
	private StringBuilder formatBuilder;
	private Formatter formatter;
	/**
	 * True while the progress bar is dragged or an onSeekDelta gesture is unfinished;
	 * updateProgress then returns 0 without touching any view, and the handler does not post the
	 * next refresh.
	 */
	private boolean seeking;
	private PanelListener listener;
	private ImageView muteButton;
	AudioManager audioManager;
	/**
	 * Tracks whether the music stream is audible, as set by the volume bar's zero crossings and by
	 * the mute button; savedVolume keeps the level from before the button muted, so unmuting can
	 * restore it.
	 */
	boolean unmuted = true;
	int savedVolume;
	private View fullscreenButton;
	private View prevButton;
	private View extraButton;
	private View nextButton;
	private TextView titleText;
	private TextView percentText;
	protected boolean enabled = true;
	/**
	 * Starts true, so showFor does nothing until a hide animation has finished at least once.
	 */
	private boolean visible = true;
	private boolean autoHide = true;
	/**
	 * Auto-hide delay in milliseconds, used by showDefault, showWithDefaultTimeout, button clicks
	 * and most key events.
	 */
	private int timeout = 6000;

	PlaybackController navigator;
	private VideoControl playback;

	private Handler handler = new PanelHandler(this);
	
	public MediaControlPanel(Context context) {
		super(context);
		init(context);
	}

	public MediaControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MediaControlPanel(Context context, VideoControl player, PlaybackController navigator) {
		super(context);
		
		init(context);
		
		this.playback = player;
		this.navigator = navigator;
	}

	@Override
	public void attach(VideoControl player, PlaybackController navigator) {
		this.playback = player;
		this.navigator = navigator;
	}
	
	public void setPlayer(VideoControl player) {
		playback = player;
	}
	
	private void init(Context context) {
		// formatBuilder is the target of formatter and is cleared inside formatTime, so the one
		// builder serves every time string; audioManager must exist before bindViews, which reads
		// the stream's maximum and current volume.
		this.context = context;
		
		addView(createView(context));
		
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
	
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		bindViews();
	}
	
	private void bindViews() {
		titleText = createTitleView();
		prevButton = createPrevButton();
		percentText = createPercentView(); 
		progressBar = createProgressBar();
		durationText = createDurationView();
		positionText = createPositionView();
		fullscreenButton = createFullscreenButton();
		playPauseButton = createPlayPauseButton();
		muteButton = createMuteButton(); 
		volumeBar = createVolumeBar();
		nextButton = createNextButton();
		extraButton = createExtraButton();
		
		// Any widget whose factory returned null is skipped here and in every later use, so a
		// subclass may leave out any control.
		if (fullscreenButton != null) {
			fullscreenButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					navigator.toggleFullScreen();
					super.onClick(v);
				}
			});
		}
		if (playPauseButton != null) {
			playPauseButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					MediaControlPanel.this.togglePlayback();
					super.onClick(v);
				}
			});
		}
		if (prevButton != null) {
			prevButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					navigator.onControllerEvent();
					super.onClick(v);
				}
			});
		}
		if (nextButton != null) {
			nextButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					navigator.onControllerEvent();
					super.onClick(v);
				}
			});
		}
		if (extraButton != null) {
			extraButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					super.onClick(v);
				}
			});
		}
		//When touching the track bar:
		//stops updating the track 
		//schedule a hide
		if (progressBar != null) {
			progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar bar) {
					//Don't hide the panel when dragging progress bar. 
					//It will hide instead, when seeking has completed
					scheduleHide(60 * 60 * 1000);

					seeking = true;
					handler.removeMessages(MSG_UPDATE_PROGRESS);
					if (listener != null) listener.onSeekStart();
				}
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
					if (!fromuser) return;

					long duration = playback.getDuration();
					// Maps bar progress to milliseconds in long arithmetic: progress 500 on a max
					// of 1000 with a 120000 ms duration gives 60000, shown as "01:00".
					long position = progress * duration / bar.getMax();
					if (positionText != null) positionText.setText(formatTime((int)position));
					if (durationText != null) durationText.setText(formatTime((int)duration));
					
					if (listener != null) listener.onSeekProgress(progress);
				}
				@Override
				public void onStopTrackingTouch(SeekBar bar) {
					// Cleared first so the updateProgress call below refreshes the views instead
					// of returning 0 straight away.
					seeking = false;
					
					long duration = playback.getDuration();
					long newposition = duration * bar.getProgress() / bar.getMax();
					playback.seekTo((int)newposition);
					updateProgress(); //to update elapsed time
					
					if (playPauseButton != null) onPlayingChanged(!playback.isPlaying());
					updatePlayButton();

					//wait few seconds before hiding
					scheduleHide(timeout);
					// Restarts the refresh loop that onStartTrackingTouch stopped.
					handler.sendEmptyMessage(MSG_UPDATE_PROGRESS); //start track progress
					
					if (listener != null) listener.onSeekEnd();
				}
			});
		}
		if (volumeBar != null) {
			// With the bar's max equal to the stream's max index, each progress step is one volume
			// step.
			volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar bar) {
					scheduleHide(timeout);
				}
				@Override
				public void onStartTrackingTouch(SeekBar bar) {
					scheduleHide(60 * 60 * 1000);
				}
				
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
					// fromuser is not checked, so progress set by updateProgress also reaches
					// setStreamVolume and the mute tracking below.
					bar.setProgress(progress);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
					
					// onMuteChanged fires only when the level crosses zero: dragging to 0 reports
					// muted, and any later non-zero level reports unmuted.
					if (progress != 0 && unmuted == false) {
						unmuted = true;
						onMuteChanged(unmuted);
					} else if (progress == 0 && unmuted == true) {
						unmuted = false;
						onMuteChanged(unmuted);
					}
				}
			});
			volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		if (muteButton != null) {
			muteButton.setOnClickListener(new ShowOnClickListener() {
				@Override
				public void onClick(View v) {
					// Receives the state after this click; the flip itself happens below.
					onMuteChanged(!unmuted);
					
					if (unmuted) {
						// The current level is saved before the stream is set to 0; unmuting
						// restores it with FLAG_SHOW_UI, so the system volume indicator appears.
						savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
						unmuted = false;
					} else {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
						unmuted = true;
					}					
					super.onClick(v);
				}
			});
		}
	}

	// Layout
	
	public abstract View createView(Context context);
	/**
	 * Optional widgets default to null, which turns the feature off.
	 */
	public TextView createTitleView() { return null; }	
	public View createPrevButton() { return null; }
	public TextView createPercentView() { return null; }
	public abstract SeekBar createProgressBar();
	public abstract TextView createDurationView();
	public abstract TextView createPositionView();
	public View createFullscreenButton() { return null; }
	public abstract ImageView createPlayPauseButton();
	public SeekBar createVolumeBar() { return null; }
	public ImageView createMuteButton() { return null; }
	public View createNextButton() { return null; }
	public View createExtraButton() { return null; }
	
	// Event callbacks
	
	public void onLockChanged(boolean locked) {
	}
	
	//For animating play buttons. Called before showing
	protected void onPlayButtonUpdate(boolean playing) {
	}
	
	//For animating play buttons. When toggling playing state
	
	protected void onPlayingChanged(boolean playing) {
	}
	
	protected void onShowChanged(boolean visible) {
	}
	
	protected void onMuteChanged(boolean unmuted) {
		
	}
	
	protected void onFullscreenChanged(boolean fullscreen) {
		
	}

	// Animation callbacks
	
	protected abstract void animateShow(boolean autoHide, ShowCallback callback);
	/**
	 * Implementations must call the callback when the animation ends, because scheduleHide, the
	 * visible flag and stopping the refresh loop all happen only there.
	 */
	protected abstract void animateHide(boolean autoHide, HideCallback callback);
	
	public void setAutoHide(boolean hide) {
		this.autoHide = hide;
	}
	
	// Show scheduling
	
	public void showDefault() {
		showFor(timeout);
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	/**
	 * Progress and play-button state are refreshed before the show animation starts, so the panel
	 * appears with current values; the hide timer starts only once onShow runs.
	 */
	public void showFor(final int timeoutMs) {
		if (!visible) {
			updateProgress();
			if (playPauseButton != null) onPlayingChanged(!playback.isPlaying());
			updatePlayButton(); //before showing button
			//When animation finishes, show the panel and schedule auto hiding timeout
			animateShow(autoHide, new ShowCallback() {
				@Override
				public void onShow() {
					scheduleHide(timeoutMs);
					visible = true;
				}
			});
		}
	}
	@Override
	public void hide() {
		if (visible) {
			//When animation finishes...
			animateHide(autoHide, new HideCallback() {
				@Override
				public void onHide() {
					// Ends the refresh loop while hidden; the next show or scheduleHide starts it
					// again.
					handler.removeMessages(MSG_UPDATE_PROGRESS);
					visible = false;
				}
			});
		}
	}
	@Override
	public boolean isShowing() {
		return visible;
	}
	/**
	 * Each call also posts a progress refresh. A timeout of 0 only refreshes and leaves any
	 * pending hide in place; otherwise the pending hide is replaced, so only the latest delay
	 * counts. The one-hour value used during drags keeps the panel up until the drag ends.
	 */
	public void scheduleHide(final int timeoutMs) {
		Logger.debug(TAG, "send show message");
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
		Message msg = handler.obtainMessage(MSG_HIDE);
		
		if (timeoutMs != 0) {
			handler.removeMessages(MSG_HIDE);
			handler.sendMessageDelayed(msg, timeoutMs);
		}
	}
	public void showWithDefaultTimeout() {
		scheduleHide(timeout);
	}
	
	/**
	 * Tells the play/pause button 
	 * to show correct image according
	 * to the intended state when clicked
	 */
	private void updatePlayButton() {
		if (playPauseButton != null) {
			onPlayButtonUpdate(playback.isPlaying()); //Call before showing
		}
	}
	private void updatePlayState() {
		if (playPauseButton != null) {
			onPlayingChanged(playback.isPlaying()); //Call before toggling
		}
	}
	/**
	 * onPlayingChanged receives the state before the toggle and onPlayButtonUpdate the state after
	 * it, so a subclass can animate from the old image to the new one.
	 */
	final void togglePlayback() {
		updatePlayState();
		if (playback.isPlaying()) playback.pause();
		else playback.start();
		updatePlayButton();
	}
	
	/**
	 * Returns the playback position in milliseconds, or 0 while seeking; PanelHandler uses it to
	 * time the next refresh.
	 */
	private int updateProgress() {
		int position = 0;
		if (seeking) return position;
		
		if (volumeBar != null) {
			volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		position = playback.getCurrentPosition();
		int duration = playback.getDuration();
		if (progressBar != null) {
			// An unknown or zero duration leaves the primary progress as it is, which also avoids
			// a division by zero.
			if (duration > 0) {
				//long arithmetic to avoid numerical overflow
				long pos = (long)progressBar.getMax() * position / duration; 
				progressBar.setProgress( (int) pos);
			}
			// The buffer percentage is scaled to the bar: 40% on a max of 1000 gives a secondary
			// progress of 400.
			int percent = playback.getBufferPercentage();
			progressBar.setSecondaryProgress((int) ((long) percent * progressBar.getMax() / 100L) ); // max * percent / 100
		}
		if (positionText != null) {
			positionText.setText(formatTime(position));
		}
		if (durationText != null) {
			durationText.setText(formatTime(duration));
		}
		return position;
	}
	
	/**
	 * delta is a fraction of the whole bar: with max 1000, progress 300 and delta 0.05 the bar
	 * moves to 350, and a 200000 ms duration shows "01:10". It only moves the bar and position
	 * text; no seekTo happens here. Passing ended=true clears seeking.
	 */
	public void onSeekDelta(float delta, boolean ended) {
		this.seeking = !ended;
		
		if (progressBar != null) {
			int permille = progressBar.getProgress() + (int)(progressBar.getMax() * delta);
			// Only the lower bound is clamped here; SeekBar.setProgress itself caps values above
			// max.
			if (permille < 0) permille = 0; //prevent negative progress
			progressBar.setProgress( permille );
			
			long duration = playback.getDuration();
			long position = 1L * permille * duration / progressBar.getMax();
			
			if (positionText != null) { 
				positionText.setText(formatTime((int)position));
			}
		}
	}
	
	public float getProgressRatio() {
		return progressBar != null ? ((float)progressBar.getProgress() / (float)progressBar.getMax()) : 0f;
	}
	
	/**
	 * Splits milliseconds into h:mm:ss, dropping the hour field when it is zero: 3725000 gives
	 * "1:02:05" and 65000 gives "01:05".
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		return hours > 0? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() 
						 : formatter.format("%02d:%02d", minutes, seconds).toString();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean keyhandled = false;
		
		int keycode = event.getKeyCode();
		
		// Play/pause toggles only on the first ACTION_DOWN, so held keys and key-up events do not
		// toggle again.
		if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
				&& (keycode ==  KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keycode == KeyEvent.KEYCODE_SPACE)) {
			togglePlayback();
			scheduleHide(timeout);
			keyhandled = true;
		} else if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (playback.isPlaying()) {
				updatePlayState();
				playback.pause();
				updatePlayButton();
			}
			keyhandled = true;
		} else if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN || keycode == KeyEvent.KEYCODE_VOLUME_UP) { 
			keyhandled = super.dispatchKeyEvent(event);
		} else if (keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_MENU) {
			hide();
			keyhandled = true;
		} else if (keycode == KeyEvent.KEYCODE_MEDIA_REWIND) { //rewind
			// Key-up and other non-down actions are consumed without seeking, so each press jumps
			// once: 5 s back for rewind, 15 s ahead for fast forward.
			if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
			int seekPosition = playback.getCurrentPosition();
			seekPosition -= 5000;
			playback.seekTo(seekPosition);
			updateProgress();
			showFor(timeout);
			keyhandled = true;
		} else if (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) { //fast forward
			if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
			int seekPosition = playback.getCurrentPosition();
			seekPosition += 15000;
			playback.seekTo(seekPosition);
			updateProgress();
			scheduleHide(timeout);
			keyhandled = true;
		} else {
			// Any other key keeps the panel up for another timeout before normal dispatch.
			scheduleHide(timeout);
			keyhandled = super.dispatchKeyEvent(event);
		}
		return keyhandled;
	}
	
	// Show callbacks
	public interface ShowCallback { void onShow(); }
	public interface HideCallback { void onHide(); }
	/**
	 * On click listener that
	 * reschedules auto-hide timeout when the view is pressed
	 */
	public class ShowOnClickListener implements View.OnClickListener {
		/**
		 * Restarts the hide timer; the button listeners in bindViews call super.onClick after
		 * their own work so that each click keeps the panel visible.
		 */
		@Override
		public void onClick(View v) {
			scheduleHide(timeout);
		}
	}
	
	@Override
	public void setTitle(String title) {
		try {
			// A null title, or a layout without a title view, leaves the current text unchanged.
			if (title != null && titleText != null) 
				titleText.setText(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setPercent(int percent) {
		if (percentText != null) {
			// Shown as a whole number with a percent sign, e.g. 42 becomes "42%".
			percentText.setText(percent + "%");
		}
	}
	
	public void setListener(PanelListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds the panel through a WeakReference, so delayed messages still in the queue do not keep
	 * the view alive; messages that arrive after the panel is collected are ignored.
	 */
	private static class PanelHandler extends Handler {
		WeakReference<MediaControlPanel> panelRef;
		public PanelHandler(MediaControlPanel panel) {
			panelRef = new WeakReference<MediaControlPanel>(panel);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (panelRef == null || panelRef.get() == null) return;
			switch (msg.what) {
			case MSG_HIDE:
				panelRef.get().hide();
				break;
			case MSG_UPDATE_PROGRESS:
				int position = panelRef.get().updateProgress();
				//The repeating message keeps the progress bar updated while the panel is shown and playing.
				if (!panelRef.get().seeking && panelRef.get().visible && panelRef.get().playback.isPlaying()) {
					msg = obtainMessage(MSG_UPDATE_PROGRESS);
					//If user seeks by dragging the progress bar, we stop updating progress.
					//When seek ends, we will get (enqueue) this again.
					sendMessageDelayed(msg, 1000 - (position % 1000));
				}
				break;
			}
		}
	}
}
