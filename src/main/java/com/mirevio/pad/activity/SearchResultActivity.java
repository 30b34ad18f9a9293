/*
 * Search results screen for the word passed in the search_word extra. loadSearchResult requests
 * page 1 of /search/getResult and shows related videos in a list and other videos in a grid; when
 * both are empty it shows a no-data notice and fills the grid from /video/getTopTen instead.
 * Pull-down waits 1.5 s and reloads page 1, and pull-up near the bottom calls loadMore to append
 * the next page. The isLoading flag, shared by all three requests and the pull-up handler, blocks
 * paging while a request is pending, for 500 ms after an append, and after an empty page until the
 * next full load.
 */
package com.mirevio.pad.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.adapter.RelatedVideoAdapter2;
import com.mirevio.pad.adapter.SearchOtherVideoAdapter;
import com.mirevio.pad.fragment.VideoListFragment;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.SearchResult;
import com.mirevio.pad.net.entity.SearchResultTopData;
import com.mirevio.pad.net.view.LoadingView;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.widget.CustomListView;
import com.mirevio.pad.widget.fullrefresh.ScrollViewPullToRefreshAttacher;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseActivity implements
        ScrollViewPullToRefreshAttacher.OnPullUpRefreshListener,
        ScrollViewPullToRefreshAttacher.OnRefreshListener {
    /**
     * Intent extra key that callers use to pass the search word.
     */
    public static final String searchWordExtra = "search_word";
    /**
     * Request parameter names; the page number goes under pageCount and the word under name.
     */
    private static String pageCountKey = "pageCount";
    private static String pageSizeKey = "pageSize";
    private static String nameKey = "name";
    private String searchWord;
    private CustomListView relatedList; // 相关影片
    private RelatedVideoAdapter2 relatedAdapter;
    private GridView movieGrid;
    private SearchOtherVideoAdapter videoGridAdapter;
    private LoadingView loadingView;
    private LinearLayout loadingRoot;
    /**
     * 1-based page number, reset to 1 by every full load and advanced by both loadMore and
     * loadTopTen.
     */
    private int currentPage = 1;
    /**
     * Starts true so pull-up does nothing until the first result has been shown.
     */
    private boolean isLoading = true;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * Runs the delayed resets of isLoading on the thread that created the activity.
     */
    private Handler handler = new Handler();
    private ScrollViewPullToRefreshAttacher pullToRefreshAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen on tablets; on phones the mask limits the change to clearing FLAG_FULLSCREEN.
        if (AppInfoUtil.isTablet()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        // Must precede initViews, which writes the title into the custom action-bar view installed
        // here.
        initActionBar();

        setContentView(R.layout.activity_search_result);

        initViews();
        loadSearchResult();
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.part_search_result_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().getCustomView().findViewById(R.id.ivBack)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.svScrollView);

        // Read before the first request, which sends it as the name parameter; a missing extra
        // leaves it null and the title reads "搜索:null".
        searchWord = getIntent().getStringExtra(searchWordExtra);
        ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).setText("搜索:"
                + searchWord);

        loadingRoot = (LinearLayout) findViewById(R.id.loading_root);
        loadingView = new LoadingView(this, loadingRoot);
        // Pulling the loading view repeats the full page-1 load.
        loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadSearchResult();
            }
        });

        relatedList = (CustomListView) findViewById(R.id.lvRelativeVideo);
        // Both adapters start with no items and are filled by the request callbacks.
        relatedAdapter = new RelatedVideoAdapter2(this, null);
        relatedList.setAdapter(relatedAdapter);

        movieGrid = (GridView) findViewById(R.id.gvMovie);
        // With spacing s from VideoListFragment, grid cells get s horizontally and 2s vertically,
        // and the container is padded by 2s on every side; s = 10 gives 10, 20 and 20.
        movieGrid.setHorizontalSpacing(VideoListFragment.getSpacing());
        movieGrid.setVerticalSpacing(VideoListFragment.getSpacing() * 2);
        contentLayout = (LinearLayout) findViewById(R.id.llContainer);
        contentLayout.setPadding(VideoListFragment.getSpacing() * 2,
                VideoListFragment.getSpacing() * 2, VideoListFragment.getSpacing() * 2,
                VideoListFragment.getSpacing() * 2);
        videoGridAdapter = new SearchOtherVideoAdapter(this, null);
        movieGrid.setAdapter(videoGridAdapter);

        // 下拉刷新
        ScrollViewPullToRefreshAttacher.Options options = new ScrollViewPullToRefreshAttacher.Options();
        options.headerInAnimation = R.anim.pulldown_fade_in;
        options.headerOutAnimation = R.anim.pulldown_fade_out;
        options.refreshScrollDistance = 0.3f;
        options.headerLayout = R.layout.pulldown_header;
        pullToRefreshAttacher = new ScrollViewPullToRefreshAttacher(this, options);
        // The same scroll view gets both pull-down and pull-up handling, both reported back to
        // this activity.
        pullToRefreshAttacher.setRefreshableView(scrollView, this);
        pullToRefreshAttacher.setPullUpRefreshableView(scrollView, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchResult");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchResult");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadSearchResult() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put(nameKey, searchWord);
        builder.put(pageSizeKey, "10");
        // Resetting here makes every pull-down or retry restart paging from the first page.
        currentPage = 1;
        builder.put(pageCountKey, currentPage);

        // Only this request is given loadingView; loadMore and loadTopTen pass null.
        JsonRequest.getJson("/search/getResult", builder.addCommonParams(), SearchResult.class,
                loadingView, new EntityCallback() {

                    @Override
                    public void onSuccess(JsonEntity jsonEntity) {
                        showResult((SearchResult) jsonEntity);
                    }

                    public void showResult(SearchResult data) {
                        // Cleared before the branch; the empty branch sets it again through
                        // loadTopTen.
                        isLoading = false;
                        LinearLayout mNoDataLayout = (LinearLayout) findViewById(R.id.llNoData);
                        TextView mHotVideoTip = (TextView) findViewById(R.id.tvHotVideo);
                        ImageView mLine = (ImageView) findViewById(R.id.ivNoDataLine);
                        // A list counts as empty when null or of size zero, and only when both are
                        // empty is the search treated as having no results.
                        if ((data.data.relatedVideo == null || data.data.relatedVideo.size() <= 0)
                                && (data.data.otherVideo == null || data.data.otherVideo.size() <= 0)) {
                            // 搜索结果为空
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            relatedList.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.tvSearchWord)).setText(searchWord);
                            mHotVideoTip.setVisibility(View.VISIBLE);
                            mLine.setVisibility(View.VISIBLE);
                            // Runs with currentPage at 1, so the top-ten request goes out with
                            // pageCount 2.
                            loadTopTen();
                        } else {
                            mNoDataLayout.setVisibility(View.GONE);
                            mHotVideoTip.setVisibility(View.GONE);
                            mLine.setVisibility(View.GONE);
                            relatedList.setVisibility(View.VISIBLE);
                            relatedList.removeAllViews();
                            relatedAdapter.setItems(data.data.relatedVideo);
                            relatedList.setAdapter(relatedAdapter);
                            videoGridAdapter.setItems(data.data.otherVideo);
                            // The grid adapter is given source 0 for search results and 1 for
                            // top-ten items.
                            videoGridAdapter.setSource(0);
                            videoGridAdapter.notifyDataSetChanged();
                            // Ends a running pull-down; the empty branch does this in showTopTen
                            // instead.
                            pullToRefreshAttacher.setRefreshComplete();
                        }
                        // Every full load returns the view to the top.
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
    }

    /**
     * Appends the next page of other videos only; related videos are not paged. isLoading is
     * cleared only on success, so after a failed request pull-up stays blocked.
     */
    private void loadMore() {
        isLoading = true;
        ParamsBuilder builder = new ParamsBuilder();
        builder.put(nameKey, searchWord);
        builder.put(pageSizeKey, "10");
        // The page advances before the request, e.g. from 1 to 2 after the first full load, and
        // stays advanced if the request fails.
        currentPage++;
        builder.put(pageCountKey, currentPage);

        JsonRequest.getJson("/search/getResult", builder.addCommonParams(), SearchResult.class,
                null, new EntityCallback() {

                    @Override
                    public void onSuccess(JsonEntity jsonEntity) {
                        appendMoreResult((SearchResult) jsonEntity);
                    }

                    public void appendMoreResult(SearchResult result) {
                        // An empty page leaves isLoading true, so further pull-ups are ignored
                        // until a full reload clears it.
                        if (result.data.otherVideo == null || result.data.otherVideo.size() == 0) {
                            isLoading = true;
                            return;
                        }
                        // Appends into the list the adapter already holds instead of replacing it.
                        videoGridAdapter.getItems().addAll(result.data.otherVideo);
                        videoGridAdapter.setSource(0);
                        videoGridAdapter.notifyDataSetChanged();

                        // Pull-ups during the 500 ms after an append are still ignored.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isLoading = false;
                            }
                        }, 500);

                    }
                });

    }

    @SuppressWarnings("unchecked")
    private void loadTopTen() {
        isLoading = true;
        ParamsBuilder builder = new ParamsBuilder();
        builder.put(nameKey, searchWord);
        builder.put(pageSizeKey, "10");
        currentPage++;
        builder.put(pageCountKey, currentPage);

        JsonRequest.getJson("/video/getTopTen", builder.addCommonParams(), SearchResultTopData.class,
                null, new EntityCallback() {

                    @Override
                    public void onSuccess(JsonEntity jsonEntity) {
                        showTopTen((SearchResultTopData) jsonEntity);
                    }

                    public void showTopTen(SearchResultTopData data) {
                        // Replaces the grid items rather than appending, tagging them with source
                        // 1.
                        videoGridAdapter.setItems(data.data);
                        videoGridAdapter.setSource(1);
                        videoGridAdapter.notifyDataSetChanged();
                        pullToRefreshAttacher.setRefreshComplete();
                        // After 500 ms pull-up is re-enabled, and a later pull-up calls loadMore
                        // on the search endpoint with the page after the one used here.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isLoading = false;
                            }
                        }, 500);
                    }
                });
    }

    @Override
    public void onRefreshStarted(View view) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadSearchResult();
            }
        }, 1500);
    }

    @Override
    public void onPullUpRefreshStarted(View view) {
        // Loads more only when the viewport bottom is within one small-cover height of the content
        // end; with content 3000, cover 300 and view height 1000, scrollY must reach 1700.
        if (scrollView.getScrollY() + scrollView.getHeight() >= contentLayout.getMeasuredHeight()
                - VideoListFragment.getSmallCoverHeight()) {
            if (!isLoading) {
                loadMore();
            }
        }
    }
}
