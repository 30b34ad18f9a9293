/*
 * Exercises the main screen's home page under Robolectric at a 1280 by 800 landscape mdpi size,
 * using the stub server's recommend data. Each test starts the host and the main activity through
 * AppDriver. It takes the home fragment from entry 0 of the menu fragment's cache and waits for
 * the 纪录片 row before it reads anything. The private helpers find a row by its trimmed title, check
 * the order of items inside a row, read the intent of the next started activity and count
 * recommend requests in the server's log.
 */
package com.mirevio.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.global.AppConstants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The home page in the main screen, from the stand-in's /pad/recommend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HomeFragmentTest {

    @Test
    public void rowsShowTheirItemsMoreOpensTheChannelTapsPlay() throws Exception {
        AppDriver.prepareHost();
        final MainActivity main = AppDriver.startMain(500);
        final HomeFragment home = (HomeFragment) main.getMenuFragment().fragmentCache.get(0);
        // row returns null until a row titled 纪录片 exists, so this wait gates every lookup below;
        // without it row could return null and assertItems would throw.
        assertTrue(AppDriver.waitFor(() -> row(home, "纪录片") != null));
        // one row of each layout type, its items in the server's order
        for (String episode : new String[] {"快乐星期六 6月28日", "我是新声 6月26日", "天天访谈 6月24日"}) {
            // Each episode gets its own assertItems call, so only its presence is checked, not the
            // order among the three.
            assertItems(row(home, "本周节目"), episode); // the week row starts at today's weekday
        }
        assertItems(row(home, "热播电视剧"), "家有儿女", "宫墙柳", "城市之光", "樱花之恋");
        assertItems(row(home, "小编精选"), "舌尖上的故乡", "樱花之恋", "小情歌", "家常菜谱", "聪明的一休", "天天访谈");
        assertItems(row(home, "热门电影"), "朝内81号", "北京遇上你", "笑傲人生", "极速追击");
        assertItems(row(home, "音乐"), "怒放的生命", "小情歌", "南山南");
        assertEquals("宫墙柳", ((TextView) home.getView().findViewById(R.id.tvFlashTitle)).getText().toString());

        ViewGroup movies = (ViewGroup) row(home, "热门电影").findViewById(R.id.clvList);
        // Tapping the first movie's image must start the player with video id 901.
        movies.getChildAt(0).findViewById(R.id.ivImage).performClick();
        assertPlays(main, 901);

        // "more" of the TV row: the channel's grid, titled as the menu item
        ViewGroup tv = (ViewGroup) row(home, "热播电视剧").findViewById(R.id.clvList);
        // The row's last child is the more entry, tapped as a whole rather than through an image.
        tv.getChildAt(tv.getChildCount() - 1).performClick();
        AppDriver.run(1000);
        assertEquals("电视剧", ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle)).getText());
        final VideoListFragment page = (VideoListFragment) main.getMenuFragment().fragmentCache.get(3);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page.getView()).contains("宫墙柳")));
        // The home fragment must be hidden once the channel page has replaced it.
        assertFalse(home.isVisible());
    }

    @Test
    public void pullReloadsAndAFailedReloadKeepsTheRows() throws Exception {
        AppDriver.prepareHost();
        final MainActivity main = AppDriver.startMain(500);
        final HomeFragment home = (HomeFragment) main.getMenuFragment().fragmentCache.get(0);
        assertTrue(AppDriver.waitFor(() -> row(home, "纪录片") != null));
        View scroll = home.getView().findViewById(R.id.scrollView);
        // Counted before the pull so that exactly one new recommend request can be required.
        final int before = recommends();
        VideoListFragmentTest.pull(scroll);
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("下拉刷新"));
        // Both halves must hold at once: one extra request, and the refresh label gone.
        assertTrue(AppDriver.waitFor(() -> recommends() == before + 1
                && !AppDriver.texts(main.getWindow().getDecorView()).contains("下拉刷新")));

        String api = AppConstants.ApiEndpoints.BASE_URL;
        try {
            // Reloads now go to a host that cannot be reached, so this pull fails; finally
            // restores the static URL because later tests in the same JVM read it.
            AppConstants.ApiEndpoints.BASE_URL = "http://unreachable.invalid";
            VideoListFragmentTest.pull(scroll);
            assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(main.getWindow().getDecorView()).contains("下拉刷新")));
        } finally {
            AppConstants.ApiEndpoints.BASE_URL = api;
        }
        // After the failed reload the rows loaded earlier are still on screen.
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("热门电影"));
    }

    private static View row(HomeFragment home, String name) {
        // Compares each child's tvLineName text after trim and returns the first match, or null
        // when no row matches.
        ViewGroup rows = (ViewGroup) home.getView().findViewById(R.id.llColumnContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.tvLineName);
            if (title.getText().toString().trim().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertItems(View row, String... names) {
        List<String> texts = AppDriver.texts(row.findViewById(R.id.clvList));
        // Each name must sit at a higher index than the one before, using first occurrence; with
        // texts [A, B, C] and names B, C this gives 1 > -1, then 2 > 1. A missing name has index
        // -1, which never beats at (at least -1), so it fails too.
        int at = -1;
        for (String name : names) {
            int next = texts.indexOf(name);
            assertTrue(name + " after " + at + " in " + texts, next > at);
            at = next;
        }
    }

    private static void assertPlays(MainActivity main, int videoId) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // the id extra reads 0 when absent.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(videoId, play.getIntExtra(VideoPlayerActivity.VIDEO_ID_KEY, 0));
    }

    private static int recommends() {
        int n = 0;
        for (String line : StubServer.received()) {
            // The leading space matches the path right after the host in a log line, and the ?
            // matches only requests that carry a query.
            n += line.contains(" /pad/recommend?") ? 1 : 0;
        }
        return n;
    }
}
