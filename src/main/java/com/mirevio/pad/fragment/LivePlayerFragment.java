/*
 * Live TV player screen. On view creation it sets up the ImgoPlayer's loading, buffering, control
 * and volume-gesture overlays, fetches the channel list from /video/getLiveChannel and plays the
 * remembered or first channel. Each channel switch goes through playChannel, which starts a new
 * LivePlayEvent for statistics and, through startPlayback, a new tracker session when tracking is
 * enabled. Player callbacks for prepare, pause, play and buffering feed both the LivePlayEvent and
 * the tracker session's cancel state calls, using preparedFlag, playing and lastPlayStartTime to
 * decide which transitions to report. Stopping closes and posts the event, and destroying the view
 * releases the player and ends the tracker session.
 */
package com.mirevio.pad.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.player.core.Tracker;
import com.b.a.info.ImageState;
import com.b.a.info.VideoInfo;
import com.b.a.play.ListVideoPlay;
import com.b.a.player.VideoPlayback;
import com.rallerel.common.controls.SimplePlayerControlPanel;
import com.rallerel.common.controls.VideoControl;
import com.rallerel.common.widget.ImgoPlayer;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.adapter.ChannelListAdapter;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.PlayerVideoLive;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AnimationUtil;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.StatisticsUtil;
import com.mirevio.pad.vo.ImgoErrorStatisticsData;
import com.mirevio.pad.vo.LivePlayEvent;
import com.mirevio.pad.widget.VolumeGestureProgressBar;

public class LivePlayerFragment extends BaseFragment implements VideoPlayback {
    private SimplePlayerControlPanel playerControls;
    private ImgoPlayer player;


    private MainActivity activity;
    private Tracker tracker;
    private ListVideoPlay videoPlay;
    /**
     * Time of the last prepare: a play within 3000 ms of it is not re-reported, and a buffering
     * start within 2000 ms of it is ignored.
     */
    protected long lastPlayStartTime;
    /**
     * Set on prepare and, with a tracker session, on resume; the next buffering start only clears
     * it and does not report buffering to the tracker.
     */
    protected boolean preparedFlag = false;
    /**
     * False from each new tracker session until onPrepared; onPlay reports playing only while it
     * is true.
     */
    protected boolean playing = false;
    private PlayerVideoLive liveData;
    ListView channelList;
    protected ChannelListAdapter channelAdapter;
    /**
     * Remembers whether the user left the channel side panel shown, so control visibility changes
     * reveal it only when this is true.
     */
    boolean channelListVisible = true;

    /**
     * The channel now playing, read by the title, the error listener and tracker metadata.
     */
    private PlayerVideoLive.Data currentChannel;
    /**
     * Statistics event for the current channel; it is replaced in playChannel, and closed and
     * posted on a channel change and in onStop.
     */
    protected LivePlayEvent livePlayEvent;
    /** The channel's first buffering is reported as type 1, later ones as type 2, as for VOD. */
    protected boolean firstBuffer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        activity.setRightButtonsVisible(false);
        // Below API 16 the title menu icon is disabled while this screen is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getSupportActionBar().getCustomView().findViewById(R.id.ivTitleMenu).setEnabled(false);
        }
        // The animation mode follows AppConstants.TAG_P_ENABLED, and PlayerUtil is then disabled
        // either way.
        if (AppConstants.TAG_P_ENABLED) {
            com.rallerel.common.animation.PlayerUtil.setMode(0);
        } else {
            com.rallerel.common.animation.PlayerUtil.setMode(1);
        }
        com.rallerel.common.animation.PlayerUtil.setEnabled(false);

        View view = View.inflate(getActivity(), R.layout.fragment_live_player, null);
        player = (ImgoPlayer) view.findViewById(R.id.player);


        // On prepare, playback starts and preparedFlag is set so the following buffering start is
        // not reported; with a tracker session, the playing state is applied and the start time
        // noted.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
                preparedFlag = true;
                ImageState stateInfo = new ImageState();
                if (videoPlay != null) {
                    Logger.debug("guoshuang", "==onPrepared===:endPerparing======");
                    videoPlay.applyState(true, stateInfo);
                    playing = true;
                    lastPlayStartTime = System.currentTimeMillis();
                    videoPlay.cancel("playing");
                    Logger.debug("guoshuang", "==onPrepared=====:PLAYING======");
                }

            }
        });
        // A pause reports "paused" to the tracker and a pause to the live event.
        player.setPauseListener(new VideoControl.PauseListener() {
            @Override
            public void onPause() {
                if (videoPlay != null) {
                    videoPlay.cancel("paused");
                    Logger.debug("guoshuang", "====:PAUSED");
                }
                livePlayEvent.pause(0);
            }
        });

        player.setPlayListener(new VideoControl.PlayListener() {
            @Override
            public void onPlay() {
                livePlayEvent.play(0);
                if (videoPlay != null && playing) {
                    // A play shortly after prepare is not reported again, e.g. prepared at 10000
                    // ms and played at 12500 ms gives 2500, which is not over 3000.
                    if (System.currentTimeMillis() - lastPlayStartTime > 3000) {
                        videoPlay.cancel("playing");
                        Logger.debug("guoshuang", "===onStart =:PLAYING  ==");
                    }
                }
            }

        });
        // Errors are posted as statistics with code "06." plus the what value (what 1 gives
        // "06.1") and the channel's source and name; returning true tells the caller the error was
        // handled.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ImgoErrorStatisticsData.Builder builder = new ImgoErrorStatisticsData.Builder();
                builder.addErrorCode("06." + what);
                builder.addErrorDetail("url", currentChannel.channelSource);
                builder.addErrorDetail("videoInfo", currentChannel.channelName);
                StatisticsUtil.postErrorStatistics(builder.build());
                return true;
            }
        });

        // The tracker is labelled with platform, system version and model and sampled at 0.2;
        // startPlayback sets the same labels again for each session.
        tracker = Tracker.getInstance("YOUR_VIDEO_TRACKER_ID", "YOUR_SITE_TRACKER_ID", getActivity());
        tracker.setPlaceholderAction("Android_" + AppInfoUtil.getSystemVersion());
        tracker.setSampleRate(0.2);
        tracker.setPlatformName("android");
        tracker.setPlaceholderTag(AppInfoUtil.getModel());


        // The overlays must be set before loadChannelList, whose callback starts playback, and
        // setupControlView assigns channelList, which that callback uses.
        setupBufferingView();
        setupControlView();
        showLoadingView();
        setupGestureView();
        loadChannelList();
        return view;
    }


    private void loadChannelList() {
        // Asynchronous: the success callback fills the channel ListView, wires item clicks and
        // plays the default channel.
        JsonRequest.getJson("/video/getLiveChannel", PlayerVideoLive.class, new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity entity) {
                onLiveChannelLoaded((PlayerVideoLive) entity);
            }

            public void onLiveChannelLoaded(PlayerVideoLive liveChannel) {
                liveData = liveChannel;
                channelList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.anim_live_player_list_view));
                channelAdapter = new ChannelListAdapter(getActivity(), liveData);
                channelList.setAdapter(channelAdapter);
                channelList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A click switches channel: the old event is closed and posted before
                        // playChannel replaces it, then the position is stored as the next
                        // default.
                        if (liveData != null) {
                            channelAdapter.setSelectedIndex(position);
                            livePlayEvent.close(0);
                            StatisticsUtil.postLiveStatistics(livePlayEvent);
                            playChannel(position);
                            PreferenceUtil.putInt("default_live_channel", position);
                        }
                    }
                });
                // The stored default is clamped to the last channel, e.g. a stored 7 with 5
                // channels plays index 4.
                int defaultChannel = PreferenceUtil.getInt("default_live_channel", 0);
                if (defaultChannel > liveData.data.size() - 1) {
                    defaultChannel = liveData.data.size() - 1;
                }
                channelAdapter.setSelectedIndex(defaultChannel);
                playChannel(defaultChannel);
            }

        });
    }

    private void playChannel(int index) {
        // currentChannel is set first because the title, the error listener and startPlayback read
        // it; the new event and the reset firstBuffer make this channel's first buffering count as
        // a start.
        currentChannel = liveData.data.get(index);
        player.play(null, currentChannel.channelSource, null);
        activity.setTitle(currentChannel.channelName);
        livePlayEvent = LivePlayEvent.create(currentChannel.channelSource, "", currentChannel.channelName);
        livePlayEvent.start(0);
        firstBuffer = true;
        AnalyticsUtil.logLive(getActivity(), currentChannel.channelName);
        startPlayback(currentChannel.channelSource, currentChannel.channelName);
    }

    private void startPlayback(String url, String channelName) {
        Logger.debug("hansen", "====name:" + channelName);
        // Any existing tracker session is ended before a new one is built.
        if (videoPlay != null) {
            Logger.debug("guoshuang", "====live  endPlay");
            videoPlay.restart();
        }
        // The channel name fills the id fields, the stream URL and its host fill creativeId and
        // category, and fixed labels, the app version and the network type fill the rest.
        VideoInfo videoInfo = new VideoInfo(channelName);
        videoInfo.campaignId = channelName;
        videoInfo.adId = videoInfo.campaignId;
        videoInfo.ext = videoInfo.campaignId;
        videoInfo.trackingPath = "";
        videoInfo.creativeId = url;
        videoInfo.category = extractHost(url);
        videoInfo.clickPath = "直播";
        videoInfo.url = "ImgoTVHD_Android";
        videoInfo.image = AppInfoUtil.getVersionName();
        videoInfo.cover = PadApplication.networkType;

        // Only with tracking enabled is a new session created, and the tracker labels are
        // reapplied for it.
        if (AppConstants.TRACKING_ENABLED) {
            videoPlay = tracker.createAdTracker(videoInfo, this);
            tracker.setPlaceholderAction("Android_" + AppInfoUtil.getSystemVersion());
            tracker.setPlatformName("android");
            tracker.setPlaceholderTag(AppInfoUtil.getModel());
        }
        if (videoPlay != null) {
            // Starting the session marks preparation, so playing stays false until onPrepared.
            videoPlay.start();
            Logger.debug("guoshuang", "======:beginPerparing==");
            playing = false;
        }
    }

    // The host (and port) of the address, empty when it has none.
    private String extractHost(String url) {
        // The authority also includes any user info, and a string without one, such as a relative
        // path, yields the empty result.
        String host = Uri.parse(url).getAuthority();
        return host != null ? host : "";
    }

    private void showLoadingView() {

        // Loading overlay with its gesture icon hidden and its spinner animating.
        View view = View.inflate(getActivity(), R.layout.player_loading_view, null);
        view.findViewById(R.id.ivLoadingGesture).setVisibility(View.GONE);
        View loadingIcon = view.findViewById(R.id.ivLoadingIcon);
        AnimationUtil.startSpinning(loadingIcon);

        player.setLoadingView(view);
    }

    private void setupBufferingView() {
        final View bufferingView = View.inflate(getActivity(), R.layout.player_bufferring_view, null);
        View loadingIcon = bufferingView.findViewById(R.id.ivBufferringIcon);
        AnimationUtil.startSpinning(loadingIcon);

        player.setBufferingView(bufferingView, new ImgoPlayer.BufferListener() {

            @Override
            public void onBufferProgress(int progress) {
                TextView progressText = (TextView) bufferingView.findViewById(R.id.tvBufferringText);
                // The buffering text shows the progress as a percentage, e.g. 42 ends in "42%".
                progressText.setText("正在加载..." + progress + "%");
            }

        });

        player.setPlayerListener(new ImgoPlayer.PlayerStateListener() {
            @Override
            public void onBufferingStart() {
                // The first buffering after playChannel is typed T_BUFFER_START, and every later
                // one is typed T_BUFFER_NORMAL.
                livePlayEvent.buffer(0, firstBuffer ? LivePlayEvent.T_BUFFER_START : LivePlayEvent.T_BUFFER_NORMAL);
                firstBuffer = false;
                // A buffering start right after prepare or resume only clears preparedFlag;
                // otherwise, with tracking on, buffering is reported only past 2000 ms since the
                // last prepare, so one at 1500 ms is ignored.
                if (preparedFlag) {
                    preparedFlag = false;
                } else {
                    if (videoPlay != null) {
                        if (AppConstants.TRACKING_ENABLED) {
                            long time = System.currentTimeMillis();
                            if (time - lastPlayStartTime > 2000) {
                                videoPlay.cancel("buffering");
                                Logger.debug("guoshuang", "==onStartBuffer===:BUFFERING===");
                            }
                        }
                    }
                }

            }

            @Override
            public void onBufferingEnd() {
                livePlayEvent.bufferComplete(0);
                // When buffering ends, "playing" is reported again if tracking is on.
                if (videoPlay != null) {
                    if (AppConstants.TRACKING_ENABLED) {
                        videoPlay.cancel("playing");
                        Logger.debug("guoshuang", "=onEndBuffer===:PLAYING====");
                    }
                }

            }

            @Override
            public void onBufferingProgress(int progress) {
            }


        });
    }

    private void setupGestureView() {
        final View gestureView = View.inflate(getActivity(), R.layout.player_gesture_view, null);
        final LinearLayout volumeView = (LinearLayout) gestureView.findViewById(R.id.llVolumeGestureView);

        final VolumeGestureProgressBar volumeProgress = (VolumeGestureProgressBar) gestureView.findViewById(R.id.vpbVolumeProgress);
        player.setVolumeListener(new ImgoPlayer.GestureListener() {

            @Override
            public void onGestureProgress(int progress) {
                // Gesture progress is divided by 100 for the bar, e.g. 35 becomes 0.35.
                volumeProgress.setProgress(progress / 100.0f);
            }

            @Override
            public void onGestureStart() {
                // It fades in only from INVISIBLE, and VISIBLE is set only when the animation
                // ends, so a gesture end before then skips the fade-out.
                if (volumeView.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtil.createAlphaAnimation(0f, 1f, new AnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            volumeView.setVisibility(View.VISIBLE);
                        }
                    });
                    volumeView.startAnimation(animation);
                }
            }

            @Override
            public void onGestureEnd() {
                if (volumeView.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtil.createAlphaAnimation(1f, 0f, new AnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            volumeView.setVisibility(View.INVISIBLE);
                        }
                    });
                    volumeView.startAnimation(animation);
                }
            }

        }, 0, 1);


        player.addCustomView(gestureView);
    }

    private void setupControlView() {
        // Binds play/pause, the volume bar, the channel list and its side panel to the control
        // panel, then hands the panel to the player.
        View controlView = View.inflate(getActivity(), R.layout.player_live_control_view, null);
        playerControls = new SimplePlayerControlPanel(getActivity(), controlView);
        playerControls.bindControlIds(0, 0, 0, 0, R.id.ivPlayPause);
        playerControls.setVolumeBarId(R.id.vsbVolume);
        final ImageView playPauseButton = (ImageView) controlView.findViewById(R.id.ivPlayPause);

        channelList = (ListView) controlView.findViewById(R.id.lvPlayerChannel);
        final RelativeLayout rightLayout = (RelativeLayout) controlView.findViewById(R.id.rlRightLayout);
        playerControls.setPlayToggleListener(new SimplePlayerControlPanel.OnPlayToggleListener() {

            @Override
            public void onPlayToggle(boolean paused) {
                // The icon shows "play" while paused and "pause" while playing.
                if (paused) {
                    playPauseButton.setImageResource(R.drawable.selector_player_play_icon);
                } else {
                    playPauseButton.setImageResource(R.drawable.selector_player_pause_icon);
                }
            }

        });
        final RelativeLayout volumeContainer = (RelativeLayout) controlView.findViewById(R.id.rlVolumeContainer);
        controlView.findViewById(R.id.ivVolumeIcon).setOnClickListener(playerControls.new ShowOnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's own click handling runs before the volume container is toggled.
                super.onClick(v);
                if (volumeContainer.getVisibility() == View.VISIBLE) {
                    volumeContainer.setVisibility(View.INVISIBLE);
                } else {
                    volumeContainer.setVisibility(View.VISIBLE);
                }


            }
        });
        controlView.findViewById(R.id.llChannelButton).setOnClickListener(playerControls.new ShowOnClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Toggles the side panel and records the choice in channelListVisible; showing it
                // replays the list's layout animation.
                if (rightLayout.getVisibility() == View.VISIBLE) {
                    channelListVisible = false;
                    rightLayout.setVisibility(View.INVISIBLE);
                } else {
                    channelListVisible = true;
                    rightLayout.setVisibility(View.VISIBLE);
                    channelList.startLayoutAnimation();
                }
            }
        });
        playerControls.setLegacyVisibilityListener(new SimplePlayerControlPanel.OnLegacyVisibilityListener() {

            @Override
            public void onLegacyVisibility(boolean visible) {
                // Each visibility change hides the volume container and shows the side panel only
                // if the controls are visible and the user left it shown; in full screen the
                // action bar follows the controls.
                volumeContainer.setVisibility(View.INVISIBLE);
                if (visible && channelListVisible) {
                    rightLayout.setVisibility(View.VISIBLE);
                    channelList.startLayoutAnimation();

                } else {
                    rightLayout.setVisibility(View.INVISIBLE);
                }

                if (player.isFullScreen()) {
                    if (visible) {
                        activity.getSupportActionBar().show();
                    } else {
                        activity.getSupportActionBar().hide();
                    }
                }
            }
        });
        channelList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling the channel list restarts the hide timer, so the controls stay up
                // while browsing.
                playerControls.resetHideTimer();
            }
        });
        player.setController(playerControls);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null until the first channel has started playing.
        if (livePlayEvent != null) {
            livePlayEvent.close(0);
            StatisticsUtil.postLiveStatistics(livePlayEvent);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (videoPlay != null) {
            Logger.debug("guoshuang", "====:visibility true");
            // With a tracker session, resume sets muted to true and sets preparedFlag, so the next
            // buffering start is not reported; onPause sets muted to false.
            videoPlay.setMuted(true);
            preparedFlag = true;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        player.pause();

        if (videoPlay != null) {
            Logger.debug("guoshuang", "====:visibility");
            videoPlay.setMuted(false);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released first, then any tracker session is ended through restart.
        player.destroy();
        if (videoPlay != null) {
            Logger.debug("guoshuang", "============:endPlay======");
            videoPlay.restart();
        }
    }


    @Override
    public double getPosition() {
        // Both position and duration are reported to the tracker as 0.
        return 0;
    }

    @Override
    public double getDuration() {
        return 0;
    }
}
