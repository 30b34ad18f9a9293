/*
 * Plays video through a VideoControl core that is added as the first child of this FrameLayout,
 * with optional loading, buffering, controller, custom and overlay views stacked above it. The
 * core's prepared, completion, error, info and surface events go first to internal listeners,
 * which call PlayerUtil record methods with the current id, url and position, and then to the
 * caller's listeners. Touches become single or double taps, pinch zoom, vertical drags that set
 * volume or window brightness, and horizontal drags that move the controller's seek fraction. A
 * weakly held Handler delivers delayed messages that end gestures, toggle the controller, repeat
 * buffer progress and clear the rotation flag. Fullscreen swaps the Activity's requested
 * orientation and this view's layout params, and play registers battery and call receivers that
 * destroy unregisters.
 */
package com.rallerel.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallerel.common.animation.AnimationFactory;
import com.rallerel.common.animation.DimenUtil;
import com.rallerel.common.animation.Logger;
import com.rallerel.common.animation.PlayerUtil;
import com.rallerel.common.controls.ControlPanel;
import com.rallerel.common.controls.PlaybackController;
import com.rallerel.common.controls.VideoControl;
import com.rallerel.common.position.BreakPointInfo;

import java.lang.ref.WeakReference;

public class ImgoPlayer extends FrameLayout implements
		SensorEventListener, PlaybackController {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static String TAG = "ImgoPlayer";
	private Context context;
	private String videoId;
	private String url;
	/**
	 * Break point returned by PlayerUtil.getRecord when the core is prepared; set to null again on
	 * completion.
	 */
	private BreakPointInfo playRecord;
	private ControlPanel controller;
	private View loadingView;
	private View bufferingView;
	/**
	 * When false, showBuffering never schedules the fade-in of bufferingView, but the progress
	 * messages still run.
	 */
	private boolean bufferAnimEnabled = true;
	/**
	 * True between the buffering start and end info events; it keeps the MSG_BUFFER_PROGRESS loop
	 * going and decides how a running fade-in finishes.
	 */
	private boolean buffering;

	private LegacyBufferListener legacyBufferListener;

	private BufferListener bufferListener;

	private boolean loadingEnabled = true;
	private AudioManager audioManager;
	private SensorManager sensorManager;
	private Sensor sensor;

	/**
	 * Picked in init from PlayerUtil.getMode; every public playback call is passed straight to it.
	 */
	private VideoControl playerCore;
	private BroadcastReceiver callReceiver;
	private BroadcastReceiver batteryReceiver;

	// 视频信息
	private String title = "";
	/**
	 * Last "level" extra from the battery broadcast, pushed to the controller by MSG_BATTERY.
	 */
	private int batteryLevel;

	// 触摸屏触控变量
	private static final int MSG_BATTERY = 10;

	/**
	 * "what" codes handled by PlayerHandler; each delayed one is removed before it is posted
	 * again, so at most one of a kind is pending from those paths.
	 */
	private static final int MSG_BRIGHTNESS_HIDE = 11;
	private static final int MSG_VOLUME_HIDE = 12;
	private static final int MSG_SEEK_HIDE = 13;
	private static final int MSG_BUFFER_ANIM = 14;
	private static final int MSG_BUFFER_PROGRESS = 15;
	/**
	 * Values of touchMode, not handler messages; they record which gesture the current drag
	 * drives.
	 */
	private static final int MODE_VOLUME = 20;
	private static final int MODE_BRIGHTNESS = 21;
	private static final int MODE_SEEK = 22;
	private static final int MSG_SINGLE_TAP = 30;
	private static final int MSG_RESET_ORIENTATION = 40;
	/**
	 * Becomes true on the first move more than 50 px from the down point; touchMode is only
	 * assigned while it is false, so the first such move fixes the gesture for the rest of the
	 * touch.
	 */
	private boolean touchMoved;
	/**
	 * Raw screen coordinates of ACTION_DOWN; volume and brightness drags are measured from here,
	 * not from the previous move.
	 */
	private float touchDownX;
	private float touchDownY;

	// brightness control
	private float brightnessStart;
	/**
	 * brightnessStart and this are fractions of the view width; a vertical drag whose down point
	 * lies strictly between width*start and width*end adjusts brightness.
	 */
	private float brightnessEnd;
	/**
	 * Window brightness at the start of the current brightness drag; -1 means none read yet, and
	 * scheduleAutoHide resets it so the next drag reads it again.
	 */
	private float savedBrightness = -1;
	private boolean brightnessEnabled;
	// seek control
	private boolean seekEnabled;
	/**
	 * Raw X where the current seek drag began, 0 meaning no seek drag is active; seekLastX holds
	 * the X of the previous move so each step sends only its own delta.
	 */
	private float seekStartX;
	private float seekLastX;
	/**
	 * Scales drag distance into a seek fraction: on a 1080 px wide view a 540 px drag gives
	 * 540*0.1/1080 = 0.05.
	 */
	private float seekSensitivity = 0.1f;

	// volume control
	private float volumeStart;
	/**
	 * volumeStart and this bound the horizontal band, as fractions of the width, where a vertical
	 * drag changes the music volume.
	 */
	private float volumeEnd;
	/**
	 * Music volume at the start of the current volume drag; -1 means not read yet.
	 */
	private int savedVolume = -1;
	private boolean volumeEnabled;
	/**
	 * Read lazily on the first volume adjustment; 0 means it has not been read.
	 */
	private int maxVolume;

	private int touchMode;
	private boolean gesturesEnabled = true;
	/**
	 * Set when a second pointer goes down and cleared only by the next ACTION_DOWN, so taps, drags
	 * and seeks are ignored for the rest of a multi-touch gesture.
	 */
	private boolean multiTouch;

	// other controls
	private boolean screenLocked;
	/**
	 * Flipped only by setOrientation, and only when the context is an Activity.
	 */
	private boolean fullScreen;
	/**
	 * Layout size and margins held before entering fullscreen, written back when leaving it.
	 */
	private int savedHeight;
	private int savedWidth;
	private int savedLeftMargin;
	private int savedTopMargin;
	private int savedRightMargin;
	private int savedBottomMargin;
	/**
	 * Requested orientation at construction; leaving fullscreen returns to it, and only when it is
	 * PORTRAIT is the window's fullscreen flag changed along with the layout.
	 */
	private int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Orientation requested again when automatic rotation is turned off or the system rotation
	 * setting takes over.
	 */
	private int defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/**
	 * -2 means setLock has not saved an orientation, so unlocking leaves the requested orientation
	 * alone.
	 */
	private int savedOrientation = -2;
	/**
	 * Set by toggleFullScreen and the back key; while true, configuration changes do not force
	 * SENSOR and onSensorChanged watches the accelerometer to give rotation back.
	 */
	public boolean rotatedByUser;
	private boolean autoRotate;
	/**
	 * Snapshot of the system auto-rotate setting from DimenUtil; while it is on, this view never
	 * registers its accelerometer listener.
	 */
	private boolean systemRotationOn;
	private boolean orientationLocked;
	/**
	 * Created as a field initializer, which runs before the constructor body calls init, so
	 * SettingsObserver can be given this handler there.
	 */
	private Handler handler = new PlayerHandler(this);
	// listeners and observers
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnErrorListener errorListener;

	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

	private PlayerStateListener playerStateListener;

	private DoubleTapListener doubleTapListener;

	private ZoomListener zoomListener;
	private GestureListener seekListener;
	private ControlListener controlListener;
	private GestureListener brightnessListener;
	private GestureListener volumeListener;
	private FullscreenListener fullscreenListener;
	private OrientationListener orientationListener;
	private ContentObserver settingsObserver;

	/**
	 * Time of the last ACTION_DOWN that was not a second tap; a second tap does not move it, so
	 * the 300 ms window is always measured from the first tap of a pair.
	 */
	private long lastTapTime;
	private boolean doubleTapped;

	/**
	 * Keeps hideLoadingView from starting another fade while one is running.
	 */
	private boolean loadingAnimating;

	/**
	 * Distance between the first two pointers when the latest extra pointer went down, compared
	 * against the distance at pointer up to detect a pinch.
	 */
	private double pinchDistance;

	private View customView;

	/**
	 * surfaceWidth and surfaceHeight are passed to setVideoSize on each play; they stay 0 unless
	 * setSurfaceSize runs first.
	 */
	private int surfaceWidth;

	private int surfaceHeight;

	/**
	 * Child index the previous controller held when it was removed; setController puts a new
	 * controller back at that position in the stacking order.
	 */
	private int controllerIndex;

	/**
	 * After preparation, looks up a break point for videoId and, when PlayerUtil.isEnabled and one
	 * exists, issues the seek before the caller's prepared listener runs; the loading view fades
	 * out last.
	 */
	private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// 保存断点
			playRecord = PlayerUtil.getRecord(videoId);
			if (PlayerUtil.isEnabled() && playRecord != null) {
				// 发送断点
				mp.seekTo(playRecord.getPos());
				Logger.debug(TAG, "----------seekto : " + playRecord.getPos());
			}
			if (preparedListener != null) {
				preparedListener.onPrepared(mp);
			}
			hideLoadingView();
		}
	};
	/**
	 * Hides the controller before the caller's completion listener runs.
	 */
	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// A finished video keeps no break point, so its next play starts from the beginning.
			PlayerUtil.deleteRecord(playRecord);
			playRecord = null;
			hideController();
			if (null != completionListener)
				completionListener.onCompletion(mp);
		}
	};

	/**
	 * Passes the failing core's position and duration to PlayerUtil.saveRecord; an exception there
	 * is printed and does not stop the caller's error listener, whose result is returned, or false
	 * when none is set.
	 */
	private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				PlayerUtil.saveRecord(videoId, url, mp.getCurrentPosition(), mp.getDuration());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != errorListener) {
				return errorListener.onError(mp, what, extra);
			}
			return false;
		}
	};

	private MediaPlayer.OnSeekCompleteListener internalSeekListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (null != seekCompleteListener)
				seekCompleteListener.onSeekComplete(mp);
		}
	};

	/**
	 * Only the buffering start and end codes are acted on; true is returned for every code,
	 * including ignored ones.
	 */
	private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				Logger.verbose(TAG, "start buffering");
				showBuffering();
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				Logger.verbose(TAG, "end buffering");
				hideBuffering();
				break;
			}
			return true;
		}
	};

	/**
	 * When the surface goes away, tells fullscreenListener with true and, unless playback has
	 * completed, records the current position and duration.
	 */
	private VideoControl.SurfaceListener surfaceListener = new VideoControl.SurfaceListener() {
		@Override
		public void onSurfaceDestroyed() {
			if (fullscreenListener != null) {
				fullscreenListener.onFullscreenChanged(true);
			}
			if (!playerCore.isCompleted()) {
				PlayerUtil.saveRecord(videoId, url,
						playerCore.getCurrentPosition(),
						playerCore.getDuration());
			}
		}

		@Override
		public void onSurfaceCreated() {

		}

		@Override
		public void onSurfaceChanged() {

		}
	};

	/**
	 * Each constructor hands the context to init, which builds the core and wires its listeners.
	 */
	public ImgoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImgoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImgoPlayer(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Order matters: orientation and services are read first, the core is built and
	 * PlayerUtil.initRecordDb runs before any listener that calls the record methods is attached,
	 * and the core is added last.
	 */
	private void init(Context context) {
		this.context = context;
		settingsObserver = new SettingsObserver(handler);
		// Orientation values are requested orientations of the Activity; without one both stay
		// SCREEN_ORIENTATION_UNSPECIFIED.
		if (context instanceof Activity) {
			initialOrientation = ((Activity) context).getRequestedOrientation();
			defaultOrientation = initialOrientation;
		} else {
			defaultOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			initialOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (PlayerUtil.getMode() == PlayerUtil.MODE_ALTERNATE) {
			playerCore = new ArcVideoView(context);
		} else {
			playerCore = new VideoView2(context);
		}

		PlayerUtil.initRecordDb(context);

		playerCore.setOnCompletionListener(internalCompletionListener);
		playerCore.setOnPreparedListener(internalPreparedListener);
		playerCore.setOnSeekCompleteListener(internalSeekListener);
		playerCore.setSurfaceListener(surfaceListener);
		playerCore.setOnInfoListener(internalInfoListener);
		playerCore.setOnErrorListener(internalErrorListener);
		// bufferingUpdateListener is still null at this point; setOnBufferingUpdateListener passes
		// a later listener to the core directly.
		playerCore.setOnBufferingUpdateListener(bufferingUpdateListener);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Added first with MATCH_PARENT, so every view added later draws above the video.
		addView((View) playerCore, layoutParams);
	}

	/**
	 * Focus is requested only while some music stream is already active, and with a null listener,
	 * so focus changes are not reported back.
	 */
	public void requestAudioFocus() {
		if (audioManager.isMusicActive()) {
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	/**
	 * 请求增加自定义控制层
	 * */
	public void addCustomView(View view) {
		// Passing null only clears the reference; a custom view added earlier stays in the layout.
		customView = view;
		if (customView != null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			addView(customView, layoutParams);
		}
	}

	public void setSeekEnabled(boolean seekEnabled) {
		this.seekEnabled = seekEnabled;
	}

	/**
	 * Each call adds another child and keeps the earlier one; showLoadingView only reveals the
	 * view when it is INVISIBLE, so a GONE view never appears.
	 */
	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		addView(this.loadingView, layoutParams);
	}

	/**
	 * The view starts INVISIBLE because showBuffering only schedules its fade-in from that state.
	 */
	public void setBufferingView(View view, BufferListener listener) {
		bufferListener = listener;
		this.bufferingView = view;
		this.bufferingView.setVisibility(INVISIBLE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		addView(this.bufferingView, layoutParams);
	}

	/**
	 * Shares bufferingView with setBufferingView; if both listeners are set, each receives the
	 * same buffer percentage every 200 ms.
	 */
	@Deprecated
	public void setLegacyBufferingView(View view, LegacyBufferListener listener) {
		legacyBufferListener = listener;
		this.bufferingView = view;
		this.bufferingView.setVisibility(INVISIBLE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		addView(this.bufferingView, layoutParams);
	}

	/**
	 * Removing the view first moves an already added child to the top instead of adding it twice,
	 * which a ViewGroup rejects.
	 */
	public void addOverlayView(View view) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		if (indexOfChild(view) >= 0) {
			removeView(view);
		}
		addView(view, layoutParams);
	}

	/**
	 * Brought to front so it covers the controller and overlays while a source opens.
	 */
	public void showLoadingView() {
		if (loadingEnabled && loadingView != null
				&& loadingView.getVisibility() == View.INVISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
			bringChildToFront(loadingView);
		}
	}

	/**
	 * Fades alpha from 1 to 0 and marks the view INVISIBLE only when the fade ends, which is the
	 * state showLoadingView needs to show it again.
	 */
	public void hideLoadingView() {
		if (!loadingAnimating && loadingView != null
				&& loadingView.getVisibility() == View.VISIBLE) {
			loadingAnimating = true;
			loadingView.startAnimation(AnimationFactory.createAlpha(1F, 0F,
					new AnimationFactory.AnimationCallback() {
						@Override
						public void onEnd() {
							super.onEnd();
							loadingView.setVisibility(INVISIBLE);
							loadingAnimating = false;
						}
					}));
		}
	}

	public void setLoadingEnabled(boolean enabled) {
		loadingEnabled = enabled;
	}

	public void setBufferAnimEnabled(boolean enabled) {
		bufferAnimEnabled = enabled;
	}

	/**
	 * Removes the old controller first so its index is kept, attaches the new one to the core and
	 * this player, forwards panel seek events to seekListener and controlListener with false as
	 * the user-drag flag, and adds it hidden.
	 */
	public void setController(ControlPanel controller) {
		removeController();
		this.controller = controller;
		this.controller.attach(playerCore, this);
		this.controller.setTitle(title);
		this.controller.setPanelListener(new ControlPanel.PanelListener() {

			@Override
			public void onSeekEnd() {
				if (seekListener != null) {
					seekListener.onGestureEnd();
				}
				if (controlListener != null) {
					controlListener.onSlideVisibilityChanged(false);
				}
			}

			@Override
			public void onSeekStart() {
				if (seekListener != null) {
					seekListener.onGestureStart();
				}
				if (controlListener != null) {
					controlListener.onSlideStateChanged(false);
				}
			}

			@Override
			public void onSeekProgress(int progress) {
				if (seekListener != null) {
					seekListener.onGestureProgress(progress);
				}
				if (controlListener != null) {
					controlListener.onSlideProgress(false, progress);
				}
			}
		});
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// A nonzero saved index keeps the new controller at the old one's stacking position;
		// otherwise it goes on top.
		if (controllerIndex != 0) {
			addView((View) this.controller, controllerIndex, layoutParams);
		} else {
			addView((View) this.controller, layoutParams);
		}
		hideController();
	}

	/**
	 * The reference is kept after removal, so isControllerVisible and the show and hide calls
	 * still reach the old controller.
	 */
	public void removeController() {
		if (controller != null) {
			controllerIndex = indexOfChild((View) controller);
			removeView((View) controller);
		}
	}

	public void setGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	/**
	 * Runs on every ACTION_UP: clears the saved brightness and volume and posts the end message
	 * for the mode of the finished gesture, after 1000 ms for volume and brightness and 100 ms for
	 * seek; an adjustment inside that delay cancels the pending message.
	 */
	private void scheduleAutoHide() {
		if (!gesturesEnabled) {
			return;
		}
		savedBrightness = -1;
		savedVolume = -1;
		switch (touchMode) {
		case MODE_VOLUME:
			if (volumeEnabled) {
				handler.removeMessages(MSG_VOLUME_HIDE);
				handler.sendEmptyMessageDelayed(MSG_VOLUME_HIDE, 1000);
			}
			break;
		case MODE_BRIGHTNESS:
			if (brightnessEnabled) {
				handler.removeMessages(MSG_BRIGHTNESS_HIDE);
				handler.sendEmptyMessageDelayed(MSG_BRIGHTNESS_HIDE, 1000);
			}
			break;
		case MODE_SEEK:
			if (seekEnabled && playerCore.isInPlaybackState()) {
				handler.removeMessages(MSG_SEEK_HIDE);
				handler.sendEmptyMessageDelayed(MSG_SEEK_HIDE, 100);
			}
			break;
		}
	}

	/**
	 * The drag fraction is added to the brightness read at gesture start, not to the last value:
	 * from 0.4, a drag up by 30% of the height gives 0.7 and by 70% gives 1.1, clamped to 1. A
	 * non-Activity context changes nothing and calls no listener.
	 */
	private void adjustBrightness(float percentage) {
		handler.removeMessages(MSG_BRIGHTNESS_HIDE);
		if (context instanceof Activity) {
			Window window = ((Activity) context).getWindow();
			if (savedBrightness < 0) {
				savedBrightness = window.getAttributes().screenBrightness;
				// A negative window value means no override is set, so 0.5 is used as the starting
				// point.
				if (savedBrightness <= 0) {
					savedBrightness = 0.5f;
				}
				// force savedBrightness to enforce minimum brightness of 1%
				if (savedBrightness < 0.01f) {
					savedBrightness = 0.01f;
				}
				if (brightnessListener != null) {
					brightnessListener.onGestureStart();
				}
			}
			WindowManager.LayoutParams layout = window.getAttributes();
			layout.screenBrightness = savedBrightness + percentage;
			if (layout.screenBrightness > 1) {
				layout.screenBrightness = 1;
			} else if (layout.screenBrightness < 0.01f) {
				layout.screenBrightness = 0.01f;
			}
			window.setAttributes(layout);
			if (brightnessListener != null) {
				// Reported as a whole percentage from 1 to 100.
				brightnessListener.onGestureProgress((int) (layout.screenBrightness * 100));
			}
		}
	}

	/**
	 * The fraction is scaled by the stream maximum, truncated toward zero and added to the volume
	 * at gesture start: with max 15 and start 5, +0.25 gives (int)3.75 = 3, so 8; -0.5 gives -7,
	 * so -2, clamped to 0. Flag 0 shows no system volume UI.
	 */
	private void adjustVolume(float percentage) {
		handler.removeMessages(MSG_VOLUME_HIDE);
		if (maxVolume == 0) {
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		if (savedVolume == -1) {
			savedVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (savedVolume < 0) {
				savedVolume = 0;
			}
			if (volumeListener != null) {
				volumeListener.onGestureStart();
			}
		}
		int newVolume = (int) (maxVolume * percentage) + savedVolume;
		if (newVolume > maxVolume) {
			newVolume = maxVolume;
		} else if (newVolume < 0) {
			newVolume = 0;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		if (volumeListener != null) {
			// Integer percentage of the maximum, e.g. 8*100/15 = 53.
			volumeListener.onGestureProgress(newVolume * 100 / maxVolume);
		}
	}

	/**
	 * Only moves the controller's seek fraction; the core is sought on ACTION_UP from
	 * controller.getSeekFraction, so a controller must be set before seek gestures run.
	 */
	private void seekBy(float percentage, boolean seeking) {
		handler.removeMessages(MSG_SEEK_HIDE);
		controller.updateSeek(percentage, seeking);

	}

	/**
	 * A null or blank url goes to errorListener with a null player and returns before any state
	 * changes. When the core has a position, the previous video's position is recorded, unless its
	 * id is blank or it completed, and fullscreenListener gets false; the new source then opens
	 * with setVideoPath or openPath.
	 */
	public void play(String title, String url, String videoId,
			boolean useSystemPlayer) {
		if (url == null || "".equals(url.trim())) {
			// invalid url
			if (errorListener != null)
				errorListener.onError(null, 101000, 0);
			return;
		}
		if (playerCore.getCurrentPosition() != 0) {
			if (this.videoId != null && !this.videoId.trim().equals("")) {
				if (!playerCore.isCompleted()) {
					PlayerUtil.saveRecord(this.videoId, this.url,
							playerCore.getCurrentPosition(), playerCore.getDuration());
				}
			}
			if (fullscreenListener != null) {
				fullscreenListener.onFullscreenChanged(false);
			}
		}
		this.title = title;
		if (controller != null) {
			controller.setTitle(this.title);
			hideController();
		}
		// videoId and url are replaced only after the save above, so that record pairs the old
		// position with the old id and url.
		this.videoId = videoId;

		// Uses the sizes from setSurfaceSize, which must be called before play to take effect.
		playerCore.setVideoSize(surfaceWidth, surfaceHeight);

		if (useSystemPlayer) {
			playerCore.setVideoPath(url);
		} else {
			playerCore.openPath(url);
		}

		showLoadingView();
		this.url = url;
		// Both registrations do nothing after the first play until destroy clears the receivers.
		registerBatteryReceiver();
		registerCallReceiver();
	}

	public void setSurfaceSize(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	/**
	 * Defaults to setVideoPath on the core.
	 */
	public void play(String title, String url, String videoId) {
		play(title, url, videoId, true);
	}

	/**
	 * showController is ignored; only the player choice is passed on.
	 */
	@Deprecated
	public void play(String title, String url, String videoId,
			boolean showController, boolean useSystemPlayer) {
		play(title, url, videoId, useSystemPlayer);
	}

	/**
	 * Keeps videoId and title, records the current position when it is nonzero, and always opens
	 * the new source with openPath.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (playerCore.getCurrentPosition() != 0) {
			PlayerUtil.saveRecord(videoId, this.url,
					playerCore.getCurrentPosition(), playerCore.getDuration());
		}
		hideController();
		playerCore.openPath(url);
		showLoadingView();
	}

	/**
	 * Stops playback only; receivers, observer and sensor stay registered until destroy.
	 */
	public void reset() {
		playerCore.stopPlayback();
	}

	public void release() {
		playerCore.release();
	}

	public void start() {
		playerCore.start();
	}

	public void seekTo(int pos) {
		playerCore.seekTo(pos);
	}

	public void pause() {
		playerCore.pause();
	}

	@Override
	public boolean isFullScreen() {
		return fullScreen;
	}

	public boolean isControllerVisible() {
		if (controller == null) {
			return false;
		}
		return controller.isShowing();
	}

	@Override
	public boolean isScreenLocked() {
		return screenLocked;
	}

	public String getUrl() {
		return url;
	}

	public int getCurrentPosition() {
		return playerCore.getCurrentPosition();
	}

	public int getDuration() {
		return playerCore.getDuration();
	}

	public boolean isPlaying() {
		return playerCore.isPlaying();
	}

	/**
	 * Marks the rotation as user-made so configuration changes do not override it; entering asks
	 * for sensor landscape and leaving returns to initialOrientation.
	 */
	@Override
	public void toggleFullScreen() {
		rotatedByUser = true;
		if (fullScreen) {
			setOrientation(initialOrientation);
		} else {
			setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/**
	 * Whether fullscreen is entered or left depends on fullScreen, not on the requested value.
	 * Entering saves size and margins, zeroes the margins and fills the parent; leaving restores
	 * them. The parent must be a LinearLayout or RelativeLayout so its params are
	 * MarginLayoutParams, or a RuntimeException is thrown.
	 */
	private void setOrientation(int orientation) {
		if (context instanceof Activity) {
			((Activity) context).setRequestedOrientation(orientation);
			if (!fullScreen) {
				fullScreen = true;
				if (initialOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					((Activity) context).getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				// save previous height and width
				savedHeight = getLayoutParams().height;
				savedWidth = getLayoutParams().width;
				// set new height and width (fullscreen)
				if (!((getParent() instanceof LinearLayout) || (getParent() instanceof RelativeLayout))) {
					throw new RuntimeException(getClass().getSimpleName()
							+ "'s parent in xml should be a LinearLayout or RelativeLayout");
				}
				ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
				savedLeftMargin = layoutParams.leftMargin;
				savedTopMargin = layoutParams.topMargin;
				savedRightMargin = layoutParams.rightMargin;
				savedBottomMargin = layoutParams.bottomMargin;
				layoutParams.bottomMargin = 0;
				layoutParams.rightMargin = 0;
				layoutParams.topMargin = 0;
				layoutParams.leftMargin = 0;
				layoutParams.height = LayoutParams.MATCH_PARENT;
				layoutParams.width = LayoutParams.MATCH_PARENT;
				setLayoutParams(layoutParams);
			} else {
				// exit fullscreen
				fullScreen = false;
				// With FLAG_FULLSCREEN as the only mask bit, this call clears FLAG_FULLSCREEN and
				// leaves FLAG_FORCE_NOT_FULLSCREEN unset.
				if (initialOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					((Activity) context).getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				// restore previous height and width
				getLayoutParams().height = savedHeight;
				getLayoutParams().width = savedWidth;
				if (!((getParent() instanceof LinearLayout) || (getParent() instanceof RelativeLayout))) {
					throw new RuntimeException(getClass().getSimpleName()
							+ "'s parent in xml should be a LinearLayout or RelativeLayout");
				}
				ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
				layoutParams.leftMargin = savedLeftMargin;
				layoutParams.topMargin = savedTopMargin;
				layoutParams.rightMargin = savedRightMargin;
				layoutParams.bottomMargin = savedBottomMargin;
				setLayoutParams(layoutParams);
			}
			// Needs a controller set by setController before fullscreen is toggled or forced by a
			// configuration change.
			controller.setFullScreen(fullScreen);

			if (orientationListener != null) {
				orientationListener.onOrientationChanged(fullScreen);
			}
		}
	}

	/**
	 * Applies only with an Activity context: reads the system setting, starts or stops the
	 * accelerometer path, and while enabled watches ACCELEROMETER_ROTATION so SettingsObserver can
	 * re-apply both.
	 */
	public void setAutoRotate(boolean autoRotate) {
		if (context instanceof Activity) {
			this.autoRotate = autoRotate;
			systemRotationOn = DimenUtil.isSystemAutoRotate(context);
			updateSensorListener(autoRotate);
			if (autoRotate) {
				context.getContentResolver().registerContentObserver(
						Settings.System
								.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
						true, settingsObserver);
			} else {
				context.getContentResolver().unregisterContentObserver(
						settingsObserver);
			}
		}
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}

	/**
	 * Clears rotatedByUser. When enabled and system rotation is off, a portrait start is loosened
	 * to SENSOR and the accelerometer listener is registered; otherwise defaultOrientation is
	 * requested and the listener removed. The cast needs an Activity, which setAutoRotate checks
	 * before any path reaches here.
	 */
	private void updateSensorListener(boolean state) {
		rotatedByUser = false;
		// 这里判断adnroid系统是否开启了重力sensor感应，如果开启了，则不进行重力传感器工作。
		if (state && !systemRotationOn) {
			if (initialOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				// handle initial portrait mode, allow free orientation change
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			((Activity) context).setRequestedOrientation(defaultOrientation);
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Calls show only on a change, so repeated calls do nothing.
	 */
	public void showController() {
		if (controller != null && !controller.isShowing()) {
			controller.show();
		}
	}

	public void hideController() {
		if (controller != null && controller.isShowing()) {
			controller.hide();
		}
	}

	public ControlPanel getController() {
		return controller;
	}

	/**
	 * Returns true for every event so this view receives the whole gesture, including moves and
	 * up.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			touchMoved = false;
			multiTouch = false;
			long now = System.currentTimeMillis();
			// A down within 300 ms of the first tap counts as the second tap; doubleTapped is set
			// even when the listener is not called, so the single-tap toggle is still suppressed.
			if (now - lastTapTime < 300) {
				if (gesturesEnabled && doubleTapListener != null
						&& playerCore.isInPlaybackState()
						&& !playerCore.isCompleted()) {
					doubleTapListener.onDoubleTap();
				}
				doubleTapped = true; // ignore single tap event
			} else {
				doubleTapped = false;
				lastTapTime = now;
			}
			touchDownX = event.getRawX();
			touchDownY = event.getRawY();
			break;
		// Compares the two-finger spread at lift with the spread at pointer down: more than 30 dp
		// wider calls onZoomOut, more than 30 dp narrower onZoomIn, anything between does nothing;
		// at 3x density, 200 px growing to 300 px passes the 90 px limit.
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 2) {
				double currentDistance = Math.hypot(event.getX(0)
						- event.getX(1), event.getY(0) - event.getY(1));
				if (currentDistance - pinchDistance > DimenUtil.dpToPx(context,
						30)) {
					// out
					if (zoomListener != null && gesturesEnabled) {
						zoomListener.onZoomOut();
					}
				} else if (currentDistance - pinchDistance < -DimenUtil
						.dpToPx(context, 30)) {
					if (zoomListener != null && gesturesEnabled) {
						zoomListener.onZoomIn();
					}
				}
			}

			break;
		// With three fingers the distance is taken again between the first two when the third goes
		// down.
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			if (event.getPointerCount() >= 2) {
				pinchDistance = Math.hypot(event.getX(0) - event.getX(1),
						event.getY(0) - event.getY(1));
			}
			break;
		case MotionEvent.ACTION_UP:
			// toggle controls on single tap
			if (!multiTouch) {
				// A tap without a drag: with a double-tap listener the toggle is delayed 300 ms
				// through MSG_SINGLE_TAP, and the second tap's up cancels it without reposting;
				// without the listener the controller toggles at once.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// double tap stuff
					if (!touchMoved) {
						if (gesturesEnabled && doubleTapListener != null) {
							handler.removeMessages(MSG_SINGLE_TAP);
							if (!doubleTapped) {
								handler.sendEmptyMessageDelayed(MSG_SINGLE_TAP,
										300);
							}
						} else {
							toggleController();
						}
					}
				}
				// Commits a horizontal drag on lift using the controller's seek fraction times the
				// duration.
				if (touchMoved && seekEnabled && gesturesEnabled
						&& touchMode == MODE_SEEK && playerCore.isInPlaybackState()
						&& !playerCore.isCompleted()) {
					// The final step is applied with seeking false, then the controller's
					// seek fraction is turned into a position.
					seekBy((event.getRawX() - seekLastX) * seekSensitivity
							/ viewWidth, false);
					int nextSeek = (int) (controller.getSeekFraction() * playerCore.getDuration());
					// Keeps the target at least one second before the end: with a 60000 ms
					// duration and fraction 0.99, 59400 is 600 ms short, so 59000 is used.
					if (playerCore.getDuration() - nextSeek < 1000) {
						nextSeek = playerCore.getDuration() - 1000;
					}
					playerCore.seekTo(nextSeek);
					seekStartX = 0;
				}
			}
			// Runs for taps and drags alike and uses whatever touchMode the last drag set.
			scheduleAutoHide();
			break;
		// Moves within 50 px of the down point do nothing. Past it, the larger axis decides:
		// vertical drags change volume or brightness by band, horizontal ones seek. Screen Y grows
		// downward, so dragging 250 px up in a 1000 px tall view gives +0.25. If the bands
		// overlap, the brightness check runs second and takes the mode.
		case MotionEvent.ACTION_MOVE:
			if (!multiTouch && event.getPointerCount() == 1) {
				int evY = (int) event.getRawY();
				int evX = (int) event.getRawX();
				if (Math.abs(touchDownX - evX) > 50
						|| Math.abs(touchDownY - evY) > 50) {
					// vertical scroll = brightness or volume change
					if (Math.abs(touchDownX - evX) < Math.abs(touchDownY - evY)) {
						if (touchDownX > (viewWidth * volumeStart)
								&& touchDownX < (viewWidth * volumeEnd)) {
							if (!touchMoved) {
								touchMode = MODE_VOLUME;
							}
							if (touchMode == MODE_VOLUME && volumeEnabled
									&& gesturesEnabled && playerCore.isInPlaybackState()
									&& !playerCore.isCompleted()) {
								adjustVolume((touchDownY - evY) / viewHeight);
							}
						}
						if (touchDownX > (viewWidth * brightnessStart)
								&& touchDownX < (viewWidth * brightnessEnd)) {
							if (!touchMoved) {
								touchMode = MODE_BRIGHTNESS;
							}
							if (touchMode == MODE_BRIGHTNESS
									&& brightnessEnabled && gesturesEnabled
									&& playerCore.isInPlaybackState()
									&& !playerCore.isCompleted()) {
								adjustBrightness((touchDownY - evY)
										/ viewHeight);
							}
						}
						// horizontal scroll = seek
					} else {
						if (!touchMoved) {
							touchMode = MODE_SEEK;
						}
						if (touchMode == MODE_SEEK && seekEnabled
								&& gesturesEnabled && playerCore.isInPlaybackState()
								&& !playerCore.isCompleted()) {
							// A zero start marks the first seek move, which records the start X
							// and reports the start to seekListener and controlListener.
							if (seekStartX == 0) {
								seekStartX = event.getRawX();
								seekLastX = seekStartX;
								if (seekListener != null) {
									seekListener.onGestureStart();
								}
								if (controlListener != null) {
									controlListener.onSlideStateChanged(true);
								}
							}

							// Each step sends only the distance since the previous move, and the
							// progress reported is that step's truncated percent: a 50 px step on
							// a 1000 px width gives 0.005 to the controller and (int)0.5 = 0 as
							// progress.
							seekBy((evX - seekLastX) * seekSensitivity
									/ viewWidth, true);

							if (seekListener != null) {
								seekListener
										.onGestureProgress((int) (100 * (evX - seekLastX)
												* seekSensitivity / viewWidth));
							}
							if (controlListener != null) {
								controlListener
										.onSlideProgress(
												true,
												(int) (100 * (evX - seekLastX)
														* seekSensitivity / viewWidth));
							}

							seekLastX = evX;
						}
					}
					// Fixes touchMode for the rest of this touch.
					touchMoved = true;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Returns false so the trackball event is not consumed after the toggle.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		toggleController();
		return false;
	}

	/**
	 * Does nothing before the core reaches a playback state, after completion, or without a
	 * controller.
	 */
	private void toggleController() {
		if (!playerCore.isInPlaybackState()
				|| playerCore.isCompleted()
				|| controller == null) {
			return;
		}
		if (controller.isShowing()) {
			hideController();
		} else {
			showController();
		}
	}

	public boolean isInPlaybackState() {
		return playerCore.isInPlaybackState();
	}

	public boolean isCompleted() {
		return playerCore.isCompleted();
	}

	/**
	 * A locked screen swallows back. In fullscreen during playback the down event leaves
	 * fullscreen, so the matching up event finds fullScreen false and goes to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (screenLocked && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		// handle back press while fullscreen
		if (playerCore.isInPlaybackState()
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& fullScreen) {
			toggleFullScreen();
			rotatedByUser = true;
			Logger.debug(TAG, "backpressed");
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Requests SENSOR unless the user rotated, the orientation is locked or the system rotates;
	 * setOrientation also flips fullScreen, so each such change enters or leaves fullscreen.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!rotatedByUser && autoRotate && !orientationLocked
				&& !systemRotationOn) {
			setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Acts only while rotatedByUser and a fixed portrait or landscape is requested. values[0] and
	 * values[1] are accelerometer X and Y; when a reading passes a threshold that matches the
	 * forced orientation, SENSOR is requested and rotatedByUser clears 300 ms later. For example
	 * X=1, Y=9 gives 9 > 5 and 8 > 4.5, the first branch.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (context instanceof Activity) {
			float sensorX = event.values[0];
			float sensorY = event.values[1];

			int currentOrientation = ((Activity) context).getRequestedOrientation();
			if (rotatedByUser
					&& (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
							|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
				if (sensorY > 5 && sensorY - sensorX > 4.5) {
					if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						((Activity) context)
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						handler.sendEmptyMessageDelayed(
								MSG_RESET_ORIENTATION, 300);
					}
				} else if (sensorX > 5 && sensorX - sensorY > 4.5) {
					if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
						((Activity) context)
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						handler.sendEmptyMessageDelayed(
								MSG_RESET_ORIENTATION, 300);
					}
				} else if (sensorX < -5 && sensorY - sensorX > 4.5) {
					if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
							|| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
						((Activity) context)
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						handler.sendEmptyMessageDelayed(
								MSG_RESET_ORIENTATION, 300);
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * During playback, keys other than back, volume, menu and call are handled: headset hook and
	 * play-pause toggle playback and return true; stop pauses while playing; any other key toggles
	 * the controller. Every case but play-pause still reaches super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ignore back, volume, menu and call keys
		if (playerCore.isInPlaybackState()
				&& keyCode != KeyEvent.KEYCODE_BACK
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL
				&& keyCode != KeyEvent.KEYCODE_ENDCALL) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (playerCore.isPlaying()) {
					playerCore.pause();
					showController();
				} else {
					playerCore.start();
					hideController();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
					&& playerCore.isPlaying()) {
				playerCore.pause();
				showController();
			} else {
				toggleController();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The fade-in is posted 500 ms later and only from INVISIBLE; if buffering ends first, the
	 * message finds buffering false and does nothing. A progress report is sent right away and
	 * repeats every 200 ms.
	 */
	private void showBuffering() {
		if (playerStateListener != null) {
			playerStateListener.onBufferingStart();
		}
		if (bufferAnimEnabled && null != bufferingView) {
			if (bufferingView.getVisibility() == INVISIBLE) {
				Logger.verbose(TAG, "start buffering animation");
				handler.removeMessages(MSG_BUFFER_ANIM);
				handler.sendEmptyMessageDelayed(MSG_BUFFER_ANIM, 500);
			}
		}
		buffering = true;
		handler.sendEmptyMessage(MSG_BUFFER_PROGRESS);
	}

	/**
	 * Clearing buffering stops the progress loop at its next tick and makes a fade-in still
	 * running end with a fade-out instead of showing the view.
	 */
	public void hideBuffering() {
		if (playerStateListener != null) {
			playerStateListener.onBufferingEnd();
		}
		if (bufferingView != null) {
			if (bufferingView.getVisibility() == VISIBLE && buffering) {
				Logger.verbose(TAG, "start endbuffer Animation");
				bufferingView.startAnimation(AnimationUtils.loadAnimation(
						context, android.R.anim.fade_out));
				bufferingView.setVisibility(INVISIBLE);
			}
		}
		buffering = false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		seekCompleteListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	/**
	 * Stored by the core, not by this view.
	 */
	public void setPlayListener(VideoControl.PlayListener l) {
		playerCore.setPlayListener(l);

	}

	public void setPauseListener(VideoControl.PauseListener l) {
		playerCore.setPauseListener(l);
	}

	/**
	 * Receives the core's buffer percentage every 200 ms while buffering.
	 */
	public static interface BufferListener {
		void onBufferProgress(int progress);
	}

	/**
	 * Receives the same buffer percentage as BufferListener, despite the parameter name.
	 */
	@Deprecated
	public static interface LegacyBufferListener {
		void onPlayProgress(int position);
	}

	/**
	 * Start and end bracket each buffering phase; progress carries the buffer percentage every 200
	 * ms between them.
	 */
	public static interface PlayerStateListener {
		void onBufferingStart();

		void onBufferingProgress(int progress);

		void onBufferingEnd();
	}

	/**
	 * Called with false when play replaces a video that had a position, and with true when the
	 * surface is destroyed; setOrientation does not call it.
	 */
	public static interface FullscreenListener {
		void onFullscreenChanged(boolean state);
	}

	/**
	 * State true marks a gesture seek start and false a panel seek start; visibility true comes
	 * 100 ms after a gesture seek's lift and false when a panel seek ends.
	 */
	public static interface ControlListener {
		void onSlideStateChanged(boolean state);

		void onSlideProgress(boolean fromUser, int progress);

		void onSlideVisibilityChanged(boolean visible);
	}

	/**
	 * Start comes with the first adjustment of a drag, progress with each move, and end from the
	 * delayed hide message.
	 */
	public static interface GestureListener {
		void onGestureStart();

		void onGestureProgress(int progress);

		void onGestureEnd();
	}

	public static interface DoubleTapListener {
		void onDoubleTap();
	}

	public static interface ZoomListener {
		void onZoomIn();

		void onZoomOut();
	}

	public static interface OrientationListener {
		void onOrientationChanged(boolean fullscreen);
	}

	/**
	 * An inner class so it can read and update the player's rotation fields; registered only while
	 * auto rotation is on.
	 */
	public class SettingsObserver extends ContentObserver {
		public SettingsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			systemRotationOn = DimenUtil.isSystemAutoRotate(context);
			updateSensorListener(autoRotate);
		}
	}

	/**
	 * Also passed to the core at once, so it takes effect after init.
	 */
	public void setOnBufferingUpdateListener(
			MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
		this.bufferingUpdateListener = onBufferingUpdateListener;
		playerCore.setOnBufferingUpdateListener(onBufferingUpdateListener);
	}

	public void setPlayerListener(PlayerStateListener playerStateListener) {
		this.playerStateListener = playerStateListener;
	}

	public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
		this.doubleTapListener = doubleTapListener;
	}

	public void setZoomListener(ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	@Deprecated
	public void setSeekListener(GestureListener seekListener) {
		this.seekListener = seekListener;
	}

	public void setControlListener(ControlListener controlListener) {
		this.controlListener = controlListener;
	}

	/**
	 * Enables brightness drags for the band start to end as width fractions; 0 and 0.5 select the
	 * left half.
	 */
	public void setBrightnessListener(GestureListener brightnessListener,
			float start, float end) {
		brightnessStart = start;
		brightnessEnd = end;
		brightnessEnabled = true;
		this.brightnessListener = brightnessListener;
	}

	/**
	 * Enables volume drags for the band start to end as width fractions.
	 */
	public void setVolumeListener(GestureListener volumeListener, float start,
			float end) {
		volumeStart = start;
		volumeEnd = end;
		volumeEnabled = true;
		this.volumeListener = volumeListener;
	}

	public void setFullscreenListener(FullscreenListener fullscreenListener) {
		this.fullscreenListener = fullscreenListener;
	}

	public void setOrientationListener(OrientationListener orientationListener) {
		this.orientationListener = orientationListener;
	}

	/**
	 * Static and holding the player weakly, so pending delayed messages do not keep the view
	 * alive; messages for a collected player are dropped.
	 */
	private static class PlayerHandler extends Handler {
		WeakReference<ImgoPlayer> playerRef;

		public PlayerHandler(ImgoPlayer player) {
			playerRef = new WeakReference<ImgoPlayer>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (playerRef == null || playerRef.get() == null)
				return;
			final ImgoPlayer player = playerRef.get();
			switch (msg.what) {
			case MSG_BATTERY:
				if (player.controller != null)
					player.controller.setBatteryLevel(player.batteryLevel);
				break;
			case MSG_VOLUME_HIDE:
				if (player.volumeListener != null)
					player.volumeListener.onGestureEnd();
				break;
			case MSG_SINGLE_TAP:
				player.toggleController();
				break;
			case MSG_SEEK_HIDE:
				if (player.seekEnabled) {
					if (player.seekListener != null)
						player.seekListener.onGestureEnd();
					if (player.controlListener != null)
						player.controlListener.onSlideVisibilityChanged(true);
				}
				break;
			case MSG_BRIGHTNESS_HIDE:
				if (player.brightnessListener != null)
					player.brightnessListener.onGestureEnd();
				break;
			// Runs 500 ms after buffering starts; the view becomes VISIBLE only if buffering is
			// still on when the fade-in ends, otherwise it fades out and stays INVISIBLE.
			case MSG_BUFFER_ANIM:
				if (player.buffering) {
					final Animation inAnimation = AnimationUtils.loadAnimation(
							player.context, android.R.anim.fade_in);

					inAnimation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									if (player.buffering) {
										player.bufferingView
												.setVisibility(View.VISIBLE);
									} else {
										Animation outAnimation = AnimationUtils
												.loadAnimation(player.context,
														android.R.anim.fade_out);
										player.bufferingView
												.startAnimation(outAnimation);
									}
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationStart(Animation animation) {
								}
							});

					player.bufferingView.startAnimation(inAnimation);
				}
				break;
			case MSG_BUFFER_PROGRESS:
				// keep reporting the buffer percentage while buffering
				if (player.buffering) {
					if (player.bufferListener != null) {
						player.bufferListener.onBufferProgress(player.playerCore
								.getBufferPercentage());
					}
					if (player.legacyBufferListener != null) {
						player.legacyBufferListener.onPlayProgress(player.playerCore
								.getBufferPercentage());
					}
					if (player.playerStateListener != null) {
						player.playerStateListener.onBufferingProgress(player.playerCore
								.getBufferPercentage());
					}
					// Reposts itself every 200 ms until hideBuffering clears the flag.
					player.handler.sendEmptyMessageDelayed(MSG_BUFFER_PROGRESS,
							200);
				}
				break;
			case MSG_RESET_ORIENTATION:
				// Ends the user-forced rotation 300 ms after the accelerometer handed orientation
				// back.
				player.rotatedByUser = false;
				break;
			}
		}
	}

	/**
	 * Battery changes are a sticky broadcast, so the current level arrives right after
	 * registration; a missing "level" extra becomes 0.
	 */
	private void registerBatteryReceiver() {
		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					batteryLevel = intent.getIntExtra("level", 0);
					Message msg = Message.obtain();
					msg.what = MSG_BATTERY;

					// Calling handleMessage directly updates the controller at once instead of
					// queueing the message.
					handler.handleMessage(msg);
				}
			};
			IntentFilter batteryFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(batteryReceiver, batteryFilter);
		}
	}

	/**
	 * An outgoing call, or a phone state of ringing or off-hook, hides the PlayerUtil floating
	 * view; idle does nothing.
	 */
	private void registerCallReceiver() {
		if (callReceiver == null) {
			callReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Logger.info(TAG, "onReceiver phone");
					if (intent.getAction().equals(
							Intent.ACTION_NEW_OUTGOING_CALL)) {
						PlayerUtil.hideFloatingView();
					} else {
						TelephonyManager tpManager = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						switch (tpManager.getCallState()) {
						case TelephonyManager.CALL_STATE_RINGING:
							PlayerUtil.hideFloatingView();
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK:
							PlayerUtil.hideFloatingView();
							break;
						case TelephonyManager.CALL_STATE_IDLE:
						default:
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.setPriority(Integer.MAX_VALUE);
			context.registerReceiver(callReceiver, filter);
		}
	}

	@Override
	public void setLock(boolean lock) {
		// Locks or unlocks screen and orientation together.
		setLock(lock, lock);
	}

	@Override
	public void onControllerEvent() {
	}

	/**
	 * A screen lock hides the controller and turns gestures off; unlocking shows it and turns them
	 * on, overriding an earlier setGesturesEnabled(false). An orientation lock stops the sensor,
	 * saves the requested orientation and pins the current rotation; ROTATION_180 has no case, so
	 * nothing is pinned then. Needs an Activity context.
	 */
	public void setLock(boolean screenLock, boolean orientationLock) {
		screenLocked = screenLock;
		orientationLocked = orientationLock;
		if (screenLocked) {
			hideController();
			gesturesEnabled = false;
		} else {
			showController();
			gesturesEnabled = true;
		}
		if (orientationLocked) {
			pauseSensor();
			savedOrientation = ((Activity) context).getRequestedOrientation();
			switch (((Activity) context).getWindowManager()
					.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_0:
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case Surface.ROTATION_90:
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Surface.ROTATION_270:
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			}
		} else {
			registerSensor();
			if (savedOrientation != -2) {
				((Activity) context).setRequestedOrientation(savedOrientation);
			}
		}
	}

	/**
	 * Same effect as pauseSensor.
	 */
	@Deprecated
	public void unregisterSensor() {
		if (sensorManager != null && autoRotate && !systemRotationOn) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Unregisters only when the auto-rotate path would have registered the listener.
	 */
	public void pauseSensor() {
		if (sensorManager != null && autoRotate && !systemRotationOn) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Same effect as registerSensor.
	 */
	@Deprecated
	public void resumeSensor() {
		rotatedByUser = false;
		if (autoRotate && !systemRotationOn) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Clears rotatedByUser and registers the listener only when auto rotation is on and system
	 * rotation is off.
	 */
	public void registerSensor() {
		rotatedByUser = false;
		if (autoRotate && !systemRotationOn) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Receivers are set to null after unregistering, so a later play registers them again; the
	 * observer and sensor listener are removed without checks, and an exception from releasing the
	 * core is ignored.
	 */
	public void destroy() {
		Logger.debug(TAG, "cleanup");
		if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		if (callReceiver != null) {
			context.unregisterReceiver(callReceiver);
			callReceiver = null;
		}
		context.getContentResolver().unregisterContentObserver(settingsObserver);
		sensorManager.unregisterListener(this);
		try {
			playerCore.release();
		} catch (Exception e) {
		}
	}
}
