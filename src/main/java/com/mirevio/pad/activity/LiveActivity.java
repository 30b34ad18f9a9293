/*
 * Drives the live-TV tab. Creating the content view binds the video player, four channel tabs with
 * their lists, a seven-day switcher and a channel info panel, then requests the live channel list.
 * Schedules are fetched per channel and weekday and kept in detailCache, so returning to a day
 * already loaded redraws from memory. That cache is emptied whenever the channel differs from
 * lastChannelId. Network replies come back through JsonCallback wrappers around small callback and
 * listener classes that are handed this activity. The video view is released in onStop.
 */
package com.mirevio.pad.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.account.TicketManager;
import com.mirevio.pad.adapter.ChannelAdapter;
import com.mirevio.pad.adapter.DetailAdapter;
import com.mirevio.pad.player.FullscreenController;
import com.mirevio.pad.player.MGVideoView;
import com.mirevio.pad.player.MediaController;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;
import com.mirevio.pad.util.PageCallback;
import com.mirevio.pad.util.PlayInfoLoader;
import com.mirevio.pad.widget.CustomListView;
import com.mirevio.pad.widget.FilterItem;
import com.mirevio.pad.widget.MulityButtonListView;
import com.mirevio.vo.GetLiveData;
import com.mirevio.vo.GetLiveDetailData;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class LiveActivity extends BaseCustomTabActivity {
	/**
	 * Static, so it switches logDebug output for every instance at once.
	 */
	private static boolean debugEnabled = true;
	LinearLayout infoLayout;
	private CustomListView listView;// 频道直播列表
	RelativeLayout controlBar;
	private LinearLayout weekBar;
	MulityButtonListView weekSwitcher;// 频道日期分类列表

	/**
	 * fetchPlayInfo picks its loading path by whether this is zero or not.
	 */
	int liveId;
	int currentWeek;
	/**
	 * Compared in loadChannelDay to decide whether detailCache still belongs to the current
	 * channel. It is also passed to PlayInfoLoader when liveId is zero.
	 */
	int lastChannelId;
	String liveTitle;
	long lastTime;
	int lastPosition;
	/**
	 * Keyed by weekday number 1 to 7, the values WeekItemListener is built with, and only ever
	 * holds days of one channel.
	 */
	SparseArray<GetLiveDetailData> detailCache = new SparseArray<GetLiveDetailData>();
	/**
	 * applyFavorites reads keys 1, 2 and 3 and calls getCount on each, so adapters must be stored
	 * under those keys before it runs.
	 */
	SparseArray<ChannelAdapter> adapterCache = new SparseArray<ChannelAdapter>();
	/**
	 * Holds four parallel lists of tab layouts, titles, icons and list views, matched by index 0
	 * to 3.
	 */
	ChannelViews channelViews;// 栏目的TAB和列表

	RelativeLayout playerContainer;
	MGVideoView videoView;
	MediaController mediaController;
	FullscreenController fullscreenController;

	ImageView logoView;
	TextView nameView;
	TextView infoView;
	String liveUrl;
	boolean isPlaying;
	boolean isFirstLoad = true;
	RelativeLayout loadingView;
	View placeholderView;
	int pendingTab;
	PageCallback callback;

	Handler handler = new LiveHandler(this);

	/**
	 * A channelId of 0 does nothing. Otherwise a cached day is shown at once, or else the day is
	 * requested and the reply goes to a DayCallback that knows the week. For example, channel 5
	 * and week 3 with week 3 cached calls showDetail straight away. This method never assigns
	 * lastChannelId, so the cache is cleared on every call until something else updates it.
	 */
	final void loadChannelDay(int channelId, int week) {
		if (channelId != 0) {
			if (channelId != lastChannelId) {
				detailCache.clear();
			}
			// The week button is highlighted here only when the requested day is already the
			// current one.
			if (week == currentWeek) {
				weekSwitcher.setCurrent(currentWeek);
			}
			if (detailCache.get(week) != null) {
				showDetail(detailCache.get(week));
			} else{
				logDebug("getChannelList getNewData");
				HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/GetLiveDetial_SD.aspx?ChannelId=" + channelId + "&Week=" + week + AppHelper.getCommonParams(this), null, new JsonCallback(this, new DayCallback(this, week), true));
			}
		}
	}

	private static void logDebug(String message) {
		if (debugEnabled) {
			AppHelper.log("PadClient:LiveActivity", message);
		}
	}

	/**
	 * Drops the old child views and builds a fresh DetailAdapter each time, so nothing from the
	 * previous day is reused.
	 */
	private void showDetail(GetLiveDetailData data) {
		listView.removeAllViews();
		DetailAdapter detailAdapter = new DetailAdapter(this, data.getData());
		listView.setAdapter(detailAdapter);
		listView.invalidate();
	}

	/**
	 * Makes the player visible and hands it the stream. Starting playback is left to the
	 * PreparedListener set afterwards.
	 */
	private void playUrl(String url) {
		playerContainer.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(url));
		videoView.setOnPreparedListener(new PreparedListener(this));
	}

	final void loadFavorites() {
		HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/FavoriteList_Live.aspx?ticket=" + TicketManager.getTicket(this) + AppHelper.getCommonParams(this), null, new JsonCallback(this, new FavoriteCallback(this), false));
	}

	/**
	 * Runs in two passes over the adapters under keys 1 to 3. The first sets every favoriteId to
	 * 0, so channels no longer in the favorites lose their mark. The second copies each favorite's
	 * id onto every item with the same channelId. For example, favorites [{channel 12, favorite
	 * 40}] leave every channel-12 item in all three tabs at 40 and all others at 0. If a channel
	 * appears twice in the favorites, the later entry wins. The work is favorites times items.
	 */
	private void applyFavorites(List<GetLiveData.ChannelData> channelDatas) {
		for (int i = 1; i <= 3; i++) {
			ChannelAdapter channelAdapter = adapterCache.get(i);
			for (int j = 0; j < channelAdapter.getCount(); j++) {
				GetLiveData.ChannelData data = (GetLiveData.ChannelData) channelAdapter.getItem(j);
				data.setFavoriteId(0);
			}
		}

		Iterator<GetLiveData.ChannelData> iterator = channelDatas.iterator();
		while (iterator.hasNext()) {
			GetLiveData.ChannelData data = iterator.next();
			int channelId = data.getChannelId();
			int favouriteId = data.getFavoriteId();
			for (int i = 1; i <= 3; i++) {
				ChannelAdapter channelAdapter = adapterCache.get(i);
				for (int j = 0; j < channelAdapter.getCount(); j++) {
					GetLiveData.ChannelData channelData = (GetLiveData.ChannelData) channelAdapter
							.getItem(j);
					if (channelData.getChannelId() == channelId) {
						channelData.setFavoriteId(favouriteId);
					}
				}
			}
		}
	}

	/**
	 * initPlayer runs first, and the live list request is issued only after every view field has
	 * been looked up.
	 */
	private void bindViews(View view) {
		initPlayer(view);

		controlBar = (RelativeLayout) view.findViewById(R.id.control_bar);
		loadingView = (RelativeLayout) view.findViewById(R.id.load);

		bindWeekViews(view);
		bindInfoViews(view);
		weekBar = (LinearLayout) view.findViewById(R.id.week_bar);
		listView = (CustomListView) view.findViewById(R.id.listview);
		weekSwitcher = (MulityButtonListView) view
				.findViewById(R.id.week_bar_inner);
		// Days map to 1 for Monday through 7 for Sunday, the same numbers loadChannelDay sends as
		// Week and uses as cache keys.
		weekSwitcher.setItems(new FilterItem[] {
				new FilterItem("星期一", new WeekItemListener(this, 1)),
				new FilterItem("星期二", new WeekItemListener(this, 2)),
				new FilterItem("星期三", new WeekItemListener(this, 3)),
				new FilterItem("星期四", new WeekItemListener(this, 4)),
				new FilterItem("星期五", new WeekItemListener(this, 5)),
				new FilterItem("星期六", new WeekItemListener(this, 6)),
				new FilterItem("星期日", new WeekItemListener(this, 7))
		});

		// The first load goes to LiveCallback. Later reloads use other callbacks on the same
		// endpoint.
		HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/GetLive_SD.aspx?ticket=" + TicketManager.getTicket(this) + AppHelper.getCommonParams(this), null, new JsonCallback(this, new LiveCallback(this), true));
	}

	/**
	 * Despite the name, this binds the four channel tabs. Tab i, counted from 0, gets a
	 * WeekClickListener with that same index.
	 */
	private void bindWeekViews(View view) {
		channelViews = new ChannelViews();
		channelViews.tabLayouts.add((LinearLayout) view.findViewById(R.id.list1_tab));
		channelViews.tabLayouts.add((LinearLayout) view.findViewById(R.id.list2_tab));
		channelViews.tabLayouts.add((LinearLayout) view.findViewById(R.id.list3_tab));
		channelViews.tabLayouts.add((LinearLayout) view.findViewById(R.id.list4_tab));
		channelViews.titles.add((TextView) view.findViewById(R.id.list1_title));
		channelViews.titles.add((TextView) view.findViewById(R.id.list2_title));
		channelViews.titles.add((TextView) view.findViewById(R.id.list3_title));
		channelViews.titles.add((TextView) view.findViewById(R.id.list4_title));
		channelViews.icons.add((ImageView) view.findViewById(R.id.list1_icon));
		channelViews.icons.add((ImageView) view.findViewById(R.id.list2_icon));
		channelViews.icons.add((ImageView) view.findViewById(R.id.list3_icon));
		channelViews.icons.add((ImageView) view.findViewById(R.id.list4_icon));
		channelViews.lists.add((ListView) view.findViewById(R.id.list1_view));
		channelViews.lists.add((ListView) view.findViewById(R.id.list2_view));
		channelViews.lists.add((ListView) view.findViewById(R.id.list3_view));
		channelViews.lists.add((ListView) view.findViewById(R.id.list4_view));
		for (int i = 0; i < channelViews.tabLayouts.size(); i++) {
			channelViews.tabLayouts.get(i)
					.setOnClickListener(new WeekClickListener(this, i));
		}
	}

	private void bindInfoViews(View view) {
		logoView = (ImageView) view.findViewById(R.id.channel_logo);
		nameView = (TextView) view.findViewById(R.id.channel_name);
		infoView = (TextView) view.findViewById(R.id.channel_info);
		infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
	}

	/**
	 * The inline and fullscreen controllers each get their own mode, share and favorite listeners.
	 * Both are then attached to the video view in a single call.
	 */
	private void initPlayer(View view) {
		videoView = (MGVideoView) view.findViewById(2131296294);
		playerContainer = (RelativeLayout) view.findViewById(2131296295);

		mediaController = new MediaController(this);
		mediaController.setOnVideoModeChangeListener(new ModeChangeListener(this));
		mediaController.setShareOnClickListener(new LiveShareListener(this));
		mediaController.setAddFavoriteOnClickListener(new LiveFavoriteListener(this));
		fullscreenController = new FullscreenController(this);
		fullscreenController.setOnVideoModeChangeListener(new PlayerModeListener(this));
		fullscreenController.setShareOnClickListener(new PlayerShareListener(this));
		fullscreenController.setAddFavoriteOnClickListener(new PlayerFavoriteListener(this));

		videoView.setMediaController(mediaController, fullscreenController);
	}

	/**
	 * Shows the loading view before the request. This method never hides it again.
	 */
	private void loadServiceItem(int channelId) {
		loadingView.setVisibility(View.VISIBLE);
		HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/GetLiveServiceItem.aspx?ImgoTV_ChannelId=" + channelId + AppHelper.getCommonParams(this), null, new JsonCallback(this, new ServiceCallback(this), true));
	}
	
	/**
	 * Reloads the channel list only once the tab views exist and hold lists, that is, after
	 * createContentView. The reply goes to LiveRefreshCallback, and the request and result codes
	 * are not examined.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (channelViews != null) {
			if (channelViews.lists != null && channelViews.lists.size() != 0) {
				HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/GetLive_SD.aspx?ticket=" + TicketManager.getTicket(this) + AppHelper.getCommonParams(this), null, new JsonCallback(this, new LiveRefreshCallback(this), false));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * All views are bound before the view is returned, so the fields are set by the time the
	 * parent shows it.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater) {
		logDebug("addClildView");
		View localView = inflater.inflate(R.layout.layout_live, null);
		bindViews(localView);
		return localView;
	}
	
	@Override
	protected int getTabIndex() {
		return 1;
	}

	/**
	 * Hides both bars only when both are visible. Otherwise it shows both. For example, a visible
	 * week bar with a hidden control bar results in both becoming visible.
	 */
	final void toggleControls() {
		if (weekBar.getVisibility() == View.VISIBLE
				&& controlBar.getVisibility() == View.VISIBLE) {
			weekBar.setVisibility(View.GONE);
			controlBar.setVisibility(View.GONE);
		} else {
			weekBar.setVisibility(View.VISIBLE);
			controlBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A liveId of 0 loads play info by channel using lastChannelId and keeps the callback in a
	 * field. Any other value loads by the live id as a string.
	 */
	final void fetchPlayInfo() {
		if (liveId == 0) {
			callback = new DetailCallbackImpl(this);
			PlayInfoLoader.load(this, 2, lastChannelId, 0, callback);
		} else {
			PlayInfoLoader.load(this, String.valueOf(liveId), new PlayInfoCallback(this));
		}
	}

	/**
	 * Starts a new thread on every call, with no check for one already running.
	 */
	final void startWorker() {
		new WorkerThread(this).start();
	}
	
	@Override
	protected String getModuleTitle() {
		return "直播";
	}
	
	/**
	 * Same endpoint as the initial load, but the reply goes to LiveListCallback.
	 */
	final void requestLiveList() {
		HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/GetLive_SD.aspx?ticket=" + TicketManager.getTicket(this) + AppHelper.getCommonParams(this), null, new JsonCallback(this, new LiveListCallback(this), false));
	}
	
	/**
	 * Releases the player before the superclass stops, so playback does not survive onStop and a
	 * stream must be set again afterwards.
	 */
	@Override
	protected void onStop() {
		videoView.releasePlayer();
		super.onStop();
	}
}
