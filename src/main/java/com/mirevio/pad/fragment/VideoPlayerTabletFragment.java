/*
 * Runs one tablet playback screen, and every change of video goes through loadVideoDetail. It
 * flushes the current video and resets the player, then requests the detail and then the source.
 * On success, loadAd asks for a VAST ad whose creatives play before selectAndFetchUrl or playVideo
 * starts the content. The player callbacks set up in setupPlayer share the flags adPlaying,
 * firstBuffer, seeking, gestureTriggered and needResume, which decide what goes to the play-event
 * statistics and to the vodPlayer tracker. The tabs share currentTab and currentVideoIndex, which
 * pick the highlighted item and what playNext loads next, while downloadSelectMode switches the
 * list adapters between playing and selecting for download. PlayerHandler reposts a heartbeat
 * every 60 seconds and relays the comment dialog and reload messages.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.animation.PlayerUtil;
import com.rallerel.common.controls.SimplePlayerControlPanel;
import com.rallerel.common.controls.listener.OnPauseListener;
import com.rallerel.common.controls.listener.OnPlayListener;
import com.rallerel.common.position.BreakPointInfo;
import com.rallerel.common.widget.ImgoPlayer;
import com.rallerel.imgo.vast.AdLoadListener;
import com.rallerel.imgo.vast.AdViewListener;
import com.rallerel.imgo.vast.CountDown;
import com.rallerel.imgo.vast.CountDownListener;
import com.rallerel.imgo.vast.ImageAdView;
import com.rallerel.imgo.vast.VastAdLoader;
import com.rallerel.imgo.vast.model.AdCreative;
import com.rallerel.imgo.vast.model.AdDetail;
import com.rallerel.imgo.vast.model.AdItem;
import com.rallerel.imgo.vast.model.VastAd;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.activity.WebActivity;
import com.mirevio.pad.adapter.CommentAdapter;
import com.mirevio.pad.adapter.DownloadAdapter;
import com.mirevio.pad.adapter.PlayerVideoListAdapter;
import com.mirevio.pad.adapter.RelatedVideoAdapter;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.db.DownloadInfo;
import com.mirevio.pad.download.DownloadManager;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.HttpHelper;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.net.entity.Favorite;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.PlayRecord;
import com.mirevio.pad.net.entity.PlayerCommentList;
import com.mirevio.pad.net.entity.PlayerVideoDetail;
import com.mirevio.pad.net.entity.PlayerVideoLikeDislike;
import com.mirevio.pad.net.entity.PlayerVideoList;
import com.mirevio.pad.net.entity.PlayerVideoSendLikeDislike;
import com.mirevio.pad.net.entity.PlayerVideoUrl;
import com.mirevio.pad.net.manager.P2pTaskManager;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AnimationUtil;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.DensityUtil;
import com.mirevio.pad.util.DisplayUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.StatisticsUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.vo.ImgoErrorStatisticsData;
import com.mirevio.pad.vo.VideoPlayEvent;
import com.mirevio.pad.widget.CommentLoginDialog;
import com.mirevio.pad.widget.CommitCommentDialog;
import com.mirevio.pad.widget.VolumeGestureProgressBar;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Tablet player screen: a player with pre-roll ads, tabs for the video list, related videos and
 * comments, download selection, likes, favourites and sharing. It implements PositionPlayback through
 * getPosition(), getDuration() and getCurrentPosition() at the end.
 */
public class VideoPlayerTabletFragment extends Fragment implements com.b.a.player.PositionPlayback {

    /** 列表选项卡编号 */
    private static final int TAB_LIST = 0;
    /** 相关视频选项卡编号 */
    private static final int TAB_RELATED = 1;
    /** 列表式布局 */
    private static final int LAYOUT_LIST = 0;
    /** 栅格式布局 */
    private static final int LAYOUT_GRID = 1;
    /**
     * A typeId of 2 is treated like LAYOUT_LIST by updateListVisibility, setupVideoLists and
     * refreshSelection, so it gets the vertical list and never the grid.
     */
    private static final int LAYOUT_BOTH = 2;
    @Deprecated
    private static final int DEPRECATED_TYPE = 3;
    /**
     * PlayerHandler answers this message by sending a heartbeat and posting a copy of it 60
     * seconds later. onPrepared removes any pending copy before sending a new one, so only one
     * chain runs at a time.
     */
    private static final int MSG_HEARTBEAT = 100;
    /**
     * Posted 100 ms after the gesture overlay is shown. PlayerHandler then starts
     * gestureFadeAnimation on it.
     */
    private static final int MSG_HIDE_GESTURE = 101;
    /**
     * Preference key. TabClickListener sets it to true the first time the comment tab opens, and
     * onCreateView hides newCommentBadge once it is true.
     */
    public static final String GUIDE_SHOW_NEW_COMMENT = "guide_show_new_comment";
    /**
     * The first argument to openCommentDialog and to the dialogs built from it. The create-comment
     * button passes COMMENT_TYPE_VIDEO together with the current videoId.
     */
    public static final int COMMENT_TYPE_VIDEO = 0;
    public static final int COMMENT_TYPE_REPLY = 1;
    public static final int COMMENT_TYPE_QUOTE = 2;
    /**
     * Message codes handled by PlayerHandler. For the two dialog codes, arg1 carries the comment
     * type, arg2 the video id and obj the name string. CommentAdapter and both dialogs are handed
     * playerHandler so they can post these.
     */
    public static final int MSG_SHOW_COMMENT_DIALOG = 102;
    public static final int MSG_COMMIT_COMMENT = 103;
    public static final int MSG_RELOAD_COMMENTS = 104;
    public static final int MSG_RELOAD_DETAIL = 105;
    /**
     * Request code for the VIP web page started from the source error button. onActivityResult
     * reloads the detail only when this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_VIP_LOGIN = 0xC9;
    /**
     * Broadcast action that VipAuthReceiver listens for. The receiver is registered the first time
     * the VIP button is pressed and unregistered in onDestroy.
     */
    public static final String VIP_AUTH_ACTION = "android.intent.action.VIPAUTHENTICATION";
    private static final String PARAM_VIDEO_ID = "videoId";
    private static final String PARAM_PAGE_COUNT = "pageCount";
    private static final String PARAM_PLAY_TIME = "playTime";
    private static final String PARAM_IS_END = "isEnd";
    /**
     * Values of the "op" parameter sent by sendLikeDislike. They also pick which icon and counter
     * the success handler bumps.
     */
    private static final String OP_LIKE = "1";
    private static final String OP_DISLIKE = "0";
    private static final String PARAM_OP = "op";
    private TextView videoNameText;
    private ImageView shareButton;
    private TextView videoListTab;
    private TextView commentTab;
    private ImageView newCommentBadge;
    private TextView relatedTab;
    private TextView downloadTab;
    private GridView videoGridView;
    private ListView videoListView;
    private ListView relatedListView;
    private FrameLayout videoListContainer;
    private RelativeLayout downloadsContainer;
    private FrameLayout commentContainer;
    private TextView createCommentButton;
    private RelativeLayout createCommentLayout;
    private EditText createCommentEditText;
    private ListView commentListView;
    private SwipeRefreshLayout commentRefreshLayout;
    private PlayerVideoListAdapter videoGridAdapter, videoListAdapter;
    private RelatedVideoAdapter relatedAdapter;
    /**
     * Index of the current video in videoList while on the list tab, or in relatedVideoList while
     * on the related tab. locateCurrentVideo leaves it at -1 when the playing video is not in that
     * list. playNext advances from it and refreshSelection highlights it.
     */
    private int currentVideoIndex;
    private LinearLayout likeLayout;
    private LinearLayout dislikeLayout;
    private LinearLayout shareItemLayout;
    private LinearLayout shareTencentLayout, shareWeiboLayout;
    private View loadingView;
    private ImageView favoriteButton;
    private ImageView favoriteButtonFull;
    private LinearLayout doubleClickGestureLayout;
    private Animation gestureFadeAnimation;
    private VideoPlayerActivity videoPlayerActivity;
    private AbsListView.OnScrollListener videoListScrollListener;
    private RelativeLayout downloadPanel;
    private LinearLayout downloadButtonLayout;
    private ImageView downloadIcon;
    private TextView downloadText;
    private RelativeLayout toDownloadPanel;
    private CommentAdapter commentAdapter;
    private Button cancelButton;
    private Button sendButton;
    private TextView videoDetailNameText;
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
    private ImgoPlayer imgoPlayer;
    private PlayerVideoDetail videoDetail;
    private PlayerVideoList videoList;
    private PlayerVideoList relatedVideoList;
    private ImageView titleLocationIcon;
    /**
     * Index of the visible tab, from 0 to 3. TabClickListener sets it. playNext, downloadSelected
     * and the title indicator animation all read it.
     */
    private int currentTab;
    private SimplePlayerControlPanel normalScreenController;
    private SimplePlayerControlPanel fullScreenController;
    private View titleLayout;
    private int videoId;
    private String videoTitle;
    private RelativeLayout vipLayout;
    private Button vipButton;
    /**
     * Created and registered lazily by the VIP button. receiverRegistered keeps it from being
     * registered twice.
     */
    private VipAuthReceiver vipReceiver;
    /**
     * Scroll state of the comment list, copied by its onScroll callback. When scrolling stops,
     * these fields decide whether the last row is showing.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private LinearLayout toDownloadButtonLayout;
    private RelativeLayout downloadCancelLayout;
    /**
     * Set when the progress slider is pressed. The next buffering start is then counted as a drag
     * buffer and the flag is cleared.
     */
    private boolean seeking;
    private View replayView;
    /**
     * Set by a double tap or by touch-down on a play/pause icon. The pause and play listeners show
     * the gesture overlay only while it is set, then clear it.
     */
    private boolean gestureTriggered;
    private ImageView normalPlayPauseIcon, fullPlayPauseIcon, loadingGestureIcon;
    private com.player.core.Tracker playerSdk;
    private com.b.a.play.VideoOnlyPlay vodPlayer;
    private PlayerVideoDetail.VideoUrlInfo currentUrlInfo;
    private TextView normalDefinitionText;
    private LinearLayout normalDefinitionLayout;
    private TextView fullDefinitionText;
    private LinearLayout fullDefinitionLayout;
    /**
     * True while a VAST creative is playing in imgoPlayer. While true, the player callbacks work
     * on the ad countdown instead of play statistics, and saveWatchRecord, closePlayEvent and
     * sendHeartbeat do nothing. resetPlayer clears it.
     */
    private boolean adPlaying;
    private CountDown adCountDown;
    private View adCoverView;
    private ImageAdView vastBanner;
    private VastAdLoader vastAdController;
    private ImageView adVoiceIcon;
    /**
     * Ad playback position in milliseconds, saved by onPause. The next onPrepared during an ad
     * seeks to it and sets it back to 0, and 0 means there is nothing to restore.
     */
    private int resumePosition;
    private TextView adDetailText;
    protected VideoPlayEvent videoPlayEvent;
    /**
     * Set in onPrepared for content. The first buffering start after that is reported as
     * T_BUFFER_START and clears it, so every later buffer counts as drag or normal.
     */
    protected boolean firstBuffer;
    /**
     * Raw body of the last play-URL response, with the extracted JSON appended when the two
     * differ. reportError and the player error report attach it.
     */
    protected String responseText;
    protected VastAd vastResult;
    /**
     * Set after the first ad creative is handed to the player. onPrepared adds the ad cover
     * overlay only once this is true.
     */
    protected boolean adReady;
    /**
     * Volume saved when the ad mute button mutes the device. A nonzero value means the ad muted
     * it, and resetPlayer, onDestroy and the unmute click restore it.
     */
    protected int volumeBeforeAd;
    /**
     * Source response kept from a code-200 getSource reply. The replay overlay and an ad error use
     * its videoSources to fetch the content URL.
     */
    protected PlayerVideoDetail sourceDetail;
    /**
     * The list layout (grid or list) is chosen from the typeId of the first detail that loads.
     * Later videos reuse the adapters built then.
     */
    private boolean firstLoad = true;
    /**
     * Starts true, so no vote can be sent before the first support count has loaded.
     */
    private boolean voteLocked = true;
    /**
     * Last page of the episode list that was requested. loadVideoList resets it to 1 and
     * loadMoreVideos raises it before each request.
     */
    private int videoListPage = 1;
    /**
     * Cleared when a load-more page comes back empty, which stops further load-more calls until
     * loadVideoList succeeds again.
     */
    private boolean hasMoreVideos = true;
    /**
     * Throttle flag. A one-second timer clears it, not the response, so at most one load-more
     * request starts per second.
     */
    private boolean loadingMoreVideos = false;
    /**
     * 0 means a click on a list row plays it, and 1 means the click toggles it for offline
     * download. setAdapterMode pushes this value to the adapters.
     */
    private int downloadSelectMode = 0;
    private Handler playerHandler = new PlayerHandler(this);
    /**
     * True right after a tracker start or prepare. It tells the next onPlay to skip
     * cancel("playing"), because onPrepared already sent it. onPause sets it false so that a later
     * resume does report playing.
     */
    protected boolean needResume = true;
    /**
     * Definition code read from AppInfoUtil just before a source is chosen. It is also written
     * into the play event.
     */
    private int preferredDefinition = -1;
    /**
     * Passed to imgoPlayer.play for the first content or ad start of this fragment, then cleared
     * by the first content start.
     */
    protected boolean firstPlay = true;
    /**
     * Set when getSource answers 10007. A later MSG_COMMIT_COMMENT then reloads the detail and
     * clears it.
     */
    private boolean needLogin = false;
    private boolean receiverRegistered = false;
    /**
     * Created in onCreate only when AppConstants.YF_PROXY_ENABLED is set, so every use below
     * checks for null. onDestroy tears it down and sets it back to null.
     */
    private P2pTaskManager p2pDownloader = null;
    /**
     * Main-thread handler given to P2pTaskManager. Any other message code is ignored.
     */
    private Handler p2pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The p2p manager's update message only shows a low-memory toast.
                case P2pTaskManager.MSG_P2P_UPDATE:
                    Toast.makeText(VideoPlayerTabletFragment.this.getActivity(), R.string.p2p_memory_not_enough, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Last comment page requested. loadComments moves it up and down, and it never goes below 1 on
     * the error path.
     */
    private int commentPage = 1;
    /**
     * Guards against overlapping comment requests. The request's onFinish clears it.
     */
    private boolean commentLoading = false;
    /**
     * Play URL fetched by loadPlayUrlInfo while the ad plays. When the last creative ends, playAd
     * plays it directly if its status is "ok". loadPlayUrlInfo clears it before each fetch so a
     * stale URL from an earlier video is never used.
     */
    private PlayerVideoUrl playUrlInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // p2pDownloader stays null otherwise, and every p2p step in the play path is skipped.
        if (AppConstants.YF_PROXY_ENABLED) {
            p2pDownloader = new P2pTaskManager(p2pHandler);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the shared player mode before any view or player is set up.
        if (AppConstants.TAG_P_ENABLED) {
            PlayerUtil.setMode(0);
        } else {
            PlayerUtil.setMode(1);
        }

        // The cast requires the host to be a VideoPlayerActivity. share() uses its socialService
        // and the layout code uses its window metrics.
        videoPlayerActivity = (VideoPlayerActivity) getActivity();
        // Inflated with no parent. onCreateView returns it, so the fragment manager attaches it.
        View view = View.inflate(getActivity(), R.layout.fragment_video_player_tablet, null);
        view.findViewById(R.id.ivPlayerBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        videoNameText = (TextView) view.findViewById(R.id.tvVideoName);
        titleLayout = view.findViewById(R.id.layoutTop);
        videoListTab = (TextView) view.findViewById(R.id.tvVideoList);
        commentTab = (TextView) view.findViewById(R.id.tvComment);
        newCommentBadge = (ImageView) view.findViewById(R.id.ivNewComment);
        // The badge stays visible until the comment tab has been opened once on this install.
        if (PreferenceUtil.getBoolean(GUIDE_SHOW_NEW_COMMENT)) {
            newCommentBadge.setVisibility(View.INVISIBLE);
        }
        relatedTab = (TextView) view.findViewById(R.id.tvVideoRelated);
        downloadTab = (TextView) view.findViewById(R.id.tvVideoDownload);
        titleLocationIcon = (ImageView) view.findViewById(R.id.ivTitleLocation);
        videoGridView = (GridView) view.findViewById(R.id.gvVideoList);
        videoListView = (ListView) view.findViewById(R.id.lvVideoList);
        relatedListView = (ListView) view.findViewById(R.id.lvVideoRelated);
        videoListContainer = (FrameLayout) view.findViewById(R.id.flVideoList);
        downloadsContainer = (RelativeLayout) view.findViewById(R.id.rlDownloadsContainer);
        commentContainer = (FrameLayout) view.findViewById(R.id.flComment);
        createCommentButton = (TextView) view.findViewById(R.id.tvCreateComment);
        createCommentLayout = (RelativeLayout) view.findViewById(R.id.rlCreateComment);
        createCommentEditText = (EditText) view.findViewById(R.id.etCreateComment);
        // The send action only hides the keyboard. Returning true consumes it, so the IME does not
        // run a default action.
        createCommentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        createCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the videoId field at click time, so a comment always targets the video
                // loaded last.
                openCommentDialog(COMMENT_TYPE_VIDEO, videoId, "");
            }
        });
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentInput();
            }
        });
        sendButton = (Button) view.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentInput();
                Toast.makeText(getActivity(), "发送", Toast.LENGTH_LONG).show();
            }
        });
        commentListView = (ListView) view.findViewById(R.id.lvCommentList);
        // The adapter starts with no items. The first comment load replaces them through setItems.
        commentAdapter = new CommentAdapter(getActivity(), null, playerHandler);
        commentListView.setAdapter(commentAdapter);
        commentRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        // Pull-to-refresh reloads page 1. If a request is already running, loadComments returns at
        // once and the spinner is stopped when that request finishes.
        commentRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments(videoId, false);
            }
        });
        // PauseOnScrollListener pauses image loading while the list scrolls or flings and forwards
        // events to the inner listener below.
        commentListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader2.imageLoader, true, true, new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The last row is showing when first + visible equals total. For example 10 +
                    // 5 = 15 items, which asks for the next page. This is checked only when
                    // scrolling stops, so one fling asks for at most one page.
                    if (visibleItemCount + firstVisibleItem == totalItemCount) {
                        loadComments(videoId, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                VideoPlayerTabletFragment.this.firstVisibleItem = firstVisibleItem;
                VideoPlayerTabletFragment.this.visibleItemCount = visibleItemCount;
                VideoPlayerTabletFragment.this.totalItemCount = totalItemCount;
            }
        }));
        // All four colours of the refresh spinner are the same orange.
        commentRefreshLayout.setColorScheme(R.color.orange, R.color.orange, R.color.orange, R.color.orange);
        downloadPanel = (RelativeLayout) view.findViewById(R.id.rlDownloadContainer);
        toDownloadPanel = (RelativeLayout) view.findViewById(R.id.rlToDownloadContainer);
        downloadButtonLayout = (LinearLayout) view.findViewById(R.id.llDownloadBtn);
        downloadIcon = (ImageView) view.findViewById(R.id.ivDownloadIcon);
        downloadText = (TextView) view.findViewById(R.id.tvDownloadText);
        toDownloadButtonLayout = (LinearLayout) view.findViewById(R.id.llToDownloadBtn);
        downloadCancelLayout = (RelativeLayout) view.findViewById(R.id.rlDownloadCancelContainer);
        videoDetailNameText = (TextView) view.findViewById(R.id.tvVideoDetailName);
        seriesNumberText = (TextView) view.findViewById(R.id.tvSeriesNumber);
        publishTimeText = (TextView) view.findViewById(R.id.tvPublishTime);
        directorText = (TextView) view.findViewById(R.id.tvDirector);
        videoTypeText = (TextView) view.findViewById(R.id.tvVideoType);
        actorsText = (TextView) view.findViewById(R.id.tvActors);
        playCountText = (TextView) view.findViewById(R.id.tvPlayCount);
        descText = (TextView) view.findViewById(R.id.tvDesc);
        likeCountText = (TextView) view.findViewById(R.id.tvLikeCount);
        dislikeCountText = (TextView) view.findViewById(R.id.tvDislikeCount);
        likeIcon = (ImageView) view.findViewById(R.id.ivLike);
        dislikeIcon = (ImageView) view.findViewById(R.id.ivDislike);
        likeLayout = (LinearLayout) view.findViewById(R.id.llLike);
        dislikeLayout = (LinearLayout) view.findViewById(R.id.llDislike);
        favoriteButton = (ImageView) view.findViewById(R.id.ivPlayerFavorite);
        shareButton = (ImageView) view.findViewById(R.id.ivPlayerShare);
        shareItemLayout = (LinearLayout) view.findViewById(R.id.llShareItem);
        shareTencentLayout = (LinearLayout) view.findViewById(R.id.llShareTencent);
        shareWeiboLayout = (LinearLayout) view.findViewById(R.id.llShareWeibo);
        imgoPlayer = (ImgoPlayer) view.findViewById(R.id.player);
        // initViews needs every view found above, and it reads videoId and videoTitle, so
        // setVideoInfo must have run before the view is created.
        initViews();
        // playerSdk is the factory startPlayer uses to create vodPlayer for each content URL. The
        // static settings apply to every tracker created from it.
        playerSdk = com.player.core.Tracker.getInstance("GVD-XXXXXX", "GSD-XXXXXX", this.getActivity());
        com.player.core.Tracker.setSampleRate(0.2);
        com.player.core.Tracker.setPlaceholderAction("Android_" + AppInfoUtil.getSystemVersion());
        com.player.core.Tracker.setPlatformName("android");
        com.player.core.Tracker.setPlaceholderTag(AppInfoUtil.getModel());
        return view;
    }

    private void openCommentDialog(final int commentId, final int videoId, final String commentName) {
        // Logged-in users get the compose dialog directly. Others get the login dialog with the
        // same arguments, and both receive playerHandler.
        if (AppInfoUtil.isUserLoggedIn()) {
            new CommitCommentDialog(getActivity(), R.style.popup_dialog, playerHandler, commentId, videoId, commentName).show();
        } else {
            new CommentLoginDialog(getActivity(), R.style.popup_dialog, playerHandler, commentId, videoId, commentName).show();
        }
    }

    private void hideCommentInput() {
        // Collapses the inline input back to the button and hides the keyboard if the input method
        // is active.
        createCommentLayout.setVisibility(View.GONE);
        createCommentButton.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) createCommentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(createCommentEditText.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 设置视频信息<br>
     * 用于在第一次加载页面时显示
     */
    public void setVideoInfo(int videoId, String videoName) {
        // A null name leaves both title views with their inflated text until bindVideoDetail sets
        // the name from the server.
        this.videoId = videoId;
        this.videoTitle = videoName;
    }

    private void initViews() {
        // Fills the title views, wires the buttons, then builds the player. setupPlayer creates
        // favoriteButtonFull, vipLayout and the definition views that the network callbacks write
        // to, so it has to run before the loads below.
        if (videoTitle != null) {
            videoDetailNameText.setText(videoTitle);
        }
        if (videoTitle != null) {
            videoNameText.setText(videoTitle);
        }
        bindShareButtons();
        bindTabClicks();
        bindLikeButtons();
        setupPlayer();
        Logger.info("playerflow", "====in initViews==");
        // These three requests run at the same time. The detail and list handlers each check
        // whether the other has arrived, so the list adapters get built whichever comes first.
        loadVideoDetail(videoId);
        loadVideoList(videoId);
        loadComments(videoId, false);
    }

    private void bindLikeButtons() {
        likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // voteLocked is set false by loadSupportCount, which allows one vote. A click sets
                // it true. Only a failed vote request or the next count load allows another vote.
                if (!voteLocked) {
                    sendLikeDislike(OP_LIKE);
                    voteLocked = true;
                }
            }
        });
        dislikeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!voteLocked) {
                    sendLikeDislike(OP_DISLIKE);
                    voteLocked = true;
                }
            }
        });
    }

    private void bindVideoDetail() {
        // Requires videoDetail to hold data.detail. A null or blank director, actor list or
        // description shows "--". The series number is always cleared.
        videoDetailNameText.setText(videoDetail.data.detail.name);
        seriesNumberText.setText("");
        publishTimeText.setText(videoDetail.data.detail.publishTime);
        if (videoDetail.data.detail.director == null || videoDetail.data.detail.director.trim().equals("")) {
            directorText.setText("--");
        } else {
            directorText.setText(videoDetail.data.detail.director);
        }
        if (videoDetail.data.detail.player == null || videoDetail.data.detail.player.trim().equals("")) {
            actorsText.setText("--");
        } else {
            actorsText.setText(videoDetail.data.detail.player);
        }
        if (videoDetail.data.detail.desc == null || videoDetail.data.detail.desc.trim().equals("")) {
            descText.setText("--");
        } else {
            descText.setText(videoDetail.data.detail.desc);
        }
        videoTypeText.setText(videoDetail.data.detail.typeName);
        // The like and dislike icons go back to their normal state for each new video. Only a
        // successful vote switches one to pressed.
        likeIcon.setImageResource(R.drawable.player_good_normal);
        dislikeIcon.setImageResource(R.drawable.player_bad_normal);
    }

    private void loadVideoDetail(final int videoId) {
        Logger.info("playerflow", "===-------=in getVideoDetail=获取视频想详情----=");
        // The new id is stored at once, so handlers that read the field (the comment reload, the
        // heartbeat message, the 10007 login path) act on this video.
        this.videoId = videoId;
        // A playing video is paused and its watch record and play event are flushed before
        // resetPlayer runs. Both flushes do nothing while an ad is playing.
        if (imgoPlayer.isPlaying()) {
            imgoPlayer.pause();
            saveWatchRecord();
            closePlayEvent();
        }
        if (p2pDownloader != null) {
            p2pDownloader.resetP2pAllTasks();
        }
        // Drops any ad state and shows the loading view before the new detail arrives.
        resetPlayer();
        Logger.warn(VideoPlayerTabletFragment.class, "" + videoId);
        ParamsBuilder params = new ParamsBuilder();
        params.put(PARAM_VIDEO_ID, String.valueOf(videoId));
        HttpHelper.get(AppConstants.ApiEndpoints.BASE_URL + "/video/getById", params.addCommonParams(), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    PlayerVideoDetail entity = JSON.parseObject(responseString, PlayerVideoDetail.class);
                    Logger.debug(VideoPlayerTabletFragment.class, "----responseString---" + responseString + ",---entity=" + entity);
                    // Only err_code 200 is acted on. Other codes leave the previous detail shown
                    // and start no source request, while a parse exception shows a toast.
                    if (entity != null && entity.err_code == 200) {
                        videoDetail = entity;
                        refreshFavoriteState();
                        bindVideoDetail();
                        // On the first detail only, the layout type is chosen. If loadVideoList
                        // already finished, the adapters are built here, otherwise the list
                        // handler builds them.
                        if (firstLoad) {
                            updateListVisibility(videoDetail.data.detail.typeId);
                            if (videoList != null) {
                                setupVideoLists(videoDetail.data.detail.typeId);
                            }
                            firstLoad = false;
                        }
                        // The source request happens only after the detail has loaded, because its
                        // ad and definition steps read videoDetail.
                        loadVideoSource(videoId);
                        refreshSelection(currentTab, videoDetail.data.detail.typeId);
                        // Related videos use the detail's own videoId, which may differ from the
                        // id that was requested.
                        loadRelatedVideos(videoDetail.data.detail.videoId);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ToastUtil.showShortToast(getActivity().getString(R.string.player_fail_to_get_video_url));
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() != null) {
                    ToastUtil.showShortToast(getActivity().getString(R.string.load_failure_unknown_reason));
                }

            }
        });
        // Runs whether or not the detail request succeeds. Its response unlocks voting.
        loadSupportCount(videoId);
    }

    private void loadVideoSource(final int videoId) {

        ParamsBuilder params = new ParamsBuilder();
        params.put(PARAM_VIDEO_ID, String.valueOf(videoId));
        HttpHelper.get(AppConstants.ApiEndpoints.BASE_URL + "/video/getSource", params.addCommonParams(), new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    final PlayerVideoDetail entity = JSON.parseObject(responseString, PlayerVideoDetail.class);
                    Logger.debug(VideoPlayerTabletFragment.class, "----responseString---" + responseString + ",---entity=" + entity);
                    if (entity != null) {

                        // The code picks one of four outcomes: 200 starts the ad flow, 10007 asks
                        // for login, 10021 and 10022 offer VIP, and any other code toasts the
                        // server's err_msg.
                        switch (entity.err_code) {

                            case 200:
                                // Stored so the replay overlay and the ad error path can fetch the
                                // content URL later without another source request.
                                sourceDetail = entity;
                                loadAd();
                                Logger.info("VAST", "====in ad===:");
                                refreshNormalDefinitionLayout();
                                refreshFullDefinitionLayout();
                                // A successful source hides any login or VIP prompt left from an
                                // earlier video.
                                vipLayout.setVisibility(View.GONE);
                                break;

                            case 10007:
                                // needLogin makes the next MSG_COMMIT_COMMENT reload this detail,
                                // so the source is asked for again once login succeeds.
                                needLogin = true;
                                vipLayout.setVisibility(View.VISIBLE);
                                vipButton.setBackgroundResource(R.drawable.selector_concert_player_btn_blue);
                                vipButton.setText(R.string.login_to_watch);
                                vipButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        new CommentLoginDialog(getActivity(), playerHandler, "登录后观看视频", CommentLoginDialog.AUTHENTICATION_DIALOG).show();
                                    }
                                });
                                break;
                            case 10021:
                            case 10022:
                                vipLayout.setVisibility(View.VISIBLE);
                                vipButton.setBackgroundResource(R.drawable.selector_concert_player_btn_orange);
                                vipButton.setText(R.string.get_vip);
                                vipButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The web page gets the error code, the video type and the
                                        // id as query parameters, plus the common parameters from
                                        // addCommonParams.
                                        String url = AppConstants.ApiEndpoints.BASE_URL + "/pad/playerror" + "?";
                                        ParamsBuilder params = new ParamsBuilder();
                                        params.put("code", entity.err_code);
                                        params.put("videoType", "vod");
                                        params.put("videoId", videoId);
                                        url += params.addCommonParams().toString();
                                        Intent intent = new Intent(getActivity(), WebActivity.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("name", "");
                                        // startActivityForResult lets onActivityResult reload the
                                        // detail on RESULT_OK. The broadcast receiver covers an
                                        // authentication reported by broadcast instead.
                                        intent.putExtra("isBroadcartReceiver", true);// 区分于主动进入webactivity界面，需要开启广播接收信息
                                        startActivityForResult(intent, REQUEST_CODE_VIP_LOGIN);
                                        // receiverRegistered keeps repeated clicks from
                                        // registering a second receiver. onDestroy unregisters the
                                        // single one.
                                        if (!receiverRegistered) {
                                            vipReceiver = new VipAuthReceiver();
                                            IntentFilter filter = new IntentFilter();
                                            filter.addAction(VIP_AUTH_ACTION);
                                            getActivity().registerReceiver(vipReceiver, filter);
                                            receiverRegistered = true;
                                        }
                                    }
                                });
                                break;
                            default:
                                ToastUtil.showShortToast(entity.err_msg);
                                break;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        ToastUtil.showShortToast(getActivity().getString(R.string.player_fail_to_get_video_url));
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() != null) {
                    ToastUtil.showShortToast(getActivity().getString(R.string.load_failure_unknown_reason));
                }

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads using the id inside videoDetail, so a detail must have loaded before the VIP
        // flow can start.
        if (resultCode == Activity.RESULT_OK && REQUEST_CODE_VIP_LOGIN == requestCode) {
            loadVideoDetail(videoDetail.data.detail.videoId);
        }

    }

    private void loadVideoList(int videoId) {
        ParamsBuilder params = new ParamsBuilder();
        params.put(PARAM_VIDEO_ID, videoId);
        JsonRequest.getJson("/video/getList", params.addCommonParams(), PlayerVideoList.class, new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity result) {
                PlayerVideoList entity = (PlayerVideoList) result;
                // An empty page leaves any earlier videoList in place. A non-empty one replaces it
                // and resets paging to page 1 with more pages allowed.
                if (entity.data.size() > 0) {
                    videoList = entity;
                    hasMoreVideos = true;
                    videoListPage = 1;
                } else {
                    Logger.warn(VideoPlayerTabletFragment.class, "videoList为空");
                }
                // If the detail is already known, the layout and adapters are rebuilt here.
                // Otherwise the firstLoad branch of the detail handler does it.
                if (videoDetail != null) {
                    updateListVisibility(videoDetail.data.detail.typeId);
                    setupVideoLists(videoDetail.data.detail.typeId);
                }

            }
        });
    }

    /**
     * commentLoading blocks overlapping requests and is cleared when the request ends. A fresh load
     * goes back to page 1. Load-more asks for the next page and steps back when that page comes
     * back empty, so the next scroll to the end asks for the same page again.
     */
    private void loadComments(final int videoId, final boolean loadMore) {
        if (commentLoading) {
            return;
        }
        commentLoading = true;
        if (!loadMore) {
            commentPage = 1;
        } else {
            // Example: while page 3 is showing, load-more asks for page 4. If page 4 comes back
            // empty, the counter steps back to 3.
            commentPage++;
        }
        ParamsBuilder params = new ParamsBuilder();
        params.put(PARAM_VIDEO_ID, videoId);
        params.put(PARAM_PAGE_COUNT, commentPage);
        JsonRequest.getJson(AppConstants.ApiEndpoints.BASE_URL + "/comment/read", params.addCommonParams(), PlayerCommentList.class, new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity result) {
                PlayerCommentList entity = (PlayerCommentList) result;
                if (entity.data.size() > 0) {
                    if (!loadMore) {
                        // A fresh load replaces the items, and load-more appends to the adapter's
                        // own list, which is skipped when that list is still null.
                        commentAdapter.setItems(entity.data);
                    } else {
                        if (commentAdapter.getItems() != null) {
                            commentAdapter.getItems().addAll(entity.data);
                        }

                    }

                    commentAdapter.notifyDataSetChanged();
                } else {
                    Logger.warn(VideoPlayerTabletFragment.class, "playerCommentList为空");
                    commentPage--;
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // A failed fresh load stays at page 1, and a failed load-more goes back one page
                // so it can be retried.
                if (commentPage > 1) {
                    commentPage--;
                }
            }

            @Override
            public void onFinish() {
                commentLoading = false;
                // Also stops the pull-to-refresh spinner whether or not this request came from a
                // pull.
                commentRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadMoreVideos(int videoId) {
        // The scroll listener calls this on every scroll event while the last row shows. These two
        // flags drop those calls after the last page and within a second of the previous request.
        if (!hasMoreVideos || loadingMoreVideos) {
            return;
        }
        loadingMoreVideos = true;
        // Clears the throttle after 1000 ms whatever happens to the request.
        playerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingMoreVideos = false;
            }
        }, 1000);
        // The page number goes up before the request and does not step back on an empty page.
        // hasMoreVideos is cleared instead, which stops paging for this list.
        videoListPage++;
        ParamsBuilder params = new ParamsBuilder();
        params.put(PARAM_VIDEO_ID, videoId);
        params.put(PARAM_PAGE_COUNT, videoListPage);
        JsonRequest.getJson("/video/getList", params.addCommonParams(), PlayerVideoList.class, new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity result) {
                PlayerVideoList entity = (PlayerVideoList) result;
                // New items are appended to the existing videoList.data, and whichever list
                // adapters exist are told the data changed.
                if (entity.data.size() > 0 && videoList != null) {
                    videoList.data.addAll(entity.data);
                    if (videoGridAdapter != null) {
                        videoGridAdapter.notifyDataSetChanged();
                    }
                    if (videoListAdapter != null) {
                        videoListAdapter.notifyDataSetChanged();
                    }
                } else {
                    hasMoreVideos = false;
                }
            }
        });
    }

    private void loadRelatedVideos(int videoId) {
        ParamsBuilder params = new ParamsBuilder();
        params.put(PARAM_VIDEO_ID, videoId);
        JsonRequest.getJson("/video/relatedVideos", params.addCommonParams(), PlayerVideoList.class, new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity result) {
                PlayerVideoList entity = (PlayerVideoList) result;
                // The first response creates the adapter and its click listener. Later responses
                // replace relatedVideoList.data and notify the same adapter.
                if (relatedAdapter == null) {
                    relatedVideoList = entity;
                    relatedAdapter = new RelatedVideoAdapter(getActivity(), relatedVideoList);
                    relatedListView.setAdapter(relatedAdapter);
                    relatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Selection mode 0 plays the tapped item and mode 1 toggles it for
                            // download.
                            if (relatedAdapter.getSelectionMode() == 0) {
                                loadVideoDetail(relatedVideoList.data.get(position).videoId);
                                currentVideoIndex = position;
                            } else if (relatedAdapter.getSelectionMode() == 1) {
                                toggleDownloadSelection(relatedAdapter, position);
                            }
                        }
                    });
                } else {
                    relatedVideoList.data = entity.data;
                    relatedAdapter.notifyDataSetChanged();
                }
                // When the current video is marked VIDEO_PIECE, the related tab opens by a
                // simulated click. That also re-locates the current video and sets the download
                // bar up for that tab.
                if (videoDetail.data.detail.isFull == PlayerVideoDetail.VIDEO_PIECE) {
                    relatedTab.performClick();
                }
            }
        });
    }

    private void loadSupportCount(int videoId) {
        ParamsBuilder params = new ParamsBuilder();
        params.put(PARAM_VIDEO_ID, videoId);
        JsonRequest.getJson("/video/getSupport", params.addCommonParams(), PlayerVideoLikeDislike.class, new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity result) {
                PlayerVideoLikeDislike entity = (PlayerVideoLikeDislike) result;
                // The two counts are numbers turned into text, and playCount is set as returned.
                // sendLikeDislike later parses the displayed counts back to add one.
                likeCountText.setText(String.valueOf(entity.data.up));
                dislikeCountText.setText(String.valueOf(entity.data.down));
                playCountText.setText(entity.data.playCount);
                voteLocked = false;
            }
        });
    }

    /**
     * The request is sent only when a detail is loaded. The like or dislike analytics event is
     * logged either way, before any response.
     */
    private void sendLikeDislike(final String op) {
        if (videoDetail != null) {
            ParamsBuilder params = new ParamsBuilder();
            params.put(PARAM_OP, op);
            params.put(PARAM_VIDEO_ID, String.valueOf(videoDetail.data.detail.videoId));
            JsonRequest.getJson("/video/support", params.addCommonParams(), PlayerVideoSendLikeDislike.class, new EntityCallback() {

                @Override
                public void onSuccess(JsonEntity result) {
                    if (OP_LIKE.equals(op)) {
                        likeIcon.setImageResource(R.drawable.player_good_pressed);
                        // Adds one to the displayed count. For example "12" becomes "13", without
                        // asking the server for new totals.
                        likeCountText.setText("" + (Integer.valueOf(likeCountText.getText().toString()) + 1));
                    } else if (OP_DISLIKE.equals(op)) {
                        dislikeIcon.setImageResource(R.drawable.player_bad_pressed);
                        dislikeCountText.setText("" + (Integer.valueOf(dislikeCountText.getText().toString()) + 1));
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable throwable) {
                    super.onFailure(statusCode, content, throwable);
                    // A failed vote unlocks voting so the user can try again. A successful one
                    // leaves it locked until the next count load.
                    voteLocked = false;
                }
            });
        }
        if (OP_DISLIKE.equals(op)) {
            AnalyticsUtil.logDislike(getActivity());
        } else {
            AnalyticsUtil.logLike(getActivity());
        }
    }

    private void updateListVisibility(int typeId) {
        // Types 0 and 2 show the vertical list and type 1 the grid. Any other type leaves both
        // views as they were.
        switch (typeId) {
            case LAYOUT_LIST:
            case LAYOUT_BOTH:
                videoGridView.setVisibility(View.INVISIBLE);
                videoListView.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_GRID:
                videoGridView.setVisibility(View.VISIBLE);
                videoListView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void setupVideoLists(int typeId) {
        // Finds the current video's index first, so setSelection below scrolls to it.
        locateCurrentVideo(currentTab);
        videoListScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True whenever the last item is on screen, so it fires often. loadMoreVideos
                // throttles the calls. videoDetail must already be set, and it is, because this
                // method runs only after a detail has loaded.
                if (visibleItemCount + firstVisibleItem == totalItemCount) {
                    loadMoreVideos(videoDetail.data.detail.videoId);
                }
            }
        };
        switch (typeId) {
            case LAYOUT_LIST:
            case LAYOUT_BOTH:
                // A new adapter is built on each call over the shared videoList, so its selection
                // and download state start over.
                videoListAdapter = new PlayerVideoListAdapter(getActivity(), typeId, videoList);
                videoListView.setAdapter(videoListAdapter);
                videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // In play mode the row is highlighted at once and the detail load waits
                        // 500 ms. position is final so the delayed runnable reads the right item.
                        if (videoListAdapter.getSelectionMode() == 0) {
                            currentVideoIndex = position;
                            videoListAdapter.setSelectedPosition(position);
                            playerHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadVideoDetail(videoList.data.get(position).videoId);
                                }

                            }, 500);

                        } else if (videoListAdapter.getSelectionMode() == 1) {
                            toggleDownloadSelection(videoListAdapter, position);
                        }
                    }
                });
                videoListView.setOnScrollListener(videoListScrollListener);
                videoListView.setSelection(currentVideoIndex);
                break;
            case LAYOUT_GRID:
                videoGridAdapter = new PlayerVideoListAdapter(getActivity(), typeId, videoList);
                videoGridView.setAdapter(videoGridAdapter);
                videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (videoGridAdapter.getSelectionMode() == 0) {
                            currentVideoIndex = position;
                            videoGridAdapter.setSelectedPosition(position);
                            // The grid loads the new detail at once, with no delay. Unlike the
                            // list, the grid is not scrolled to the current item.
                            loadVideoDetail(videoList.data.get(position).videoId);
                        } else if (videoGridAdapter.getSelectionMode() == 1) {
                            toggleDownloadSelection(videoGridAdapter, position);
                        }
                    }
                });
                videoGridView.setOnScrollListener(videoListScrollListener);
                break;
        }
        refreshSelection(currentTab, typeId);
    }

    protected void toggleDownloadSelection(DownloadAdapter adapter, int position) {
        // Positions already in getSelectedIds are left alone. Others flip between included and
        // excluded, and enqueueDownloads downloads the excluded positions, so excludeItem marks an
        // item for download.
        if (!adapter.getSelectedIds().contains(position)) {
            if (adapter.getExcludedIds().contains(position)) {
                adapter.includeItem(position);
            } else {
                adapter.excludeItem(position);
            }
        }
        updateDownloadButton(adapter);
    }

    public void updateDownloadButton(DownloadAdapter adapter) {
        // The button is enabled while at least one item is marked. The label is "离线缓存" followed by
        // the count, so three marked items read "离线缓存3".
        if (adapter.getExcludedIds().size() > 0) {
            setDownloadEnabled(true);
        } else {
            setDownloadEnabled(false);
        }
        downloadText.setText("离线缓存" + adapter.getExcludedIds().size());
    }

    private void setDownloadEnabled(boolean enabled) {
        if (enabled) {
            downloadButtonLayout.setClickable(true);
            downloadButtonLayout.setBackgroundResource(R.drawable.shape_download_btn_bg_pressed);
            downloadText.setTextColor(Color.parseColor("#ffffff"));
            downloadIcon.setImageResource(R.drawable.player_download_icon_clickable);
        } else {
            downloadButtonLayout.setClickable(false);
            downloadButtonLayout.setBackgroundResource(R.drawable.shape_download_btn_bg_invalid);
            downloadText.setTextColor(Color.parseColor("#888888"));
            downloadIcon.setImageResource(R.drawable.player_download_icon_not_clickable);
            // Disabling also resets the label to a count of 0, which covers the cancel path that
            // calls this directly.
            downloadText.setText("离线缓存" + 0);
        }
    }

    private void refreshSelection(int currentTabMode, int curTypeId) {
        // Only the list and related tabs keep a highlight, and other tab values change nothing.
        // Within the list tab, typeId picks the grid or list adapter as updateListVisibility does.
        if (currentTabMode == TAB_LIST) {
            switch (curTypeId) {
                case LAYOUT_LIST:
                case LAYOUT_BOTH:
                    if (videoListAdapter != null) {
                        videoListAdapter.setSelectedPosition(currentVideoIndex);
                    }
                    break;
                case LAYOUT_GRID:
                    if (videoGridAdapter != null) {
                        videoGridAdapter.setSelectedPosition(currentVideoIndex);
                    }
                    break;
            }
        } else if (currentTabMode == TAB_RELATED) {
            if (relatedAdapter != null) {
                relatedAdapter.setSelectedPosition(currentVideoIndex);
            }
        }
    }

    private void locateCurrentVideo(int currentTabMode) {
        if (videoDetail != null) {
            if (currentTabMode == TAB_LIST && videoList != null) {
                // A linear search in which the last matching entry wins. With no match the index
                // stays -1.
                currentVideoIndex = -1;
                for (int i = 0; i < videoList.data.size(); i++) {
                    if (videoDetail.data.detail.videoId == videoList.data.get(i).videoId) {
                        currentVideoIndex = i;
                    }
                }
                refreshSelection(TAB_LIST, videoDetail.data.detail.typeId);
            } else if (currentTabMode == TAB_RELATED && relatedVideoList != null) {
                // Related videos are searched the same way, so the index is relative to
                // relatedVideoList while that tab is showing.
                currentVideoIndex = -1;
                for (int i = 0; i < relatedVideoList.data.size(); i++) {
                    if (videoDetail.data.detail.videoId == relatedVideoList.data.get(i).videoId) {
                        currentVideoIndex = i;
                    }
                }
                // The type id is not read in the TAB_RELATED branch.
                refreshSelection(TAB_RELATED, 0);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {

        private int tabIndex;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            videoListTab.setTextColor(getResources().getColor(R.color.video_list_title_text_gray));
            relatedTab.setTextColor(getResources().getColor(R.color.video_list_title_text_gray));
            commentTab.setTextColor(getResources().getColor(R.color.video_list_title_text_gray));
            downloadTab.setTextColor(getResources().getColor(R.color.video_list_title_text_gray));
            // Slides the indicator from the old tab to the new one, assuming every tab is as wide
            // as videoListTab. With 200-pixel tabs, going from tab 0 to tab 2 moves it from 0 to
            // 400.
            Animation animation = AnimationUtil.createTranslateAnimation(currentTab * videoListTab.getWidth(), tabIndex * videoListTab.getWidth(), 0, 0, null);
            // setFillAfter keeps the indicator at its new place after the animation, because only
            // the animation moves it.
            animation.setFillAfter(true);
            titleLocationIcon.startAnimation(animation);
            // currentTab is updated before anything else reads it, so playNext and
            // downloadSelected follow the new tab from now on.
            currentTab = tabIndex;
            locateCurrentVideo(tabIndex);
            // All three panels are hidden and then the chosen one is shown. Tab 3 only recolours
            // its label and shows no panel.
            videoListContainer.setVisibility(View.INVISIBLE);
            relatedListView.setVisibility(View.INVISIBLE);
            commentContainer.setVisibility(View.INVISIBLE);
            switch (tabIndex) {
                // Both list tabs show the download bar. The button count is refreshed from that
                // tab's adapter, and the grid adapter is taken when both exist.
                case TAB_LIST:
                    downloadsContainer.setVisibility(View.VISIBLE);
                    // Re-applies the current download mode so the newly visible adapter matches
                    // the shared selection bar.
                    setAdapterMode(downloadSelectMode);
                    if (videoGridAdapter != null) {
                        updateDownloadButton(videoGridAdapter);
                    } else if (videoListAdapter != null) {
                        updateDownloadButton(videoListAdapter);
                    }
                    videoListTab.setTextColor(getResources().getColor(R.color.main_orange));
                    videoListContainer.setVisibility(View.VISIBLE);
                    break;
                case TAB_RELATED:
                    downloadsContainer.setVisibility(View.VISIBLE);
                    setAdapterMode(downloadSelectMode);
                    if (relatedAdapter != null) {
                        updateDownloadButton(relatedAdapter);
                    }
                    relatedTab.setTextColor(getResources().getColor(R.color.main_orange));
                    relatedListView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The first visit to the comment tab stores the guide flag and hides the badge
                    // for good.
                    if (!PreferenceUtil.getBoolean(GUIDE_SHOW_NEW_COMMENT)) {
                        PreferenceUtil.putBoolean(GUIDE_SHOW_NEW_COMMENT, true);
                        newCommentBadge.setVisibility(View.INVISIBLE);
                    }
                    // The comment tab hides the download bar but still syncs the related adapter's
                    // mode and count.
                    downloadsContainer.setVisibility(View.GONE);
                    setAdapterMode(downloadSelectMode);
                    if (relatedAdapter != null) {
                        updateDownloadButton(relatedAdapter);
                    }
                    commentTab.setTextColor(getResources().getColor(R.color.main_orange));
                    commentContainer.setVisibility(View.VISIBLE);
                    // Opening the comment tab always reloads page 1.
                    loadComments(videoId, false);
                    break;
                case 3:
                    downloadTab.setTextColor(getResources().getColor(R.color.main_orange));
                    break;
            }
        }
    }

    private void bindTabClicks() {
        // Tabs 0 to 2 get listeners here. The download tab view gets no click listener in this
        // method.
        videoListTab.setOnClickListener(new TabClickListener(TAB_LIST));
        relatedTab.setOnClickListener(new TabClickListener(TAB_RELATED));
        commentTab.setOnClickListener(new TabClickListener(2));
        toDownloadButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enters selection mode. The entry panel slides down by its own height while the
                // action panel slides up, and each panel's visibility is set only when its
                // animation ends.
                downloadSelectMode = 1;
                setAdapterMode(downloadSelectMode);
                toDownloadPanel.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, 0, toDownloadPanel.getHeight(), 200, new AnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        toDownloadPanel.setVisibility(View.INVISIBLE);
                    }
                }));
                downloadPanel.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, downloadPanel.getHeight(), 0, 200, new AnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        downloadPanel.setVisibility(View.VISIBLE);
                    }
                }));

            }
        });
        downloadCancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves selection mode, disables the download button and reverses the two panel
                // slides.
                downloadSelectMode = 0;
                setAdapterMode(downloadSelectMode);
                setDownloadEnabled(false);
                downloadPanel.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, 0, downloadPanel.getHeight(), 200, new AnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        downloadPanel.setVisibility(View.INVISIBLE);
                    }
                }));
                toDownloadPanel.startAnimation(AnimationUtil.createTranslateAnimation(0, 0, toDownloadPanel.getHeight(), 0, 200, new AnimationUtil.AnimationCallback() {

                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        toDownloadPanel.setVisibility(View.VISIBLE);
                    }
                }));
            }
        });
        downloadButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On mobile data a confirmation dialog comes first unless the "unwifi_download"
                // preference is true. Otherwise the download starts with unwifi false.
                if (NetworkUtil.isMobileDataAvailable() && !PreferenceUtil.getBoolean("unwifi_download", false)) {
                    showDownloadWarning();
                } else {
                    downloadSelected(false);
                }
            }
        });
    }

    private void setAdapterMode(int mode) {
        // At most one of the two list adapters is switched per call: the grid one if it exists and
        // differs, otherwise the list one. The related adapter is checked on its own, even when no
        // detail has loaded.
        if (videoDetail != null) {
            if (videoGridAdapter != null && mode != videoGridAdapter.getSelectionMode()) {
                videoGridAdapter.setSelectionMode(mode);
            } else if (videoListAdapter != null && mode != videoListAdapter.getSelectionMode()) {
                videoListAdapter.setSelectionMode(mode);
            }
        }
        if (relatedAdapter != null && mode != relatedAdapter.getSelectionMode()) {
            relatedAdapter.setSelectionMode(mode);
        }
    }

    private void bindShareButtons() {
        // The same share and favourite logic is bound again for the full-screen controller in
        // setupFullController.
        bindShareMenu(shareButton, shareItemLayout, shareTencentLayout, shareWeiboLayout);
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFavorite(v);
            }
        });
    }

    private void toggleFavorite(final View view) {
        // Does nothing until a detail has loaded. Logged-in users toggle on the server, using the
        // detail's favorite flag (0 or 1), while guests toggle a local FavoriteHistoryCache entry.
        if (videoDetail != null) {
            if (AppInfoUtil.isUserLoggedIn()) {
                // The button is disabled until the request finishes or 800 ms pass, whichever
                // comes first. This blocks double taps that would send two opposite requests.
                view.setClickable(false);
                playerHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 800);
                ParamsBuilder params = new ParamsBuilder();
                params.put(PARAM_VIDEO_ID, videoDetail.data.detail.videoId);
                // favorite == 0 means add, and any other value means remove. The flag and icon
                // change only on err_code 200.
                if (videoDetail.data.detail.favorite == 0) {
                    JsonRequest.getJson("/user/addFavorite", params.addCommonParams(), EmptyEntity.class, new EntityCallback() {

                        @Override
                        public void onSuccess(JsonEntity result) {
                            EmptyEntity entity = (EmptyEntity) result;
                            if (entity.err_code == 200) {
                                ToastUtil.showSuccessToast("已添加收藏");
                                videoDetail.data.detail.favorite = 1;
                                setFavoriteIcon(1);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            view.setClickable(true);
                        }
                    });
                    // Analytics is logged when the request is sent, not when it succeeds.
                    AnalyticsUtil.logFavorite(getActivity());
                } else {
                    JsonRequest.getJson("/user/removeFavorite", params.addCommonParams(), EmptyEntity.class, new EntityCallback() {

                        @Override
                        public void onSuccess(JsonEntity result) {
                            EmptyEntity entity = (EmptyEntity) result;
                            if (entity.err_code == 200) {
                                ToastUtil.showSuccessToast("已取消收藏");
                                videoDetail.data.detail.favorite = 0;
                                setFavoriteIcon(0);
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            view.setClickable(true);
                        }
                    });
                    AnalyticsUtil.logUnfavorite(getActivity());
                }
            } else {
                // The guest entry is built from the current detail, and FavoriteHistoryCache
                // decides whether it already exists.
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
                    if (vodPlayer != null) {
                        vodPlayer.reportEvent("COLLECTIOIN");
                    }
                }
            }
        }
    }

    private void refreshFavoriteState() {
        if (videoDetail != null) {
            // Logged-in state comes from the server's favorite flag, and guest state from the
            // local cache by videoId.
            if (AppInfoUtil.isUserLoggedIn()) {
                setFavoriteIcon(videoDetail.data.detail.favorite);
            } else {
                setFavoriteIcon(FavoriteHistoryCache.isFavoriteById(videoDetail.data.detail.videoId) ? 1 : 0);
            }
        }
    }

    private void setFavoriteIcon(int kind) {
        // 1 shows the filled icon and any other value the outline selector. Both the normal and
        // full-screen buttons are updated together.
        if (kind == 1) {
            favoriteButton.setImageResource(R.drawable.player_favorite_pressed);
            favoriteButtonFull.setImageResource(R.drawable.player_favorite_pressed);
        } else {
            favoriteButton.setImageResource(R.drawable.selector_player_favorite);
            favoriteButtonFull.setImageResource(R.drawable.selector_player_favorite);
        }
    }

    /**
     * Used for both the normal and the full-screen controls, so each share panel toggles on its
     * own.
     */
    private void bindShareMenu(final ImageView button, final View shareItem, final View shareTencent, final View shareWeibo) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visibility changes only when the fade ends, so a second tap during the fade
                // still sees the old state and starts the same fade again.
                if (shareItem.getVisibility() == View.VISIBLE) {
                    button.setImageResource(R.drawable.player_share_normal);
                    shareItem.startAnimation(AnimationUtil.createAlphaAnimation(1, 0, new AnimationUtil.AnimationCallback() {

                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            shareItem.setVisibility(View.INVISIBLE);
                        }
                    }));
                } else {
                    button.setImageResource(R.drawable.player_share_pressed);
                    shareItem.startAnimation(AnimationUtil.createAlphaAnimation(0, 1, new AnimationUtil.AnimationCallback() {

                        @Override
                        public void onAnimationEnd() {
                            super.onAnimationEnd();
                            shareItem.setVisibility(View.VISIBLE);
                        }
                    }));
                }

            }
        });
        shareTencent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.TENCENT);

            }
        });
        shareWeibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.SINA);

            }
        });
    }

    private void share(SHARE_MEDIA platform) {

        try {
            // Sharing needs a loaded detail. The post uses the detail image and a text made of the
            // name, a fixed tag and pcUrl.
            if (videoDetail != null) {
                videoPlayerActivity.socialService.setShareMedia(new UMImage(videoPlayerActivity, videoDetail.data.detail.image));
                videoPlayerActivity.socialService.setShareContent(videoDetail.data.detail.name + " (分享自 @示例视频) " + videoDetail.data.detail.pcUrl);
                videoPlayerActivity.socialService.postShare(getActivity(), platform, new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {
                        // Playback is started again when the share flow begins.
                        imgoPlayer.start();
                        Toast.makeText(getActivity(), "开始分享.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                        // Only status 200 counts as success. That shows the toast and reports a
                        // SHARE event to vodPlayer if there is one.
                        if (stCode == 200) {
                            Toast.makeText(getActivity(), "分享成功.", Toast.LENGTH_SHORT).show();
                            if (vodPlayer != null) {
                                vodPlayer.reportEvent("SHARE");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取播放地址
    private void selectAndFetchUrl(List<PlayerVideoDetail.VideoUrlInfo> urlInfos, boolean isChangeDefinition) {
        // Every content fetch starts by leaving ad mode, so completion and error callbacks treat
        // the next stream as content.
        resetPlayer();
        // With no sources there is a toast and an error report with code "02.300001", and nothing
        // plays.
        if (urlInfos == null || urlInfos.size() == 0) {
            ToastUtil.showShortToast("获取播放地址失败");
            ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
            errorBuilder.addErrorCode("02.300001").addErrorDesc("empty request play url").addErrorDetail("videoId", videoDetail.data.detail.videoId)
                    .addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data));
            StatisticsUtil.postErrorStatistics(errorBuilder.build());
            return;
        }
        // A source whose definition equals the preferred one is taken at once. Otherwise the
        // highest one is used when the preference is above all of them, and the lowest one when it
        // is not. For example, a preference of 3 with [1, 2] picks 2, and a preference of 0 with
        // [1, 2] picks 1.
        preferredDefinition = AppInfoUtil.getVideoDefinition();
        currentUrlInfo = null;
        int maxDefinition = 0;
        int minDefinition = Integer.MAX_VALUE;
        int maxDefinitionIndex = 0;
        int minDefinitionIndex = 0;
        for (int i = 0; i < urlInfos.size(); i++) {
            PlayerVideoDetail.VideoUrlInfo urlInfo = urlInfos.get(i);
            if (urlInfo.definition == preferredDefinition) {
                currentUrlInfo = urlInfo;
                break;
            }
            if (urlInfo.definition > maxDefinition) {
                maxDefinition = urlInfo.definition;
                maxDefinitionIndex = i;
            }
            if (urlInfo.definition < minDefinition) {
                minDefinition = urlInfo.definition;
                minDefinitionIndex = i;
            }
        }
        if (currentUrlInfo == null) {
            // The max and min indices start at 0, so the first source is the fallback when no
            // definition beats those starting values.
            if (preferredDefinition > maxDefinition) {
                currentUrlInfo = urlInfos.get(maxDefinitionIndex);
            } else {
                currentUrlInfo = urlInfos.get(minDefinitionIndex);
            }
        }
        if (normalDefinitionText != null) {
            normalDefinitionText.setText(currentUrlInfo.name);
        }
        if (fullDefinitionText != null) {
            fullDefinitionText.setText(currentUrlInfo.name);
        }
        // A chosen source with no URL is reported like an empty list, and nothing plays.
        if (currentUrlInfo.url == null || currentUrlInfo.url.equals("")) {
            ToastUtil.showErrorToast("获取播放地址失败");
            ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
            errorBuilder.addErrorCode("02.300001").addErrorDesc("Empty request play URL").addErrorDetail("videoId", videoDetail.data.detail.videoId)
                    .addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data));
            StatisticsUtil.postErrorStatistics(errorBuilder.build());
            return;
        }
        // The source URL returns a small document, and its status, info and isothercdn fields give
        // the real stream address.
        HttpHelper.get(currentUrlInfo.url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    responseText = responseString;
                    // extractJson keeps only the first text that matches the
                    // status…info…isothercdn object pattern, so anything around it is dropped
                    // before parsing. If there is no match, the whole body is parsed.
                    String splitedResponse = extractJson(responseString);
                    if (!splitedResponse.equals(responseText)) {
                        responseText = responseText + "\n splited String: " + splitedResponse;
                    }
                    try {
                        PlayerVideoUrl playerVideoUrl = JSON.parseObject(splitedResponse, PlayerVideoUrl.class);
                        if (playerVideoUrl.status.equals("ok")) {
                            // A replay overlay left from an earlier error or end is removed before
                            // the new stream starts.
                            if (imgoPlayer.indexOfChild(replayView) != -1) {
                                imgoPlayer.removeView(replayView);
                            }

                            String playUrl = playerVideoUrl.info;
                            // With p2p on, a task is created for this stream and the URL handed to
                            // the player is the one returned by preparePlayVideo.
                            if (p2pDownloader != null) {
                                p2pDownloader.createP2pVideoTask(playUrl, playerVideoUrl.isothercdn, String.valueOf(videoDetail.data.detail.videoId));
                                playUrl = p2pDownloader.preparePlayVideo(playUrl, playerVideoUrl.isothercdn, String.valueOf(videoDetail.data.detail.videoId));
                            }
                            Logger.debug("p2pflow", "getUrlAndPlay startPlayer url : " + playUrl);
                            imgoPlayer.play(videoDetail.data.detail.name, playUrl, String.valueOf(videoDetail.data.detail.videoId), firstPlay);
                            if (firstPlay) {
                                firstPlay = false;
                            }
                            // The play event records the address from the response, not the
                            // p2p-rewritten one, and starts from any saved breakpoint.
                            videoPlayEvent = VideoPlayEvent.create(playerVideoUrl.info, String.valueOf(videoDetail.data.detail.videoId), String.valueOf(preferredDefinition));
                            startVideoPlayEvent(String.valueOf(videoDetail.data.detail.videoId));

                            // startPlayer is passed the videoId field and the response's info
                            // address, and replaces the tracker for the new stream.
                            startPlayer(playerVideoUrl.info, videoDetail.data.detail.name, String.valueOf(videoId), videoDetail.data.detail.typeName);// 开始播放事件
                        } else {
                            ToastUtil.showErrorToast("播放失败");
                            reportError("02.200003", statusCode, "cdn info error", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showErrorToast("获取播放地址失败");
                        reportError("02.200002", statusCode, "json parsing error", e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showShortToast("获取播放地址失败");
                ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
                // Status 0 is reported as "02.200005". Any other status is appended to "02.200",
                // so 404 becomes "02.200404".
                if (statusCode == 0) { // Can't connect to server
                    errorBuilder.addErrorCode("02." + "200005").addErrorDesc("Network is unreachable");
                } else {
                    errorBuilder.addErrorCode("02." + "200" + statusCode).addErrorDesc("HTTP status error");
                }
                errorBuilder.addErrorDetail("videoId", videoDetail.data.detail.videoId).addErrorDetail("httpCode", statusCode).addErrorDetail("response", responseString)
                        .addErrorDetail("url", currentUrlInfo.url).addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data)).addErrorMessage(throwable);
                StatisticsUtil.postErrorStatistics(errorBuilder.build());
            }

            private String extractJson(String responseString) {
                Pattern r = Pattern.compile("\\{\"status\".+\"info\".+\"isothercdn\".+\"\\}");
                Matcher m = r.matcher(responseString);
                if (m.find()) {
                    return m.group();
                }
                return responseString;
            }
        });
    }

    /**
     * Reads videoDetail and currentUrlInfo, so it is called only after a source has been chosen.
     * The response is taken from responseText, which holds the last play-URL response.
     */
    private void reportError(String errorCode, int httpCode, String errorDesc, Throwable e) {
        ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
        errorBuilder.addErrorCode(errorCode).addErrorDesc(errorDesc).addErrorDetail("videoId", videoDetail.data.detail.videoId).addErrorDetail("httpCode", httpCode)
                .addErrorDetail("url", currentUrlInfo.url).addErrorDetail("response", responseText).addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data));
        if (e != null) {
            errorBuilder.addErrorMessage(e);
        }
        StatisticsUtil.postErrorStatistics(errorBuilder.build());
    }

    // 取新url播放
    private void changeDefinitionAndPlay() {
        // Used by the definition rows to switch streams mid-video. Unlike selectAndFetchUrl it
        // does not reset the player, strip the response, create a p2p task or start a new play
        // event or tracker, and it plays with firstPlay false.
        if (normalDefinitionText != null) {
            normalDefinitionText.setText(currentUrlInfo.name);
        }
        if (fullDefinitionText != null) {
            fullDefinitionText.setText(currentUrlInfo.name);
        }
        if (currentUrlInfo.url == null || currentUrlInfo.url.equals("")) {
            ToastUtil.showErrorToast("获取播放地址失败");
            ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
            errorBuilder.addErrorCode("02.300001").addErrorDesc("Empty request play URL").addErrorDetail("videoId", videoDetail.data.detail.videoId)
                    .addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data));
            StatisticsUtil.postErrorStatistics(errorBuilder.build());
            return;
        }
        HttpHelper.get(currentUrlInfo.url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    if (responseString != null) {
                        PlayerVideoUrl playerVideoUrl = JSON.parseObject(responseString, PlayerVideoUrl.class);
                        if (playerVideoUrl.status.equals("ok")) {
                            if (imgoPlayer.indexOfChild(replayView) != -1) {
                                imgoPlayer.removeView(replayView);
                            }

                            String playUrl = playerVideoUrl.info;
                            if (p2pDownloader != null) {
                                // The p2p manager only rewrites the URL here, without creating a
                                // new task.
                                playUrl = p2pDownloader.preparePlayVideoUrl(playUrl, playerVideoUrl.isothercdn);
                            }
                            Logger.debug("p2pflow", "changeDefinitionAndPlay startPlayer url :" + playUrl);
                            imgoPlayer.play(videoDetail.data.detail.name, playUrl, String.valueOf(videoDetail.data.detail.videoId), false);
                        } else {
                            ToastUtil.showErrorToast("播放失败");
                            reportError("02.200003", statusCode, "cdn info error", null);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showErrorToast("获取播放地址失败");
                    reportError("02.200002", statusCode, "json parsing error", e);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showShortToast("获取播放地址失败");
                ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
                if (statusCode == 0) { // Can't connect to server
                    errorBuilder.addErrorCode("02." + "200005").addErrorDesc("Network is unreachable");
                } else {
                    errorBuilder.addErrorCode("02." + "200" + statusCode).addErrorDesc("HTTP status error");
                }
                errorBuilder.addErrorDetail("videoId", videoDetail.data.detail.videoId).addErrorDetail("httpCode", statusCode).addErrorDetail("response", responseString)
                        .addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data)).addErrorMessage(throwable);
                StatisticsUtil.postErrorStatistics(errorBuilder.build());
            }
        });
    }

    // 取出更多清晰度的定义
    protected void refreshNormalDefinitionLayout() {
        Logger.info("playerflow", "=====in  refreshNormalChangeDefinitionLayout ==");
        try {
            // Rebuilds the rows from videoDetail.data.videoSources each time and marks the one
            // whose definition matches currentUrlInfo. Any exception, such as missing sources,
            // leaves the list partly built and is only printed.
            normalDefinitionLayout.removeAllViews();
            for (final PlayerVideoDetail.VideoUrlInfo info : videoDetail.data.videoSources) {
                final TextView definitionView = (TextView) View.inflate(getActivity(), R.layout.player_change_definition_item, null);
                definitionView.setText(info.name);
                if (currentUrlInfo != null) {
                    if (info.definition == currentUrlInfo.definition) {
                        definitionView.setSelected(true);
                    }
                }

                definitionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A click makes this source current, fetches and plays it, then syncs the
                        // selected state of both panels by display name.
                        currentUrlInfo = info;
                        changeDefinitionAndPlay();
                        updateDefinitionSelection(definitionView.getText().toString());
                    }
                });
                normalDefinitionLayout.addView(definitionView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as refreshNormalDefinitionLayout, for the full-screen controller's panel.
     */
    protected void refreshFullDefinitionLayout() {
        Logger.info("playerflow", "=====in  refreshNormalChangeDefinitionLayout ==");
        try {
            fullDefinitionLayout.removeAllViews();
            for (final PlayerVideoDetail.VideoUrlInfo info : videoDetail.data.videoSources) {
                final TextView definitionView = (TextView) View.inflate(getActivity(), R.layout.player_change_definition_item, null);
                definitionView.setText(info.name);
                if (currentUrlInfo != null) {
                    if (info.definition == currentUrlInfo.definition) {
                        definitionView.setSelected(true);
                    }
                }

                definitionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        currentUrlInfo = info;
                        changeDefinitionAndPlay();
                        updateDefinitionSelection(definitionView.getText().toString());
                    }
                });
                fullDefinitionLayout.addView(definitionView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDefinitionSelection(String selectedDefinition) {
        // Rows are matched by their text, so two sources with the same name would both show as
        // selected.
        for (int i = 0; i < normalDefinitionLayout.getChildCount(); i++) {
            TextView def = (TextView) normalDefinitionLayout.getChildAt(i).findViewById(R.id.tvDefinition);
            if (def.getText().equals(selectedDefinition)) {
                def.setSelected(true);
            } else {
                def.setSelected(false);
            }
        }
        for (int i = 0; i < fullDefinitionLayout.getChildCount(); i++) {
            TextView def = (TextView) fullDefinitionLayout.getChildAt(i).findViewById(R.id.tvDefinition);
            if (def.getText().equals(selectedDefinition)) {
                def.setSelected(true);
            } else {
                def.setSelected(false);
            }
        }
        if (selectedDefinition.equals("流畅") || selectedDefinition.equals("标清") || !selectedDefinition.equals("超清")) {
        }
    }

    /**
     * Called for each new content URL. An earlier vodPlayer gets restart() before it is replaced, as in
     * onDestroy. needResume is then set true.
     */
    private void startPlayer(String url, String title, String videoId, String typeName) {
        Logger.info("playerflow", "====start  player======");
        if (vodPlayer != null) {
            Logger.info("playerflow", "====endPlay==");
            vodPlayer.restart();
        }
        // The VideoInfo fields hold what is passed here: campaignId the title, creativeId the
        // stream URL, category the URL's host, clickPath the type name. The remaining fields get
        // an app label, the version name and the current network type.
        com.b.a.info.VideoInfo videoInfo = new com.b.a.info.VideoInfo(videoId);
        videoInfo.campaignId = title;
        videoInfo.trackingPath = "";
        videoInfo.creativeId = url;
        videoInfo.category = extractHostFromUrl(url);
        Logger.info("vodtrack", "video url:" + url);
        videoInfo.clickPath = typeName;
        videoInfo.url = "ImgoTVHD_Android";
        videoInfo.image = AppInfoUtil.getVersionName();
        videoInfo.cover = PadApplication.networkType;
        // This fragment is passed as the PositionPlayback, so the tracker reads its
        // getCurrentPosition, getDuration and getPosition.
        vodPlayer = playerSdk.createVodTracker(videoInfo, this);
        Logger.info("playerflow", "====newVodPlay");
        if (vodPlayer != null) {
            vodPlayer.start();
            needResume = true;
            Logger.info("playerflow", "====beginPerparing");
        }
    }

    private String extractHostFromUrl(String originUrl) {
        int schemeEnd = originUrl.indexOf("://");
        String urlNoPrefix = schemeEnd >= 0 ? originUrl.substring(schemeEnd + 3) : originUrl;
        int pathStart = urlNoPrefix.indexOf("/");
        String originIp = pathStart >= 0 ? urlNoPrefix.substring(0, pathStart) : urlNoPrefix;
        return originIp;
    }

    private void startVideoPlayEvent(String videoId) {
        // A saved breakpoint is in milliseconds, so 125400 starts the event at 125 seconds. With
        // no record it starts at 0. videoPlayEvent must already be set.
        BreakPointInfo breakPointInfo = PlayerUtil.getRecord(String.valueOf(videoId));
        if (breakPointInfo != null) {
            videoPlayEvent.start(breakPointInfo.getPos() / 1000);
            Logger.debug("videoPlayEvent", "start:" + breakPointInfo.getPos() / 1000);
        } else {
            videoPlayEvent.start(0);
            Logger.debug("videoPlayEvent", "start:" + 0);
        }
    }

    private void setupPlayer() {
        // The replay overlay is shown after a content end, a play error or a lost network. Its
        // button retries the ad if one was playing, and otherwise fetches the content again from
        // sourceDetail.
        replayView = View.inflate(videoPlayerActivity, R.layout.player_replay_view, null);
        replayView.findViewById(R.id.llDoubleClickGestureView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoDetail != null) {
                }
                if (NetworkUtil.isNetworkConnected()) {
                    if (adPlaying) {
                        loadAd();
                    } else {
                        selectAndFetchUrl(sourceDetail.data.videoSources, true);
                    }
                    imgoPlayer.removeView(replayView);
                } else {
                    ToastUtil.showShortToast("网络连接不可用");
                }
            }
        });
        // The player size has to be set before setupLoadingView, which sizes its icon from the
        // player's width.
        resizePlayer();
        PlayerUtil.setEnabled(true);
        imgoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Each prepare, of an ad or of content, restarts the heartbeat chain. Pending
                // heartbeats are removed first so only one chain runs.
                imgoPlayer.start();
                playerHandler.removeMessages(MSG_HEARTBEAT);
                Message msg = Message.obtain();
                msg.what = MSG_HEARTBEAT;
                playerHandler.sendMessage(msg);
                // For an ad, the cover is added, the countdown starts and any position saved in
                // onPause is restored. Impressions are reported and the loading view is turned off
                // so it does not cover the ad.
                if (adPlaying) {
                    if (adReady) {
                        imgoPlayer.addOverlayView(adCoverView);
                    }
                    if (imgoPlayer.isPlaying()) {
                        adCountDown.start();
                        if (resumePosition != 0) {
                            imgoPlayer.seekTo(resumePosition);
                            resumePosition = 0;
                        }
                    }
                    vastAdController.processImpressions();
                    imgoPlayer.setLoadingEnabled(false);
                } else {
                    // For content, firstBuffer makes the next buffering start count as the initial
                    // buffer. The tracker gets the duration in seconds and is told playback has
                    // started, and needResume keeps onPlay from sending a second "playing".
                    AnalyticsUtil.logVideoView(getActivity(), videoDetail.data.detail.typeName);
                    firstBuffer = true;
                    com.b.a.info.VideoState videoState = new com.b.a.info.VideoState();
                    videoState.duration = imgoPlayer.getDuration() / 1000;
                    if (vodPlayer != null) {
                        Logger.info("playerflow", "====endPerparing2");
                        vodPlayer.applyState(true, videoState);
                        needResume = true;
                        vodPlayer.cancel("playing");
                        Logger.info("playerflow", "==onPrepared==:PLAYING  ");
                    }
                    if (p2pDownloader != null) {
                        p2pDownloader.setVideoDuration(imgoPlayer.getDuration() / 1000);
                    }
                }
            }
        });
        imgoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // When an ad creative ends, the next one plays with useSystemPlayer false. When
                // content ends, playNext runs first, then the heartbeat, watch record and play
                // event for the video that ended are flushed.
                if (adPlaying) {
                    adCountDown.stop();
                    playAd(false);
                } else {
                    playNext();
                    sendHeartbeat();
                    saveWatchRecord();
                    closePlayEvent();
                }
            }
        });
        imgoPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                // After a seek inside an ad, the countdown is recomputed from the new position.
                if (adPlaying) {
                    updateAdCountDown();
                }

            }
        });
        imgoPlayer.setFullscreenListener(new ImgoPlayer.FullscreenListener() {

            @Override
            public void onFullscreenChanged(boolean toFullscreen) {
                // Entering full screen flushes the heartbeat, record and play event. Leaving full
                // screen does nothing here.
                if (toFullscreen) {
                    sendHeartbeat();
                    saveWatchRecord();
                    closePlayEvent();
                }
            }
        });
        imgoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Without a network only the replay overlay is shown, and no statistics are
                // posted.
                if (!NetworkUtil.isNetworkConnected()) {
                    imgoPlayer.addOverlayView(replayView);
                } else {
                    int iCurPosition = 0;
                    try {
                        // The position may be unreadable in the error state, and it then stays 0.
                        iCurPosition = mp.getCurrentPosition();
                    } catch (Exception e) {
                    }

                    if (adPlaying) {
                        adCountDown.stop();
                        vastAdController.processErrors();
                        // The countdown loses the unplayed part of the failed creative. A
                        // 15-second creative failing at 6000 ms takes 15 − 6 = 9 seconds off
                        // before the next creative plays on the system player.
                        adCountDown.reduceSeconds(vastResult.getCurrentAd().getCreative().getDuration() - iCurPosition / 1000);
                        playAd(true);
                    } else {
                        // A content error shows the replay overlay and a toast, and posts an error
                        // report whose code is "02." followed by the player's what value.
                        imgoPlayer.addOverlayView(replayView);
                        ToastUtil.showShortToast(videoPlayerActivity, "播放失败");
                        StatisticsUtil.postErrorStatistics(new ImgoErrorStatisticsData.Builder()
                                .addErrorCode("02." + what)
                                .addErrorDesc("video_player_error")
                                .addErrorDetail("videoId", videoDetail.data.detail.videoId)
                                .addErrorDetail("curPosition", iCurPosition)
                                .addErrorDetail("response", responseText)
                                .addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data))
                                .build());
                    }
                }
                // Returning true marks the error as handled.
                return true;
            }
        });
        setupNormalController();
        setupFullController();
        final View bufferView = View.inflate(getActivity(), R.layout.player_bufferring_view, null);
        final TextView bufferringText = (TextView) bufferView.findViewById(R.id.tvBufferringText);
        AnimationUtil.startSpinning(bufferView.findViewById(R.id.ivBufferringIcon));
        // The buffering text shows the percentage, so 42 displays as "正在加载...42%".
        imgoPlayer.setBufferingView(bufferView, new ImgoPlayer.BufferListener() {
            @Override
            public void onBufferProgress(int progress) {
                bufferringText.setText("正在加载..." + progress + "%");
            }
        });
        // Starts with the normal controller, and the orientation listener swaps in the full-screen
        // one in landscape.
        imgoPlayer.setController(normalScreenController);
        setupLoadingView();
        View gestureView = View.inflate(getActivity(), R.layout.player_gesture_view, null);
        final LinearLayout volumeGestureView = (LinearLayout) gestureView.findViewById(R.id.llVolumeGestureView);
        final VolumeGestureProgressBar bar = (VolumeGestureProgressBar) gestureView.findViewById(R.id.vpbVolumeProgress);
        doubleClickGestureLayout = (LinearLayout) gestureView.findViewById(R.id.llDoubleClickGestureView);
        // A 2-second fade. MSG_HIDE_GESTURE starts it and its end hides the overlay.
        gestureFadeAnimation = AnimationUtil.createAlphaAnimation(1, 0, 2000, new AnimationUtil.AnimationCallback() {

            @Override
            public void onAnimationEnd() {
                super.onAnimationEnd();
                doubleClickGestureLayout.setVisibility(View.INVISIBLE);
            }
        });
        final TextView playPauseGestureText = (TextView) gestureView.findViewById(R.id.tvDoubleClickText);
        final ImageView playPauseGestureIcon = (ImageView) gestureView.findViewById(R.id.ivGesturePlayPauseIcon);
        imgoPlayer.addCustomView(gestureView);
        imgoPlayer.setSeekEnabled(true);
        imgoPlayer.setVolumeListener(new ImgoPlayer.GestureListener() {
            @Override
            public void onGestureStart() {
                // Each fade starts only from the opposite state, so repeated gesture calls do not
                // start it again.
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

            @Override
            public void onGestureProgress(int progress) {
                // Gesture progress is 0 to 100 and the bar takes 0 to 1, so 40 sets 0.4.
                bar.setProgress(progress / 100.0f);
            }
        }, 0.0f, 1.0f);
        imgoPlayer.setDoubleTapListener(new ImgoPlayer.DoubleTapListener() {
            @Override
            public void onDoubleTap() {
                // Flagged before toggling, so the pause or play listener that follows shows the
                // gesture overlay.
                gestureTriggered = true;
                Logger.debug("player", "player double clicked");
                // A tap before the player is prepared only sets the flag.
                if (imgoPlayer.isInPlaybackState()) {
                    if (imgoPlayer.isPlaying()) {
                        imgoPlayer.pause();
                    } else {
                        imgoPlayer.start();
                    }
                }
            }
        });
        imgoPlayer.setZoomListener(new ImgoPlayer.ZoomListener() {
            @Override
            public void onZoomOut() {
                // Spreading enters full screen unless already there. Closing leaves it only if in it.
                if (!imgoPlayer.isFullScreen()) {
                    imgoPlayer.toggleFullScreen();
                }
            }

            @Override
            public void onZoomIn() {
                if (imgoPlayer.isFullScreen()) {
                    imgoPlayer.toggleFullScreen();
                }
            }
        });
        imgoPlayer.setPauseListener(new OnPauseListener() {

            @Override
            public void onPause() {
                if (!adPlaying) {
                    // gestureTriggered is set by a double tap or by touch-down on either
                    // play/pause icon. Only then does the gesture overlay show, so pauses from
                    // onPause do not show it. A pause from a gesture also shows the banner
                    // ad; onPlay closes it.
                    if (gestureTriggered) {
                        doubleClickGestureLayout.setVisibility(View.VISIBLE);
                        // The overlay shows now. MSG_HIDE_GESTURE starts the 2 s fade 100 ms
                        // later, and the end of the fade hides the overlay.
                        playerHandler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE, 100);
                        playPauseGestureText.setText("暂停");
                        playPauseGestureIcon.setImageResource(R.drawable.ic_player_pause);
                        gestureTriggered = false;
                        // The banner ad is shown over the player only for a pause from a gesture.
                        // onPlay closes it.
                        if (vastBanner != null) {
                            imgoPlayer.addOverlayView(vastBanner);
                            vastBanner.show();
                        }
                    }
                    // Only the icon of the controller in use is switched.
                    if (imgoPlayer.isFullScreen()) {
                        fullPlayPauseIcon.setImageResource(R.drawable.selector_player_play_icon);
                    } else {
                        normalPlayPauseIcon.setImageResource(R.drawable.selector_player_play_small);
                    }
                    // The play event records the pause in whole seconds, for example 95300 ms as
                    // 95.
                    videoPlayEvent.pause(imgoPlayer.getCurrentPosition() / 1000);
                    if (vodPlayer != null) {
                        // needResume false makes the next onPlay send "playing" to the tracker.
                        vodPlayer.cancel("paused");
                        Logger.info("playerflow", "====:PAUSED");
                        needResume = false;
                    }
                    Logger.debug("videoPlayEvent", "pause:" + imgoPlayer.getCurrentPosition() / 1000);
                }
            }
        });

        imgoPlayer.setPlayListener(new OnPlayListener() {

            @Override
            public void onPlay() {
                // Ad playback is skipped, so neither overlays nor statistics change while an ad
                // plays.
                if (!adPlaying) {
                    if (vastBanner != null) {
                        vastBanner.close();
                    }
                    if (gestureTriggered) {
                        doubleClickGestureLayout.setVisibility(View.VISIBLE);
                        playerHandler.sendEmptyMessageDelayed(MSG_HIDE_GESTURE, 100);
                        playPauseGestureText.setText("播放");
                        playPauseGestureIcon.setImageResource(R.drawable.ic_player_play);
                        gestureTriggered = false;
                    }
                    if (imgoPlayer.isFullScreen()) {
                        fullPlayPauseIcon.setImageResource(R.drawable.selector_player_pause_icon);
                    } else {
                        normalPlayPauseIcon.setImageResource(R.drawable.selector_player_pause_small);
                    }
                    videoPlayEvent.play(imgoPlayer.getCurrentPosition() / 1000);
                    Logger.debug("videoPlayEvent", "play:" + imgoPlayer.getCurrentPosition() / 1000);
                    // Right after prepare, needResume is true and onPrepared has already sent
                    // "playing", so only a resume after a pause sends it here. The flag is cleared
                    // either way.
                    if (vodPlayer != null && !needResume) {
                        vodPlayer.cancel("playing");
                        Logger.info("playerflow", "===onStart=:PLAYING");
                    }
                    if (needResume) {
                        needResume = false;
                    }
                }
            }
        });

        imgoPlayer.setPlayerListener(new ImgoPlayer.PlayerStateListener() {
            @Override
            public void onBufferingProgress(int progress) {
            }

            @Override
            public void onBufferingStart() {
                // During an ad, buffering pauses the countdown and nothing is recorded.
                if (adPlaying) {
                    adCountDown.stop();
                } else if (firstBuffer) {
                    videoPlayEvent.buffer(imgoPlayer.getCurrentPosition() / 1000, VideoPlayEvent.T_BUFFER_START);
                    Logger.debug("videoPlayEvent", "begin first buffer:" + imgoPlayer.getCurrentPosition() / 1000);
                    firstBuffer = false;
                } else {
                    if (seeking) {
                        videoPlayEvent.buffer(imgoPlayer.getCurrentPosition() / 1000, VideoPlayEvent.T_BUFFER_DRAG);
                        seeking = false;
                        Logger.debug("videoPlayEvent", "begin drag buffer:" + imgoPlayer.getCurrentPosition() / 1000);
                    } else {
                        videoPlayEvent.buffer(imgoPlayer.getCurrentPosition() / 1000, VideoPlayEvent.T_BUFFER_NORMAL);
                        Logger.debug("videoPlayEvent", "begin normal buffer:" + imgoPlayer.getCurrentPosition() / 1000);
                    }
                    if (vodPlayer != null) {
                        Logger.info("playerflow", "====  BUFFERING");
                        vodPlayer.cancel("buffering");
                    }
                }
            }

            @Override
            public void onBufferingEnd() {
                // The ad countdown resumes only if the ad is actually playing again.
                if (adPlaying) {
                    if (imgoPlayer.isPlaying()) {
                        adCountDown.resume();
                    }
                } else {
                    // The buffer end is recorded for every content buffer, but the tracker hears
                    // "playing" only while the player is playing.
                    videoPlayEvent.bufferComplete(imgoPlayer.getCurrentPosition() / 1000);
                    if (vodPlayer != null && imgoPlayer.isPlaying()) {
                        Logger.info("playerflow", "==onEndBuffer==  PLAYING");
                        vodPlayer.cancel("playing");
                    }
                }
            }
        });
        imgoPlayer.setControlListener(new ImgoPlayer.ControlListener() {
            @Override
            public void onSlideVisibilityChanged(boolean isVisible) {

            }

            @Override
            public void onSlideStateChanged(boolean pressed) {

                // Pressing the slider starts a drag in the play event and tells the tracker
                // "seeking". seeking marks the next buffer as a drag buffer.
                videoPlayEvent.beginDrag(imgoPlayer.getCurrentPosition() / 1000);

                if (vodPlayer != null) {
                    Logger.info("playerflow", "====:SEEKING");
                    vodPlayer.cancel("seeking");
                }
                Logger.debug("videoPlayEvent", "beginDrag:" + imgoPlayer.getCurrentPosition() / 1000);
                seeking = true;
            }

            @Override
            public void onSlideProgress(boolean pressed, int progress) {

            }
        });
        imgoPlayer.setOrientationListener(new ImgoPlayer.OrientationListener() {
            @Override
            public void onOrientationChanged(boolean toLandscape) {
                // The loading icon keeps its picture's aspect ratio. In landscape it is 3/5 of the
                // screen width at 1384:324, so 1920 gives 1152 × 269. In portrait it is half the
                // player width at 888:225, so a 896-pixel player gives 448 × 113.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingGestureIcon.getLayoutParams();
                if (toLandscape) {
                    DisplayMetrics dm = new DisplayMetrics();
                    videoPlayerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    lp.width = dm.widthPixels * 3 / 5;
                    lp.height = lp.width * 324 / 1384;
                    loadingGestureIcon.setLayoutParams(lp);
                    loadingGestureIcon.setImageResource(R.drawable.player_loading_gesture_large);
                    // Landscape hides the title bar, uses the full-screen controller and lets the
                    // banner span the whole screen. Portrait restores the title, the normal
                    // controller and a banner limit of 70 % of the screen width.
                    titleLayout.setVisibility(View.GONE);
                    imgoPlayer.setController(fullScreenController);
                    if (vastBanner != null) {
                        vastBanner.setAdMaxWidth(DisplayUtil.getScreenWidth());
                    }
                } else {
                    lp.width = imgoPlayer.getLayoutParams().width / 2;
                    lp.height = lp.width * 225 / 888;
                    loadingGestureIcon.setLayoutParams(lp);
                    loadingGestureIcon.setImageResource(R.drawable.player_loading_gesture);
                    titleLayout.setVisibility(View.VISIBLE);
                    imgoPlayer.setController(normalScreenController);
                    if (vastBanner != null) {
                        vastBanner.setAdMaxWidth(DisplayUtil.getScreenWidth() * 7 / 10);
                    }
                }
                // A banner that is showing is shown again so it uses the new width limit.
                if (vastBanner != null && vastBanner.isShowing()) {
                    vastBanner.show();
                }
            }
        });
    }

    private void setupLoadingView() {
        loadingView = View.inflate(getActivity(), R.layout.player_loading_view, null);
        AnimationUtil.startSpinning(loadingView.findViewById(R.id.ivLoadingIcon));
        loadingGestureIcon = (ImageView) loadingView.findViewById(R.id.ivLoadingGesture);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingGestureIcon.getLayoutParams();
        // Same portrait sizing as the orientation listener, so it needs the player size set by
        // resizePlayer.
        lp.width = imgoPlayer.getLayoutParams().width / 2;
        lp.height = lp.width * 225 / 888;
        loadingGestureIcon.setLayoutParams(lp);
        // The VIP prompt lives inside the loading view, so loadVideoSource depends on this having
        // run.
        vipLayout = (RelativeLayout) loadingView.findViewById(R.id.rlVipLayout);
        vipButton = (Button) loadingView.findViewById(R.id.btnVip);
        imgoPlayer.setLoadingView(loadingView);
    }

    protected void playNext() {
        Logger.info("playerflow", "=====in =playNext");
        // On the list or related tab, the next item of that tab's list is loaded. Index 4 of 6
        // loads index 5, and an index of -1 (current video not found) loads index 0. Other tabs do
        // nothing.
        if (currentTab == TAB_LIST) {
            if (videoList != null && videoList.data.size() > 0) {
                if (currentVideoIndex < videoList.data.size() - 1) {
                    loadVideoDetail(videoList.data.get(++currentVideoIndex).videoId);
                } else if (imgoPlayer.isCompleted()) {
                    imgoPlayer.addOverlayView(replayView);
                    if (vodPlayer != null) {
                        Logger.info("playerflow", "====:STOPPED");
                        vodPlayer.cancel("stopped");
                    }
                } else {
                    ToastUtil.showShortToast(getActivity(), "已经到最后一个啦");
                }
            } else if (imgoPlayer.isCompleted()) {
                imgoPlayer.addOverlayView(replayView);
            }
        } else if (currentTab == TAB_RELATED) {
            if (relatedVideoList != null && relatedVideoList.data.size() > 0) {
                if (currentVideoIndex < relatedVideoList.data.size() - 1) {
                    loadVideoDetail(relatedVideoList.data.get(++currentVideoIndex).videoId);
                } else if (imgoPlayer.isCompleted()) {
                    imgoPlayer.addOverlayView(replayView);
                    if (vodPlayer != null) {
                        Logger.info("playerflow", "====:STOPPED");
                        vodPlayer.cancel("stopped");
                    }
                } else {
                    ToastUtil.showShortToast(getActivity(), "已经到最后一个啦");
                }
            } else if (imgoPlayer.isCompleted()) {
                imgoPlayer.addOverlayView(replayView);
            }
        }
    }

    private void resizePlayer() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgoPlayer.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The player takes 70 % of the screen width at 16:9. A 2048-pixel screen gives 1433 × 806.
        lp.width = (int) (dm.widthPixels * 0.7);
        lp.height = lp.width * 9 / 16;
        imgoPlayer.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving flushes the current video as its end does: heartbeat, local record, play event.
        sendHeartbeat();
        saveWatchRecord();
        closePlayEvent();
        // Stops the 60-second heartbeat chain so PlayerHandler does not keep firing after the
        // fragment is gone.
        playerHandler.removeMessages(MSG_HEARTBEAT);
        imgoPlayer.destroy();
        // Restores the volume if the ad mute button muted it.
        if (volumeBeforeAd != 0) {
            AppInfoUtil.setVolume(volumeBeforeAd);
        }
        // The tracker is told to restart only for content, not when leaving during an ad.
        if (vodPlayer != null && !adPlaying) {
            Logger.info("playerflow", "=====endPlay");
            vodPlayer.restart();
        }
        // Matches the single registration made by the VIP button.
        if (vipReceiver != null && receiverRegistered) {
            getActivity().unregisterReceiver(vipReceiver);
        }
        if (p2pDownloader != null) {
            p2pDownloader.unInitP2p();
            p2pDownloader = null;
        }
    }

    private void saveWatchRecord() {
        // Only guests keep a local record, and nothing is saved during an ad. A finished video
        // records its full time, a started one its position in seconds (95300 ms gives 95), and
        // position 0 leaves watchTime unset.
        if (!adPlaying) {
            if (videoDetail != null) {
                if (!AppInfoUtil.isUserLoggedIn()) {
                    PlayRecord record = new PlayRecord();
                    record.time = videoDetail.data.detail.time;
                    record.createTime = System.currentTimeMillis();
                    record.title = videoDetail.data.detail.name;
                    record.videoId = videoDetail.data.detail.videoId;
                    if (imgoPlayer.isCompleted()) {
                        record.watchTime = videoDetail.data.detail.time;
                    } else if (imgoPlayer.getCurrentPosition() != 0) {
                        record.watchTime = imgoPlayer.getCurrentPosition() / 1000;
                    }
                    FavoriteHistoryCache.addPlayRecord(record);
                }
            }
        }
    }

    private void closePlayEvent() {
        // Needs a play event and a detail. A finished video closes at its full time and a started
        // one at its position in seconds. At position 0 nothing is posted.
        if (!adPlaying && videoPlayEvent != null && videoDetail != null) {
            if (imgoPlayer.isCompleted()) {
                videoPlayEvent.close(videoDetail.data.detail.time);
                Logger.debug("videoPlayEvent", "close completion" + videoDetail.data.detail.time);
                StatisticsUtil.postVodStatistics(videoPlayEvent);
            } else if (imgoPlayer.getCurrentPosition() != 0) {
                videoPlayEvent.close(imgoPlayer.getCurrentPosition() / 1000);
                Logger.debug("videoPlayEvent", "close not completion" + imgoPlayer.getCurrentPosition() / 1000);
                StatisticsUtil.postVodStatistics(videoPlayEvent);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The network listener is registered on every resume and removed in onPause, so only one
        // is active.
        NetworkUtil.registerNetworkListener(getActivity(), new NetworkUtil.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(int networkType) {
                if (p2pDownloader != null) {
                    p2pDownloader.enableUpload();
                }
                // Mobile, with "remind_play" on (its default is true), opens the no-Wi-Fi dialog.
                // None shows the disconnected toast. Every change first re-enables p2p upload.
                if (PreferenceUtil.getBoolean("remind_play", true) && networkType == NetworkUtil.NetworkChangeListener.TYPE_MOBILE) {
                    showWifiWarning();
                }
                if (networkType == NetworkUtil.NetworkChangeListener.TYPE_NONE) {
                    ToastUtil.showErrorToast("网络连接已断开");
                }
            }
        });
        // On return, a prepared player resumes. During an ad the countdown resumes; otherwise
        // vodPlayer gets setMuted(true). onPause does the reverse.
        if (imgoPlayer.isInPlaybackState()) {
            imgoPlayer.start();
        }
        // During an ad the countdown resumes only once the player is back in a playback state. Any
        // position saved in onPause is applied on the next prepare.
        if (adPlaying && vastResult != null && adCountDown != null) {
            if (resumePosition != 0 && imgoPlayer.isInPlaybackState()) {
            }
            if (imgoPlayer.isInPlaybackState()) {
                adCountDown.resume();
            }
        } else {
            if (vodPlayer != null) {
                Logger.info("playerflow", "====:visibility true");
                vodPlayer.setMuted(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here fires the pause listener for content. gestureTriggered is not set, so the
        // gesture overlay stays hidden.
        imgoPlayer.pause();
        NetworkUtil.unregisterNetworkListener(getActivity());

        // During an ad the countdown stops and the ad position is saved in milliseconds.
        if (adPlaying && adCountDown != null) {
            adCountDown.stop();
            resumePosition = imgoPlayer.getCurrentPosition();
        } else if (vodPlayer != null) {
            Logger.info("playerflow", "====:visibility false");
            vodPlayer.setMuted(false);
        }
    }

    private void showWifiWarning() {
        // p2p transfers are saved and paused while the user decides. Cancel closes the activity,
        // and continue restores them and resumes the ad countdown.
        if (p2pDownloader != null) {
            p2pDownloader.saveTasksStatus();
            p2pDownloader.pauseAllTasks();
        }

        new AlertDialog.Builder(getActivity()).setMessage(R.string.player_play_without_wifi).setNegativeButton("取消播放", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        }).setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (p2pDownloader != null) {
                    p2pDownloader.resetStatusAndStart();
                }

                dialog.dismiss();
                if (adCountDown != null) {
                    adCountDown.resume();
                }
            }
        }).create().show();
    }

    private void showDownloadWarning() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.player_download_without_wifi).setNegativeButton("取消缓存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel leaves selection mode through the cancel control, which also disables the
                // download button.
                downloadCancelLayout.performClick();
            }
        }).setPositiveButton("继续缓存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Continue starts the download with unwifi true.
                downloadSelected(true);
            }
        }).create().show();
    }

    private void downloadSelected(boolean unwifi) {
        // The list tab downloads from the grid adapter for typeId 1 and from the list adapter
        // otherwise. The related tab uses its own adapter, and other tabs download nothing.
        // Selection mode is left afterwards in every case once a detail is loaded.
        if (videoDetail != null) {
            if (currentTab == TAB_LIST) {
                if (videoList == null) {
                    return;
                }
                enqueueDownloads(videoDetail.data.detail.typeId == LAYOUT_GRID ? videoGridAdapter : videoListAdapter, videoList, unwifi);
            } else if (currentTab == TAB_RELATED && relatedAdapter != null && relatedVideoList != null) {
                enqueueDownloads(relatedAdapter, relatedVideoList, unwifi);
            }
            downloadCancelLayout.performClick();
        }

    }

    @SuppressLint("NewApi")
    private void enqueueDownloads(DownloadAdapter adapter, PlayerVideoList videoList, boolean unwifi) {
        if (adapter == null || videoList == null) {
            return;
        }
        // Each marked position indexes into the given list, so the adapter and list must hold the
        // same order.
        for (Integer pos : adapter.getExcludedIds()) {
            PlayerVideoList.Data data = videoList.data.get(pos);
            DownloadInfo info = new DownloadInfo();
            info.setVideoId(data.videoId);
            info.setImage(data.image);
            if (videoDetail != null) {
                // Grid items are named by name and list items by desc, and without a detail the
                // name is used.
                if (videoDetail.data.detail.typeId == LAYOUT_GRID) {
                    info.setName(data.name);
                } else {
                    info.setName(data.desc);
                }
            } else {
                info.setName(data.name);
            }
            info.setUrl(data.downloadUrl);
            // Each task starts with status 2.
            info.setStatus(2);
            // Files go to the app's external Movies directory as <videoId>.mp4, so videoId 123
            // gives .../123.mp4. Without mounted storage that item is skipped with a toast, and
            // each queued item shows its own toast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = videoPlayerActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + data.videoId + ".mp4";
                info.setFilePath(path);
                Logger.debug("-------download path", path);
                DownloadManager.addTask(info, unwifi);
                ToastUtil.showSuccessToast("已加入离线列表");
            } else {
                ToastUtil.showErrorToast("未找到SD卡");
            }
        }
        // Logs how many items were marked whenever storage is mounted or emulated, even if some
        // items were skipped.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment.isExternalStorageEmulated()) {
            AnalyticsUtil.logDownload(getActivity(), String.valueOf(adapter.getExcludedIds().size()));
            Logger.debug("UmengEvent", "download:" + String.valueOf(adapter.getExcludedIds().size()));
        }
    }

    private void setupNormalController() {
        View normalController = View.inflate(getActivity(), R.layout.player_normal_screen_controller, null);
        normalScreenController = new SimplePlayerControlPanel(getActivity(), normalController);
        normalPlayPauseIcon = (ImageView) normalController.findViewById(R.id.ivPlayerPauseNormal);
        // Touch-down only flags gestureTriggered. Returning false lets the control panel still
        // handle the tap that toggles playback.
        normalPlayPauseIcon.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.debug("player", "player pause clicked");
                    gestureTriggered = true;
                }
                return false;
            }

        });
        // The normal panel has no title view, so 0 is passed for it.
        normalScreenController.bindControlIds(0, R.id.sbProgressNormal, R.id.tvDurationNormal, R.id.tvCurrentPositionNormal, R.id.ivPlayerPauseNormal);
        normalScreenController.setFullScreenButtonId(R.id.ivToFullScreen);
        // The icon is set from the toggle's playing flag. The pause and play listeners set the
        // same icons again when the player state changes.
        normalScreenController.setPlayToggleListener(new SimplePlayerControlPanel.OnPlayToggleListener() {

            @Override
            public void onPlayToggle(boolean playing) {
                if (playing) {
                    normalPlayPauseIcon.setImageResource(R.drawable.selector_player_play_small);
                } else {
                    normalPlayPauseIcon.setImageResource(R.drawable.selector_player_pause_small);
                }
            }
        });

        // for definition
        normalDefinitionLayout = (LinearLayout) normalController.findViewById(R.id.llChangeDefinitionLayout);
        normalDefinitionText = (TextView) normalController.findViewById(R.id.tvDefinition);
        // Opens or closes the definition list, and the panel visibility listener below closes it
        // when the controls hide.
        normalController.findViewById(R.id.rlChangeDefinition).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (normalDefinitionLayout.getVisibility() == View.VISIBLE) {
                    normalDefinitionLayout.setVisibility(View.GONE);
                } else {
                    normalDefinitionLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        normalScreenController.setPanelVisibilityListener(new SimplePlayerControlPanel.OnPanelVisibilityListener() {

            @Override
            public void onPanelVisibility(boolean isVisible) {
                if (!isVisible) {
                    normalDefinitionLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void setupFullController() {
        View fullController = View.inflate(getActivity(), R.layout.player_fullscreen_controller, null);
        fullScreenController = new SimplePlayerControlPanel(getActivity(), fullController);
        fullPlayPauseIcon = (ImageView) fullController.findViewById(R.id.ivPlayPause);
        final View volumeContainer = fullController.findViewById(R.id.flVolumeContainer);
        // The full-screen controller has its own share menu bound the same way as the normal one.
        bindShareMenu((ImageView) fullController.findViewById(R.id.ivPlayerShare), fullController.findViewById(R.id.llShareItem), fullController.findViewById(R.id.llShareTencent),
                fullController.findViewById(R.id.llShareWeibo));
        // setFavoriteIcon updates this button too, so it must exist before any detail loads.
        favoriteButtonFull = (ImageView) fullController.findViewById(R.id.ivPlayerFavorite);
        favoriteButtonFull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFavorite(v);
            }
        });

        fullController.findViewById(R.id.ivPlayerBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        fullController.findViewById(R.id.ivNext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same order as content completion: start the next video, then flush the
                // heartbeat, record and play event of the current one. When a playing video was
                // switched, the detail load has already saved the record and closed the event.
                boolean wasPlaying = imgoPlayer.isPlaying();
                // wasPlaying is read before playNext, because loadVideoDetail itself flushes a
                // playing video.
                playNext();
                sendHeartbeat();
                if (!wasPlaying || imgoPlayer.isPlaying()) {
                    saveWatchRecord();
                    closePlayEvent();
                }
            }
        });
        fullController.findViewById(R.id.ivVolumeIcon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the volume slider, and the panel visibility listener hides it with the
                // controls.
                volumeContainer.setVisibility(View.VISIBLE);
            }
        });
        fullPlayPauseIcon.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.debug("player", "player pause clicked");
                    gestureTriggered = true;
                }
                return false;
            }

        });

        // Both panels bind the same duration and position ids, each inside its own inflated
        // layout.
        fullScreenController.bindControlIds(R.id.tvVideoName, R.id.sbProgress, R.id.tvDurationNormal, R.id.tvCurrentPositionNormal, R.id.ivPlayPause);
        fullScreenController.setFullScreenButtonId(R.id.ivToNormalScreen);
        fullScreenController.setVolumeBarId(R.id.vsbVolume);
        fullScreenController.setPlayToggleListener(new SimplePlayerControlPanel.OnPlayToggleListener() {

            @Override
            public void onPlayToggle(boolean playing) {
                if (playing) {
                    fullPlayPauseIcon.setImageResource(R.drawable.selector_player_play_icon);
                } else {
                    fullPlayPauseIcon.setImageResource(R.drawable.selector_player_pause_icon);
                }
            }
        });
        fullScreenController.setPanelVisibilityListener(new SimplePlayerControlPanel.OnPanelVisibilityListener() {

            @Override
            public void onPanelVisibility(boolean isVisible) {
                if (!isVisible) {
                    volumeContainer.setVisibility(View.INVISIBLE);
                    fullDefinitionLayout.setVisibility(View.GONE);
                }
            }
        });

        fullDefinitionLayout = (LinearLayout) fullController.findViewById(R.id.llFullChangeDefinitionLayout);
        fullDefinitionText = (TextView) fullController.findViewById(R.id.tvFullDefinition);
        fullController.findViewById(R.id.rlFullChangeDefinition).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fullDefinitionLayout.getVisibility() == View.VISIBLE) {
                    fullDefinitionLayout.setVisibility(View.GONE);
                } else {
                    fullDefinitionLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void sendHeartbeat() {// 心跳包
        // Only for logged-in users, with a loaded detail and no ad. A finished video sends its
        // full time with isEnd 1, otherwise the position in seconds with isEnd 0. No callback is
        // given.
        if (!adPlaying) {
            if (videoDetail != null) {
                if (AppInfoUtil.isUserLoggedIn()) {
                    ParamsBuilder params = new ParamsBuilder();
                    params.put(PARAM_VIDEO_ID, videoDetail.data.detail.videoId);
                    Logger.debug("heartBeat", "" + videoDetail.data.detail.videoId);
                    int time;
                    if (imgoPlayer.isCompleted()) {
                        time = videoDetail.data.detail.time;
                    } else {
                        time = imgoPlayer.getCurrentPosition() / 1000;
                    }
                    Logger.debug("heartBeat", "time:" + time);
                    params.put(PARAM_PLAY_TIME, time);
                    int isEnd = 0;
                    if (imgoPlayer.isCompleted()) {
                        isEnd = 1;
                    }
                    Logger.debug("heartBeat", "isEnd:" + isEnd);
                    params.put(PARAM_IS_END, isEnd);
                    JsonRequest.getJson("/user/heartbeat", params.addCommonParams(), EmptyEntity.class, null);
                }
            }
        }
    }

    private void loadAd() {
        // When an ad is already in progress, as with a retry from the replay overlay, the rest of
        // the current creative is taken off the countdown and the next creative plays on the
        // system player. No new ad request is made.
        if (adPlaying && vastResult != null && adCountDown != null) {
            adCountDown.reduceSeconds(vastResult.getCurrentAd().getCreative().getDuration());
            playAd(true);

        } else {
            AdLoadListener adLoadListener = new AdLoadListener() {

                @Override
                public void onAdLoaded(VastAd vastAd) {
                    // The loaded ad is stored before the cover is built, because setupAdCover
                    // reads its duration.
                    vastResult = vastAd;
                    setupAdCover();
                    // When the ad has details, the content URL is fetched while the ad plays, so
                    // playAd can start the content without waiting.
                    if (vastAd.getAdDetails().size() > 0) {
                        loadPlayUrlInfo(videoDetail.data.videoSources);
                    }
                    if (p2pDownloader != null) {
                        p2pDownloader.createP2pAdTasks(vastAd);
                    }
                    // The first creative plays with firstPlay as the system-player flag. adReady
                    // is set after it, so the cover is added on the prepare that follows.
                    playAd(firstPlay);
                    adReady = true;
                }

                @Override
                public void onAdError(int errorCode, String errorMessage, Throwable throwable, String requestUrl, String responseText) {
                    // Errors with codes 100001, 100007 and 100005 are not reported, and all others
                    // are. In every case the content then plays without an ad.
                    if (errorCode != 100001 && errorCode != 100007 && errorCode != 100005) {
                        StatisticsUtil.postErrorStatistics(new ImgoErrorStatisticsData.Builder()
                                .addErrorCode("08." + errorCode)
                                .addErrorDesc(errorMessage)
                                .addErrorMessage(throwable)
                                .addErrorDetail("param", requestUrl)
                                .addErrorDetail("response", responseText)
                                .build());
                    }
                    selectAndFetchUrl(sourceDetail.data.videoSources, false);
                    refreshNormalDefinitionLayout();
                    refreshFullDefinitionLayout();
                }

                @Override
                public void onAdItem(AdItem moduleConfig) {

                }
            };
            vastAdController = new VastAdLoader(getActivity(), adLoadListener);
            // Requests the video ad with two fixed numeric ids, the detail's pcUrl and the ad
            // parameters from the detail.
            vastAdController.requestVideoAd(4620, 102815, videoDetail.data.detail.pcUrl, videoDetail.data.adParams);
        }
    }

    protected void setupAdCover() {
        // The cover views are inflated once and reused for later ads. The countdown total and tick
        // listener are reset for each ad.
        if (adCoverView == null || adCountDown == null) {
            adCoverView = View.inflate(getActivity(), R.layout.player_video_ad_cover_view, null);
            adCountDown = (CountDown) adCoverView.findViewById(R.id.adCountDown);
            adCountDown.setTextSize((int) DensityUtil.pxToSp(getActivity(), getResources().getDimensionPixelSize(R.dimen.font_30)));
            adVoiceIcon = (ImageView) adCoverView.findViewById(R.id.ivAdVoice);
            if (AppInfoUtil.isMuted()) {
                adVoiceIcon.setImageResource(R.drawable.ad_voice_close);
            }
            adVoiceIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unmuting restores the saved volume and clears it. Muting saves the volume
                    // that muteVolume returns, so resetPlayer and onDestroy can restore it.
                    if (AppInfoUtil.isMuted()) {
                        adVoiceIcon.setImageResource(R.drawable.ad_voice_open);
                        AppInfoUtil.setVolume(volumeBeforeAd);
                        volumeBeforeAd = 0;
                    } else {
                        adVoiceIcon.setImageResource(R.drawable.ad_voice_close);
                        volumeBeforeAd = AppInfoUtil.muteVolume();
                    }
                }
            });
            adDetailText = (TextView) adCoverView.findViewById(R.id.tvAdDetail);
            adDetailText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vastAdController.processClickEvent();
                }
            });
        }
        adCountDown.setSeconds(vastResult.getDuration());
        adCountDown.setListener(new CountDownListener() {

            @Override
            public void onTick() {
                // Ticks update the countdown only while the ad is actually playing and not
                // finished.
                if (imgoPlayer.isInPlaybackState() && imgoPlayer.isPlaying() && !imgoPlayer.isCompleted()) {
                    updateAdCountDown();
                }

            }
        });
        // The icon follows the device mute state, which may have changed since the last ad.
        if (AppInfoUtil.isMuted()) {
            adVoiceIcon.setImageResource(R.drawable.ad_voice_close);
        } else {
            adVoiceIcon.setImageResource(R.drawable.ad_voice_open);
        }
        // The previous banner is closed and replaced for each ad result, sized to the player's
        // current width.
        if (vastBanner != null) {
            vastBanner.close();
            vastBanner = null;
        }
        vastBanner = new ImageAdView(getActivity());
        vastBanner.setAdMaxWidth(imgoPlayer.getWidth());
        vastBanner.setListener(new AdViewListener() {

            @Override
            public void onImageReady() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onAdShown() {

            }
        });
        vastBanner.bindAd(vastResult);

    }

    private void updateAdCountDown() {
        if (vastResult != null) {
            if (adCountDown != null) {
                // Remaining seconds are the creative's end position minus the playback position.
                // An end of 30 and a position of 12 seconds shows 18.
                int adDuration = vastResult.getEndPosition(vastResult.getCurrentAd().getCreative());
                int currentPos = imgoPlayer.getCurrentPosition() / 1000;
                adCountDown.setSeconds(adDuration - currentPos);
            }
        }
    }

    private void playAd(boolean useSystemPlayer) {
        // Without a network the replay overlay is shown, and its button later calls loadAd to
        // continue the ad.
        if (!NetworkUtil.isNetworkConnected()) {
            imgoPlayer.addOverlayView(replayView);
        } else {
            AdDetail adInfo = vastResult.getCurrentAd();
            if (adInfo != null) {
                // The first creative found, across the current ad and then the following ads, is
                // played and the method returns. adPlaying is set before play, so its prepare,
                // completion and error callbacks take the ad branches.
                do {
                    AdCreative adCreative = adInfo.nextCreative();
                    if (adCreative != null) {
                        adPlaying = true;
                        String adUrl = adCreative.getUrl();
                        if (p2pDownloader != null) {
                            adUrl = p2pDownloader.preparePlayAd(adUrl);
                        }
                        Logger.debug("p2pflow", "playAd startPlayer adurl : " + adUrl);
                        imgoPlayer.play("", adUrl, null, useSystemPlayer);
                        if (adDetailText != null) {
                            if (adCreative.isClickable()) {
                                adDetailText.setVisibility(View.VISIBLE);
                            } else {
                                adDetailText.setVisibility(View.GONE);
                            }
                        }
                        return;
                    }

                    adInfo = vastResult.nextAd();
                } while (adInfo != null);
                // When every creative has played, the prefetched URL is used if its status was
                // "ok". Otherwise the URL is fetched now, and the definition rows are then rebuilt
                // for the content.
                if (playUrlInfo != null && playUrlInfo.status.equals("ok")) {
                    playVideo(playUrlInfo, false);
                } else {
                    selectAndFetchUrl(videoDetail.data.videoSources, false);
                }
                refreshNormalDefinitionLayout();
                refreshFullDefinitionLayout();
            } else {
                // With no current ad the content starts the same way, but the definition rows are
                // left as they are.
                if (playUrlInfo != null && playUrlInfo.status.equals("ok")) {
                    playVideo(playUrlInfo, false);
                } else {
                    selectAndFetchUrl(videoDetail.data.videoSources, false);
                }
            }
        }
    }

    private void resetPlayer() {
        // Clears every ad effect on the player: the flag, the lock, the cover and the disabled
        // loading view. A volume muted by the ad is restored and forgotten.
        adPlaying = false;
        imgoPlayer.setLock(false);
        if (adCoverView != null && imgoPlayer.indexOfChild(adCoverView) != -1) {
            imgoPlayer.removeView(adCoverView);
        }
        imgoPlayer.setLoadingEnabled(true);
        imgoPlayer.showLoadingView();
        if (volumeBeforeAd != 0) {
            AppInfoUtil.setVolume(volumeBeforeAd);
            volumeBeforeAd = 0;
        }
    }

    public void onVolumeKey(int keyCode, KeyEvent event) {
        if (adVoiceIcon != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // The 10 ms delay lets the key's volume change take effect before the mute state
                // is read. The key event is not consumed here.
                playerHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (AppInfoUtil.isMuted()) {
                            adVoiceIcon.setImageResource(R.drawable.ad_voice_close);
                        } else {
                            adVoiceIcon.setImageResource(R.drawable.ad_voice_open);
                        }

                    }
                }, 10);
            }
        }
    }

    /**
     * getDuration() and getPosition() always return 0.
     */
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
        // The player's milliseconds are returned as seconds, so 12345 ms gives 12.345. It returns
        // 0 with no player or when reading fails.
        try {
            if (imgoPlayer != null) {
                return imgoPlayer.getCurrentPosition() / 1000.0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void loadPlayUrlInfo(List<PlayerVideoDetail.VideoUrlInfo> urlInfos) {
        // Chooses a source exactly as selectAndFetchUrl does, but only fetches and stores the
        // result in playUrlInfo and shows no toasts. It does not reset the player or start
        // playback, so it can run while the ad plays.
        Logger.debug("p2pflow", " VideoPlayerTabletFragment getPlayUrlInfo  ======");
        if (urlInfos == null || urlInfos.size() == 0) {
            ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
            errorBuilder.addErrorCode("02.300001").addErrorDesc("empty request play url").addErrorDetail("videoId", videoDetail.data.detail.videoId)
                    .addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data));
            StatisticsUtil.postErrorStatistics(errorBuilder.build());
            return;
        }
        preferredDefinition = AppInfoUtil.getVideoDefinition();
        currentUrlInfo = null;
        // Cleared before the fetch, so playAd falls back to selectAndFetchUrl if the ad ends
        // before this response arrives.
        playUrlInfo = null;
        int maxDefinition = 0;
        int minDefinition = Integer.MAX_VALUE;
        int maxDefinitionIndex = 0;
        int minDefinitionIndex = 0;
        for (int i = 0; i < urlInfos.size(); i++) {
            PlayerVideoDetail.VideoUrlInfo urlInfo = urlInfos.get(i);
            if (urlInfo.definition == preferredDefinition) {
                currentUrlInfo = urlInfo;
                break;
            }
            if (urlInfo.definition > maxDefinition) {
                maxDefinition = urlInfo.definition;
                maxDefinitionIndex = i;
            }
            if (urlInfo.definition < minDefinition) {
                minDefinition = urlInfo.definition;
                minDefinitionIndex = i;
            }
        }
        if (currentUrlInfo == null) {
            if (preferredDefinition > maxDefinition) {
                currentUrlInfo = urlInfos.get(maxDefinitionIndex);
            } else {
                currentUrlInfo = urlInfos.get(minDefinitionIndex);
            }
        }
        if (normalDefinitionText != null) {
            normalDefinitionText.setText(currentUrlInfo.name);
        }
        if (fullDefinitionText != null) {
            fullDefinitionText.setText(currentUrlInfo.name);
        }
        if (currentUrlInfo.url == null || currentUrlInfo.url.equals("")) {
            ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
            errorBuilder.addErrorCode("02.300001").addErrorDesc("Empty request play URL").addErrorDetail("videoId", videoDetail.data.detail.videoId)
                    .addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data));
            StatisticsUtil.postErrorStatistics(errorBuilder.build());
        } else {
            HttpHelper.get(currentUrlInfo.url, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (responseString != null) {
                        responseText = responseString;
                        String splitedResponse = extractJson(responseString);
                        if (!splitedResponse.equals(responseText)) {
                            responseText = responseText + "\n splited String: " + splitedResponse;
                        }
                        try {
                            playUrlInfo = JSON.parseObject(splitedResponse, PlayerVideoUrl.class);
                            if (playUrlInfo.status.equals("ok")) {
                                Logger.debug("p2pflow", "getPlayUrlInfo createP2pVideoTask ===");
                                if (p2pDownloader != null) {
                                    // The p2p task is created now, so playVideo only has to
                                    // prepare the URL when the ad ends.
                                    p2pDownloader.createP2pVideoTask(playUrlInfo.info, playUrlInfo.isothercdn, String.valueOf(videoDetail.data.detail.videoId));
                                }
                                Logger.debug("p2pflow", "=== getPlayUrlInfo createP2pVideoTask ");

                            } else {
                                reportError("02.200003", statusCode, "cdn info error", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportError("02.200002", statusCode, "json parsing error", e);
                        }
                    }
                }

                private String extractJson(String responseString) {
                    Pattern r = Pattern.compile("\\{\"status\".+\"info\".+\"isothercdn\".+\"\\}");
                    Matcher m = r.matcher(responseString);
                    if (m.find()) {
                        return m.group();
                    }
                    return responseString;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ImgoErrorStatisticsData.Builder errorBuilder = new ImgoErrorStatisticsData.Builder();
                    if (statusCode == 0) { // Can't connect to server
                        errorBuilder.addErrorCode("02." + "200005").addErrorDesc("Network is unreachable");
                    } else {
                        errorBuilder.addErrorCode("02." + "200" + statusCode).addErrorDesc("HTTP status error");
                    }
                    errorBuilder.addErrorDetail("videoId", videoDetail.data.detail.videoId).addErrorDetail("httpCode", statusCode).addErrorDetail("response", responseString)
                            .addErrorDetail("url", currentUrlInfo.url).addErrorDetail("videoInfo", JSON.toJSONString(videoDetail.data)).addErrorMessage(throwable);
                    StatisticsUtil.postErrorStatistics(errorBuilder.build());
                }
            });
        }
        Logger.debug("p2pflow", "====== VideoPlayerTabletFragment getPlayUrlInfo  ");
    }

    private void playVideo(PlayerVideoUrl playerVideoUrl, boolean useSystemPlayer) {
        Logger.debug("p2pflow", "VideoPlayerTabletFragment playVideo ======");
        // Leaves ad mode first, then starts the prefetched stream like selectAndFetchUrl does, and
        // also passes useSystemPlayer to the player.
        resetPlayer();
        if (playerVideoUrl.status.equals("ok")) {
            if (imgoPlayer.indexOfChild(replayView) != -1) {
                imgoPlayer.removeView(replayView);
            }
            String playUrl = playerVideoUrl.info;
            if (p2pDownloader != null) {
                playUrl = p2pDownloader.preparePlayVideo(playUrl, playerVideoUrl.isothercdn, String.valueOf(videoDetail.data.detail.videoId));
            }
            Logger.debug("p2pflow", "playVideo startPlayer url : " + playUrl);
            imgoPlayer.play(videoDetail.data.detail.name, playUrl, String.valueOf(videoDetail.data.detail.videoId), firstPlay, useSystemPlayer);
            if (firstPlay) {
                firstPlay = false;
            }
            videoPlayEvent = VideoPlayEvent.create(playerVideoUrl.info, String.valueOf(videoDetail.data.detail.videoId), String.valueOf(preferredDefinition));
            startVideoPlayEvent(String.valueOf(videoDetail.data.detail.videoId));

            startPlayer(playerVideoUrl.info, videoDetail.data.detail.name, String.valueOf(videoId), videoDetail.data.detail.typeName);// 开始播放事件
        } else {
            ToastUtil.showErrorToast("播放失败");
        }
        Logger.debug("p2pflow", " ====== VideoPlayerTabletFragment playVideo");
    }

    class VipAuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the detail for the broadcast's videoId extra, which defaults to 0 when it is
            // missing.
            if (intent.getAction().equals(VIP_AUTH_ACTION)) {
                Logger.debug(VideoPlayerTabletFragment.class, "---------" + intent.getIntExtra(PARAM_VIDEO_ID, 0));
                loadVideoDetail(intent.getIntExtra(PARAM_VIDEO_ID, 0));
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private class PlayerHandler extends Handler {
        private WeakReference<VideoPlayerTabletFragment> fragmentRef;

        public PlayerHandler(VideoPlayerTabletFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment has been collected are dropped.
            if (fragmentRef != null && fragmentRef.get() != null) {
                VideoPlayerTabletFragment fragment = fragmentRef.get();
                switch (msg.what) {
                    case MSG_HEARTBEAT:
                        if (fragment.videoDetail != null) {
                            fragment.sendHeartbeat();
                        }
                        // The heartbeat message reposts a copy every 60 seconds, even before a
                        // detail exists. The copy is needed because the handled message is
                        // recycled. The chain stops only when MSG_HEARTBEAT is removed, in
                        // onPrepared or onDestroy.
                        fragment.playerHandler.sendMessageDelayed(Message.obtain(msg), 60000L);
                        break;
                    case MSG_HIDE_GESTURE:
                        // Starts the 2-second fade, and its end callback hides the overlay.
                        fragment.doubleClickGestureLayout.startAnimation(fragment.gestureFadeAnimation);
                        break;
                    case MSG_SHOW_COMMENT_DIALOG: {
                        int commentId = msg.arg1;
                        int targetVideoId = msg.arg2;
                        String commentName = (String) msg.obj;
                        openCommentDialog(commentId, targetVideoId, commentName);
                        break;
                    }
                    // Opens the compose dialog. If getSource had answered 10007, the detail is
                    // reloaded now so the locked source is requested again.
                    case MSG_COMMIT_COMMENT: {
                        int commentId = msg.arg1;
                        int targetVideoId = msg.arg2;
                        String commentName = (String) msg.obj;
                        new CommitCommentDialog(getActivity(), R.style.popup_dialog, playerHandler, commentId, targetVideoId, commentName).show();
                        if (needLogin) {
                            loadVideoDetail(videoId);
                            needLogin = false;
                        }
                        break;
                    }
                    // Reloads page 1 of the comments for the current videoId, and loadVideoDetail
                    // reloads the whole current video.
                    case MSG_RELOAD_COMMENTS:
                        loadComments(videoId, false);
                        break;
                    case MSG_RELOAD_DETAIL:
                        loadVideoDetail(videoId);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
