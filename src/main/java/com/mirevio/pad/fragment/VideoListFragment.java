/*
 * Runs an abstract video grid with new/hot order tabs, a filter menu built from a category
 * response, pull-to-refresh and endless scrolling; subclasses supply the type string and the
 * adapter. Every list request goes through one shared ParamsBuilder. Type, page and order are
 * rewritten before each call, and filter keys stay until a filter changes them. loadData resets to
 * page 1 and replaces the grid items, while loadNextPage raises the page number and appends. A
 * loadGeneration counter drops a next-page response if a reload started after that page was
 * requested. Static helpers derive spacing, item width and cover heights from the screen width
 * once and keep them.
 */
package com.mirevio.pad.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.adapter.BaseListAdapter;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.FilterPart;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.VideoData;
import com.mirevio.pad.net.view.LoadingView;
import com.mirevio.pad.util.AnimationUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.ListUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.vo.FilterValue;
import com.mirevio.pad.widget.FlowLayout;
import com.mirevio.pad.widget.fullrefresh.PullToRefreshAttacher;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public abstract class VideoListFragment extends BaseFragment {
	
	/**
	 * getType()'s result is sent as the "type" parameter and matched against each menu's type in
	 * buildFilters.
	 */
	public final static String TYPE_NEWS = "news";
	public final static String TYPE_DOCO = "doco";
	public final static String TYPE_LIFE = "life";
	public final static String TYPE_MOVIE = "movie";
	public final static String TYPE_MUSIC = "music";
	public final static String TYPE_TV = "tv";
	public final static String TYPE_SHOW = "show";
	public final static String TYPE_CARTOON = "cartoon";

	private final static String KEY_TYPE = "type";
	private final static String KEY_PAGE_COUNT = "pageCount";
	private final static String KEY_ORDER = "order";
	/**
	 * The order value is sent as the number itself: 0 for new, 1 for hot.
	 */
	private final static int ORDER_NEW = 0;
	private final static int ORDER_HOT = 1;

	/**
	 * Static caches shared by every instance; 0 means "not computed yet", so a computed result of
	 * 0 is recomputed on every call.
	 */
	private static int spacing = 0;
	private static int itemWidth = 0;

	private static int smallCoverHeight = 0;
	private static int largeCoverHeight = 0;

	/**
	 * Page number last requested: 1 after loadData, raised by one in each loadNextPage.
	 */
	private int pageNo = 1;
	private int order = ORDER_NEW;

	private View divider;
	private RelativeLayout hostContainer;
	/**
	 * Flipped as soon as the toggle is tapped, not when its animations end.
	 */
	boolean menuOpen = false;
	private FrameLayout backgroundLayout;
	private LinearLayout firstTypeLayout;
	private LinearLayout moreTypeLayout;
	private TextView moreMenuText;
	private TextView totalText;

	private GridView gridView;
	private BaseListAdapter<VideoData.Item> adapter;
	private LoadingView loadingView;
	private LinearLayout loadingRoot;
	private PullToRefreshAttacher refreshAttacher;
	
	/**
	 * Gate for next-page requests. It is cleared by a 2000 ms timer, not by the response.
	 */
	private boolean loadingMore = false;
	/**
	 * Raised by every loadData; loadNextPage callbacks compare against it to discard stale pages.
	 */
	private int loadGeneration = 0;

	/**
	 * Shared by every list request, so filter keys put by applyFilter survive tab switches and
	 * refreshes.
	 */
	private ParamsBuilder params = new ParamsBuilder();
	
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here: setupGrid creates gridView and the adapter before setRefreshableView
		// and loadData use them, and setupMoreMenu finds the filter layouts before loadFilters
		// fills them.
		View fragmentView = View.inflate(getActivity(), R.layout.fragment_video, null);
		loadingRoot = (LinearLayout) fragmentView.findViewById(R.id.loading_root);
		loadingView = new LoadingView(getActivity(), loadingRoot);
		// A swipe on the loading view reloads page 1 and shows progress in that loading view.
		loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(loadingView);
			}
		});
		bindTypeTabs(fragmentView);
		setupMoreMenu(fragmentView);
		setupGrid(fragmentView);
		// The fragment must be hosted by MainActivity, which supplies the shared pull-to-refresh
		// attacher.
		refreshAttacher = ((MainActivity)getActivity()).getPullToRefresh();
		refreshAttacher.setRefreshableView(gridView, this);
		// On a cache hit buildFilters runs synchronously here, so its default filter selections
		// update params before the first list request below.
		loadFilters();
		loadData(loadingView);
		return fragmentView;
	}

	@Override
	public View getRefreshableView() {
		return gridView;
	}

	private void bindTypeTabs(View fragmentView) {
		final TextView newText = (TextView) fragmentView.findViewById(R.id.tvNew);
		final TextView hotText = (TextView) fragmentView.findViewById(R.id.tvHot);
		newText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new/hot tabs set order, restyle both tabs and reload page 1 with no loading
				// view, since the loader is null.
				order = ORDER_NEW;
				newText.setTextColor(getResources().getColor(R.color.white));
				newText.setBackgroundResource(R.drawable.shape_filter_text_bg);
				hotText.setTextColor(getResources().getColor(R.color.item_text_color_name));
				hotText.setBackgroundResource(R.drawable.transparent);
				loadData(null);
			}
		});
		hotText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				order = ORDER_HOT;
				hotText.setTextColor(getResources().getColor(R.color.white));
				hotText.setBackgroundResource(R.drawable.shape_filter_text_bg);
				newText.setTextColor(getResources().getColor(R.color.item_text_color_name));
				newText.setBackgroundResource(R.drawable.transparent);
				loadData(null);
			}
		});
		totalText = (TextView) fragmentView.findViewById(R.id.tvTotal);
	}

	private void setupGrid(View fragmentView) {
		adapter = createAdapter();
		gridView = (GridView) fragmentView.findViewById(R.id.gvContent);
		// Vertical spacing is twice the horizontal spacing; both the container and the grid get a
		// side padding of 2 × spacing.
		gridView.setHorizontalSpacing(getSpacing());
		gridView.setVerticalSpacing(2 * getSpacing());
		hostContainer = (RelativeLayout) fragmentView.findViewById(R.id.rlNewHostContainer);
		hostContainer.setPadding(getSpacing() * 2, 0, getSpacing() * 2, 0);
		hostContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// consumes clicks so they do not reach the views below
			}
		});
		gridView.setPadding(getSpacing() * 2, 0, getSpacing() * 2, 0);
		gridView.setAdapter(adapter);
		// PauseOnScrollListener pauses image loading during scrolls and flings (both true) and
		// forwards scroll events to the inner listener.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader2.imageLoader, true, true, new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// True once the last item is on screen. An empty grid has no page to follow yet.
				if(totalItemCount > 0 && visibleItemCount + firstVisibleItem == totalItemCount){
					// onScroll keeps firing while the last item stays visible; loadingMore in
					// loadNextPage throttles the repeated calls.
					loadNextPage();
				}
			}
		}));
	}

	private void setupMoreMenu(View fragmentView) {
		moreMenuText = (TextView) fragmentView.findViewById(R.id.tvMoreMenu);
		divider = fragmentView.findViewById(R.id.vFenge);
		firstTypeLayout = (LinearLayout) fragmentView.findViewById(R.id.llFirstType);
		moreTypeLayout = (LinearLayout) fragmentView.findViewById(R.id.llMoreType);
		moreTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// consumes clicks so they do not reach the background layer
			}
		});
		backgroundLayout = (FrameLayout) fragmentView.findViewById(R.id.flBackgroud);
		// The toggle and the background-tap handler are wired only when the layout has tvMoreMenu.
		if(moreMenuText != null){
			moreMenuText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Close: the icon changes to the right arrow, the panel slides up by its own
					// height, the background fades out, and both are set INVISIBLE when their
					// animations end.
					if (menuOpen) {
						Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_more_right);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						moreMenuText.setCompoundDrawables(null, null, drawable, null);
						moreTypeLayout.startAnimation(AnimationUtil.createTranslateAnimation(0f, 0f, 0f, -moreTypeLayout.getHeight(), new AnimationUtil.AnimationCallback() {
							@Override
							public void onAnimationEnd() {
								super.onAnimationEnd();
								moreTypeLayout.setVisibility(View.INVISIBLE);
							}
						}));
						backgroundLayout.startAnimation(AnimationUtil.createAlphaAnimation(1f, 0f, new AnimationUtil.AnimationCallback() {
							@Override
							public void onAnimationEnd() {
								super.onAnimationEnd();
								backgroundLayout.setVisibility(View.INVISIBLE);
							}
						}));
						menuOpen = false;
					} else {
						// Open: the panel slides down from -height to 0 while the background fades
						// in; each is set VISIBLE when its animation ends.
						Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_more);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						moreMenuText.setCompoundDrawables(null, null, drawable, null);
						moreTypeLayout.startAnimation(AnimationUtil.createTranslateAnimation(0f, 0f, -moreTypeLayout.getHeight(), 0f, new AnimationUtil.AnimationCallback() {
							@Override
							public void onAnimationEnd() {
								super.onAnimationEnd();
								moreTypeLayout.setVisibility(View.VISIBLE);
							}
						}));
						backgroundLayout.startAnimation(AnimationUtil.createAlphaAnimation(0f, 1f, new AnimationUtil.AnimationCallback() {
							@Override
							public void onAnimationEnd() {
								super.onAnimationEnd();
								backgroundLayout.setVisibility(View.VISIBLE);
							}
						}));
						menuOpen = true;
					}
				}
			});
			
			// This is the same view as backgroundLayout, found again by the same id.
			FrameLayout backByLayout = (FrameLayout) fragmentView.findViewById(R.id.flBackgroud);
			backByLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the visible background replays the toggle's click, which closes the
					// menu when menuOpen is true.
					if(v.getVisibility() == View.VISIBLE){
						moreMenuText.callOnClick();
					}
				}
			});
		}
	}
	
	/**
	 * Reloads page 1. loader may be null, as for tab and filter changes, in which case no loading
	 * view is shown.
	 */
	private void loadData(final LoadingView loader) {
		params.put(KEY_TYPE, getType());
		// Raising the generation before the request makes any next-page response still in flight
		// from the old generation be ignored.
		loadGeneration++;
		pageNo = 1;
		params.put(KEY_PAGE_COUNT, pageNo);
		params.put(KEY_ORDER, order);
		// In this getJson overload with a leading true, the callback gets both onCache and
		// onSuccess; each one replaces the grid contents.
		JsonRequest.getJson(true,"/list", params.addCommonParams(), VideoData.class, loader, new EntityCallback() {

			@Override
			public void onCache(JsonEntity result) {
				VideoData videoInfo = (VideoData) result;
				onCachedVideos(videoInfo);
			}

			@Override
			public void onSuccess(JsonEntity result) {
				VideoData videoInfo = (VideoData) result;
				onVideos(videoInfo);
			}

			public void onVideos(VideoData videoInfo) {
				showVideos(videoInfo);
				refreshAttacher.setRefreshComplete();
			}

			public void onCachedVideos(VideoData videoInfo) {
				showVideos(videoInfo);
				refreshAttacher.setRefreshComplete();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				refreshAttacher.setRefreshComplete();
				// getActivity() is null once the fragment is detached, which can happen before the
				// response arrives.
				if(getActivity() != null){
					((MainActivity)getActivity()).hideLoading();
				}
			}
		});
	}

	/**
	 * Replaces the adapter items and writes videoInfo.data.total into the total label; a null
	 * result leaves the grid unchanged.
	 */
	private void showVideos(VideoData videoInfo) {
		if(videoInfo != null){
			adapter.setItems(videoInfo.data.items);
			adapter.notifyDataSetChanged();
			totalText.setText("共\"" + videoInfo.data.total + "\"个筛选结果");
		}
	}
	
	/**
	 * At most one next-page request starts per 2000 ms while the bottom stays visible. pageNo
	 * rises even if that request fails.
	 */
	private void loadNextPage() {
		if(!loadingMore){
			loadingMore = true;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadingMore = false;
				}
			}, 2000);
			params.put(KEY_TYPE, getType());
			pageNo++;
			params.put(KEY_PAGE_COUNT, pageNo);
			params.put(KEY_ORDER, order);
			// Example: page 2 is requested with generation 3; the user switches tab, so loadData
			// makes it 4. When page 2 arrives, 3 != 4 and its items are dropped.
			final int generation = loadGeneration;
			// A null loader means no loading view; this call has no onCache handling.
			JsonRequest.getJson("/list", params.addCommonParams(), VideoData.class, null, new EntityCallback() {
				
				@Override
				public void onSuccess(JsonEntity result) {
					VideoData videoInfo = (VideoData) result;
					onVideos(videoInfo);
				}

				public void onVideos(VideoData videoInfo) {
					if(generation == loadGeneration){
						appendVideos(videoInfo);
					}
				}
			});
		}
	}

	/**
	 * Appends the page items to the list returned by adapter.getItems(), then notifies the grid.
	 */
	private void appendVideos(VideoData videoInfo) {
		if(videoInfo != null && adapter != null){
			Logger.i("devlog", "=====:::" + videoInfo.data);
			adapter.getItems().addAll(videoInfo.data.items);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Pull-to-refresh reloads page 1 after a 1500 ms delay, through loadingView.
	 */
	@Override
	public void onRefreshStarted(View view) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadData(loadingView);
			}
		}, 1500);
	}

	/**
	 * Spacing is the screen width divided by 73.14, truncated. Example: 1280 px gives 17.5, so 17.
	 */
	public static int getSpacing() {
		if (spacing == 0) {
			spacing = (int) (PadApplication.getInstance().getResources().getDisplayMetrics().widthPixels / 73.14);
		}
		return spacing;
	}

	/**
	 * Example: a 1280 px width and spacing 17 give (1280 − 136) / 5 − 2 = 228 − 2 = 226.
	 */
	public static int getItemWidth() {
		if (itemWidth == 0) {
			itemWidth = (PadApplication.getInstance().getResources().getDisplayMetrics().widthPixels - 8 * getSpacing()) / 5 - 2;
		}
		return itemWidth;
	}

	/**
	 * The cover keeps the aspect ratio of the default_352x198 drawable. Example: width 226 and an
	 * intrinsic size of 352×198 give 226 × 198 / 352 = 127 after integer division.
	 */
	public static int getSmallCoverHeight() {
		if (smallCoverHeight == 0) {
			int intrinsicWidth = PadApplication.getInstance().getResources().getDrawable(R.drawable.default_352x198).getIntrinsicWidth();
			int intrinsicHeight = PadApplication.getInstance().getResources().getDrawable(R.drawable.default_352x198).getIntrinsicHeight();
			smallCoverHeight = getItemWidth() * intrinsicHeight / intrinsicWidth;
		}
		return smallCoverHeight;
	}

	/**
	 * Same rule with default_352x492. Example: 226 × 492 / 352 = 315 after integer division.
	 */
	public static int getLargeCoverHeight() {
		if (largeCoverHeight == 0) {
			int intrinsicWidth = PadApplication.getInstance().getResources().getDrawable(R.drawable.default_352x492).getIntrinsicWidth();
			int intrinsicHeight = PadApplication.getInstance().getResources().getDrawable(R.drawable.default_352x492).getIntrinsicHeight();
			largeCoverHeight = getItemWidth() * intrinsicHeight / intrinsicWidth;
		}
		return largeCoverHeight;
	}

	/**
	 * A cached category response is built at once. Otherwise it is requested, and both the cached
	 * and the fresh callbacks rebuild the menus.
	 */
	private void loadFilters() {
		FilterPart cachedFilters = FavoriteHistoryCache.getEntity("/pad/getCategorys", ParamsBuilder.createCommonParams(), FilterPart.class);
		if(cachedFilters == null){
			Logger.i("devlog", "======from ==url===");
			JsonRequest.getJson(true, "/pad/getCategorys", ParamsBuilder.createCommonParams(), FilterPart.class, new EntityCallback() {

				@Override
				public void onStart() {
					Logger.i("devlog", "==========onStart====");
				}
				
				@Override
				public void onSuccess(JsonEntity result) {
					FilterPart filters = (FilterPart) result;
					onFilters(filters);
				}
				
				@Override
				public void onCache(JsonEntity result) {
					FilterPart filters = (FilterPart) result;
					onCachedFilters(filters);
				}
				
				public void onFilters(FilterPart filters){
					if(filters != null){
						buildFilters(filters,getType());
					}
				}

				public void onCachedFilters(FilterPart filters){
					if(filters != null){
						buildFilters(filters,getType());
					}
				}
			});
		}else{
			buildFilters(cachedFilters, getType());
			Logger.i("devlog", "=====from===cache ====");
		}
	}

	/**
	 * For the menu whose type matches, each "types" sub-menu becomes rows in firstTypeLayout, and
	 * every other sub-menu becomes a titled FlowLayout group in moreTypeLayout. Clearing both
	 * layouts first lets repeated calls, such as cache then network, rebuild instead of
	 * duplicating. Any exception is only printed, leaving whatever was built so far.
	 */
	private void buildFilters(FilterPart filters,String type) {
		try {
			firstTypeLayout.removeAllViews();
			moreTypeLayout.removeAllViews();
			List<FilterPart.Menu> menus = filters.data;
			if(!ListUtil.isEmpty(menus)){
				for (int i = 0; i < menus.size(); i++) {
					FilterPart.Menu menu = menus.get(i);
					if(menu.type.equals(type)){
						List<FilterPart.SubMenu> filterItems = menu.filterItems;
						if(!ListUtil.isEmpty(filterItems)){
							for (int j = 0; j < filterItems.size(); j++) {
								final FilterPart.SubMenu subMenu = filterItems.get(j);
								// The "-1" item is the default selection. It is applied with reload
								// false, so building the menu does not trigger a reload.
								if(subMenu.filtertype.equals("types")){
									List<FilterPart.Item> list = subMenu.filters;
									RelativeLayout defaultLayout = null;
									for (int k = 0; k < list.size(); k++) {
										FilterPart.Item item = list.get(k);
										LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										// Each row is inflated without a parent and added to
										// firstTypeLayout below.
										RelativeLayout viewGroup = (RelativeLayout) layoutInflater.inflate(R.layout.part_filter_menu, null);
										TextView typeName = (TextView) viewGroup.findViewById(R.id.tvTypeName);
										ImageView selectedArrow = (ImageView) viewGroup.findViewById(R.id.ivSelectedArrow);
										typeName.setText(item.name);
										// The tags carry the parameter name (filtertype) and value
										// (item id); the select methods read them back into a
										// FilterValue.
										viewGroup.setTag(R.id.tag_first, subMenu.filtertype);
										viewGroup.setTag(R.id.tag_second, item.id);
										viewGroup.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												FilterValue value = selectFirstItem((RelativeLayout)v, firstTypeLayout);
												applyFilter(value,true);
											}
										});
										if(item.id.equals("-1")){
											defaultLayout = viewGroup;
										}
										firstTypeLayout.addView(viewGroup);
									}
									// Without a "-1" item defaultLayout stays null,
									// selectFirstItem returns null, and applyFilter does nothing,
									// so no row is highlighted.
									FilterValue value = selectFirstItem(defaultLayout, firstTypeLayout);
									applyFilter(value,false);
								}else{
									List<FilterPart.Item> list = subMenu.filters;
									final LinearLayout subLayout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.part_filter_more_type_layout, null);
									((TextView)subLayout.findViewById(R.id.tvTypeLineName)).setText(subMenu.filtername);
									final FlowLayout flowLayout = (FlowLayout)subLayout.findViewById(R.id.nlgTypes);
									LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									TextView defaultText = null;
									for (int k = 0; k < list.size(); k++) {
										FilterPart.Item item = list.get(k);
										TextView textView = (TextView) layoutInflater.inflate(R.layout.part_filter_more_textview, null);
										textView.setText(item.name);
										textView.setTag(R.id.tag_first, subMenu.filtertype);
										textView.setTag(R.id.tag_second, item.id);
										// This padding is in raw pixels, not dp.
										textView.setPadding(23, 6, 23, 6);
										textView.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												FilterValue value = selectMoreItem((TextView)v, flowLayout);
												applyFilter(value,true);
											}
										});
										if(item.id.equals("-1")){
											defaultText = textView;
										}
										flowLayout.addView(textView);
									}
									// As with the rows, if no "-1" item exists nothing is
									// highlighted and params are unchanged.
									FilterValue value = selectMoreItem(defaultText, flowLayout);
									applyFilter(value,false);
									moreTypeLayout.addView(subLayout);
								}
							}
							// A bottom view closes the more panel after all the groups.
							View view = View.inflate(getActivity(), R.layout.part_filter_bottom_view, null);
							moreTypeLayout.addView(view);
							// With one or zero sub-menus the toggle and divider are hidden, though
							// the bottom view is still added.
							if(filterItems.size() <= 1){
								moreMenuText.setVisibility(View.INVISIBLE);
								divider.setVisibility(View.INVISIBLE);
							}
						}else{
							moreMenuText.setVisibility(View.INVISIBLE);
							divider.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Relies on the row layout: child 0 is the name TextView and child 2 the arrow. Every row is
	 * greyed with its arrow hidden, then the chosen row is highlighted with its arrow shown. A
	 * null item or layout changes nothing and returns null.
	 */
	private FilterValue selectFirstItem(RelativeLayout item, LinearLayout layout){
		FilterValue value = null;
		if(item != null && layout != null){
			for (int i = 0; i < layout.getChildCount(); i++) {
				RelativeLayout child = (RelativeLayout) layout.getChildAt(i);
				child.getChildAt(2).setVisibility(View.INVISIBLE);
				((TextView)child.getChildAt(0)).setTextColor(Color.GRAY);
			}
			((TextView)item.getChildAt(0)).setTextColor(0xfff06000);
			item.getChildAt(2).setVisibility(View.VISIBLE);
			String paramName = (String) item.getTag(R.id.tag_first);
			String paramValue = (String) item.getTag(R.id.tag_second);
			value = new FilterValue();
			value.paramName = paramName;
			value.paramValue = paramValue;
		}
		return value;
	}
	
	/**
	 * Resets every text in the group to the unselected colour and background, then gives the
	 * chosen one white text on the filter background. Returns null for a null item or layout.
	 */
	private FilterValue selectMoreItem(TextView item, FlowLayout layout){
		FilterValue value = null;
		if(item != null && layout != null){
			for (int i = 0; i < layout.getChildCount(); i++) {
				TextView child = (TextView) layout.getChildAt(i);
				child.setTextColor(0xff555555);
				child.setBackgroundResource(R.drawable.transparent);
			}
			item.setTextColor(Color.WHITE);
			item.setBackgroundResource(R.drawable.shape_filter_text_bg);
			String paramName = (String) item.getTag(R.id.tag_first);
			String paramValue = (String) item.getTag(R.id.tag_second);
			value = new FilterValue();
			value.paramName = paramName;
			value.paramValue = paramValue;
		}
		return value;
	}
	
	/**
	 * The id "-1" means "no filter", so the key is removed rather than sent. reload decides whether
	 * to reload page 1 at once.
	 */
	private void applyFilter(FilterValue value,boolean reload){
		// Example: picking id 5 in filter type T puts T=5 into params; picking T's "-1" item later
		// removes T again.
		if(value != null){
			Logger.i("devlog", "=========::::" + value.paramName + value.paramValue);
			if(!value.paramValue.equals("-1")){
				params.put(value.paramName, value.paramValue);
			}else{
				params.remove(value.paramName);
			}
			if(reload){
				loadData(null);
			}
		}
	}

	/**
	 * Sent as the request type and matched against each menu's type when building filters.
	 */
	public abstract String getType();

	public abstract String getSubType();

	/**
	 * Called once, in setupGrid; the returned adapter feeds the grid for the fragment's lifetime.
	 */
	public abstract BaseListAdapter<VideoData.Item> createAdapter();
}
