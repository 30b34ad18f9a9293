/*
 * Exercises the movie channel's VideoListFragment against StubServer's /list answers: paging, the
 * hot sort, the area and type filters, playback from a cell, and the failure view with its retry
 * and pull-to-refresh. Network checks go through lists(), which collects the /list request lines
 * the server recorded. They also use askedSince, which looks only at requests made after a count
 * taken before the action, so earlier pages and filters cannot satisfy later assertions. names()
 * reads the titles of the grid's attached cells in display order. AppDriver.run pauses between
 * steps because the grid asks for a next page at most once every 2 s.
 */
package com.mirevio.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.global.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A channel page opened from the sliding menu, against the stand-in's /list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VideoListFragmentTest {

    /**
     * The position of the movie channel in the sliding menu, used both as the menu index and as
     * the key into the menu's fragment cache.
     */
    private static final int MOVIE = 4;

    @Test
    public void movieChannelPagesSortsFiltersAndPlays() throws Exception {
        AppDriver.prepareHost();
        MainActivity main = AppDriver.startMain(500);
        // The /list count before the channel opens, so askedSince sees only this page's requests.
        int asked = lists().size();
        final VideoListFragment page = openChannel(main, MOVIE);
        assertEquals("电影", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText());
        // newest first, three a page; the last one follows by itself as the grid shows its end
        assertTrue(AppDriver.waitFor(() -> names(page).equals(Arrays.asList("朝内81号", "笑傲人生", "北京遇上你", "极速追击"))));
        // The result count matches the four titles the grid shows.
        assertTrue(AppDriver.texts(page.getView()).contains("共\"4\"个筛选结果"));
        // The secondary loading view is hidden again once results are shown.
        assertEquals(View.INVISIBLE, main.loadingView2.getVisibility());
        // Both pages were requested. The trailing "&" that lists() adds keeps "pageCount=1&" from
        // matching "pageCount=10".
        assertTrue(askedSince(asked, "pageCount=1&") && askedSince(asked, "pageCount=2&"));

        AppDriver.run(2000); // the grid asks for a next page at most every 2 s
        asked = lists().size();
        page.getView().findViewById(R.id.tvHot).performClick();
        assertTrue(AppDriver.waitFor(() -> names(page).equals(Arrays.asList("朝内81号", "北京遇上你", "笑傲人生", "极速追击"))));
        assertTrue(askedSince(asked, "order=1"));

        // a drop-down row, then the first row: both filters hold
        AppDriver.run(2000);
        // Opens the drop-down filter rows and waits 500 ms before clicking inside them.
        page.getView().findViewById(R.id.tvMoreMenu).performClick();
        AppDriver.run(500);
        asked = lists().size();
        click(page, R.id.llMoreType, "内地");
        assertTrue(AppDriver.waitFor(() -> names(page).equals(Arrays.asList("朝内81号", "北京遇上你"))));
        assertTrue(askedSince(asked, "area=1"));
        asked = lists().size();
        click(page, R.id.llFirstType, "爱情");
        assertTrue(AppDriver.waitFor(() -> names(page).equals(Arrays.asList("北京遇上你"))));
        assertTrue(AppDriver.texts(page.getView()).contains("共\"1\"个筛选结果"));
        // Both parameters must appear in one request, so the area filter chosen first still
        // applies when a type is added.
        assertTrue(askedSince(asked, "types=2", "area=1"));
        // Closes the drop-down again before the grid cell is tapped.
        page.getView().findViewById(R.id.tvMoreMenu).performClick();
        AppDriver.run(500);

        // The listener sits on the cell's poster image, and with both filters applied the first
        // cell is video 1101.
        grid(page).getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1101, play.getIntExtra(VideoPlayerActivity.VIDEO_ID_KEY, 0));
    }

    @Test
    public void failedListShowsRetryNotTheSpinnerAndPullReloads() throws Exception {
        AppDriver.prepareHost();
        MainActivity main = AppDriver.startMain(500);
        // BASE_URL is a mutable static, so it is saved here and restored in finally. Later steps
        // and tests then reach the server even if the wait fails.
        String api = AppConstants.ApiEndpoints.BASE_URL;
        final VideoListFragment page;
        try {
            // The .invalid top-level domain is reserved and never resolves, so the list request
            // fails.
            AppConstants.ApiEndpoints.BASE_URL = "http://unreachable.invalid";
            page = openChannel(main, MOVIE);
            // The failure view may not be inflated yet, so it is checked for null before isShown.
            assertTrue(AppDriver.waitFor(() -> page.getView().findViewById(R.id.load_failure_root) != null
                    && page.getView().findViewById(R.id.load_failure_root).isShown()));
        } finally {
            AppConstants.ApiEndpoints.BASE_URL = api;
        }
        AppDriver.run(500);
        // After the failure the spinner stays hidden and the grid has no cells.
        assertEquals(View.INVISIBLE, main.loadingView2.getVisibility());
        assertEquals(0, names(page).size());

        // the failure view retries
        ((View) page.getView().findViewById(R.id.load_failure_root).getParent()).performClick();
        // With BASE_URL restored, the retry loads all four movies.
        assertTrue(AppDriver.waitFor(() -> names(page).size() == 4));

        // pulling the grid down reloads page 1
        final int before = lists().size();
        pull(grid(page));
        // The pull must lead to a fresh request for page 1 after the count taken just before it.
        assertTrue(AppDriver.waitFor(() -> askedSince(before, "pageCount=1&")));
    }

    /** Opens the channel from the sliding menu, as a user does. */
    static VideoListFragment openChannel(MainActivity main, int position) {
        // The fragment is taken from the menu fragment's cache under the same position, and the
        // cast fails if that entry is not a VideoListFragment.
        AppDriver.selectMenu(main, position);
        return (VideoListFragment) main.getMenuFragment().fragmentCache.get(position);
    }

    static GridView grid(VideoListFragment page) {
        return (GridView) page.getView().findViewById(R.id.gvContent);
    }

    /**
     * Reads only the grid's attached children, so titles scrolled out of view do not appear in the
     * list.
     */
    static List<String> names(VideoListFragment page) {
        List<String> out = new ArrayList<>();
        GridView grid = grid(page);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView name = (TextView) cell.findViewById(R.id.tvTitleName);
            out.add(name.getText().toString());
        }
        return out;
    }

    /** Taps the filter labelled so in the first row or the drop-down rows. */
    private static void click(VideoListFragment page, int rows, String label) {
        // On a miss, the assertion message lists every text in the searched group, which helps
        // show what labels were offered.
        if (!find((ViewGroup) page.getView().findViewById(rows), label)) {
            throw new AssertionError(label + " not in " + AppDriver.texts(page.getView().findViewById(rows)));
        }
    }

    /**
     * Depth-first search: the first view with a click listener whose texts are exactly [label] is
     * clicked. A clickable row holding "全部" and "内地" as two texts does not match "内地", so the
     * search goes on into its children.
     */
    private static boolean find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.hasOnClickListeners() && AppDriver.texts(child).equals(Arrays.asList(label))) {
                child.performClick();
                return true;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, label)) {
                return true;
            }
        }
        return false;
    }

    static List<String> lists() {
        List<String> out = new ArrayList<>();
        for (String line : StubServer.received()) {
            // The leading space matches the path in the recorded request line, so only /list
            // requests count.
            if (line.contains(" /list?")) {
                // The appended "&" lets a last parameter match as "name=value&", so a line ending
                // in "pageCount=1" becomes "...pageCount=1&".
                out.add(line + "&");
            }
        }
        return out;
    }

    /** Whether a list request since the given count asked with all the given parameters (requests sent at once may arrive in any order). */
    static boolean askedSince(int from, String... parts) {
        List<String> sent = lists();
        // from must not exceed the current count, or subList throws. A single request has to
        // contain every part; parts spread over two requests do not match.
        return sent.subList(from, sent.size()).stream().anyMatch(l -> Arrays.stream(parts).allMatch(l::contains));
    }

    /** A finger pulls the view down by half its height. */
    static void pull(View view) {
        // Down at y = 10, then moves in 20-pixel steps from 30 up to height / 2 + 20, and up
        // there. For a 400-pixel-high view the moves run 30, 50, ... 210, and the finger lifts at
        // 220. Event times grow with y, and the up event is stamped t + 999.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= view.getHeight() / 2 + 20; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 999, MotionEvent.ACTION_UP, 100, view.getHeight() / 2 + 20, 0));
    }
}
