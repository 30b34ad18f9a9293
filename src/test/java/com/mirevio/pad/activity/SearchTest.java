/*
 * Drives the search screens under Robolectric from the main screen's title bar, the way a user
 * would. openSearch starts main, opens SearchActivity and checks its hot words; each test then
 * types into the RoundCornerSearchBar and follows into SearchResultActivity. The expected hot
 * words and top ten are read at test time from the same server paths the app calls, so the
 * assertions follow whatever data the StubServer holds. The main field is filled by openSearch and
 * read by openSearchFromMain, so openSearch has to run first in each test. The autocomplete popup
 * is reached by reflection on the bar's private field.
 */
package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.net.entity.SearchResult;
import com.mirevio.pad.widget.RoundCornerSearchBar;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Search from the main title bar: hot words, history, autocomplete, results with paging, top ten. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SearchTest {

    /**
     * Set by openSearch and reused by openSearchFromMain to reach the title bar again, so it is
     * null until openSearch has run.
     */
    private MainActivity main;

    @Test
    public void matchingSearchShowsTitlesPagesAndPlays() throws Exception {
        SearchActivity search = openSearch();
        RoundCornerSearchBar bar = bar(search);
        bar.getEditText().setText("宫墙");
        final PopupWindow popup = popup(bar);
        // The popup fills asynchronously, so the wait needs it both showing and holding an entry
        // with the category prefix; the two spaces are part of the expected text.
        assertTrue(AppDriver.waitFor(() -> popup.isShowing() && AppDriver.texts(popup.getContentView()).contains("[电视剧]  宫墙柳")));
        popup.getContentView().findViewById(R.id.btnSeeWholeSearchResult).performClick();
        final SearchResultActivity result = AppDriver.follow(search, SearchResultActivity.class);
        final GridView grid = (GridView) result.findViewById(R.id.gvMovie);
        // The first page fills at least ten cells, and only those ten are checked against the
        // word.
        assertTrue(AppDriver.waitFor(() -> grid.getChildCount() >= 10));
        List<String> related = AppDriver.texts(result.findViewById(R.id.lvRelativeVideo));
        assertTrue(related.toString(), related.contains("宫墙柳") && related.contains("更多..."));
        for (int i = 0; i < 10; i++) {
            assertTrue(title(grid, i).contains("宫墙"));
        }

        ScrollView scroll = (ScrollView) result.findViewById(R.id.svScrollView);
        // Scrolling by the full height of the scroll view's content reaches its end, which asks
        // for page two; the grid then grows from 10 to 12 cells and the pageCount=2 request
        // appears in the server log.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        assertTrue(AppDriver.waitFor(() -> grid.getChildCount() == 12));
        assertTrue(title(grid, 11).contains("宫墙"));
        assertTrue(StubServer.received().stream().anyMatch(l -> l.contains("/search/getResult?pageCount=2&")));

        grid.getChildAt(11).findViewById(R.id.ivImage).performClick();
        Intent play = shadowOf(result).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The adapter item at the tapped position supplies the id and name that the player intent
        // must carry.
        SearchResult.OtherVideo tapped = (SearchResult.OtherVideo) grid.getAdapter().getItem(11);
        assertEquals(tapped.videoId, play.getIntExtra(VideoPlayerActivity.VIDEO_ID_KEY, 0));
        assertEquals(title(grid, 11), play.getStringExtra(VideoPlayerActivity.VIDEO_NAME_KEY));
    }

    @Test
    public void nothingMatchingShowsTopTenAndBlankWordSearchesNothing() throws Exception {
        SearchActivity search = openSearch();
        RoundCornerSearchBar bar = bar(search);
        bar.getEditText().setText("   ");
        shadowOf(search).clearNextStartedActivities(); // (the push binding at start opened main)
        // With a blank word, Enter starts nothing, saves nothing to history and opens no popup.
        enter(bar);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertTrue(SearchActivity.loadHistory() == null || SearchActivity.loadHistory().isEmpty());
        assertFalse(popup(bar).isShowing());

        bar.getEditText().setText("无此片名");
        enter(bar);
        final SearchResultActivity result = AppDriver.follow(search, SearchResultActivity.class);
        final GridView grid = (GridView) result.findViewById(R.id.gvMovie);
        assertTrue(AppDriver.waitFor(() -> grid.getChildCount() >= 10));
        // A word with no match shows the no-data block and fills the grid with the top ten instead
        // of results.
        assertEquals(View.VISIBLE, result.findViewById(R.id.llNoData).getVisibility());
        assertEquals("无此片名", ((TextView) result.findViewById(R.id.tvSearchWord)).getText().toString());
        // The expected order is fetched from the server's answer now and compared cell by cell
        // with the first ten titles.
        JSONArray top = JSON.parseObject(get("/video/getTopTen")).getJSONArray("data");
        for (int i = 0; i < 10; i++) {
            assertEquals(top.getJSONObject(i).getString("name"), title(grid, i));
        }
    }

    @Test
    public void historyKeepsTenNewestFirst() throws Exception {
        SearchActivity search = openSearch();
        RoundCornerSearchBar bar = bar(search);
        // Eleven words push the history past ten, so 词1 drops out as oldest; entering 词5 again
        // moves it to the front without a second copy, giving 词5, then 词11 down to 词6, then 词4 to
        // 词2, ten in all.
        for (int i = 1; i <= 11; i++) {
            bar.getEditText().setText("词" + i);
            enter(bar);
        }
        bar.getEditText().setText("词5");
        enter(bar);
        // Leaving and reopening from main makes the history grid show what was stored, not what
        // the old screen held.
        search.getSupportActionBar().getCustomView().findViewById(R.id.ivBack).performClick();

        search = openSearchFromMain();
        GridView history = (GridView) search.findViewById(R.id.gvSearchHistoryWords);
        assertEquals(Arrays.asList("词5", "词11", "词10", "词9", "词8", "词7", "词6", "词4", "词3", "词2"),
                AppDriver.texts(history));

        shadowOf(search).clearNextStartedActivities();
        // Child 3 of the list checked above is 词9; tapping it searches that word and moves it to
        // the head of the stored history.
        history.getChildAt(3).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("词9", intent.getStringExtra(SearchResultActivity.searchWordExtra));
        assertEquals("词9", SearchActivity.loadHistory().get(0));

        search.findViewById(R.id.ivTrash).performClick();
        // The run lets the cleared grid lay out again before its child count is read.
        AppDriver.run(100);
        assertEquals(0, history.getChildCount());
    }

    /** From the launcher to main, then the title bar's search icon; returns the search screen with its hot words. */
    private SearchActivity openSearch() throws Exception {
        AppDriver.prepareHost();
        main = AppDriver.startMain(500);
        SearchActivity search = openSearchFromMain();
        // Names come from the "name" field of each element of the answer's "data" array, in order,
        // and the grid must show the same list in the same order.
        List<String> hot = new ArrayList<String>();
        for (Object o : JSON.parseObject(get("/search/hotWords")).getJSONArray("data")) {
            hot.add(((com.alibaba.fastjson.JSONObject) o).getString("name"));
        }
        assertEquals(hot, AppDriver.texts(search.findViewById(R.id.gvHotWords)));
        return search;
    }

    private SearchActivity openSearchFromMain() {
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivSearch).performClick();
        final SearchActivity search = AppDriver.follow(main, SearchActivity.class);
        final GridView hot = (GridView) search.findViewById(R.id.gvHotWords);
        // Hot words arrive from the network, so the wait holds until the grid has children, and a
        // short run then lets the screen settle.
        assertTrue(AppDriver.waitFor(() -> hot.getChildCount() > 0));
        AppDriver.run(100);
        return search;
    }

    private static RoundCornerSearchBar bar(SearchActivity search) {
        return (RoundCornerSearchBar) search.getSupportActionBar().getCustomView().findViewById(R.id.sbSearch);
    }

    private static PopupWindow popup(RoundCornerSearchBar bar) throws Exception {
        // Reads the bar's private popup field by name; if that field is renamed, getDeclaredField
        // throws NoSuchFieldException.
        Field f = RoundCornerSearchBar.class.getDeclaredField("mSearchPopupWindow");
        f.setAccessible(true);
        return (PopupWindow) f.get(bar);
    }

    private static void enter(RoundCornerSearchBar bar) {
        // Only an ACTION_DOWN of Enter is sent, and that alone starts a search in these tests.
        bar.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String title(GridView grid, int i) {
        // Titles are trimmed before comparing, so padding in the cell text does not count.
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tvName)).getText().toString().trim();
    }

    /** What the stand-in server answers now on an API path. */
    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://pad.api.videoservice.example" + path).openStream();
                Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter makes the Scanner return the whole body as one token; an empty
            // body would make next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }
}
