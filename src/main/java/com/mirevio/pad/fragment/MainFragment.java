/*
 * Builds the home screen: it sizes the banner to the screen, fetches the recommend page, and fills
 * a paged banner plus one row per recommended column. A fetch starts from onCreateView, from a
 * swipe on the loading view, and 1.5 s after the host activity's pull-to-refresh fires. Each
 * success replaces the banner pages, indicator dots and column rows, and each finish ends the
 * refresh state. The banner's page listener keeps the radio-button dots and the overlay texts in
 * step with the current page. The fragment must be hosted by MainActivity, which owns the
 * pull-to-refresh attacher and the side menu.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.adapter.BannerPagerAdapter;
import com.mirevio.pad.adapter.PlaceholderAdapter;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.RecommendPage;
import com.mirevio.pad.net.view.LoadingView;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.DensityUtil;
import com.mirevio.pad.util.DisplayUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.widget.FlashViewPage;
import com.mirevio.pad.widget.HomeScrollView;
import com.mirevio.pad.widget.fullrefresh.PullToRefreshAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements
		PullToRefreshAttacher.OnRefreshListener {

	/**
	 * banner宽度
	 */
	private static final int IMAGE_WIDTH = 2048;
	/**
	 * banner宽高比
	 */
	private static final int BANNER_RATIO_HEIGHT = 700;

	private LoadingView loadingView;
	private LinearLayout loadingRoot;

	/**
	 * 栏目分割线容器
	 */
	private LinearLayout columnContainer;

	/**
	 * 轮播区域
	 */
	private RelativeLayout bannerLayout;
	/**
	 * 轮播图片ViewPager
	 */
	private FlashViewPage flashPager;
	/**
	 * 下标指示器容器
	 */
	private RadioGroup indicatorGroup;

	/**
	 * 全局下拉刷新布局
	 */
	private PullToRefreshAttacher refreshAttacher;

	private HomeScrollView scrollView;

	/**
	 * Overlay texts for the current banner item; they are set for item 0 when the banner is built
	 * and again on every page change.
	 */
	private TextView flashTitle, flashDesc, flashUpdateInfo, flashTvPlayTime,
			flashLocalPlayTime;

	/**
	 * Raw page position from the last onPageSelected, not reduced modulo the item count.
	 */
	private int flashPosition;

	/**
	 * Banner 上面的播放信息layout, 加动画效果
	 */
	private RelativeLayout textLayout;
	private RecommendPage recommendPage;
	/**
	 * Names compared against line tags by isChannelName; only lines whose trimmed tag equals one
	 * of these keep their arrow and stay clickable.
	 */
	private String[] channelNames = { "推荐", "直播", "节目",
			"电视剧", "电影", "音乐", "纪录片", "卡通", "生活", "新闻" };
	List<Integer> indexList = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = View.inflate(getActivity(), R.layout.fragment_main,
				null);
		// Views must be bound before loadRecommend, because its callbacks and the LoadingView
		// passed to the request use them.
		initViews(rootView);
		loadRecommend();
		return rootView;
	}

	private void initViews(View root) {
		loadingRoot = (LinearLayout) root.findViewById(R.id.loading_root);

		loadingView = new LoadingView(getActivity(), loadingRoot);
		// Swiping on the loading view retries the same fetch.
		loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadRecommend();
			}
		});
		bannerLayout = (RelativeLayout) root.findViewById(R.id.rlBanner);
		// 动态计算banner 高宽比例
		LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) bannerLayout
				.getLayoutParams();

		// The height keeps the 2048:700 ratio of the banner image at full screen width, rounded
		// up; e.g. width 1280 gives 1280*700/2048 = 437.5, so 438 px.
		bannerParams.width = DisplayUtil.getScreenWidth();
		bannerParams.height = (int) Math.ceil((float) bannerParams.width
				* BANNER_RATIO_HEIGHT / IMAGE_WIDTH);
		bannerLayout.setLayoutParams(bannerParams);
		flashPager = (FlashViewPage) root.findViewById(R.id.fvpPager);
		indicatorGroup = (RadioGroup) root
				.findViewById(R.id.rgViewPagerIndicator);
		columnContainer = (LinearLayout) root
				.findViewById(R.id.llColumnContainer);
		scrollView = (HomeScrollView) root.findViewById(R.id.scrollView);
		// 下拉刷新
		refreshAttacher = ((MainActivity) getActivity()).getPullToRefresh();
		// The attacher belongs to MainActivity; it is given the banner pager and made to refresh
		// the scroll view, with this fragment as the listener whose onRefreshStarted reloads.
		refreshAttacher.setFvpPager(flashPager);
		refreshAttacher.setRefreshableView(scrollView, this);

		textLayout = (RelativeLayout) root.findViewById(R.id.vText);
		flashDesc = (TextView) root.findViewById(R.id.tvFlashDesc);
		flashTitle = (TextView) root.findViewById(R.id.tvFlashTitle);
		flashUpdateInfo = (TextView) root.findViewById(R.id.tvFlashUpdateInfo);
		flashTvPlayTime = (TextView) root.findViewById(R.id.tvFlashTvPlayTime);
		flashLocalPlayTime = (TextView) root
				.findViewById(R.id.tvFlashLocalPlayTime);
	}

	@Override
	public View getRefreshableView() {
		return scrollView;
	}

	/** 加载推荐内容 */
	private void loadRecommend() {
		// The leading true and the LoadingView are passed through to JsonRequest; the callback
		// renders only on onSuccess with a non-null page, and onFinish ends the pull-to-refresh
		// state.
		JsonRequest.getJson(true, "/pad/recommend", ParamsBuilder
				.createCommonParams(), RecommendPage.class, loadingView,
				new EntityCallback() {

					@Override
					public void onCache(JsonEntity entity) {
						cacheRecommend((RecommendPage) entity);
					}

					@Override
					public void onSuccess(JsonEntity entity) {
						handleRecommend((RecommendPage) entity);
					}

					public void handleRecommend(RecommendPage entity) {
						if (entity != null) {
							// The last rendered page is kept in recommendPage.
							recommendPage = entity;
							// 显示推荐内容
							showRecommend(recommendPage);
						}
					}

					public void cacheRecommend(RecommendPage entity) {
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onError(int errorCode, String message) {
						super.onError(errorCode, message);
					}

					@Override
					public void onFailure(int failCode, String content,
							Throwable error) {
						super.onFailure(failCode, content, error);
					}

					@Override
					public void onFinish() {
						refreshAttacher.setRefreshComplete();
					}

				});

	}

	private void showRecommend(RecommendPage recommendPage) {
		// Any exception while building the views is printed and not rethrown, so the fragment
		// stays up with whatever views were built up to that point.
		try {
			// At most 8 banner items are shown; subList returns a view of the first 8, e.g. 11
			// items give indexes 0 to 7.
			final List<RecommendPage.FlashItem> flashItems = recommendPage != null
					&& recommendPage.data.flash.size() > 8 ? recommendPage.data.flash
					.subList(0, 8) : recommendPage.data.flash;
			showFlashItems(flashItems);
			showRecommendLines(recommendPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示轮播图和对应的标题描述信息
	 * 
	 * @param flashItems
	 */
	@SuppressLint("NewApi")
	private void showFlashItems(final List<RecommendPage.FlashItem> flashItems) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final List<View> flashViews = new ArrayList<View>();
		final List<RadioButton> indicatorButtons = new ArrayList<RadioButton>();
		// Old dots are removed first so a reload does not append a second set.
		indicatorGroup.removeAllViews();

		for (int i = 0; i < flashItems.size(); i++) {
			// One-based position used only in the analytics label, e.g. the third item logs
			// banner3.
			final int bannerIndex = i + 1;
			final RecommendPage.FlashItem flashItem = flashItems.get(i);
			// 轮播
			View flashView = layoutInflater.inflate(R.layout.part_main_flash,
					null);
			ImageView picView = (ImageView) flashView.findViewById(R.id.ivPic);
			ImageLoader2.displayImage(R.drawable.default_banner, picView,
					flashItem.image);
			picView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onFlashClick(flashItem, view);
					// 统计交互事件
					AnalyticsUtil.logPlayView(getActivity(), "banner"
							+ bannerIndex);
				}
			});

			flashViews.add(flashView);
			// 指示器
			final RadioButton button = new RadioButton(getActivity());
			// Each dot is 10 dp square with 5 dp on each side, so it takes 20 dp of row width.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					DensityUtil.dpToPx(getActivity(), 10), DensityUtil.dpToPx(
							getActivity(), 10));
			params.leftMargin = params.rightMargin = DensityUtil.dpToPx(
					getActivity(), 5);
			button.setLayoutParams(params);
			// The radio circle is hidden and the selector background draws the dot, whose look
			// follows the checked state.
			button.setButtonDrawable(R.drawable.transparent);
			button.setBackgroundResource(R.drawable.selector_viewpager_indicator);
			indicatorGroup.addView(button);

			// The first item is shown before any page change, so its dot and texts are set here;
			// later items are shown by onPageSelected.
			if (i == 0) {
				button.setChecked(true);
				flashTitle.setText(flashItem.name);
				flashDesc.setText(flashItem.desc);
				flashLocalPlayTime.setText(flashItem.localPlayTime);
				flashTvPlayTime.setText(flashItem.tvPlayTime);
				flashUpdateInfo.setText(flashItem.updateInfo);
			}
			indicatorButtons.add(button);
		}

		BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(),
				flashItems);
		flashPager.setAdapter(adapter);
		// Starting at page 0 matches the dot and texts set for item 0 above.
		flashPager.setCurrentItem(0);

		flashPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

						// View.setAlpha exists only from Honeycomb, so older devices skip the
						// fade.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							textLayout.setAlpha(calculateAlpha(positionOffset));
						}
					}

					@Override
					public void onPageSelected(int position) {
						flashPosition = position;
						// The position is reduced modulo the item count so a position past the
						// last item maps back, e.g. with 5 items position 7 selects item 2;
						// checking a button in a RadioGroup unchecks the previous one.
						indicatorButtons.get(position % flashItems.size())
								.setChecked(true);
						RecommendPage.FlashItem flashItem = flashItems.get(position
								% flashItems.size());
						flashTitle.setText(flashItem.name);
						flashDesc.setText(flashItem.desc);
						flashLocalPlayTime.setText(flashItem.localPlayTime);
						flashTvPlayTime.setText(flashItem.tvPlayTime);
						flashUpdateInfo.setText(flashItem.updateInfo);
					}
				});
	}

	/**
	 * @Description: 根据position来计算alpha（透明度）
	 */
	private float calculateAlpha(float positionOffset) {
		// Alpha falls linearly from 1 to 0 over the first half of a swipe and rises back to 1 over
		// the second: offset 0.25 gives 0.5, 0.5 gives 0, 0.75 gives 0.5.
		return positionOffset <= 0.5f ? -2 * positionOffset + 1
				: 2 * positionOffset - 1;
	}

	/**
	 * 点击轮播区域的播放按钮
	 * 
	 * @param flashItem
	 * @param view
	 */
	private void onFlashClick(RecommendPage.FlashItem flashItem, View view) {
		// The click animation runs on the tapped image and the player starts at once, without
		// waiting for the animation to end.
		view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.alpha_action));
		VideoPlayerActivity
				.startVideoNamed(getActivity(), flashItem.videoId, flashItem.name);
	}

	/**
	 * 创建栏目结构
	 * 
	 * @param recommendPage
	 */
	private void showRecommendLines(RecommendPage recommendPage) {
		// Each recommends item gets one inflated row, in list order; the container is cleared
		// first so a reload replaces the rows.
		final List<RecommendPage.RecommendsItem> lineItems = recommendPage.data.recommends;
		columnContainer.removeAllViews();
		for (int i = 0; i < lineItems.size(); i++) {
			final RecommendPage.RecommendsItem lineItem = lineItems.get(i);
			LinearLayoutManager linearLayoutManager;
			LinearLayout columnLayout = (LinearLayout) ((LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.part_home_line_test, null);
			TextView linkMenu = (TextView) columnLayout
					.findViewById(R.id.tvLineName);
			ImageView arrowRightIv = (ImageView) columnLayout
					.findViewById(R.id.ivArrowRight);
			// The tag keeps the raw name used for menu matching, while the text shows the display
			// name with two trailing spaces.
			linkMenu.setText(lineItem.displayName + "  ");
			linkMenu.setTag(lineItem.name);
			linkMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final TextView s = (TextView) view;
					s.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.alpha_action));
					// The tag is trimmed before lookup; whether a menu item matches is decided by
					// selectMenuItemByName.
					String channelName = s.getTag().toString();
					Logger.debug("jordan", "===========tag:" + channelName);
					// 栏目名字跟左侧菜单项相同，才作菜单跳转
					((MainActivity) getActivity()).getMenuFragment()
							.selectMenuItemByName(channelName.trim());
				}

			});

			// This check runs after setOnClickListener because setting a listener makes a view
			// clickable again; disabling it afterwards keeps non-channel titles inert and hides
			// their arrow.
			if (!isChannelName(linkMenu.getTag().toString())) {
				arrowRightIv.setVisibility(View.INVISIBLE);
				linkMenu.setClickable(false);
			}
			RecyclerView recyclerView = (RecyclerView) columnLayout
					.findViewById(R.id.recyclerView);
			// Each row is a horizontal list with its own layout manager and a new
			// PlaceholderAdapter.
			recyclerView.setHasFixedSize(true);
			linearLayoutManager = new LinearLayoutManager(getActivity(),
					LinearLayoutManager.HORIZONTAL, false);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setAdapter(new PlaceholderAdapter(getActivity()));
			columnContainer.addView(columnLayout);
		}
	}

	/**
	 * A pull on the scroll view reloads after a 1500 ms delay; the Handler is bound to the calling
	 * thread's looper, and the load's onFinish then ends the refresh.
	 */
	@Override
	public void onRefreshStarted(View view) {
		// 查询推荐
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadRecommend();
			}
		}, 1500);
	}

	/*
	 * 判断是否是左侧菜单的栏目名称
	 */
	public boolean isChannelName(String lineTitle) {
		// Linear scan with an exact, case-sensitive match on the trimmed title; e.g. " 电影 "
		// matches, while a null title throws on trim.
		boolean isChannel = false;
		for (int i = 0; i < channelNames.length; i++) {
			if (channelNames[i].equals(lineTitle.trim())) {
				isChannel = true;
				break;
			}
		}
		return isChannel;
	}
}
