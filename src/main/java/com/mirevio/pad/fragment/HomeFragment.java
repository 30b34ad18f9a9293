/*
 * Builds the recommendation home screen. At the top is a banner pager scaled to the screen width,
 * with indicator dots and caption text. Below it comes one inflated row per recommended column.
 * onCreateView wires the views and calls loadRecommend at once; the loading view's retry and
 * pull-to-refresh, after a delay, repeat the same request. Cached and fresh pages both go through
 * showRecommend, which fills the banner and rebuilds the rows, clearing old views first so reloads
 * replace content. Column headers and "more" links call MainActivity's menu fragment to switch
 * channels by name.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.mirevio.pad.adapter.MovieListAdapter;
import com.mirevio.pad.adapter.MusicListAdapter;
import com.mirevio.pad.adapter.RecommendAdapter;
import com.mirevio.pad.adapter.TvListAdapter;
import com.mirevio.pad.adapter.WeekListAdapter;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.RecommendPage;
import com.mirevio.pad.net.entity.RecommendPage.FlashItem;
import com.mirevio.pad.net.entity.RecommendPage.RecommendsItem;
import com.mirevio.pad.net.entity.RecommendPage.VideoItem;
import com.mirevio.pad.net.view.LoadingView;
import com.mirevio.pad.util.DensityUtil;
import com.mirevio.pad.util.DisplayUtil;
import com.mirevio.pad.util.TabletUtil;
import com.mirevio.pad.widget.CustomListView;
import com.mirevio.pad.widget.FlashViewPage;
import com.mirevio.pad.widget.HomeScrollView;
import com.mirevio.pad.widget.fullrefresh.PullToRefreshAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面模块
 *
 * @ClassName: HomeFragment
 */
public class HomeFragment extends BaseFragment implements PullToRefreshAttacher.OnRefreshListener {
    /**
     * Layout codes compared with RecommendsItem.layoutType to pick an adapter; a column with any
     * other code gets no adapter but is still added to the container and still goes through the
     * category check.
     */
    private static final int LAYOUT_TYPE_HOT = 1;
    private static final int LAYOUT_TYPE_WEEK = 2;
    private static final int LAYOUT_TYPE_TV = 3; // 布局类型：电视剧
    private static final int LAYOUT_TYPE_MOVIE = 4; // 布局类型：电影
    private static final int LAYOUT_TYPE_MUSIC = 5; // 布局类型：音乐
    // banner视频切换器的基础宽度，以此为准，根据屏幕宽度等比例缩放后得到实际高度
    private static final int BANNER_BASE_WIDTH = 2048;
    private static final int BANNER_BASE_HEIGHT = 700;

    /**
     * Taken from MainActivity rather than created here; this fragment registers its scroll view
     * and banner pager on it, and each load must call setRefreshComplete so the indicator stops.
     */
    private PullToRefreshAttacher refreshAttacher;

    private LoadingView loadingView;
    private LinearLayout loadingRoot;
    private RadioGroup indicatorGroup; // banner切换指示器
    private FlashViewPage flashPager; // banner视频切换器
    private RelativeLayout bannerLayout; // 包围flashPager的视频简介
    private RelativeLayout textContainer; // banner上显示简介文字的容器
    private LinearLayout columnContainer; // 推荐栏目容器（向此容器中动态添加banner以下的推荐条目）
    private HomeScrollView scrollView; // 可滚动的View

    // 轮播图的标题简介
    private TextView flashTitle;
    private TextView flashDesc;
    private TextView flashUpdateInfo;
    private TextView flashTvPlayTime;
    private TextView flashLocalPlayTime;

    /**
     * Holds the last page drawn, whether it came from cache or network; only a non-null response
     * replaces it.
     */
    private RecommendPage recommendPage;
    /**
     * Raw pager position, which can be larger than the item count; onPageSelected reduces it with
     * a modulo before using it as an index.
     */
    private int currentPosition;

    /**
     * Channel labels in menu order; isCategory matches column names against them, and they must
     * equal MenuFragment's labels for selectMenuItemByName to find a channel.
     */
    private String[] tabNames = new String[]{"推荐", "直播", "节目", "电视剧", "电影",
            "音乐", "纪录片", "卡通", "生活", "新闻"};

    List<Integer> positions = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("dev", "onCreateView");
        View view = View.inflate(getActivity(), R.layout.fragment_main, null);
        initViews(view);
        // The request starts before the view is returned, and its callbacks write to fields set in
        // initViews, so initViews has to run first.
        loadRecommend();
        return view;
    }

    private void initViews(View view) {
        loadingRoot = (LinearLayout) view.findViewById(R.id.loading_root);
        // The same LoadingView is handed to JsonRequest in loadRecommend, and its swipe listener
        // below retries the load.
        loadingView = new LoadingView(getActivity(), loadingRoot);
        loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadRecommend();
            }
        });
        // 使banner高度等比例缩放
        bannerLayout = (RelativeLayout) view.findViewById(R.id.rlBanner);
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();// 取控件当前的布局参数
        bannerParams.width = DisplayUtil.getScreenWidth();
        // Example: on a 1080 px wide screen, 1080 * 700 = 756000, and 756000 / 2048 = 369.14,
        // which ceil rounds up to 370 px rather than truncating to 369.
        bannerParams.height = (int) Math.ceil(bannerParams.width * BANNER_BASE_HEIGHT / (float) BANNER_BASE_WIDTH);
        bannerLayout.setLayoutParams(bannerParams);

        flashPager = (FlashViewPage) view.findViewById(R.id.fvpPager);
        indicatorGroup = (RadioGroup) view.findViewById(R.id.rgViewPagerIndicator);
        columnContainer = (LinearLayout) view.findViewById(R.id.llColumnContainer);
        scrollView = (HomeScrollView) view.findViewById(R.id.scrollView);
        // The cast assumes the host is MainActivity and fails inside any other activity.
        refreshAttacher = ((MainActivity) getActivity()).getPullToRefresh();
        refreshAttacher.setFvpPager(flashPager); // 传入FlashViewPage实例
        refreshAttacher.setRefreshableView(scrollView, this); // 传入可滚动的视图，设置下拉刷新监听器

        textContainer = (RelativeLayout) view.findViewById(R.id.vText);
        flashDesc = (TextView) view.findViewById(R.id.tvFlashDesc);
        flashTitle = (TextView) view.findViewById(R.id.tvFlashTitle);
        flashUpdateInfo = (TextView) view.findViewById(R.id.tvFlashUpdateInfo);
        flashTvPlayTime = (TextView) view.findViewById(R.id.tvFlashTvPlayTime);
        flashLocalPlayTime = (TextView) view.findViewById(R.id.tvFlashLocalPlayTime);
    }

    /**
     * Returns the same scroll view that initViews registered with the attacher, so the pull
     * detection and this accessor refer to one view.
     */
    @Override
    public View getRefreshableView() {
        return scrollView;
    }

    /**
     * 加载网络数据
     */
    private void loadRecommend() {
        // On a cache hit, the loading root is hidden and refresh ends; on a network success the
        // page is only redrawn. In both cases onFinish ends refresh and hides MainActivity's
        // loading overlay, which MenuFragment shows when it first creates a cached fragment.
        JsonRequest.getJson(true, "/pad/recommend", ParamsBuilder.createCommonParams(), RecommendPage.class,
                loadingView, new EntityCallback() {

                    @Override
                    public void onCache(JsonEntity cachedData) {
                        showCached((RecommendPage) cachedData);
                    }

                    @Override
                    public void onSuccess(JsonEntity parsedData) {
                        showSuccess((RecommendPage) parsedData);
                    }

                    // A null response is ignored, so the previously drawn page stays on screen.
                    public void showSuccess(RecommendPage page) {
                        if (page != null) {
                            recommendPage = page;
                            showRecommend(recommendPage);
                        }
                    }

                    // Hiding the loading root here makes cached content visible at once;
                    // setRefreshComplete is called again in onFinish.
                    public void showCached(RecommendPage page) {
                        if (page != null) {
                            recommendPage = page;
                            showRecommend(recommendPage);
                            loadingRoot.setVisibility(View.GONE);
                            refreshAttacher.setRefreshComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        super.onError(errCode, errMsg);
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg, Throwable t) {
                        super.onFailure(errCode, errMsg, t);
                    }

                    @Override
                    public void onFinish() {
                        // This runs after every request, so neither the pull-to-refresh indicator
                        // nor the menu's loading overlay stays spinning after a failure.
                        refreshAttacher.setRefreshComplete(); // 完成下拉刷新状态
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.hideLoading();
                        }
                    }
                });
    }

    /**
     * 根据数据开始展现
     */
    private void showRecommend(RecommendPage page) {
        // Any exception while building views is printed and swallowed, so a malformed page leaves
        // whatever was already drawn instead of crashing the fragment.
        try {
            List<FlashItem> items;
            // Only the first eight banner items are kept; subList returns a view backed by the
            // page's list, not a copy.
            if (page != null && page.data.flash.size() > 8) { // 过长则自截断
                items = page.data.flash.subList(0, 8);
            } else {
                items = page.data.flash;
            }
            showFlashItems(items);
            addRecommendColumns(page); // 加载推荐版块
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 轮播图Banner的展现<br/>
     * 1、展现轮播图和指示器。<br/>
     * 2、轮播图设置监听器，随其滚动改变简介文字。
     */
    @SuppressLint("NewApi")
    private void showFlashItems(final List<FlashItem> flashItems) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final List<RadioButton> buttons = new ArrayList<RadioButton>();

        // Old dots are removed so a reload does not append a second set. One RadioButton is made
        // per item and also kept in buttons, whose index matches the item index.
        indicatorGroup.removeAllViews();
        // 加入指示器
        for (int i = 0; i < flashItems.size(); i++) {
            FlashItem flashItem = flashItems.get(i);
            RadioButton indicator = new RadioButton(getActivity());
            // Each dot is 10 dp square with 5 dp margins on both sides, converted to pixels for
            // the current density.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DensityUtil.dpToPx(getActivity(), 10), DensityUtil.dpToPx(getActivity(), 10));
            params.leftMargin = params.rightMargin = DensityUtil.dpToPx(getActivity(), 5);
            indicator.setLayoutParams(params);
            indicator.setButtonDrawable(R.drawable.transparent);
            indicator.setBackgroundResource(R.drawable.selector_viewpager_indicator);
            indicatorGroup.addView(indicator);
            // The first item's captions are set here because the page listener is attached only
            // after setCurrentItem(0), so it never reports the initial page.
            if (i == 0) {
                indicator.setChecked(true);
                flashTitle.setText(flashItem.name);
                flashDesc.setText(flashItem.desc);
                flashLocalPlayTime.setText(flashItem.localPlayTime);
                flashTvPlayTime.setText(flashItem.tvPlayTime);
                flashUpdateInfo.setText(flashItem.updateInfo);
            }
            buttons.add(indicator);
        }

        // The adapter gets the same capped list as the dots, so pager items and indicators stay
        // aligned.
        BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), flashItems);
        flashPager.setAdapter(adapter);
        flashPager.setCurrentItem(0);
        flashPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 选中动作事件
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Example: with 5 items, position 7 gives index 7 % 5 = 2. Checking a RadioButton
                // inside the group unchecks the one checked before.
                buttons.get(position % flashItems.size()).setChecked(true);
                // 根据切换的视频更新最上端文字简介
                FlashItem item = flashItems.get(position % flashItems.size());
                flashTitle.setText(item.name);
                flashDesc.setText(item.desc);
                flashLocalPlayTime.setText(item.localPlayTime);
                flashTvPlayTime.setText(item.tvPlayTime);
                flashUpdateInfo.setText(item.updateInfo);
            }

            // 滚动过程
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // View.setAlpha exists only from API 11, which is the reason for the version check
                // and the NewApi suppression on this method.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    textContainer.setAlpha(computeFadeAlpha(positionOffset)); // 根据动画进度改变textView的透明度
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * 通过滚动过程中的动画进度百分比，动态计算TextView所需要的透明度，以实现淡入淡出的效果
     *
     * @param percent 滚动过程中的动画进度百分比
     * @return 所需要的透明度
     */
    private float computeFadeAlpha(float percent) {
        // Maps scroll progress to a V shape: 0 gives 1, 0.25 gives 0.5, 0.5 gives 0 (fully
        // transparent at the midpoint), 0.75 gives 0.5 and 1 gives 1, so the captions fade out and
        // back in while the text changes.
        return percent <= 0.5f ? 1 - percent * 2 : percent * 2 - 1;
    }

    /**
     * 轮播图Banner点击响应事件
     *
     * @param flashItem 被点击的轮播条目
     * @param clickView 被点击的View
     */
    private void playFlashItem(final FlashItem flashItem, View clickView) {
        // Plays the shared alpha animation on the tapped view, then opens the player with the
        // item's videoId and name.
        clickView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_action));
        VideoPlayerActivity.startVideoNamed(getActivity(), flashItem.videoId, flashItem.name);
    }

    /**
     * 根据数据添加各个推荐栏目，以List
     */
    private void addRecommendColumns(RecommendPage page) {
        // Each entry becomes one part_home_line row with a header and a CustomListView; existing
        // rows are removed first so a reload replaces them instead of appending.
        List<RecommendsItem> recommends = page.data.recommends;

        columnContainer.removeAllViews();
        for (int i = 0; i < recommends.size(); i++) {
            RecommendsItem recommendsItem = recommends.get(i);
            LinearLayout lineLayout;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lineLayout = (LinearLayout) inflater.inflate(R.layout.part_home_line, null);
            TextView tvHItemMore = (TextView) lineLayout.findViewById(R.id.tvLineName);
            ImageView ivArrowRight = (ImageView) lineLayout.findViewById(R.id.ivArrowRight);
            // Two trailing spaces are added only to the shown text. The tag holds the raw name,
            // and the header click trims it before looking up the menu item.
            tvHItemMore.setText(recommendsItem.displayName + "  ");
            tvHItemMore.setTag(recommendsItem.name);
            tvHItemMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tv = (TextView) view;
                    tv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_action));
                    String tag = tv.getTag().toString();
                    ((MainActivity) getActivity()).getMenuFragment().selectMenuItemByName(tag.trim());
                }
            });

            CustomListView lv = (CustomListView) lineLayout.findViewById(R.id.clvList);
            // 根据推荐栏目的布局类型选择Adapter
            final String tag = tvHItemMore.getTag().toString();
            if (LAYOUT_TYPE_HOT == recommendsItem.layoutType) {
                // Hot, week and music columns are capped at eight items, TV and movie columns at
                // ten; each cap keeps the head of the list.
                RecommendAdapter adapter = recommendsItem.items.size() > 8 ? new RecommendAdapter(getActivity(),
                        recommendsItem.items.subList(0, 8), tag) : new RecommendAdapter(getActivity(), recommendsItem.items, tag);
                lv.setAdapter(adapter); // 设置Adapter
            } else if (LAYOUT_TYPE_WEEK == recommendsItem.layoutType) {// 更新日历布局
                // 数据重新排序
                int weekdayMax = TabletUtil.getColumnCount();
                List<VideoItem> tmpKeeper = new ArrayList<VideoItem>();	//NOSONAR
                // Within the first min(columnCount, size) entries, each item whose index is below
                // the column count is removed and appended at the end, keeping their order.
                // Example with 4 columns and indices [5,0,6,1,2]: j=3 moves 1, j=1 moves 0, giving
                // [5,6,2,0,1]. The page's own list is changed in place.
                for (int j = Math.min(weekdayMax, recommendsItem.items.size()) - 1; j >= 0; j--) {
                    if (recommendsItem.items.get(j).index < weekdayMax) {
                        tmpKeeper.add(0, recommendsItem.items.remove(j));
                    }
                }
                recommendsItem.items.addAll(tmpKeeper);// 使排序正确

                WeekListAdapter adapter = recommendsItem.items.size() > 8 ? new WeekListAdapter(getActivity(),
                        recommendsItem.items.subList(0, 8), tag) : new WeekListAdapter(getActivity(), recommendsItem.items, tag);
                lv.setAdapter(adapter); // 设置Adapter
                // For week columns, the arrow is hidden and the header made inert whatever the
                // category check below decides.
                ivArrowRight.setVisibility(View.INVISIBLE);

                // This must follow setOnClickListener, because setting a listener makes the view
                // clickable again.
                tvHItemMore.setClickable(false);// 取消点击事件
            } else if (LAYOUT_TYPE_TV == recommendsItem.layoutType) {// "电视剧"模块单独布局
                TvListAdapter adapter = recommendsItem.items.size() > 10 ? new TvListAdapter(getActivity(),
                        recommendsItem.items.subList(0, 10), tag) : new TvListAdapter(getActivity(), recommendsItem.items, tag);
                lv.setAdapter(adapter); // 设置Adapter
            } else if (LAYOUT_TYPE_MUSIC == recommendsItem.layoutType) {// （音乐）模块单独布局
                MusicListAdapter adapter = recommendsItem.items.size() > 8 ? new MusicListAdapter(getActivity(),
                        recommendsItem.items.subList(0, 8), tag) : new MusicListAdapter(getActivity(), recommendsItem.items, tag);
                lv.setAdapter(adapter); // 设置Adapter
            } else if (LAYOUT_TYPE_MOVIE == recommendsItem.layoutType) {
                MovieListAdapter adapter = recommendsItem.items.size() > 10 ? new MovieListAdapter(getActivity(),
                        recommendsItem.items.subList(0, 10), tag) : new MovieListAdapter(getActivity(), recommendsItem.items,
                        tag);
                lv.setAdapter(adapter); // 设置Adapter
            }
            columnContainer.addView(lineLayout); // 向滚动区添加条目

            // 对于不是频道分类的栏目，有所特殊处理
            if (isCategory(tag)) {
                lv.addMore(tag, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.getMenuFragment().selectMenuItemByName(tag);
                    }
                });
            } else {
                ivArrowRight.setVisibility(View.INVISIBLE);
                // Placed after setOnClickListener for the same reason as in the week branch, so
                // the header ignores taps.
                tvHItemMore.setClickable(false);// 取消点击事件
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // 下拉刷新时，延迟1.5秒后再请求网络数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRecommend();
            }
        }, 1500);
    }


    /**
     * 判断是否为频道分类之一
     */
    public boolean isCategory(String name) {
        // Trims the argument, then returns true on the first exact match in tabNames; an unmatched
        // or empty name returns false.
        boolean ret = false;
        for (int i = 0; i < tabNames.length; i++) {
            if (tabNames[i].equals(name.trim())) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
