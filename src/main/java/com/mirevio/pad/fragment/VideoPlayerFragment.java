/*
 * Drives a video playback screen: it fetches a video's detail, its episode list, related videos
 * and vote counts, resolves a play address, hands it to the embedded player and records the
 * viewing. A detail response leads to the related-video and play-address requests. The episode
 * list arrives separately, and whichever of the two responses lands second builds the list
 * adapter. Shared fields such as currentTab, currentIndex and the two lists decide what is
 * highlighted, what playNext loads and what is downloaded. Player callbacks feed a per-video play
 * event, a tracker session and a minute-long heartbeat loop, all flushed when a video is left or
 * the fragment is destroyed.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.player.core.Tracker;
import com.rallerel.common.animation.PlayerUtil;
import com.rallerel.common.controls.SimplePlayerControlPanel;
import com.rallerel.common.controls.callback.PauseListener;
import com.rallerel.common.controls.callback.PlayListener;
import com.rallerel.common.position.BreakPointInfo;
import com.rallerel.common.widget.ImgoPlayer;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.adapter.DownloadAdapter;
import com.mirevio.pad.adapter.PlayerVideoListAdapter;
import com.mirevio.pad.adapter.RelatedVideoAdapter;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.db.DownloadInfo;
import com.mirevio.pad.download.DownloadManager;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.net.entity.Favorite;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.PlayRecord;
import com.mirevio.pad.net.entity.PlayerVideoDetail;
import com.mirevio.pad.net.entity.PlayerVideoLikeDislike;
import com.mirevio.pad.net.entity.PlayerVideoList;
import com.mirevio.pad.net.entity.PlayerVideoSendLikeDislike;
import com.mirevio.pad.net.entity.PlayerVideoUrl;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AnimationUtil;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.HttpCallback;
import com.mirevio.pad.net.HttpHelper;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.StatisticsUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.vo.VideoPlayEvent;
import com.mirevio.pad.widget.VolumeGestureProgressBar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;

/**
 * Implements the position-playback interface so the fragment itself can be passed to
 * createVodTracker in startPlayback as the session's playback source.
 */
public class VideoPlayerFragment extends Fragment implements com.b.a.player.PositionPlayback {
    /**
     * Request parameter names and vote values sent to the server; VALUE_LIKE and VALUE_DISLIKE are
     * also compared with the op captured in sendLike to decide which counter and icon to change.
     */
    private static final String KEY_VIDEO_ID = "videoId";
    private static final String KEY_PAGE_COUNT = "pageCount";
    private static final String VALUE_LIKE = "1";
    private static final String VALUE_DISLIKE = "0";
    private static final String KEY_OP = "op";
    /**
     * Obtained by casting getActivity in onCreateView, so this fragment must be hosted by the
     * player activity; its socialService is used for sharing and its window manager for display
     * metrics.
     */
    private VideoPlayerActivity playerActivity;
    /**
     * Set by setVideo and used to request the first detail and list; loadPlayUrl also falls back
     * to them while no detail is loaded.
     */
    private int videoId;
    private String videoName;
    private TextView titleText;
    private ImageView favoriteIcon;
    private View loadingView;
    private View replayView;
    private ImageView shareIcon;
    private LinearLayout shareLayout;
    private ImageView tencentShareIcon;
    private ImageView weiboShareIcon;
    private TextView videoListTab;
    private TextView relatedTab;
    private TextView downloadTab;
    private ImageView titleLocationIcon;
    private GridView gridVideoList;
    private ListView seriesListView;
    private ListView relatedListView;
    private FrameLayout videoListContainer;
    private RelativeLayout downloadContainer;
    private LinearLayout downloadButton;
    private ImageView downloadIcon;
    private TextView downloadText;
    private RelativeLayout toDownloadContainer;
    private LinearLayout toDownloadButton;
    private RelativeLayout cancelDownloadContainer;
    private TextView detailNameText;
    private TextView seriesNumberText;
    private TextView publishTimeText;
    private TextView directorText;
    private TextView videoTypeText;
    private TextView actorsText;
    private TextView playCountText;
    private TextView descText;
    private TextView likeCountText;
    private TextView dislikeCountText;
    private ImageView likeIcon;
    private ImageView dislikeIcon;
    private LinearLayout likeButton;
    private LinearLayout dislikeButton;
    private ImgoPlayer player;
    private ImageView pauseSmallIcon;
    private ImageView fullPlayPauseIcon;
    private ImageView fullFavoriteIcon;
    private ImageView loadingGestureIcon;
    private PlayerVideoListAdapter gridAdapter;
    private PlayerVideoListAdapter seriesAdapter;
    private RelatedVideoAdapter relatedAdapter;
    /**
     * Latest detail response, null until the first /video/getById succeeds, which is why most
     * handlers check it first. It is replaced only when a new detail response arrives, so flushes
     * done right before a switch still see the outgoing video.
     */
    private PlayerVideoDetail videoDetail;
    /**
     * Episode list the grid or list adapter was built on; loadMoreVideos appends later pages into
     * this same object's data so the adapter sees them after a notify.
     */
    private PlayerVideoList seriesVideoList;
    /**
     * Related list the related adapter was built on; later responses swap the data list inside
     * this object so the adapter and its click listener keep pointing at it.
     */
    private PlayerVideoList relatedVideoList;
    private Animation gestureHideAnim;
    private LinearLayout gestureLayout;

    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 1;
    public static final int MODE_LIST_ALT = 2;

    /**
     * Values of detail.typeId matched in the switches below: 1 selects the grid layout, 0 and 2
     * the single-column list. TYPE_OTHER is still matched in those switches despite its
     * annotation.
     */
    private static final int TYPE_SERIES = 0;
    private static final int TYPE_MOVIE = 1;

    private static final int TYPE_VARIETY = 0;
    private static final int TYPE_DOCUMENTARY = 1;

    @Deprecated
    private static final int TYPE_OTHER = 2;

    /**
     * Message codes handled by PlayerHandler: the heartbeat code repeats every minute, the gesture
     * code starts the fade of the tap banner.
     */
    private static final int MSG_HIDE_GESTURE = 101;
    private static final int MSG_HEARTBEAT = 100;

    /**
     * 0 is the episode tab, 1 the related tab, 2 the download tab; it decides which list playNext,
     * the highlight refresh and the download action work against.
     */
    private int currentTab;
    /**
     * Position of the playing video in the current tab's list, or -1 when updateCurrentIndex finds
     * no entry with the loaded video's id.
     */
    private int currentIndex;

    private Tracker mTracker;
    /**
     * Per-video tracker session created in startPlayback; null until the first play address
     * resolves, hence the null checks in most callbacks.
     */
    private com.b.a.play.VideoOnlyPlay playerReport;

    /**
     * Also used for the delayed runnables below. It reaches the fragment only through a weak
     * reference, so messages still queued after the fragment is collected are dropped.
     */
    private Handler playHandler = new PlayerHandler(this);

    private AbsListView.OnScrollListener scrollListener;
    /**
     * Paging state for the episode list: pageIndex is the last page requested, hasMorePages turns
     * false once a page comes back empty, and loadingMore blocks new requests for one second after
     * each.
     */
    private int pageIndex = 1;
    private boolean hasMorePages = true;
    private boolean loadingMore = false;

    /**
     * Vote gate: true until loadLikeStatus fills in the counts, set back to true by a vote click
     * so each loaded video takes one vote, and cleared again if sending the vote fails.
     */
    private boolean pendingLike = true;

    private SimplePlayerControlPanel normalScreenController;
    private SimplePlayerControlPanel fullScreenController;

    /**
     * True until the first detail response; that response chooses grid or list and builds the
     * adapter if the episode list is already here.
     */
    private boolean firstLoad = true;

    // 0：播放模式，1：离线缓存选择模式
    private int downloadMode = 0;
    /**
     * Set when a seek gesture starts so that the next buffering start is logged as a drag buffer;
     * cleared as soon as that buffering is reported.
     */
    private boolean dragging;

    private static final String KEY_PLAY_TIME = "playTime";
    private static final String KEY_IS_END = "isEnd";

    /**
     * Looks up every view and only then calls setupViews, which binds listeners and sends the
     * first requests; setVideo must already have run because setupViews reads videoId and
     * videoName once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Switches the player utility between its two modes depending on the debug flag.
        if (AppConstants.DEBUG) {
            PlayerUtil.setMode(0);
        } else {
            PlayerUtil.setMode(1);
        }
        playerActivity = (VideoPlayerActivity) getActivity();
        View rootView = View.inflate(getActivity(), R.layout.fragment_video_player, null);
        // The back arrow finishes the whole hosting activity, not only this fragment.
        rootView.findViewById(R.id.ivPlayerBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        favoriteIcon = (ImageView) rootView.findViewById(R.id.ivPlayerFavorite);
        titleText = (TextView) rootView.findViewById(R.id.tvVideoName);
        shareIcon = (ImageView) rootView.findViewById(R.id.ivPlayerShare);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.llShareItem);
        tencentShareIcon = (ImageView) rootView.findViewById(R.id.ivShareTencent);
        weiboShareIcon = (ImageView) rootView.findViewById(R.id.ivShareWeibo);
        videoListTab = (TextView) rootView.findViewById(R.id.tvVideoList);
        relatedTab = (TextView) rootView.findViewById(R.id.tvVideoRelated);
        downloadTab = (TextView) rootView.findViewById(R.id.tvVideoDownload);
        titleLocationIcon = (ImageView) rootView.findViewById(R.id.ivTitleLocation);
        gridVideoList = (GridView) rootView.findViewById(R.id.gvVideoList);
        seriesListView = (ListView) rootView.findViewById(R.id.lvVideoList);
        relatedListView = (ListView) rootView.findViewById(R.id.lvVideoRelated);
        videoListContainer = (FrameLayout) rootView.findViewById(R.id.flVideoList);
        downloadContainer = (RelativeLayout) rootView.findViewById(R.id.rlDownloadContainer);
        toDownloadContainer = (RelativeLayout) rootView.findViewById(R.id.rlToDownloadContainer);
        downloadButton = (LinearLayout) rootView.findViewById(R.id.llDownloadBtn);
        downloadIcon = (ImageView) rootView.findViewById(R.id.ivDownloadIcon);
        downloadText = (TextView) rootView.findViewById(R.id.tvDownloadText);
        toDownloadButton = (LinearLayout) rootView.findViewById(R.id.llToDownloadBtn);
        cancelDownloadContainer = (RelativeLayout) rootView.findViewById(R.id.rlDownloadCancelContainer);
        detailNameText = (TextView) rootView.findViewById(R.id.tvVideoDetailName);
        seriesNumberText = (TextView) rootView.findViewById(R.id.tvSeriesNumber);
        publishTimeText = (TextView) rootView.findViewById(R.id.tvPublishTime);
        directorText = (TextView) rootView.findViewById(R.id.tvDirector);
        videoTypeText = (TextView) rootView.findViewById(R.id.tvVideoType);
        actorsText = (TextView) rootView.findViewById(R.id.tvActors);
        playCountText = (TextView) rootView.findViewById(R.id.tvPlayCount);
        descText = (TextView) rootView.findViewById(R.id.tvDesc);
        likeCountText = (TextView) rootView.findViewById(R.id.tvLikeCount);
        dislikeCountText = (TextView) rootView.findViewById(R.id.tvDislikeCount);
        likeIcon = (ImageView) rootView.findViewById(R.id.ivLike);
        dislikeIcon = (ImageView) rootView.findViewById(R.id.ivDislike);
        likeButton = (LinearLayout) rootView.findViewById(R.id.llLike);
        dislikeButton = (LinearLayout) rootView.findViewById(R.id.llDislike);
        player = (ImgoPlayer) rootView.findViewById(R.id.player);
        setupViews();

        // Obtains the tracker that startPlayback later uses to create a per-video session, then
        // sets the system version and platform name it reports.
        mTracker = Tracker.getInstance("YOUR_GVD_PROFILE_ID", "YOUR_GSD_PROFILE_ID", getActivity());
        Tracker.setPlaceholderAction(AppInfoUtil.getSystemVersion());
        Tracker.setPlatformName("android");
        return rootView;
    }

    /**
     * Must be called before onCreateView: setupViews reads these fields to send the first detail
     * and list requests, and setting them later does not trigger new requests.
     */
    public void setVideo(int videoId, String videoName) {
        this.videoId = videoId;
        this.videoName = videoName;

    }

    /**
     * Shows the name from setVideo at once, wires listeners and prepares the player, then sends
     * the detail and episode-list requests in parallel. initPlayerCallbacks has to run before the
     * requests because their responses touch player views and controllers it creates, such as the
     * full-screen favorite icon.
     */
    private void setupViews() {
        if (videoName != null) {
            detailNameText.setText(videoName);
        }
        if (videoName != null) {
            titleText.setText(videoName);
        }

        bindShareAndFavorite();
        bindTabClicks();
        bindLikeListeners();

        initPlayerCallbacks();

        loadVideoDetail(videoId);
        loadVideoList(videoId);
    }

    /**
     * Both buttons share the pendingLike gate, so after one vote of either kind the other is
     * blocked too until the next vote-count load or a failed send.
     */
    private void bindLikeListeners() {
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pendingLike) {
                    sendLike(VALUE_LIKE);
                    pendingLike = true;
                }
            }
        });
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!pendingLike) {
                    sendLike(VALUE_DISLIKE);
                    pendingLike = true;
                }
            }
        });
    }

    /**
     * Copies the detail into the info panel, writing -- for a blank or whitespace-only director,
     * actor list or description, and resets both vote icons to their unpressed images for the
     * newly loaded video.
     */
    private void showVideoDetail() {
        detailNameText.setText(videoDetail.data.detail.name);
        seriesNumberText.setText("");
        publishTimeText.setText(videoDetail.data.detail.publishTime);
        if (videoDetail.data.detail.director != null && !videoDetail.data.detail.director.trim().equals("")) {
            directorText.setText(videoDetail.data.detail.director);
        } else {
            directorText.setText("--");
        }
        if (videoDetail.data.detail.player != null && !videoDetail.data.detail.player.trim().equals("")) {
            actorsText.setText(videoDetail.data.detail.player);
        } else {
            actorsText.setText("--");
        }
        if (videoDetail.data.detail.desc != null && !videoDetail.data.detail.desc.trim().equals("")) {
            descText.setText(videoDetail.data.detail.desc);
        } else {
            descText.setText("--");
        }
        videoTypeText.setText(videoDetail.data.detail.typeName);
        likeIcon.setImageResource(R.drawable.player_good_normal);
        dislikeIcon.setImageResource(R.drawable.player_bad_normal);
    }

    /**
     * 加载视频详情
     *
     * @param videoId 视频ID
     */
    private void loadVideoDetail(final int videoId) {
        // Before switching, the outgoing video's history is saved and its play event closed while
        // videoDetail still describes it; this only happens when it is playing, so a paused or
        // finished video is not flushed here.
        if (player.isPlaying()) {
            player.pause();
            recordPlayHistory();
            reportClose();
        }
        player.showLoadingView();
        Logger.warn(VideoPlayerFragment.class, videoId+"");
        ParamsBuilder params = new ParamsBuilder();
        params.put(KEY_VIDEO_ID, String.valueOf(videoId));
        // The detail request and the vote-count request at the end of this method go out
        // independently, so their responses can arrive in either order.
        JsonRequest.getJson("/video/getById", params.addCommonParams(), PlayerVideoDetail.class, new EntityCallback() {
            @Override
            public void onSuccess(JsonEntity entity) {
                showDetail((PlayerVideoDetail) entity);
            }

            public void showDetail(PlayerVideoDetail data) {
                videoDetail = data;
                refreshFavoriteState();
                showVideoDetail();

                // The first detail decides grid versus list; the adapter is built here only if the
                // episode list already arrived, otherwise showVideoList builds it when it does.
                if (firstLoad) {
                    applyTabVisibility(videoDetail.data.detail.typeId);
                    if (seriesVideoList != null) {
                        setupListAdapter(videoDetail.data.detail.typeId);
                    }
                    firstLoad = false;
                }

                // Re-highlights currentIndex, which the click handlers and playNext set before
                // calling loadVideoDetail.
                refreshCurrentSelection(currentTab, videoDetail.data.detail.typeId);
                loadRelatedVideos(videoDetail.data.detail.videoId);
                // Related videos are requested with the detail's own id and playback uses the
                // first listed source; both start only after the panel and highlight are
                // refreshed.
                loadPlayUrl(videoDetail.data.videoSources.get(0).url);
            }
        });

        loadLikeStatus(videoId);
    }

    /**
     * Requests the first page of the episode list. An empty response keeps any earlier list and
     * its paging state untouched.
     */
    private void loadVideoList(int videoId) {
        ParamsBuilder params = new ParamsBuilder();
        params.put(KEY_VIDEO_ID, videoId);
        JsonRequest.getJson("/video/getList", params.addCommonParams(), PlayerVideoList.class, new EntityCallback() {
            @Override
            public void onSuccess(JsonEntity entity) {
                showVideoList((PlayerVideoList) entity);
            }

            public void showVideoList(PlayerVideoList videoList) {
                if (videoList.data.size() > 0) {
                    seriesVideoList = videoList;
                    hasMorePages = true;
                    pageIndex = 1;
                } else {
                    Logger.warn(VideoPlayerFragment.class, "videoList为空");
                }

                // If the detail is already here the adapter is built now; otherwise showDetail
                // builds it on its first run. Every later list response rebuilds the adapter this
                // way.
                if (videoDetail != null) {
                    applyTabVisibility(videoDetail.data.detail.typeId);
                    setupListAdapter(videoDetail.data.detail.typeId);
                }
            }
        });
    }

    /**
     * Fetches the next page only when more may exist and no request was started in the last
     * second; the gate is reset by a one-second timer, not by the response. pageIndex is raised
     * before sending, so the first call after loadVideoList asks for page 2.
     */
    private void loadMoreVideos(int videoId) {
        if (hasMorePages && !loadingMore) {
            loadingMore = true;
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingMore = false;
                }
            }, 1000l);
            ParamsBuilder params = new ParamsBuilder();
            params.put(KEY_VIDEO_ID, videoId);
            params.put(KEY_PAGE_COUNT, ++pageIndex);
            JsonRequest.getJson("/video/getList", params.addCommonParams(), PlayerVideoList.class, new EntityCallback() {
                @Override
                public void onSuccess(JsonEntity entity) {
                    appendVideoList((PlayerVideoList) entity);
                }

                public void appendVideoList(PlayerVideoList videoList) {
                    // Appends into the list both adapters already hold and notifies whichever
                    // exists; an empty page, or no base list, ends paging until loadVideoList
                    // resets it.
                    if (videoList.data.size() > 0 && seriesVideoList != null) {
                        seriesVideoList.data.addAll(videoList.data);
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                        if (seriesAdapter != null) {
                            seriesAdapter.notifyDataSetChanged();
                        }
                    } else {
                        hasMorePages = false;
                    }
                }
            });
        }
    }

    private void loadRelatedVideos(int videoId) {
        ParamsBuilder params = new ParamsBuilder();
        params.put(KEY_VIDEO_ID, videoId);
        JsonRequest.getJson("/video/relatedVideos", params.addCommonParams(), PlayerVideoList.class, new EntityCallback() {
            @Override
            public void onSuccess(JsonEntity entity) {
                showRelatedVideos((PlayerVideoList) entity);
            }

            public void showRelatedVideos(PlayerVideoList videoList) {
                // The adapter and its click listener are created once; later responses swap in the
                // new data list on the same relatedVideoList object so the listener's lookups stay
                // valid.
                if (relatedAdapter == null) {
                    relatedVideoList = videoList;
                    relatedAdapter = new RelatedVideoAdapter(getActivity(), relatedVideoList);
                    relatedListView.setAdapter(relatedAdapter);
                    relatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Selection mode 0 plays the tapped video and makes its position
                            // current; mode 1 toggles it for download, matching downloadMode.
                            if (relatedAdapter.getSelectionMode() == 0) {
                                loadVideoDetail(relatedVideoList.data.get(position).videoId);
                                currentIndex = position;
                            } else if (relatedAdapter.getSelectionMode() == 1) {
                                toggleDownloadSelection(relatedAdapter, position);
                            }

                        }
                    });
                } else {
                    relatedVideoList.data = videoList.data;
                    relatedAdapter.notifyDataSetChanged();
                }
                // For a detail flagged as a piece, the related tab is opened automatically by
                // simulating a tap on it.
                if (videoDetail.data.detail.isFull == PlayerVideoDetail.VIDEO_PIECE) {
                    relatedTab.performClick();
                }
            }

        });
    }

    private void loadLikeStatus(int videoId) {
        ParamsBuilder params = new ParamsBuilder();
        params.put(KEY_VIDEO_ID, videoId);
        JsonRequest.getJson("/video/getSupport", params.addCommonParams(), PlayerVideoLikeDislike.class, new EntityCallback() {
            @Override
            public void onSuccess(JsonEntity entity) {
                showLikeStatus((PlayerVideoLikeDislike) entity);
            }

            // Fills the vote counts and play count, then opens the vote gate so the buttons start
            // accepting a vote.
            public void showLikeStatus(PlayerVideoLikeDislike videoLikeDislike) {
                likeCountText.setText(String.valueOf(videoLikeDislike.data.up));
                dislikeCountText.setText(String.valueOf(videoLikeDislike.data.down));
                playCountText.setText(videoLikeDislike.data.playCount);
                pendingLike = false;
            }
        });
    }

    /**
     * Sends one vote for the loaded video. On success the chosen icon turns pressed and its
     * on-screen count rises by one, parsed back from the TextView, so 41 becomes 42. The analytics
     * event is logged on every call, even with no detail loaded and before the server answers.
     */
    private void sendLike(final String op) {
        if (videoDetail != null) {
            ParamsBuilder params = new ParamsBuilder();
            params.put(KEY_OP, op);
            params.put(KEY_VIDEO_ID, String.valueOf(videoDetail.data.detail.videoId));
            JsonRequest.getJson("/video/support", params.addCommonParams(), PlayerVideoSendLikeDislike.class, new EntityCallback() {
                @Override
                public void onSuccess(JsonEntity entity) {
                    onLikeSent((PlayerVideoSendLikeDislike) entity);
                }

                public void onLikeSent(PlayerVideoSendLikeDislike likeDislike) {
                    if (VALUE_LIKE.equals(op)) {
                        likeIcon.setImageResource(R.drawable.player_good_pressed);
                        likeCountText.setText("" + (Integer.valueOf(likeCountText.getText().toString()) + 1));
                    } else if (VALUE_DISLIKE.equals(op)) {
                        dislikeIcon.setImageResource(R.drawable.player_bad_pressed);
                        dislikeCountText.setText("" + (Integer.valueOf(dislikeCountText.getText().toString()) + 1));

                    }
                }

                @Override
                public void onFailure(int code, String message, Throwable cause) {
                    // Reopens the vote gate so the user can vote again after a failed send.
                    super.onFailure(code, message, cause);
                    pendingLike = false;
                }
            });

        }
        if (VALUE_DISLIKE.equals(op)) {
            AnalyticsUtil.logDislike(getActivity());
        } else {
            AnalyticsUtil.logLike(getActivity());
        }
    }

    /**
     * Type 1 shows the grid and hides the list; types 0 and 2 do the reverse; any other type
     * leaves both views as they are.
     */
    private void applyTabVisibility(int typeId) {
        switch (typeId) {
            case TYPE_MOVIE:
                gridVideoList.setVisibility(View.VISIBLE);
                seriesListView.setVisibility(View.INVISIBLE);
                break;
            case TYPE_SERIES:
            case TYPE_OTHER:
                gridVideoList.setVisibility(View.INVISIBLE);
                seriesListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the episode adapter for the view applyTabVisibility showed, attaches endless
     * scrolling and highlights the playing entry. currentIndex is recomputed first so the new
     * adapter highlights the right row.
     */
    private void setupListAdapter(int typeId) {
        updateCurrentIndex(currentTab);

        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last item is on screen, for example 20 first visible plus 10
                // visible equals 30 total; it repeats on each scroll callback at the bottom, so
                // loadMoreVideos' own gate limits the requests.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    loadMoreVideos(videoDetail.data.detail.videoId);
                }
            }
        };

        switch (typeId) {
            case TYPE_MOVIE:
                gridAdapter = new PlayerVideoListAdapter(getActivity(), typeId, seriesVideoList);
                gridVideoList.setAdapter(gridAdapter);
                gridVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Mode 0 plays the tapped video at once; mode 1 toggles it in the download
                        // choice.
                        if (gridAdapter.getSelectionMode() == 0) {
                            currentIndex = position;
                            gridAdapter.setSelectedPosition(position);
                            loadVideoDetail(seriesVideoList.data.get(position).videoId);
                        } else if (gridAdapter.getSelectionMode() == 1) {
                            toggleDownloadSelection(gridAdapter, position);
                        }
                    }
                });

                gridVideoList.setOnScrollListener(scrollListener);
                break;
            case TYPE_SERIES:
            case TYPE_OTHER:
                seriesAdapter = new PlayerVideoListAdapter(getActivity(), typeId, seriesVideoList);
                seriesListView.setAdapter(seriesAdapter);
                seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        if (seriesAdapter.getSelectionMode() == 0) {
                            currentIndex = position;
                            seriesAdapter.setSelectedPosition(position);
                            // Unlike the grid, the list highlights the row first and loads the
                            // detail half a second later.
                            playHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadVideoDetail(seriesVideoList.data.get(position).videoId);
                                }
                            }, 500l);
                        } else if (seriesAdapter.getSelectionMode() == 1) {
                            toggleDownloadSelection(seriesAdapter, position);
                        }
                    }
                });
                seriesListView.setOnScrollListener(scrollListener);
                seriesListView.setSelection(currentIndex);
                break;
        }
        refreshCurrentSelection(currentTab, typeId);
    }

    /**
     * Positions in the adapter's selected set are left alone; any other position moves in or out
     * of the excluded set, which is the set downloadSelected enqueues and the button counts.
     */
    protected void toggleDownloadSelection(DownloadAdapter adapter, int position) {
        if (!adapter.getSelectedIds().contains(position)) {
            if (adapter.getExcludedIds().contains(position)) {
                adapter.includeItem(position);
            } else {
                adapter.excludeItem(position);
            }
        }
        updateDownloadButton(adapter);
    }

    /**
     * Enables the button once at least one item is chosen and labels it with the count of the
     * excluded set, so three chosen items read 离线缓存3.
     */
    public void updateDownloadButton(DownloadAdapter adapter) {
        //更新按钮上的数字和按钮是否可用
        if (adapter.getExcludedIds().size() > 0) {
            setDownloadEnabled(true);
        } else {
            setDownloadEnabled(false);
        }
        downloadText.setText("离线缓存" + adapter.getExcludedIds().size());
    }

    /**
     * The disabled branch also resets the label to a zero count, which matters when the cancel
     * handler calls it directly.
     */
    private void setDownloadEnabled(boolean enabled) {
        if (enabled) {
            downloadButton.setClickable(true);
            downloadButton.setBackgroundResource(R.drawable.shape_download_btn_bg_pressed);
            downloadText.setTextColor(getResources().getColor(R.color.main_orange));
            downloadIcon.setImageResource(R.drawable.player_download_icon_clickable);
        } else {
            downloadButton.setClickable(false);
            downloadButton.setBackgroundResource(R.drawable.shape_download_btn_bg_invalid);
            downloadText.setTextColor(Color.parseColor("#555555"));
            downloadIcon.setImageResource(R.drawable.player_download_icon_not_clickable);
            downloadText.setText("离线缓存0");
        }
    }


    /**
     * Moves the highlight in whichever adapter backs the tab: on tab 0 the type picks grid or
     * list, on tab 1 it is the related adapter, and tab 2 changes nothing.
     */
    private void refreshCurrentSelection(int tab, int typeId) {
        if (tab == 0) {
            switch (typeId) {
                case TYPE_MOVIE:
                    if (gridAdapter != null) {
                        gridAdapter.setSelectedPosition(currentIndex);
                    }
                    break;
                case TYPE_SERIES:
                case TYPE_OTHER:
                    if (seriesAdapter != null) {
                        seriesAdapter.setSelectedPosition(currentIndex);
                    }
                    break;
            }
        } else if (tab == 1) {
            if (relatedAdapter != null) {
                relatedAdapter.setSelectedPosition(currentIndex);
            }
        }
    }

    /**
     * Finds the loaded video in the tab's list by id, scanning every entry so the last match wins,
     * or leaves -1 when it is absent, then re-highlights. Nothing changes while no detail is
     * loaded or the list is missing.
     */
    private void updateCurrentIndex(int tab) {
        if (videoDetail != null) {
            if (tab == 0) {
                if (seriesVideoList != null)
                {
                    currentIndex = -1;
                    for (int i = 0; i < seriesVideoList.data.size(); i++) {
                        if (videoDetail.data.detail.videoId == seriesVideoList.data.get(i).videoId) {
                            currentIndex = i;
                        }
                    }
                    refreshCurrentSelection(0, videoDetail.data.detail.typeId);
                }
            } else if (tab == 1) {

                if (relatedVideoList != null)
                {
                    currentIndex = -1;
                    for (int i = 0; i < relatedVideoList.data.size(); i++) {
                        if (videoDetail.data.detail.videoId == relatedVideoList.data.get(i).videoId) {
                            currentIndex = i;
                        }
                    }
                    // The related tab has a single adapter, so the type argument is passed as 0.
                    refreshCurrentSelection(1, 0);
                }

            }
        }
    }

    private void bindTabClicks() {
        videoListTab.setOnClickListener(new TabClickListener(0));
        relatedTab.setOnClickListener(new TabClickListener(1));
        // Enters download-choice mode: adapters switch to selection mode 1, the entry bar slides
        // down by its own height while the download bar slides up into place, both over 200 ms,
        // with visibility set when each animation ends.
        toDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频列表离线下载
                downloadMode = 1;
                setDownloadMode(downloadMode);
                toDownloadContainer.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, 0, toDownloadContainer.getHeight(), 200, new AnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        toDownloadContainer.setVisibility(View.INVISIBLE);
                    }
                }));
                downloadContainer.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, downloadContainer.getHeight(), 0, 200, new AnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        downloadContainer.setVisibility(View.VISIBLE);
                    }
                }));
            }
        });

        // Leaves download-choice mode and reverses both slides; setDownloadEnabled(false) greys
        // the button and zeroes its label.
        cancelDownloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //视频列表点了下载，又点了取消
                downloadMode = 0;
                setDownloadMode(downloadMode);
                setDownloadEnabled(false);
                downloadContainer.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, 0, downloadContainer.getHeight(), 200, new AnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        downloadContainer.setVisibility(View.INVISIBLE);
                    }
                }));
                toDownloadContainer.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, toDownloadContainer.getHeight(), 0, 200, new AnimationUtil.AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        toDownloadContainer.setVisibility(View.VISIBLE);
                    }
                }));
            }
        });
        // On mobile data without the saved consent preference a confirmation dialog comes first;
        // otherwise the chosen items are enqueued at once.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isMobileDataAvailable() && !PreferenceUtil.getBoolean("unwifi_download", false)) {
                    showDownloadWarning();
                } else {
                    startDownloadSelected();
                }
            }
        });
    }

    /**
     * Applies the mode to the episode adapter, the grid if it exists and else the list, and to the
     * related adapter, skipping any already in that mode. The episode adapters are only touched
     * once a detail is loaded.
     */
    private void setDownloadMode(int downloadMode) {

        if (videoDetail != null) {
            if (gridAdapter != null && downloadMode != gridAdapter.getSelectionMode()) {
                gridAdapter.setSelectionMode(downloadMode);
            } else if (seriesAdapter != null && downloadMode != seriesAdapter.getSelectionMode()) {
                seriesAdapter.setSelectionMode(downloadMode);
            }
        }
        if (relatedAdapter != null && downloadMode != relatedAdapter.getSelectionMode()) {
            relatedAdapter.setSelectionMode(downloadMode);
        }
    }

    private void bindShareAndFavorite() {

        bindShareMenu(shareIcon, shareLayout, tencentShareIcon, weiboShareIcon);

        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(v);
            }
        });
    }

    /**
     * Signed-in users toggle on the server according to the detail's favorite flag; guests toggle
     * in the local cache. While a server request runs the tapped view is unclickable until the
     * request finishes or 800 ms pass, whichever comes first.
     */
    private void toggleFavorite(final View button) {
        if (videoDetail == null) return;
        if (AppInfoUtil.isUserLoggedIn()) {
            button.setClickable(false);
            playHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    button.setClickable(true);
                }
            }, 800l);
            ParamsBuilder params = new ParamsBuilder();
            params.put(KEY_VIDEO_ID, videoDetail.data.detail.videoId);
            if (videoDetail.data.detail.favorite == 0) {
                JsonRequest.getJson("/user/addFavorite", params.addCommonParams(), EmptyEntity.class, new EntityCallback() {
                    @Override
                    public void onSuccess(JsonEntity data) {
                        handleAddResult((EmptyEntity) data);
                    }

                    public void handleAddResult(EmptyEntity data) {
                        // The flag and icon change only when the response reports code 200, so the
                        // next tap sends the opposite request only after a confirmed change.
                        if(data.err_code == 200) {
                            ToastUtil.showSuccessToast("已添加收藏");
                            videoDetail.data.detail.favorite = 1;
                            setFavoriteIcon(1);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        button.setClickable(true);
                    }
                });
                // Logged when the request is sent, whether or not it later succeeds.
                AnalyticsUtil.logFavorite(getActivity());
            } else {
                JsonRequest.getJson("/user/removeFavorite", params.addCommonParams(), EmptyEntity.class, new EntityCallback() {
                    @Override
                    public void onSuccess(JsonEntity data) {
                        handleRemoveResult((EmptyEntity) data);
                    }

                    public void handleRemoveResult(EmptyEntity data) {
                        if(data.err_code == 200) {
                            ToastUtil.showSuccessToast("已取消收藏");
                            videoDetail.data.detail.favorite = 0;
                            setFavoriteIcon(0);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        button.setClickable(true);
                    }
                });
                AnalyticsUtil.logUnfavorite(getActivity());
            }
        } else {
            // For guests a Favorite built from the detail is checked against the local cache and
            // added or removed, and the icon changes immediately.
            Favorite favorite = new Favorite();
            favorite.createTime = System.currentTimeMillis();
            favorite.image = videoDetail.data.detail.image;
            favorite.title = videoDetail.data.detail.name;
            favorite.videoId = videoDetail.data.detail.videoId;
            if (FavoriteHistoryCache.isFavorite(favorite)) {
                FavoriteHistoryCache.removeFavorite(favorite);
                setFavoriteIcon(0);
                AnalyticsUtil.logUnfavorite(getActivity());
                ToastUtil.showSuccessToast("已取消收藏");
            } else {
                FavoriteHistoryCache.addFavorite(favorite);
                setFavoriteIcon(1);
                AnalyticsUtil.logFavorite(getActivity());
                ToastUtil.showSuccessToast("已添加收藏");
                // Only a guest's local add is reported to the tracker session, and only once a
                // session exists.
                if (playerReport != null) {
                    playerReport.reportEvent("COLLECTIOIN");
                }
            }
        }
    }

    /**
     * Picks the source for the icon: the server's flag for signed-in users, the local cache looked
     * up by video id for guests.
     */
    private void refreshFavoriteState() {
        if (videoDetail != null) {
            if (AppInfoUtil.isUserLoggedIn()) {
                setFavoriteIcon(videoDetail.data.detail.favorite);
            } else {
                setFavoriteIcon(
                        FavoriteHistoryCache.isFavoriteById(videoDetail.data.detail.videoId) ?
                                1 : 0);
            }
        }
    }

    /**
     * Keeps the normal and full-screen favorite icons in step; any value other than 1 shows the
     * unselected image.
     */
    private void setFavoriteIcon(int isFavorite) {
        if (isFavorite == 1) {
            favoriteIcon.setImageResource(R.drawable.player_favorite_pressed);
            fullFavoriteIcon.setImageResource(R.drawable.player_favorite_pressed);
        } else {
            favoriteIcon.setImageResource(R.drawable.selector_player_favorite);
            fullFavoriteIcon.setImageResource(R.drawable.selector_player_favorite);
        }
    }

    /**
     * Shared by the normal header and the full-screen controller, each passing its own views.
     * Visibility flips only at the end of the fade, so a second tap during the fade still sees the
     * old state and starts the same fade again.
     */
    private void bindShareMenu(final ImageView shareIcon, final View shareLayout, View tencentShareIcon, View weiboShareIcon) {
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareLayout.getVisibility() == View.VISIBLE) {
                    shareIcon.setImageResource(R.drawable.player_share_normal);
                    shareLayout.startAnimation(AnimationUtil.createAlphaAnimation(1, 0, new AnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            shareLayout.setVisibility(View.INVISIBLE);
                        }
                    }));
                } else {
                    shareIcon.setImageResource(R.drawable.player_share_pressed);
                    shareLayout.startAnimation(AnimationUtil.createAlphaAnimation(0, 1, new AnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            shareLayout.setVisibility(View.VISIBLE);
                        }
                    }));
                }

            }
        });
        tencentShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.TENCENT);
            }
        });
        weiboShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTo(SHARE_MEDIA.SINA);
            }
        });
    }

    /**
     * Sets the detail's image and a text made of its name, a fixed attribution and its web
     * address, then posts to the chosen target. Nothing happens without a detail, and any
     * exception is printed and swallowed.
     */
    private void shareTo(SHARE_MEDIA target) {
        try {
            if (videoDetail != null) {
                playerActivity.socialService
                        .setShareMedia(new UMImage(playerActivity, videoDetail.data.detail.image));

                playerActivity.socialService.setShareContent(
                        videoDetail.data.detail.name + " (分享自 @示例视频) " + videoDetail.data.detail.pcUrl);
                playerActivity.socialService.postShare(getActivity(), target, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                        player.start();
                        Toast.makeText(getActivity(), "开始分享.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int stCode, SocializeEntity socializeEntity) {
                        // Only a status of 200 counts as success and is reported to the tracker
                        // session.
                        if (stCode == 200) {
                            Toast.makeText(getActivity(), "分享成功.", Toast.LENGTH_SHORT).show();
                            if (playerReport != null) {
                                playerReport.reportEvent("SHARE");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the tab strip: the indicator slides from the old tab's slot to the new one,
     * currentTab and currentIndex are updated, and the matching list becomes the only visible one.
     */
    private class TabClickListener implements View.OnClickListener {
        private int targetTab;

        public TabClickListener(int targetTab) {
            this.targetTab = targetTab;
        }

        @Override
        public void onClick(View v) {
            videoListTab.setTextColor(getResources().getColor(R.color.video_list_title_text_gray));
            relatedTab.setTextColor(getResources().getColor(R.color.video_list_title_text_gray));
            downloadTab.setTextColor(getResources().getColor(R.color.video_list_title_text_gray));
            // Slots are one tab width apart, so going from tab 0 to tab 2 with 180-pixel tabs
            // slides from 0 to 360; fill-after keeps the indicator at its end position.
            Animation animation = AnimationUtil.createTranslateAnimation(currentTab * videoListTab.getWidth(), targetTab * videoListTab.getWidth(), 0, 0, null);
            animation.setFillAfter(true);
            titleLocationIcon.startAnimation(animation);
            currentTab = targetTab;
            updateCurrentIndex(targetTab);
            // Both lists are hidden first; choosing tab 2 shows neither of them.
            videoListContainer.setVisibility(View.INVISIBLE);
            relatedListView.setVisibility(View.INVISIBLE);
            switch (targetTab) {
                case 0:
                    // Reapplies the current download mode and count to the adapter now on screen,
                    // so a pending download choice carries across tabs.
                    setDownloadMode(downloadMode);
                    if (gridAdapter != null) {
                        updateDownloadButton(gridAdapter);
                    } else if (seriesAdapter != null) {
                        updateDownloadButton(seriesAdapter);
                    }
                    videoListTab.setTextColor(getResources().getColor(R.color.main_orange));
                    videoListContainer.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    setDownloadMode(downloadMode);
                    if (relatedAdapter != null) { //防止空指针异常
                        updateDownloadButton(relatedAdapter);
                    }
                    relatedTab.setTextColor(getResources().getColor(R.color.main_orange));
                    relatedListView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    downloadTab.setTextColor(getResources().getColor(R.color.main_orange));
                    break;

            }

        }
    }

    /**
     * Fetches the JSON behind the source address; the player starts only when it reports status
     * ok, and any other reply is dropped without feedback.
     */
    private void loadPlayUrl(String url) {
        HttpHelper.get(url, null, new HttpCallback(getActivity(), false) {

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    PlayerVideoUrl playerVideoUrl = JSON.parseObject(result, PlayerVideoUrl.class);
                    if (playerVideoUrl.status.equals("ok")) {
                        //可以播放
                        if (player.indexOfChild(replayView) != -1) {
                            //重播界面
                            player.removeView(replayView);
                        }
                        // Each play address starts a new play-event session.
                        playEvent = VideoPlayEvent.create(playerVideoUrl.info, String.valueOf(videoDetail == null
                                ? videoId : videoDetail.data.detail.videoId), String.valueOf(AppInfoUtil.getVideoDefinition()));
                        // The new playEvent must exist before reportPlayStart, which calls start
                        // on it. With no detail yet, the name and id from setVideo are used for
                        // title, start record and tracker.
                        if (videoDetail == null) {
                            player.play(videoName, playerVideoUrl.info, String.valueOf(videoId));
                            titleText.setText(videoName);
                            // 播放开始记录
                            reportPlayStart(String.valueOf(videoId));
                            startPlayback(playerVideoUrl.info, videoName, String.valueOf(videoId));
                        } else {
                            player.play(videoDetail.data.detail.name, playerVideoUrl.info, String
                                    .valueOf(videoDetail.data.detail.videoId));
                            titleText.setText(videoDetail.data.detail.name);
                            // 播放开始记录
                            reportPlayStart(String.valueOf(videoDetail.data.detail.videoId));
                            startPlayback(playerVideoUrl.info, videoDetail.data.detail.name, String.valueOf(videoDetail.data.detail.videoId));
                        }

                    }
                }
            }
        });
    }

    /**
     * Ends the previous tracker session if any, then fills the video info for the new one and
     * starts it with this fragment as its playback source.
     */
    private void startPlayback(String url, String videoName, String videoId){
        if(playerReport != null){
            playerReport.restart();
        }
       com.b.a.info.VideoInfo info = new com.b.a.info.VideoInfo(videoId);
       info.campaignId = videoName;
       info.trackingPath = "";
       info.creativeId = url;
       info.category = extractHost(url);
       Logger.debug("playerTrack", "video url:" + url);
       info.url = "ExampleHD_Android";
       info.image = AppInfoUtil.getVersionName();
       info.cover = PadApplication.networkType;
       playerReport = mTracker.createVodTracker(info, this);
       playerReport.start();
       Logger.debug("playerTrack", "====beginPerparing");
    }
    /**
     * Returns the authority of the play address, port included, so an address on host:8080 gives
     * host:8080; an address without one gives an empty string.
     */
    private String extractHost(String url){
       String host = Uri.parse(url).getAuthority();
       return host != null ? host : "";
    }
    /**
     * Viewing statistics for the current play address, replaced in loadPlayUrl; pause, play,
     * buffer, drag and close events are written into it and reportClose posts it.
     */
    protected VideoPlayEvent playEvent;
    // 播放开始记录
    private void reportPlayStart(String videoId) {
        // Starts the event at the saved breakpoint after integer division by 1000, so a stored
        // 95500 starts at 95; with no breakpoint it starts at 0.
        BreakPointInfo breakPointInfo = PlayerUtil.getRecord(String.valueOf(videoId));
        if (breakPointInfo != null) {
            playEvent.start(breakPointInfo.getPos() / 1000);
            Logger.log("videoPlayEvent", "start:" + breakPointInfo.getPos() / 1000);
        } else {
            playEvent.start(0);
            Logger.log("videoPlayEvent", "start:" + 0);
        }
    }

    /**
     * Set when the player is prepared so the next buffering start is classified as the first
     * buffer.
     */
    protected boolean justPrepared;

    /**
     * Prepares the overlays, both controllers and the player listeners once; these listeners
     * outlive individual videos and read the current playEvent, playerReport and videoDetail
     * fields at callback time.
     */
    private void initPlayerCallbacks() {
        // Overlay shown at the end of a list or after certain errors; tapping it only removes it.
        replayView = View.inflate(playerActivity, R.layout.player_replay_view, null);
        replayView.findViewById(R.id.llDoubleClickGestureView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoDetail != null) {
                }
                player.removeView(replayView);
            }
        });
        // The player is resized first because the loading gesture icon below takes half of the
        // player's layout width.
        resizePlayer();
        PlayerUtil.setEnabled(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
                // Removing pending heartbeats before sending one keeps a single minute-long loop
                // running even when several videos are prepared in a row.
                playHandler.removeMessages(MSG_HEARTBEAT);
                Message message = Message.obtain();
                message.what = MSG_HEARTBEAT;
                playHandler.sendMessage(message);
                justPrepared = true;
                AnalyticsUtil.logVideoView(getActivity(), videoDetail.data.detail.typeName);
                com.b.a.info.VideoState state = new com.b.a.info.VideoState();
                Logger.debug("playerTrack", "====endPerparing");
                playerReport.applyState(Boolean.valueOf(true), state);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // playNext only starts a request, so videoDetail still refers to the finished
                // video while heartbeat, history and close are flushed right after.
                playNext();
                sendHeartbeat();
                recordPlayHistory();
                reportClose();
            }
        });
        player.setFullscreenListener(new ImgoPlayer.FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                // Entering full screen flushes the current statistics as leaving a video does;
                // returning to normal screen flushes nothing.
                if (fullscreen) {
                    sendHeartbeat();
                    recordPlayHistory();
                    reportClose();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer media, int what, int extra) {
                Logger.debug("playerTrack", "======player  error:::" + what);
                switch (what){
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        // Unknown and server-died errors offer the replay overlay with a toast;
                        // all other codes only show an error toast.
                        player.addOverlayView(replayView);
                        ToastUtil.showShortToast(playerActivity, "播放失败");
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        player.addOverlayView(replayView);
                        ToastUtil.showShortToast(playerActivity, "播放失败");
                        break;
                    default:
                        ToastUtil.showErrorToast("视频无法播放");
                        break;
                }
                // Returning true marks the error handled, so the platform does not go on to call
                // the completion listener and move to the next video.
                return true;
            }
        });

        initNormalController();

        initFullController();

        // initialize buffering view
        View bufferringView = View.inflate(getActivity(), R.layout.player_bufferring_view, null);
        // The legacy buffering view shows a spinning icon and the buffering percentage the player
        // reports.
        final TextView bufferringText = (TextView) bufferringView.findViewById(R.id.tvBufferringText);

        View bufferringIcon = bufferringView.findViewById(R.id.ivBufferringIcon);
        AnimationUtil.startSpinning(bufferringIcon);
        player.setLegacyBufferingView(bufferringView, new ImgoPlayer.LegacyBufferListener() {
            @Override
            public void onPlayProgress(int progress) {
                bufferringText.setText("正在加载..." + progress + "%");
            }
        });

        //初始化video control，先初始化非全屏播放控制界面
        player.setController(normalScreenController);

        //init loading view
        loadingView = View.inflate(getActivity(), R.layout.player_loading_view, null);
        View loadingIcon = loadingView.findViewById(R.id.ivLoadingIcon);
        AnimationUtil.startSpinning(loadingIcon);
        loadingGestureIcon = (ImageView) loadingView.findViewById(R.id.ivLoadingGesture);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingGestureIcon.getLayoutParams();
        // Half the player width with a fixed ratio: a 700-pixel player gives 350 wide and
        // 350*225/888 = 88 high.
        lp.width = player.getLayoutParams().width / 2;
        lp.height = (lp.width * 225) / 888;
        loadingGestureIcon.setLayoutParams(lp);
        player.setLoadingView(loadingView);


        //init gesture/tap view
        View viewLayout = View.inflate(getActivity(), R.layout.player_gesture_view, null);
        final LinearLayout volumeGestureView = (LinearLayout) viewLayout.findViewById(R.id.llVolumeGestureView);
        final VolumeGestureProgressBar volumeProgressBar = (VolumeGestureProgressBar) viewLayout.findViewById(R.id.vpbVolumeProgress);

        gestureLayout = (LinearLayout) viewLayout.findViewById(R.id.llDoubleClickGestureView);
        // Two-second fade started by the hide-gesture message; the banner becomes invisible when
        // it ends.
        gestureHideAnim = AnimationUtil.createAlphaAnimation(1, 0, 2000, new AnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                super.onAnimationEnd();
                gestureLayout.setVisibility(View.INVISIBLE);
            }
        });
        final TextView clickText = (TextView) viewLayout.findViewById(R.id.tvDoubleClickText);
        final ImageView playPauseIcon = (ImageView) viewLayout.findViewById(R.id.ivGesturePlayPauseIcon);
        player.addCustomView(viewLayout);
        player.setSeekEnabled(true);
        // Gesture progress is divided by 100 into the range given by the last two arguments, so 40
        // shows as 0.4. The panel fades in or out only from the opposite visibility, so repeated
        // start or end calls do nothing.
        player.setVolumeListener(new ImgoPlayer.GestureListener() {
            @Override
            public void onGestureProgress(int progress) {
                volumeProgressBar.setProgress(progress / 100f);
            }

            @Override
            public void onGestureStart() {
                if (volumeGestureView.getVisibility() == View.INVISIBLE) {
                    volumeGestureView.startAnimation(AnimationUtil.createAlphaAnimation(0, 1, new AnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            volumeGestureView.setVisibility(View.VISIBLE);
                        }
                    }));
                }
            }

            @Override
            public void onGestureEnd() {
                if (volumeGestureView.getVisibility() == View.VISIBLE) {
                    volumeGestureView.startAnimation(AnimationUtil.createAlphaAnimation(1, 0, new AnimationUtil.AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            volumeGestureView.setVisibility(View.INVISIBLE);
                        }
                    }));
                }
            }
        }, 0f, 1f);
        //双击listener
        player.setDoubleTapListener(new ImgoPlayer.DoubleTapListener() {
            // A double tap is flagged as user-driven so the pause or play listener shows the
            // banner; it acts only once the player is in a playback state.
            @Override
            public void onDoubleTap() {
                userToggled = true;
                Logger.log("player", "player double clicked");
                if (player.isInPlaybackState()) {
                    if (player.isPlaying()) {
                        player.pause();
                        Logger.debug("playerTrack", "====:PAUSED");
                        playerReport.cancel("paused");
                    } else {
                        player.start();
                        playerReport.cancel("playing");
                        Logger.debug("playerTrack", "====:PLAYING ");
                    }

                }
            }
        });


        // onZoomOut enters and onZoomIn leaves full screen, each toggling only when the current
        // state differs.
        player.setZoomListener(new ImgoPlayer.ZoomListener() {
            @Override
            public void onZoomOut() {
                if (!player.isFullScreen()) {
                    player.toggleFullScreen();
                }
            }

            @Override
            public void onZoomIn() {
                if (player.isFullScreen()) {
                    player.toggleFullScreen();
                }
            }
        });

        player.setPauseListener(new PauseListener(){
            @Override
            public void onPause() {
                // Only pauses started by a tap or double-tap set userToggled. Pauses from
                // lifecycle or errors update icons and stats without the banner, and the flag is
                // cleared so it fires once.
                if (userToggled) {
                    gestureLayout.setVisibility(View.VISIBLE);
                    // The banner stays fully visible 100 ms before the hide message starts its
                    // fade.
                    playHandler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE, 100);
                    clickText.setText("暂停");
                    playPauseIcon.setImageResource(R.drawable.ic_player_pause);
                    userToggled = false;
                }
                if (player.isFullScreen()) {
                    fullPlayPauseIcon.setImageResource(R.drawable.selector_player_play_icon);
                } else {
                    pauseSmallIcon.setImageResource(R.drawable.selector_player_play_small);
                }

                // Positions are reported in whole seconds by integer division, so 61999 ms is 61.
                playEvent.pause(player.getCurrentPosition() / 1000);
                if (playerReport != null) {
                    playerReport.cancel("paused");
                    Logger.debug("playerTrack", "====:PAUSED");
                }
                Logger.log("videoPlayEvent", "pause:" + player.getCurrentPosition() / 1000);

            }
        });

        player.setPlayListener(new PlayListener(){
            @Override
            public void onPlay() {
                // Mirrors the pause listener: banner and icons switch to the playing state and the
                // play event records the resume position.
                if (userToggled) {
                    gestureLayout.setVisibility(View.VISIBLE);
                    playHandler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE, 100);
                    clickText.setText("播放");
                    playPauseIcon.setImageResource(R.drawable.ic_player_play);
                    userToggled = false;
                }
                if (player.isFullScreen()) {
                    fullPlayPauseIcon.setImageResource(R.drawable.selector_player_pause_icon);
                } else {
                    pauseSmallIcon.setImageResource(R.drawable.selector_player_pause_small);
                }


                playEvent.play(player.getCurrentPosition() / 1000);

                Logger.log("videoPlayEvent", "play:" + player.getCurrentPosition() / 1000);

            }
        });

        player.setPlayerListener(new ImgoPlayer.PlayerStateListener() {
            @Override
            public void onBufferingStart() {
                // 缓冲类型：1 首次缓冲，3 拖动后缓冲，2 普通缓冲
                if (justPrepared) {
                    // The first buffer after prepare takes precedence over a drag, and each flag
                    // is cleared once used so later stalls count as normal.
                    playEvent.buffer(player.getCurrentPosition() / 1000, VideoPlayEvent.T_BUFFER_START);
                    Logger.log("videoPlayEvent", "begin first buffer:" + player.getCurrentPosition() / 1000);
                    justPrepared = false;
                } else if (dragging) {
                    playEvent.buffer(player.getCurrentPosition() / 1000, VideoPlayEvent.T_BUFFER_DRAG);
                    dragging = false;
                    Logger.log("videoPlayEvent", "begin drag buffer:" + player.getCurrentPosition() / 1000);
                } else {
                    playEvent.buffer(player.getCurrentPosition() / 1000, VideoPlayEvent.T_BUFFER_NORMAL);
                    Logger.log("videoPlayEvent", "begin normal buffer:" + player.getCurrentPosition() / 1000);
                }
                if (playerReport != null) {
                    Logger.debug("playerTrack", "====  BUFFERING");
                    playerReport.cancel("buffering");
                }

            }

            @Override
            public void onBufferingEnd() {
                // Every kind of buffering ends the same way: the event records the position and
                // the tracker returns to playing.
                playEvent.bufferComplete(player.getCurrentPosition() / 1000);
                if (playerReport != null) {
                    Logger.debug("playerTrack", "====  PLAYING");
                    playerReport.cancel("playing");
                }
                Logger.log("videoPlayEvent", "bufferComplete:" + player.getCurrentPosition() / 1000);

            }

            @Override
            public void onBufferingProgress(int progress) {

            }
        });

        // Only the start of a seek gesture is used: it logs the drag start position and marks the
        // next buffering as drag-caused.
        player.setSeekListener(new ImgoPlayer.GestureListener() {

            @Override
            public void onGestureProgress(int progress) {

            }

            @Override
            public void onGestureStart() {
                playEvent.beginDrag(player.getCurrentPosition() / 1000);
                if (playerReport != null) {
                    Logger.debug("playerTrack", "====:SEEKING");
                    playerReport.cancel("seeking");
                }
                Logger.log("videoPlayEvent", "beginDrag:" + player.getCurrentPosition() / 1000);
                dragging = true;
            }

            @Override
            public void onGestureEnd() {

            }
        });
        // Landscape swaps in the full-screen controller and sizes the gesture icon from the screen
        // width, so 1920 gives 1152 wide and 1152*324/1384 = 269 high; portrait restores the
        // half-player sizing and the normal controller.
        player.setOrientationListener(new ImgoPlayer.OrientationListener() {
            @Override
            public void onOrientationChanged(boolean isLandScape) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingGestureIcon.getLayoutParams();
                if (isLandScape) {
                    DisplayMetrics dm = new DisplayMetrics();
                    playerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    lp.width = dm.widthPixels * 3 / 5;
                    lp.height = (lp.width * 324) / 1384;
                    loadingGestureIcon.setLayoutParams(lp);
                    loadingGestureIcon.setImageResource(R.drawable.player_loading_gesture_large);
                    player.setController(fullScreenController);
                } else {
                    lp.width = player.getLayoutParams().width / 2;
                    lp.height = (lp.width * 225) / 888;
                    loadingGestureIcon.setLayoutParams(lp);
                    loadingGestureIcon.setImageResource(R.drawable.player_loading_gesture);
                    player.setController(normalScreenController);
                }
            }
        });

    }

    /**
     * Set by touch-down on either pause icon or by a double tap; consumed and cleared by the next
     * pause or play callback.
     */
    private boolean userToggled;

    /**
     * Advances within the current tab's list: with five entries index 3 moves to 4, index 4 stops,
     * and -1 from an unmatched lookup moves to entry 0. At the end, or with no list, a finished
     * video gets the replay overlay, while a manual next on an unfinished one gets a last-item
     * toast. Tab 2 does nothing.
     */
    protected void playNext() {
        if (currentTab == 0) {
            if (seriesVideoList != null  && seriesVideoList.data.size() > 0) {
                if (currentIndex < seriesVideoList.data.size() - 1) {
                    loadVideoDetail(seriesVideoList.data.get(++currentIndex).videoId);
                } else {
                    if(player.isCompleted()){
                        player.addOverlayView(replayView);
                    }else {
                        ToastUtil.showShortToast(getActivity(), "已经到最后一个啦");
                    }
                }
            } else {
                if(player.isCompleted()){
                    player.addOverlayView(replayView);
                }
            }
        } else if (currentTab == 1) {
            if (relatedVideoList != null && relatedVideoList.data.size() > 0) {
                if (currentIndex < relatedVideoList.data.size() - 1) {
                    loadVideoDetail(relatedVideoList.data.get(++currentIndex).videoId);
                } else {
                    if(player.isCompleted()){
                        player.addOverlayView(replayView);
                    }else {
                        ToastUtil.showShortToast(getActivity(), "已经到最后一个啦");
                    }
                }
            } else {
                if(player.isCompleted()){
                    player.addOverlayView(replayView);
                }
            }
        }
    }

    /**
     * Sizes the player to 70% of the screen width at 16:9, so a 1280-pixel screen gives 896 by
     * 504.
     */
    private void resizePlayer() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = (int) (dm.widthPixels * 0.7);
        lp.height = (lp.width * 9) / 16;
        player.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving flushes the current video as its end does: heartbeat, history, close report.
        sendHeartbeat();
        recordPlayHistory();
        reportClose();
        // The heartbeat loop is stopped before the player is destroyed, and the tracker session is
        // ended last.
        playHandler.removeMessages(MSG_HEARTBEAT);
        player.destroy();
        if (playerReport != null) {
            Logger.debug("playerTrack", "=====endPlay");
            playerReport.restart();
        }
    }

    /**
     * Only guests get a local history entry; signed-in viewing is reported by the heartbeat.
     * watchTime is the full duration once finished, else the position in seconds, and stays unset
     * at position 0.
     */
    private void recordPlayHistory() {
        if (videoDetail != null && !AppInfoUtil.isUserLoggedIn()) {
            PlayRecord playRecord = new PlayRecord();
            playRecord.time = videoDetail.data.detail.time;
            playRecord.createTime = System.currentTimeMillis();
            playRecord.title = videoDetail.data.detail.name;
            playRecord.videoId = videoDetail.data.detail.videoId;
            if (player.isCompleted()) {
                playRecord.watchTime = videoDetail.data.detail.time;
            } else if (player.getCurrentPosition() != 0) {
                playRecord.watchTime = player.getCurrentPosition() / 1000;
            }
            FavoriteHistoryCache.addPlayRecord(playRecord);
        }
    }

    /**
     * Closes and posts the play event only when there is progress: the full duration when
     * finished, else the position in seconds; at position 0 nothing is posted, though the tracker
     * is still told playback stopped.
     */
    private void reportClose() {
        if (playEvent == null || videoDetail == null) {
            return;
        }
        if (player.isCompleted()) {
            playEvent.close(videoDetail.data.detail.time);
            Logger.log("videoPlayEvent", "close completion" + videoDetail.data.detail.time);
            StatisticsUtil.postVodStatistics(playEvent);
        } else if (player.getCurrentPosition() != 0) {
            playEvent.close(player.getCurrentPosition() / 1000);
            Logger.log("videoPlayEvent", "close not completion" + (player.getCurrentPosition() / 1000));
            StatisticsUtil.postVodStatistics(playEvent);
        }
        if (playerReport != null) {
            Logger.debug("playerTrack", "====:STOPPED");
            playerReport.cancel("stopped");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network listener lives only between resume and pause. A switch to mobile data shows
        // the warning unless the remind preference is off, and losing the network shows a toast.
        NetworkUtil.registerNetworkListener(getActivity(), new NetworkUtil.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(int networkType) {
                if (PreferenceUtil.getBoolean("remind_play", true) && networkType == NetworkUtil.NetworkChangeListener.TYPE_MOBILE) {
                    showWifiWarning();
                }
                if (networkType == NetworkUtil.NetworkChangeListener.TYPE_NONE) {
                    ToastUtil.showErrorToast("网络连接已断开");
                }
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused and the tracker told so whenever the fragment leaves the foreground.
        player.pause();
        NetworkUtil.unregisterNetworkListener(getActivity());
        if (playerReport != null) {
            Logger.debug("playerTrack", "====:PAUSED");
            playerReport.cancel("paused");
        }
    }

    /**
     * Declining ends the activity; continuing only dismisses the dialog, since playback was not
     * stopped.
     */
    private void showWifiWarning() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.player_play_without_wifi)
                .setNegativeButton("取消播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Declining reuses the cancel button's handler to leave download-choice mode; continuing
     * enqueues the chosen items.
     */
    private void showDownloadWarning() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.player_download_without_wifi)
                .setNegativeButton("取消缓存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //触发取消操作
                        cancelDownloadContainer.performClick();
                    }
                })
                .setPositiveButton("继续缓存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startDownloadSelected();
                    }
                }).create().show();
    }

    /**
     * Enqueues the chosen items from the list behind the current tab, then leaves download-choice
     * mode. On tab 0 the grid adapter is used for movies and the list adapter otherwise; without
     * an episode list it returns still in download-choice mode.
     */
    private void startDownloadSelected() {

        if (videoDetail != null) {
            if (currentTab == 0) {
                if (seriesVideoList != null)
                {
                    downloadSelected(videoDetail.data.detail.typeId == TYPE_MOVIE ? gridAdapter : seriesAdapter, seriesVideoList);
                } else {
                    return;
                }
            } else if (currentTab == 1) {
                if (relatedAdapter != null && relatedVideoList != null)
                {
                    downloadSelected(relatedAdapter, relatedVideoList);
                }
            }
            cancelDownloadContainer.performClick();
        }
    }

    @SuppressLint("NewApi")
    private void downloadSelected(DownloadAdapter adapter, PlayerVideoList videoList) {
        if (adapter != null && videoList != null) {
            for (Integer position : adapter.getExcludedIds()) {
                PlayerVideoList.Data data = videoList.data.get(position);
                DownloadInfo info = new DownloadInfo();
                info.setVideoId(data.videoId);
                info.setImage(data.image);
                if (videoDetail != null) {
                    if (videoDetail.data.detail.typeId == TYPE_MOVIE) {
                        info.setName(data.name);
                    } else {
                        info.setName(data.desc);
                    }
                } else {
                    info.setName(data.name);
                }
                info.setUrl(data.downloadUrl);
                info.setStatus(2);
                if (Environment.getExternalStorageState().equals("mounted")) {
                    String filePath = playerActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/"
                            + data.videoId + ".mp4";
                    info.setFilePath(filePath);
                    Logger.log("-------download path", filePath);
                    DownloadManager.addTask(info, false);
                    ToastUtil.showSuccessToast("已加入离线列表");
                    continue;
                }
                ToastUtil.showErrorToast("未找到SD卡");
            }
            if ("mounted".equals(Environment.getExternalStorageState())
                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment.isExternalStorageEmulated()) {
                AnalyticsUtil.logDownload(getActivity(), String.valueOf(adapter.getExcludedIds().size()));
                Logger.log("UmengEvent", "download:" + String.valueOf(adapter.getExcludedIds().size()));
            }
        }
    }

    /**
     * The pause icon's touch listener only flags a touch-down as user-driven and returns false, so
     * the controller's own click handling still runs.
     */
    private void initNormalController() {
        View view = View.inflate(getActivity(), R.layout.player_normal_screen_controller, null);
        normalScreenController = new SimplePlayerControlPanel(getActivity(), view);
        pauseSmallIcon = (ImageView) view.findViewById(R.id.ivPlayerPauseNormal);
        pauseSmallIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.log("player", "player pause clicked");
                    userToggled = true;
                }
                return false;
            }
        });
        normalScreenController.bindControlIds(0, R.id.sbProgressNormal, R.id.tvDurationNormal
                , R.id.tvCurrentPositionNormal, R.id.ivPlayerPauseNormal);

        normalScreenController.setFullScreenButtonId(R.id.ivToFullScreen);

        normalScreenController.setPlayToggleListener(new SimplePlayerControlPanel.OnPlayToggleListener() {
            @Override
            public void onPlayToggle(boolean isPaused) {
                if (isPaused) {
                    pauseSmallIcon.setImageResource(R.drawable.selector_player_play_small);
                } else {
                    pauseSmallIcon.setImageResource(R.drawable.selector_player_pause_small);
                }
            }
        });
    }

    /**
     * Builds the full-screen controller with its own share menu, favorite, back, next and volume
     * controls; the share and favorite views reuse the same handlers as the normal header.
     */
    private void initFullController() {
        View view = View.inflate(getActivity(), R.layout.player_fullscreen_controller, null);
        fullScreenController = new SimplePlayerControlPanel(getActivity(), view);

        fullPlayPauseIcon = (ImageView) view.findViewById(R.id.ivPlayPause);

        final View volumeContainer = view.findViewById(R.id.flVolumeContainer);
        ImageView shareIcon = (ImageView) view.findViewById(R.id.ivPlayerShare);
        View shareLayout = view.findViewById(R.id.llShareItem);
        View tencentShareIcon = view.findViewById(R.id.ivShareTencent);
        View weiboShareIcon = view.findViewById(R.id.ivShareWeibo);
        bindShareMenu(shareIcon, shareLayout, tencentShareIcon, weiboShareIcon);
        fullFavoriteIcon = (ImageView) view.findViewById(R.id.ivPlayerFavorite);
        fullFavoriteIcon.setOnClickListener(fullScreenController.new ShowOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                toggleFavorite(v);
            }
        });

        view.findViewById(R.id.ivPlayerBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        view.findViewById(R.id.ivNext).setOnClickListener(fullScreenController.new ShowOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                playNext();
            }
        });

        // The volume container toggles on each tap and is hidden whenever the controller reports
        // it is no longer shown.
        view.findViewById(R.id.ivVolumeIcon).setOnClickListener(fullScreenController.new ShowOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (volumeContainer.getVisibility() == View.VISIBLE) {
                    volumeContainer.setVisibility(View.INVISIBLE);
                } else {
                    volumeContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // control UI

        fullPlayPauseIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.log("player", "player pause clicked");
                    userToggled = true;
                }
                return false;
            }
        });

        fullScreenController.bindControlIds(R.id.tvVideoName, R.id.sbProgress, R.id.tvDurationNormal
                , R.id.tvCurrentPositionNormal, R.id.ivPlayPause);
        fullScreenController.setFullScreenButtonId(R.id.ivToNormalScreen);

        fullScreenController.setVolumeBarId(R.id.vsbVolume);

        fullScreenController.setPlayToggleListener(new SimplePlayerControlPanel.OnPlayToggleListener() {
            @Override
            public void onPlayToggle(boolean isPaused) {
                if (isPaused) {
                    fullPlayPauseIcon.setImageResource(R.drawable.selector_player_play_icon);
                } else {
                    fullPlayPauseIcon.setImageResource(R.drawable.selector_player_pause_icon);
                }
            }
        });

        fullScreenController.setLegacyVisibilityListener(new SimplePlayerControlPanel.OnLegacyVisibilityListener() {
            @Override
            public void onLegacyVisibility(boolean enabled) {
                if (!enabled) {
                    volumeContainer.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Reports progress for signed-in users only: the play time is the full duration once finished,
     * else the position in seconds, and isEnd is 1 only when finished. The response is not
     * handled.
     */
    private void sendHeartbeat() {
        if (videoDetail != null && AppInfoUtil.isUserLoggedIn()) {
            ParamsBuilder params = new ParamsBuilder();
            params.put(KEY_VIDEO_ID, videoDetail.data.detail.videoId);
            Logger.log("heartBeat", String.valueOf(videoDetail.data.detail.videoId));
            int playTime = 0;
            if (player.isCompleted()) {
                playTime = videoDetail.data.detail.time;
            } else {
                playTime = player.getCurrentPosition() / 1000;
            }
            Logger.log("heartBeat", "time:"+playTime);
            params.put(KEY_PLAY_TIME, playTime);
            int isEnd = 0;
            if (player.isCompleted()) {
                isEnd = 1;
            }
            Logger.log("heartBeat", "isEnd:"+isEnd);
            params.put(KEY_IS_END, isEnd);
            JsonRequest.getJson("/user/heartbeat", params.addCommonParams(),
                    EmptyEntity.class, null);
        }

    }


    @Override
    public double getDuration() {
        return 0;
    }

    @Override
    public double getPosition() {
        return 0;
    }

    @Override
    public double getCurrentPosition() {
        return 0;
    }

    /**
     * Runs the heartbeat loop and the banner fade for the fragment, reached only through a weak
     * reference so a collected fragment simply drops the message.
     */
    private static class PlayerHandler extends Handler{

        private WeakReference<VideoPlayerFragment> fragmentRef;
        public PlayerHandler(VideoPlayerFragment ref){
            fragmentRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(fragmentRef == null || fragmentRef.get() == null){
                return;
            }

            VideoPlayerFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_HEARTBEAT: {
                    if (fragment.videoDetail != null) {
                        fragment.sendHeartbeat();
                    }
                    // Reschedules a copy because the delivered message is recycled once handling
                    // returns; the loop keeps running every 60 seconds, even without a detail,
                    // until removeMessages stops it.
                    fragment.playHandler.sendMessageDelayed(Message.obtain(msg), 1000 * 60);
                    break;
                }
                case MSG_HIDE_GESTURE: {
                    fragment.gestureLayout.startAnimation(fragment.gestureHideAnim);
                    break;
                }
            }
        }
    }
}
