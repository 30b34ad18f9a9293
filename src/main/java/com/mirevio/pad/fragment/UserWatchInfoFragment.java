/*
 * Shows a user panel with two tabs, play records and favorites, which come from the server when a
 * login ticket exists and from local caches otherwise. onCreate inflates the layout and wires the
 * views before any load, so callbacks can fill the lists at once. Login changes and logout both go
 * through resetState and then reload the visible tab; a login first fetches the profile through
 * loadUserInfo. Each tab has a needs-refresh flag, so switching tabs reloads only stale data. One
 * editMode field (0 browse, 1 select) is shared by both tabs. A first edit press turns on
 * selection; a second press joins the checked video ids into a comma string and deletes them on
 * the server and then locally, or locally only.
 */
package com.mirevio.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.adapter.FavoriteAdapter;
import com.mirevio.pad.adapter.ItemListAdapter;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.net.entity.Favorite;
import com.mirevio.pad.net.entity.FavoriteData;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.PlayRecord;
import com.mirevio.pad.net.entity.PlayRecordData;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.net.view.LoadingView;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.vo.ItemInfo;
import com.mirevio.pad.widget.SelectorImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户点播界面
 */
public class UserWatchInfoFragment extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	public static final String TAG = "UserWatchInfoFragment";
	/** 刷新间隔：30分钟 */
	public static long refreshInterval = 1000 * 60 * 30;
	/**
	 * Milliseconds since the stored loginTime, computed once in onCreate. It is compared with
	 * refreshInterval (1000*60*30 = 1,800,000 ms). For example, a login 40 minutes ago gives
	 * 2,400,000, which triggers a profile refetch.
	 */
	private long elapsedSinceLogin;

	public PageStateListener pageListener;

	private View rootView;

	/** 用户头像 */
	private ImageView avatarImage;

	/** 观看记录空折页 */
	private ImageView recordEmptyImage;
	/** 收藏空折页 */
	private ImageView favoriteEmptyImage;
	/** 用户昵称 */
	private TextView nicknameText;
	/** 用户同步信息 */
	private TextView syncText;

	private TextView recordEditButton;
	private TextView recordCancelButton;

	private TextView favoriteEditButton;
	private TextView favoriteCancelButton;

	/** 用户播放记录 */
	private ListView recordListView;
	private ItemListAdapter recordAdapter;
	/** 用户收藏列表 */
	private ListView favoriteListView;
	private FavoriteAdapter favoriteAdapter;

	private RelativeLayout recordLayout;
	private RelativeLayout favoriteLayout;
	private LoadingView recordLoadingView;
	private LoadingView favoriteLoadingView;

	private String ticketCache;
	/**
	 * Sent as the ticket parameter on every server call. In onCreate an empty ticket selects the
	 * logged-out branch; resetState reads it again from AppInfoUtil.
	 */
	private String ticket;

	/**
	 * Passed to toggleEditMode to choose which adapter and which delete routine to use.
	 */
	private static final int RECORD_TYPE = 0;

	private static final int FAVORITE_TYPE = 1;

	/**
	 * Chooses server or local cache in every load and delete; it is read again only in resetState.
	 */
	private boolean loggedIn = false;

	/**
	 * Shared by both tabs. At 0 a tap plays the row; at 1 a tap toggles its checkbox. Tab switches
	 * reset it to 0, so only one list is in selection mode at a time.
	 */
	private int editMode = 0;
	/**
	 * Grouped records from the server or the local cache. populatePlayRecords flattens them into
	 * recordItems, the list that the record click handler indexes by position.
	 */
	private List<PlayRecordData.PlayRecordInfo> playRecords;
	private List<ItemInfo> recordItems;

	/**
	 * Indexed by group position in populatePlayRecords. Group i gets labelIcons[i] on its header
	 * and listIcons[i] on its rows, and each array holds three entries.
	 */
	public final int[] labelIcons = { R.drawable.ic_label_today_point, R.drawable.ic_label_week_point,
			R.drawable.ic_label_evenmore_point };

	public final int[] listIcons = { R.drawable.ic_list_today_point, R.drawable.ic_list_week_point,
			R.drawable.ic_list_evenmore_point };

	/**
	 * Null means no profile is loaded. loadUserInfo's success handler saves, shows and refreshes
	 * only while this is null, so clearing it first forces a full profile update.
	 */
	private UserData.UserInfo userInfo = null;
	private List<FavoriteData.FavoriteInfo> favorites = null;
	/**
	 * Set false when a load starts and true when the data goes stale; onCheckedChanged reloads a
	 * tab only while its flag is true.
	 */
	private boolean recordsNeedRefresh = true;
	private boolean favoritesNeedRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(UserWatchInfoFragment.class, "-onCreate-------");
		super.onCreate(savedInstanceState);
		// Inflated here rather than in onCreateView so that initViews and the first loads below
		// can reach the views early; onCreateView only returns this view.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_userwatchinfo, null);
		initViews();

		// 加载用户登录的
		loggedIn = AppInfoUtil.isUserLoggedIn();
		ticket = AppInfoUtil.getTicket();

		// 每次登陆成功的时间
		elapsedSinceLogin = System.currentTimeMillis() - PreferenceUtil.getLong("loginTime");
		// 登陆成功
		if (!TextUtils.isEmpty(ticket)) {
			// An empty type preference means the cached profile is current, so it is shown and
			// records load at once. Otherwise the profile is fetched first, and its success
			// handler refreshes the visible tab, since userInfo is still null here.
			if (TextUtils.isEmpty(PreferenceUtil.getString("type", ""))) {
				userInfo = AppInfoUtil.getUserInfo();
				Logger.d(UserWatchInfoFragment.class, "--本地用户信息---" + userInfo);
				if (userInfo != null) {
					showUserInfo();
					loadPlayRecords();
				}
			} else {
				loadUserInfo();
			}

			// Past the 30-minute interval the profile is requested again. If the cached profile
			// was already shown, userInfo is non-null, so the handler only stamps a new loginTime
			// and clears type.
			if (elapsedSinceLogin >= refreshInterval) {
				loadUserInfo();
			}
		} else {
			// Logged out: the avatar selector becomes the login entry, and records come from the
			// local cache.
			showLoggedOutView();
			loadPlayRecords();
		}

		active = true;
	}

	/**
	 * 用户登录状态改变
	 * 
	 * @param login
	 */
	public void onLoginChanged(boolean login) {
		// Clears the cached lists and the listener, and rereads the login flag and ticket, before
		// either branch uses them.
		resetState();

		if (login) {
			// 保存用户信息到本地
			userInfo = null;
			// userInfo was nulled just above, so the success handler takes its full path: save,
			// show, then refresh the tab.
			loadUserInfo();
		} else {
			// 不重新获取用户信息
			userInfo = AppInfoUtil.getUserInfo();
			// Reuses the stored profile. showUserInfo dereferences userInfo with no null check, so
			// AppInfoUtil has to return a profile here.
			showUserInfo();
			refreshCurrentTab();
		}
	}

	/**
	 * 注销
	 */
	public void onLogout() {
		resetState();
		showLoggedOutView();
		refreshCurrentTab();
	}

	/**
	 * Leaves the needs-refresh flags alone; callers follow up with refreshCurrentTab, which sets
	 * them.
	 */
	private void resetState() {
		editMode = 0;
		loggedIn = AppInfoUtil.isUserLoggedIn();
		ticket = AppInfoUtil.getTicket();
		this.pageListener = null;
		this.playRecords = null;
		this.favorites = null;
	}

	private void refreshCurrentTab() {
		RadioButton rb = (RadioButton) rootView.findViewById(R.id.rbPlayRecord);
		// 如果需要更新观看记录
		if (rb.isChecked()) {
			loadPlayRecords();
			favoritesNeedRefresh = true;
		} else {
			rb = (RadioButton) rootView.findViewById(R.id.rbMyFavorite);
			if (rb.isChecked()) {
				loadFavorites();
				recordsNeedRefresh = true;
			} else {
				favoritesNeedRefresh = true;
				recordsNeedRefresh = true;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Exceptions are swallowed, so the page-end analytics call below still runs.
		try {
			active = false;
			NetworkUtil.unregisterNetworkListener(getActivity());
			this.pageListener = null;
		} catch (Exception e) {
		}

		// Paired with onPageStart in onResume.
		MobclickAgent.onPageEnd("user");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("user");
	}

	@SuppressWarnings("unused")
	private void setOperateVisible(boolean isvisible) {
		if (isvisible) {
			rootView.findViewById(R.id.rlOperateView).setVisibility(LinearLayout.VISIBLE);
			rootView.findViewById(R.id.imgEmptyDownloadList).setVisibility(LinearLayout.GONE);
		} else {
			rootView.findViewById(R.id.rlOperateView).setVisibility(LinearLayout.GONE);
			rootView.findViewById(R.id.imgEmptyDownloadList).setVisibility(LinearLayout.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(UserWatchInfoFragment.class, "-------onCreateView-------");
		return rootView;
	}

	/**
	 * 加载用户的播放记录
	 */
	private void loadPlayRecords() {
		// 本地记录 or 网络
		recordsNeedRefresh = false;
		// The flag drops to false as soon as a load starts. Only the error and failure callbacks
		// set it back to true, so after a failed request the next switch to this tab retries.
		if (playRecords != null) {
			playRecords.clear();
		} else {
			playRecords = new ArrayList<PlayRecordData.PlayRecordInfo>();
		}
		if (loggedIn) {
			ParamsBuilder builder = new ParamsBuilder();
			builder.put("ticket", ticket);

			JsonRequest.getJson("/user/playHistory", builder.getParams(), PlayRecordData.class, recordLoadingView,
					new EntityCallback() {
						@Override
						public void onSuccess(JsonEntity json) {
							handlePlayRecords((PlayRecordData) json);
						}

						public void handlePlayRecords(PlayRecordData response) {
							// Replaces the list instead of filling it, so the server's group order
							// decides which icon pair each group gets.
							playRecords = response.data;
							populatePlayRecords();
						}

						@Override
						public void onError(int error, String msg) {
							super.onError(error, msg);
							ToastUtil.showErrorToast(msg);
							recordsNeedRefresh = true;
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							super.onFailure(statusCode, content, error);
							ToastUtil.showErrorToast(content);
							recordsNeedRefresh = true;
						}
					});
		} else {
			// No request is made on this path, so the loading view is told directly that loading
			// succeeded.
			recordLoadingView.loadSuccess();
			playRecords = PlayRecord.localPlayRecordList();
			populatePlayRecords();
		}
	}

	/**
	 * Flattens the groups into one SECTION row per group, each followed by one ITEM row per video.
	 * For example, group A with two videos and group B with one give five rows: A, a1, a2, B, b1.
	 * A's rows use the index-0 icons and B's rows use index 1.
	 */
	protected void populatePlayRecords() {
		// Reused rather than replaced, so an adapter already built on this list sees the new rows.
		if (recordItems == null) {
			recordItems = new ArrayList<ItemInfo>();
		} else {
			recordItems.clear();
		}
		// With no data, the empty image shows and the edit button is hidden, so edit mode cannot
		// be entered on an empty list.
		if (playRecords == null || playRecords.isEmpty()) {
			setRecordListVisible(false);
			return;
		}

		setRecordListVisible(true);
		int size = playRecords.size();
		try {
			for (int i = 0; i < size; i++) {
				PlayRecordData.PlayRecordInfo it = playRecords.get(i);
				// 添加标签和子条目
				ItemInfo itemInfo = new ItemInfo(ItemInfo.SECTION, it.typeName, labelIcons[i]);
				// Each group header after the first gets its listPosition raised by one.
				if (i > 0) {
					itemInfo.listPosition += 1;
				}
				recordItems.add(itemInfo);

				for (int j = 0; j < it.videos.size(); j++) {
					PlayRecordData.VideoInfo vi = it.videos.get(j);
					itemInfo = new ItemInfo(ItemInfo.ITEM, vi.title, vi.time, listIcons[i], vi.videoId);
					recordItems.add(itemInfo);
				}
			}

			// setAdapter runs in both branches to rebind the rows; an existing adapter also gets
			// the current editMode again.
			if (recordAdapter == null) {
				recordAdapter = new ItemListAdapter(getActivity(), recordItems);
				recordListView.setAdapter(recordAdapter);
			} else {
				recordListView.setAdapter(recordAdapter);
				recordAdapter.setSelectionMode(editMode);
			}
		} catch (Exception e) {
			Logger.e(UserWatchInfoFragment.class.getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * Record-side counterpart of setFavoriteListVisible that also shows or hides the llLineView
	 * row.
	 */
	private void setRecordListVisible(boolean visible) {
		if (visible) {
			recordEditButton.setVisibility(TextView.VISIBLE);
			recordListView.setVisibility(ListView.VISIBLE);
			recordEmptyImage.setVisibility(ImageView.GONE);
			rootView.findViewById(R.id.llLineView).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.llLineView).setVisibility(View.GONE);
			recordEditButton.setVisibility(TextView.GONE);
			recordListView.setVisibility(ListView.GONE);
			recordEmptyImage.setVisibility(ImageView.VISIBLE);
		}
	}

	private void setFavoriteListVisible(boolean visible) {
		if (visible) {
			favoriteListView.setVisibility(ListView.VISIBLE);
			favoriteEditButton.setVisibility(View.VISIBLE);
			favoriteEmptyImage.setVisibility(ImageView.GONE);
		} else {
			favoriteEditButton.setVisibility(View.GONE);
			favoriteListView.setVisibility(ListView.GONE);
			favoriteEmptyImage.setVisibility(ImageView.VISIBLE);
		}
	}

	/**
	 * 获取收藏列表
	 */
	private void loadFavorites() {

		Logger.d("UserWatchInfoFragment", "getFavoristes()--------------------");
		// Unlike loadPlayRecords, the error callbacks here leave this flag false. After a failure,
		// favorites reload only through pull-to-refresh or refreshCurrentTab.
		favoritesNeedRefresh = false;
		// Kept and refilled in place with addAll. resetState nulls it, so the next load after a
		// login change starts a fresh list.
		if (favorites == null) {
			favorites = new ArrayList<FavoriteData.FavoriteInfo>();
		} else {
			favorites.clear();
		}

		if (loggedIn) {
			// 本地记录 or 网络
			ParamsBuilder builder = new ParamsBuilder();
			builder.put("ticket", ticket);

			JsonRequest.getJson("/user/favorites", builder.getParams(), FavoriteData.class, favoriteLoadingView,
					new EntityCallback() {
						@Override
						public void onSuccess(JsonEntity json) {
							handleFavorites((FavoriteData) json);
						}

						public void handleFavorites(FavoriteData response) {
							favorites.addAll(response.data);
							populateFavorites();
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							super.onFailure(statusCode, content, error);
							ToastUtil.showErrorToast(content);
						}

						@Override
						public void onError(int error, String msg) {
							super.onError(error, msg);
							ToastUtil.showErrorToast(msg);
						}
					});
		} else {
			favoriteLoadingView.loadSuccess();
			favorites.addAll(Favorite.localFavoriteList());
			populateFavorites();
		}
	}

	/**
	 * Builds a new FavoriteAdapter on favorites in both branches, replacing any earlier adapter;
	 * the else branch also applies the current editMode again.
	 */
	protected void populateFavorites() {
		Logger.d("UserWatchInfoFragment", "favorites.size()===" + favorites.size());
		if (favorites == null || favorites.isEmpty()) {
			setFavoriteListVisible(false);
			return;
		}

		setFavoriteListVisible(true);

		if (favoriteAdapter == null) {
			favoriteAdapter = new FavoriteAdapter(getActivity(), favorites);
			favoriteListView.setAdapter(favoriteAdapter);
		} else {
			favoriteAdapter = new FavoriteAdapter(getActivity(), favorites);
			favoriteListView.setAdapter(favoriteAdapter);
			favoriteAdapter.setEditMode(editMode);
		}
	}

	/**
	 * Fetches the profile for the current ticket. Every success stamps loginTime and clears the
	 * type preference, which lets onCreate trust the cached profile next time. The profile itself
	 * is saved and shown only while userInfo is null.
	 */
	private void loadUserInfo() {

		Logger.d("UserWatchInfoFragment", "----------------getUserInfo---------------");
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("ticket", ticket);

		JsonRequest.getJson("/user/getUserInfo", builder.getParams(), UserData.class, new EntityCallback() {
			@Override
			public void onSuccess(JsonEntity json) {
				handleUserData((UserData) json);
			}

			public void handleUserData(UserData response) {
				if (userInfo == null) {
					// 设置用户基本数据
					userInfo = response.data;
					AppInfoUtil.saveUserInfo(userInfo);
					PreferenceUtil.putBoolean("user_login", true);
					showUserInfo();
					refreshCurrentTab();
				}

				// Runs on every success and restarts the 30-minute window that onCreate measures.
				PreferenceUtil.putLong("loginTime", System.currentTimeMillis());
				PreferenceUtil.putString("type", "");
			}

			@Override
			public void onError(int error, String msg) {
				super.onError(error, msg);
				handleLoginError(error, msg);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				handleLoginError(statusCode, content);
			}
		});
	}

	/**
	 * Only code 10007 is acted on: the stored login flag and ticket are cleared, and onLogout
	 * switches to the logged-out view. onFailure passes its HTTP status here too, and any other
	 * code gets nothing beyond the base callback.
	 */
	private void handleLoginError(int error, String msg) {
		if (error == 10007) {
			PreferenceUtil.putBoolean("user_login", false);
			PreferenceUtil.putString("ticket", "");
			onLogout();
			ToastUtil.showErrorToast(msg);
		}
	}

	/**
	 * 修改昵称
	 */
	public void updateNickname() {
		// Exceptions are swallowed, so a call made while nicknameText is unset does nothing.
		try {
			nicknameText.setText(PreferenceUtil.getString("nickname"));
		} catch (Exception e) {
		}
	}

	/**
	 * Requires a non-null userInfo. With an avatar URL the loaded image replaces the selector;
	 * without one the selector is shown but disabled, so it cannot open the login screen.
	 */
	protected void showUserInfo() {
		// 登录成功，刷新用户信息
		Logger.d(UserWatchInfoFragment.class, "--刷新用户信息---");
		nicknameText.setTextColor(getActivity().getResources().getColor(R.color.gray_record));
		nicknameText.setText(userInfo.nickname);
		syncText.setVisibility(View.GONE);

		rootView.findViewById(R.id.btnEditUserInfo).setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(userInfo.avatar)) {
			avatarImage.setVisibility(View.VISIBLE);
			((SelectorImageView) rootView.findViewById(R.id.selectorImg)).setVisibility(View.GONE);
			ImageLoader2.displayImage(0, avatarImage, userInfo.avatar);
		} else {
			((SelectorImageView) rootView.findViewById(R.id.selectorImg)).setVisibility(View.VISIBLE);
			((SelectorImageView) rootView.findViewById(R.id.selectorImg)).setEnabled(false);
		}
	}

	/**
	 * Called from onCreate, so the activity must already be attached. It looks up the views,
	 * registers this fragment for clicks and tab changes, and builds both LoadingViews, whose
	 * pull-to-refresh forces a reload.
	 */
	private void initViews() {
		rootView.findViewById(R.id.imgUsersettingIcon).setOnClickListener(this);
		rootView.findViewById(R.id.selectorImg).setOnClickListener(this);

		rootView.findViewById(R.id.btnEditUserInfo).setOnClickListener(this);

		avatarImage = (ImageView) rootView.findViewById(R.id.imgUserPic);
		recordLayout = (RelativeLayout) rootView.findViewById(R.id.rlRecordView);
		nicknameText = (TextView) rootView.findViewById(R.id.txtloginStr);
		syncText = (TextView) rootView.findViewById(R.id.txtsynchronizationStr);
		recordListView = (ListView) rootView.findViewById(R.id.playRecordLsv);
		favoriteLayout = (RelativeLayout) rootView.findViewById(R.id.rlfavoriteView);
		favoriteEmptyImage = (ImageView) rootView.findViewById(R.id.imgEmptyFavoritList);

		RadioGroup tabGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
		tabGroup.setOnCheckedChangeListener(this);

		recordEditButton = (TextView) rootView.findViewById(R.id.txtRecordEdit);
		recordCancelButton = (TextView) (rootView.findViewById(R.id.txtRecordCancel));
		recordCancelButton.setOnClickListener(this);
		recordEditButton.setOnClickListener(this);

		recordEmptyImage = (ImageView) rootView.findViewById(R.id.imgEmptyRecordList);

		favoriteEditButton = (TextView) rootView.findViewById(R.id.txtFavoriteEdit);
		favoriteEditButton.setOnClickListener(this);
		favoriteCancelButton = (TextView) rootView.findViewById(R.id.txtFavoriteCancel);
		favoriteCancelButton.setOnClickListener(this);

		favoriteListView = (ListView) rootView.findViewById(R.id.favoriteLsv);
		favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In selection mode the tapped row's checkbox flips, and the new state is stored
				// in checkStates at the same position, which deleteSelectedFavorites reads later.
				if (1 == editMode) {
					FavoriteAdapter.FavoriteViewHolder holder = (FavoriteAdapter.FavoriteViewHolder) view.getTag();
					if (holder.checkBox.isChecked()) {
						holder.checkBox.setChecked(false);
					} else {
						holder.checkBox.setChecked(true);
					}
					final boolean isChecked = holder.checkBox.isChecked();
					favoriteAdapter.checkStates.get(position).checked = isChecked;
				} else {
					// 播放状态
					AnalyticsUtil.logPlayView(getActivity(), "收藏");
					// Browse mode plays the entry of favorites at the tapped position, which
					// assumes the list and the adapter's rows share one order.
					FavoriteData.FavoriteInfo info = favorites.get(position);
					VideoPlayerActivity.startVideoNamed(getActivity(), info.videoId, info.name);
				}
			}
		});
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// recordItems holds both header and video rows, so the position maps straight to a
				// row; header rows are ignored in selection mode.
				final ItemInfo itemInfo = recordItems.get(position);
				if (1 == editMode) {
					if (ItemInfo.ITEM == itemInfo.type) {
						ItemListAdapter.ContentItemHolder holder = (ItemListAdapter.ContentItemHolder) view.getTag();
						if (holder.checkBox.isChecked()) {
							holder.checkBox.setChecked(false);
						} else {
							holder.checkBox.setChecked(true);
						}
						final boolean isChecked = holder.checkBox.isChecked();
						// selectionList is indexed by the same list position, so it has to hold
						// one entry per row, headers included.
						recordAdapter.selectionList.get(position).checked = isChecked;
					}
				} else {
					// 播放状态
					VideoPlayerActivity.startVideoNamed(getActivity(), itemInfo.videoId, itemInfo.title);
				}
			}
		});

		// Pull-to-refresh sets the flag and reloads whatever the flag's earlier value was.
		recordLoadingView = new LoadingView(getActivity(), recordLayout);
		recordLoadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				recordsNeedRefresh = true;
				loadPlayRecords();
			}
		});

		favoriteLoadingView = new LoadingView(getActivity(), favoriteLayout);
		favoriteLoadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				favoritesNeedRefresh = true;
				loadFavorites();
			}
		});

	}

	@Override
	public void onClick(View view) {
		Animation anim;
		switch (view.getId()) {
		// The selector acts as the login button only while logged out; the alpha animation starts
		// before the login fragment opens.
		case R.id.selectorImg:
			if (!loggedIn) {
				anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_action);
				view.startAnimation(anim);
				((MainActivity) getActivity()).openMenubarFragment(new ThirdPartyLoginFragment());
			}
			break;
		case R.id.imgUsersettingIcon:
			// 添加设置fragment
			((MainActivity) (getActivity())).openMenubarFragment(new SettingFragment());
			break;
		case R.id.btnEditUserInfo:
			// 添加编辑fragment
			EditUserInfoFragment editFragment = new EditUserInfoFragment();
			((MainActivity) (getActivity())).openMenubarFragment(editFragment);
			break;
		// A first press enters selection mode; a second press on the same button deletes the
		// checked rows.
		case R.id.txtRecordEdit:
			recordCancelButton.setVisibility(View.VISIBLE);
			toggleEditMode(recordEditButton, RECORD_TYPE);
			break;
		case R.id.txtRecordCancel:
			// Cancel leaves selection mode without deleting and restores the plain edit look.
			setEditButtonStyle(recordEditButton, R.drawable.selector_edit_bg, R.string.edit_str,
					R.color.gray_record_framecolor);
			recordCancelButton.setVisibility(View.GONE);
			editMode = 0;
			recordAdapter.setSelectionMode(editMode);
			break;
		case R.id.txtFavoriteEdit:
			favoriteCancelButton.setVisibility(View.VISIBLE);
			toggleEditMode(favoriteEditButton, FAVORITE_TYPE);
			break;
		case R.id.txtFavoriteCancel:
			favoriteCancelButton.setVisibility(View.GONE);
			setEditButtonStyle(favoriteEditButton, R.drawable.selector_edit_bg, R.string.edit_str,
					R.color.gray_record_framecolor);
			editMode = 0;
			favoriteAdapter.setEditMode(editMode);
			break;
		}
	}

	/**
	 * list 色模式(删除和编辑模式)
	 * 
	 * @param recordButton
	 *            , type
	 */
	public void toggleEditMode(TextView recordButton, int type) {
		// Example: at editMode 0 the button turns into a delete button and the mode becomes 1.
		// Pressed again, the matching delete runs, the button reverts and the mode returns to 0.
		// Either way the chosen adapter then receives the new mode.
		if (editMode == 0) {
			setEditButtonStyle(recordButton, R.drawable.selector_edit_delete, R.string.delete_str,
					R.color.sliding_menu_text_white);
			editMode = 1;
		} else {
			// 删除选中
			// 跟后台拼接字符串传给后台删除播放记录
			if (type == RECORD_TYPE) {
				deleteSelectedRecords();
			} else if (type == FAVORITE_TYPE) {
				deleteSelectedFavorites();
			}
			setEditButtonStyle(recordButton, R.drawable.selector_edit_bg, R.string.edit_str,
					R.color.gray_record_framecolor);
			editMode = 0;
		}
		if (type == RECORD_TYPE) {
			recordAdapter.setSelectionMode(editMode);
		} else if (type == FAVORITE_TYPE) {
			favoriteAdapter.setEditMode(editMode);
		}

	}

	/**
	 * 设置编辑框样式
	 * 
	 * @param button
	 * @param img
	 * @param id2
	 * @param color
	 */
	private void setEditButtonStyle(TextView button, int img, int id2, int color) {
		button.setBackgroundResource(img);
		// getResources throws when the fragment is not attached, so in that case only the
		// background changes.
		if (isAdded()) {
			button.setText(this.getResources().getString(id2));
			button.setTextColor(this.getResources().getColor(color));
		}
	}

	private void deleteSelectedFavorites() {
		// 编辑模式
		favoriteCancelButton.setVisibility(View.GONE);
		// Joins the checked ids with commas. A comma follows each checked id except the one at the
		// last index. With three entries and only the first two checked, the result is "a,b,", and
		// String.split in the local path drops the trailing empty token.
		StringBuffer sbvideoId = new StringBuffer();
		int size = favoriteAdapter.checkStates.size();
		for (int i = 0; i < size; i++) {
			FavoriteAdapter.FavoriteCheckItem it = favoriteAdapter.checkStates.get(i);
			if (it.checked) {
				if (i != size - 1) {
					sbvideoId.append(it.videoId + ",");
				} else {
					sbvideoId.append("" + it.videoId);
				}
			}
		}
		Logger.d("UserWatchInfoFragment", "sbvideoId==" + sbvideoId.toString());
		// 拼接字符串，传递给后台
		if (!TextUtils.isEmpty(sbvideoId)) {
			if (loggedIn) {
				removeFavoriteRemote(sbvideoId.toString());
			} else {
				removeFavoritesLocally(sbvideoId.toString());
			}
		}
	}

	private void deleteSelectedRecords() {
		// 编辑模式
		recordCancelButton.setVisibility(View.GONE);
		// Uses the same joining and dispatch as deleteSelectedFavorites, over
		// recordAdapter.selectionList.
		StringBuffer sbvideoId = new StringBuffer();
		int size = recordAdapter.selectionList.size();
		for (int i = 0; i < size; i++) {
			ItemListAdapter.SelectionItem it = recordAdapter.selectionList.get(i);
			if (it.checked) {
				if (i != size - 1) {
					sbvideoId.append(it.videoId + ",");
				} else {
					sbvideoId.append("" + it.videoId);
				}
			}
		}
		Logger.d("UserWatchInfoFragment", "sbvideoId==" + sbvideoId.toString());
		// 拼接字符串，传递给后台
		if (!TextUtils.isEmpty(sbvideoId)) {
			if (loggedIn) {
				removePlayHistoryRemote(sbvideoId.toString());
			} else {
				removeRecordsLocally(sbvideoId.toString());
			}
		}
	}

	/**
	 * Shared by the logged-out path and the server success callback; FavoriteHistoryCache is
	 * updated only when logged out. Each id removes its first matching favorite and its first
	 * matching check entry. Integer.parseInt throws on any token that is not a number.
	 */
	private void removeFavoritesLocally(String videoId) {
		final String[] ids = videoId.split(",");
		for (int i = 0; i < ids.length; i++) {
			int id = Integer.parseInt(ids[i]);

			if (!loggedIn) {
				FavoriteHistoryCache.removeFavorite(new Favorite(id));
			}

			for (FavoriteData.FavoriteInfo f : favorites) {
				if (f.videoId == id) {
					// Breaking right after remove stops the for-each before it reads the modified
					// list again, which would throw ConcurrentModificationException.
					favorites.remove(f);
					break;
				}
			}
			for (FavoriteAdapter.FavoriteCheckItem fa : favoriteAdapter.checkStates) {
				if (fa.videoId == id) {
					favoriteAdapter.checkStates.remove(fa);
					break;
				}
			}
		}
		favoriteAdapter.notifyDataSetChanged();
		// When the last favorite goes, the list is swapped for the empty image.
		if (favorites.size() == 0) {
			setFavoriteListVisible(false);
		}
	}

	/**
	 * Record counterpart of removeFavoritesLocally, working on the flat rows in recordItems and on
	 * FavoriteHistoryCache's play records.
	 */
	private void removeRecordsLocally(String videoId) {
		final String[] ids = videoId.split(",");
		for (int i = 0; i < ids.length; i++) {
			int id = Integer.parseInt(ids[i]);

			if (!loggedIn) {
				FavoriteHistoryCache.removePlayRecord(new PlayRecord(id));
			}

			for (ItemInfo item : recordItems) {
				if (item.videoId == id) {
					recordItems.remove(item);
					break;
				}
			}

			for (ItemListAdapter.SelectionItem it : recordAdapter.selectionList) {
				if (it.videoId == id) {
					recordAdapter.selectionList.remove(it);
					break;
				}
			}
		}
		recordAdapter.notifyDataSetChanged();
		// The list is shown as empty once only group header rows (type 0) remain.
		boolean hasVideos = false;
		for (ItemInfo item : recordItems) {
			if (item.type == ItemInfo.ITEM) {
				hasVideos = true;
				break;
			}
		}
		if (!hasVideos) {
			setRecordListVisible(false);
		}
	}

	/**
	 * 删除远程收藏列表
	 * 
	 * @param videoId
	 */
	private void removeFavoriteRemote(final String videoId) {
		// videoId is the whole comma-joined string, sent as one parameter. Local removal happens
		// only in onSuccess, so a failed request leaves the lists unchanged.
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("ticket", ticket);
		builder.put("videoId", videoId);
		Logger.d("UserWatchInfoFragment", "videoId=" + videoId);

		JsonRequest.getJson("/user/removeFavorite", builder.getParams(), EmptyEntity.class, new EntityCallback() {
			@Override
			public void onSuccess(JsonEntity json) {
				handleFavoriteRemoved((EmptyEntity) json);
			}

			public void handleFavoriteRemoved(EmptyEntity response) {
				removeFavoritesLocally(videoId);
			}
		});
	}

	/**
	 * 删除远程播放记录
	 * 
	 * @param videoId
	 */
	private void removePlayHistoryRemote(final String videoId) {
		// Same request shape as removeFavoriteRemote, against the play-history endpoint.
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("ticket", ticket);
		builder.put("videoId", videoId);
		Logger.d("UserWatchInfoFragment", "videoId=" + videoId);

		JsonRequest.getJson("/user/removePlayHistory", builder.getParams(), EmptyEntity.class, new EntityCallback() {
			@Override
			public void onSuccess(JsonEntity json) {
				handlePlayRecordRemoved((EmptyEntity) json);
			}

			public void handlePlayRecordRemoved(EmptyEntity response) {
				removeRecordsLocally(videoId);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbPlayRecord:
			// Switching to records resets the shared editMode and the record buttons, shows the
			// record layout, and loads only if records were marked stale.
			active = false;
			editMode = 0;
			setEditButtonStyle(recordEditButton, R.drawable.selector_edit_bg, R.string.edit_str,
					R.color.gray_record_framecolor);
			recordCancelButton.setVisibility(View.GONE);
			if (recordAdapter != null) {
				recordAdapter.setSelectionMode(editMode);
			}

			recordLayout.setVisibility(View.VISIBLE);
			favoriteLayout.setVisibility(View.GONE);

			if (0 != recordListView.getCount()) {
				// Drops the current row views without requesting a layout pass.
				recordListView.removeAllViewsInLayout();
			}

			if (recordsNeedRefresh) {
				loadPlayRecords();
			}

			break;
		case R.id.rbMyFavorite:
			// Mirrors the record case for favorites; favorites are fetched only while
			// favoritesNeedRefresh is true.
			active = false;
			editMode = 0;
			setEditButtonStyle(favoriteEditButton, R.drawable.selector_edit_bg, R.string.edit_str,
					R.color.gray_record_framecolor);
			favoriteCancelButton.setVisibility(View.GONE);
			if (favoriteAdapter != null) {
				favoriteAdapter.setEditMode(editMode);
			}

			favoriteLayout.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);

			if (favoritesNeedRefresh) {
				loadFavorites();
			}
			break;
		}
	}

	/**
	 * 注销时显示
	 */
	private void showLoggedOutView() {
		// Also runs from onCreate before any profile exists. Exceptions while changing the views
		// are logged, not thrown.
		try {
			avatarImage.setVisibility(View.GONE);

			((SelectorImageView) rootView.findViewById(R.id.selectorImg)).setVisibility(View.VISIBLE);
			((SelectorImageView) rootView.findViewById(R.id.selectorImg)).setEnabled(true);
			rootView.findViewById(R.id.btnEditUserInfo).setVisibility(View.GONE);

			if (nicknameText != null) {
				nicknameText.setTextColor(getActivity().getResources().getColor(R.color.menu_item_left_tag_orange));
				nicknameText.setText(getActivity().getResources().getString(R.string.record_clicklog_str));

			}

			if (syncText != null) {
				syncText.setVisibility(View.VISIBLE);
				syncText.setText(getActivity().getResources().getString(R.string.record_synchronization_str));
			}

		} catch (Exception e) {
			Logger.e(UserWatchInfoFragment.class.getSimpleName(), e.getMessage(), e);
		}
	}

	boolean active = true;

	class PageStateListener implements NetworkUtil.NetworkChangeListener {
		@Override
		public void onNetworkChanged(int newState) {
		}
	}
}
