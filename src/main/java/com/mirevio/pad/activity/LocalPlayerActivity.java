/*
 * Plays one local video file full screen, with the id, name and path taken from the intent that
 * start builds. onCreate reads the extras, and setupPlayer then installs the replay overlay, the
 * media listeners, the gesture views and the control panel before playback begins. A pause or play
 * by the user, made by double tap or by pressing the panel button, sets pausedByUser. The player's
 * play and pause listeners then show a short icon overlay and clear the flag. PlayerHandler fades
 * that overlay out from a delayed message. Playback errors are reported to statistics before the
 * replay view appears.
 */
package com.mirevio.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.animation.PlayerUtil;
import com.rallerel.common.controls.SimplePlayerControlPanel;
import com.rallerel.common.controls.VideoControl;
import com.rallerel.common.widget.ImgoPlayer;
import com.mirevio.pad.R;
import com.mirevio.pad.util.AnimationUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.StatisticsUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.vo.ImgoErrorStatisticsData;
import com.mirevio.pad.widget.VolumeGestureProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 本地视频播放Activity
 * 
 */
public class LocalPlayerActivity extends BaseActivity {

	/**
	 * Message that starts the fade-out of the double-tap play/pause overlay.
	 */
	private static final int MSG_HIDE_GESTURE = 0;

	public static final String EXTRA_VIDEO_ID = "videoId";
	public static final String EXTRA_VIDEO_NAME = "videoName";
	public static final String EXTRA_VIDEO_PATH = "videoPath";

	private ImgoPlayer player;
	private int videoId;
	private String videoName, videoPath;

	private View replayView;

	private LinearLayout gestureLayout;
	private AlphaAnimation hideAnimation;

	/**
	 * Set by a double tap or by a press on the play/pause button. The play and pause listeners
	 * show the overlay only while it is true, and then reset it to false.
	 */
	private boolean pausedByUser;

	private ImageView playPauseButton;

	/**
	 * PlayerHandler keeps only a weak reference to this activity, so a pending delayed message
	 * does not by itself hold the activity.
	 */
	private Handler handler = new PlayerHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏设置
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The player mode depends only on TAG_P_ENABLED: false selects mode 1 and true selects
		// mode 0.
		if (!com.mirevio.pad.global.AppConstants.TAG_P_ENABLED) {
			PlayerUtil.setMode(1);
		} else {
			PlayerUtil.setMode(0);
		}
		setContentView(R.layout.activity_local_player);

		videoName = getIntent().getStringExtra(EXTRA_VIDEO_NAME);
		videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
		// A missing id becomes 0. It is passed to the player as a string, for example "0", and is
		// also added to error statistics.
		videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, 0);
		
		player = (ImgoPlayer) findViewById(R.id.player);
		// 播放器设置
		setupPlayer();
		// 播放
		player.play(videoName, videoPath, String.valueOf(videoId));
	}
	
	/**
	 * Must run before the first play call, because it installs the listeners and the controller
	 * that assigns playPauseButton, and the play/pause listeners use that field.
	 */
	private void setupPlayer() {
		// 重播视图
		replayView = View.inflate(this, R.layout.player_replay_view, null);
		replayView.findViewById(R.id.llDoubleClickGestureView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.play(videoName, videoPath, String.valueOf(videoId));
				player.removeView(replayView);
			}
		});

		PlayerUtil.setEnabled(true);

		// Playback starts as soon as the media is prepared, with no user action.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				player.addOverlayView(replayView);
			}
		});

		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// 统计播放错误
				int curPosition = 0;
				try {
					curPosition = mp.getCurrentPosition();
				} catch (Exception e) {
				}
				ToastUtil.showShortToast("播放失败");
				ImgoErrorStatisticsData.Builder errorDataBuilder = new ImgoErrorStatisticsData.Builder();
				// The error code is "07." plus the MediaPlayer what code, so what = 1 is reported
				// as "07.1".
				errorDataBuilder.addErrorCode("07." + what);
				errorDataBuilder.addErrorDetail("curPosition", curPosition);
				errorDataBuilder.addErrorDetail("videoId", videoId);
				errorDataBuilder.addErrorDetail("videoInfo", videoName);
				StatisticsUtil.postErrorStatistics(errorDataBuilder.build());
				player.addOverlayView(replayView);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener; the replay view is added here instead.
				return true;
			}
		});

		// 全屏播放控制面板
		setupFullscreenController();
		
		View gestureView = View.inflate(this, R.layout.player_gesture_view, null);

		// 手势滑动音量视图
		final LinearLayout volumeGestureLayout = (LinearLayout) gestureView.findViewById(R.id.llVolumeGestureView);
		final VolumeGestureProgressBar volumeProgressBar = (VolumeGestureProgressBar) gestureView
				.findViewById(R.id.vpbVolumeProgress);

		// 双击暂停、播放手势View
		gestureLayout = (LinearLayout) gestureView.findViewById(R.id.llDoubleClickGestureView);
		// This 2000 ms fade from opaque to transparent is shared with PlayerHandler, and when it
		// ends the overlay is made INVISIBLE so later taps do not see a faded but visible view.
		hideAnimation = AnimationUtil.createAlphaAnimation(1.0f, 0.0f, 2000L,
				new AnimationUtil.AnimationCallback() {
					@Override
					public void onAnimationEnd() {
						super.onAnimationEnd();
						// 隐藏双击手势视图
						gestureLayout.setVisibility(View.INVISIBLE);
					}
				});

		final TextView doubleClickText = (TextView) gestureView.findViewById(R.id.tvDoubleClickText);
		final ImageView playPauseIcon = (ImageView) gestureView.findViewById(R.id.ivGesturePlayPauseIcon);

		player.addCustomView(gestureView);
		
		// 播放器滑动手势设置
		player.setSeekEnabled(true);
		// 音量调节监听
		player.setVolumeListener(new ImgoPlayer.GestureListener() {
			@Override
			public void onGestureProgress(int mShowPercent) {
				// The gesture percentage is scaled to the bar's 0–1 range, so 50 becomes 0.5f.
				volumeProgressBar.setProgress(mShowPercent / 100.0f);
			}

			@Override
			public void onGestureStart() {
				// It fades in only while hidden, and visibility changes only when the animation
				// ends, so repeated gesture starts do not restart the fade.
				if (volumeGestureLayout.getVisibility() == View.INVISIBLE) {
					volumeGestureLayout.startAnimation(AnimationUtil.createAlphaAnimation(0.0f, 1.0f,
							new AnimationUtil.AnimationCallback() {
								@Override
								public void onAnimationEnd() {
									super.onAnimationEnd();
									// 显示音量手势视图
									volumeGestureLayout.setVisibility(View.VISIBLE);
								}
							}));
				}
			}

			@Override
			public void onGestureEnd() {
				if (volumeGestureLayout.getVisibility() == View.VISIBLE) {
					volumeGestureLayout.startAnimation(AnimationUtil.createAlphaAnimation(1.0f, 0.0f,
							new AnimationUtil.AnimationCallback() {
								@Override
								public void onAnimationEnd() {
									super.onAnimationEnd();
									// 隐藏音量手势视图
									volumeGestureLayout.setVisibility(View.INVISIBLE);
								}
							}));
				}
			}
		}, 0.0f, 1.0f);

		// 双击监听，改变暂停/播放
		player.setDoubleTapListener(new ImgoPlayer.DoubleTapListener() {
			@Override
			public void onDoubleTap() {
				// The flag is set before toggling so the play and pause listeners know to show the
				// overlay; they clear it. Outside the playback state nothing toggles and the flag
				// stays set for the next play or pause event.
				pausedByUser = true;
				if (player.isInPlaybackState()) {
					if (player.isPlaying()) {
						// 触发暂停动作
						player.pause();
					} else {
						// 触发播放动作
						player.start();
					}
				}
			}
		});

		// 播放，需要处理双击暂停带来的播放
		player.setPlayListener(new VideoControl.PlayListener() {
			@Override
			public void onPlay() {
				// The overlay appears, and after 100 ms the handler starts the 2-second fade. The
				// panel button switches to its pause icon to match the playing state.
				if (pausedByUser) {
					// 显示播放的手势图
					gestureLayout.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE, 100);
					doubleClickText.setText("播放");
					playPauseIcon.setImageResource(R.drawable.ic_player_play);
					playPauseButton.setImageResource(R.drawable.selector_player_pause_icon);

					pausedByUser = false;
				}
			}
		});

		// 暂停，需要处理双击播放带来的暂停
		player.setPauseListener(new VideoControl.PauseListener() {
			@Override
			public void onPause() {
				// This mirrors onPlay: it shows the pause icon in the overlay and switches the
				// panel button to its play icon.
				if (pausedByUser) {
					// 显示暂停的手势图
					gestureLayout.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE, 100);
					doubleClickText.setText("暂停");
					playPauseIcon.setImageResource(R.drawable.ic_player_pause);
					playPauseButton.setImageResource(R.drawable.selector_player_play_icon);

					pausedByUser = false;
				}
			}
		});
	}
	
	/**
	 * 设置全屏时的播放控制面板，主要包含了对播放暂停、进度、音量的控制
	 */
	private void setupFullscreenController() {
		View controllerView = View.inflate(this, R.layout.player_fullscreen_controller, null);
		SimplePlayerControlPanel panel = new SimplePlayerControlPanel(this, controllerView);

		player.setController(panel);

		playPauseButton = (ImageView) controllerView.findViewById(R.id.ivPlayPause);
		final View volumeContainer = controllerView.findViewById(R.id.flVolumeContainer);
		// 分享按钮、收藏按钮、下一个按钮、全屏切换按钮、清晰度设置
		controllerView.findViewById(R.id.ivPlayerShare).setVisibility(View.INVISIBLE);
		controllerView.findViewById(R.id.ivPlayerFavorite).setVisibility(View.INVISIBLE);
		controllerView.findViewById(R.id.ivNext).setVisibility(View.INVISIBLE);
		controllerView.findViewById(R.id.ivToNormalScreen).setVisibility(View.INVISIBLE);
		controllerView.findViewById(R.id.rlFullChangeDefinition).setVisibility(View.INVISIBLE);

		controllerView.findViewById(R.id.ivPlayerBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		controllerView.findViewById(R.id.ivVolumeIcon).setOnClickListener(
				panel.new ShowOnClickListener() {
					@Override
					public void onClick(View v) {
						// The panel's own click handling runs before the volume container's
						// visibility is toggled.
						super.onClick(v);

						if (volumeContainer.getVisibility() == View.VISIBLE) {
							volumeContainer.setVisibility(View.INVISIBLE);
						} else {
							volumeContainer.setVisibility(View.VISIBLE);
						}
					}
				});

		playPauseButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN marks the press as a user action. Returning false leaves the
				// event unconsumed, so the panel's click handling still toggles playback, and the
				// pause/play listeners then see the flag.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Logger.debug("player", "player pause clicked");
					pausedByUser = true;
				}
				return false;
			}
		});

		panel.bindControlIds(R.id.tvVideoName, R.id.sbProgress, R.id.tvDurationNormal,
				R.id.tvCurrentPositionNormal, R.id.ivPlayPause);

		panel.setVolumeBarId(R.id.vsbVolume);

		panel.setLegacyVisibilityListener(new SimplePlayerControlPanel.OnLegacyVisibilityListener() {
			@Override
			public void onLegacyVisibility(boolean v) {
				// When the panel reports it is hidden, the volume container is hidden too, so it
				// does not stay on screen without its panel.
				if (!v) {
					volumeContainer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onResume() {
		// 友盟界面统计
		MobclickAgent.onPageStart("LocalPlayer");
		super.onResume();
	}

	@Override
	public void onPause() {
		// Playback is paused whenever the activity leaves the foreground, before the page-end
		// statistics call.
		player.pause();
		// 友盟界面统计
		MobclickAgent.onPageEnd("LocalPlayer");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released here after the activity's own teardown.
		player.destroy();
	}

	/**
	 * 启动入口
	 */
	public static void start(Context context, int videoId, String videoName, String videoPath) {
		// The extras use the same EXTRA_* keys that onCreate reads back.
		Intent intent = new Intent(context, LocalPlayerActivity.class);
		intent.putExtra(LocalPlayerActivity.EXTRA_VIDEO_ID, videoId);
		intent.putExtra(LocalPlayerActivity.EXTRA_VIDEO_NAME, videoName);
		intent.putExtra(LocalPlayerActivity.EXTRA_VIDEO_PATH, videoPath);
		
		// From an Activity the screen starts with request code 1 and a fade transition; other
		// contexts start it in a new task.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 1);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	/**
	 * Handles only MSG_HIDE_GESTURE, and ignores the message when the activity has already been
	 * collected.
	 */
	private static class PlayerHandler extends Handler {

		private WeakReference<LocalPlayerActivity> activityRef;

		public PlayerHandler(LocalPlayerActivity activity) {
			activityRef = new WeakReference<LocalPlayerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef != null && activityRef.get() != null) {
				LocalPlayerActivity activity = activityRef.get();
				switch (msg.what) {
				case MSG_HIDE_GESTURE:
					activity.gestureLayout.startAnimation(activity.hideAnimation);
					break;
				default:
					break;
				}
			}
		}
	}

}
