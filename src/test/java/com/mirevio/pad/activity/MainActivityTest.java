package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.fragment.BaseFragment;
import com.mirevio.pad.fragment.HomeFragment;
import com.mirevio.pad.fragment.LivePlayerFragment;
import com.mirevio.pad.fragment.VideoListFragment;
import com.mirevio.pad.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The main screen's shell, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainActivityTest {

    private static final String[] LABELS = {"推荐", "直播", "节目", "电视剧", "电影", "音乐", "纪录片", "卡通", "生活", "新闻"};
    private static final String[] TYPES = {null, null, "show", "tv", "movie", "music", "doco", "cartoon", "life", "news"};

    @Test
    public void menuSwitchesTheContentAmongTheTenChannels() throws Exception {
        AppDriver.prepareHost();
        final MainActivity main = AppDriver.startMain(500);
        for (int i : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0}) {
            AppDriver.selectMenu(main, i);
            final Fragment shown = shownContent(main);
            TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
            if (i != 1) { // the live page titles itself with its channel
                assertEquals(LABELS[i], title.getText().toString());
                assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, title.getVisibility());
            }
            if (i == 0) {
                assertTrue(shown instanceof HomeFragment);
            } else if (i == 1) {
                assertTrue(shown instanceof LivePlayerFragment);
            } else {
                assertSame(main.getMenuFragment().fragmentCache.get(i), shown);
                assertEquals(TYPES[i], ((VideoListFragment) shown).getType());
                assertTrue(LABELS[i], AppDriver.waitFor(() -> AppDriver.texts(shown.getView()).toString().contains("个筛选结果")
                        && main.loadingView2.getVisibility() == View.INVISIBLE));
                final String type = TYPES[i];
                assertTrue(StubServer.received().stream().anyMatch(l -> l.contains("/list?pageCount=1&") && l.endsWith("&type=" + type)));
            }
        }
        // a page already built comes back as it was, with no loading overlay
        BaseFragment movies = main.getMenuFragment().fragmentCache.get(4);
        AppDriver.selectMenu(main, 4);
        assertSame(movies, shownContent(main));
        assertEquals(View.INVISIBLE, main.loadingView2.getVisibility());
        // device and online statistics reached the statistics host
        assertTrue(AppDriver.waitFor(() -> {
            String sent = String.join("\n", StubServer.received());
            return sent.contains("stats.example /data.cgi?data=") && sent.contains("%22data_type%22%3A%22device%22")
                    && sent.contains("%22data_type%22%3A%22online%22");
        }));
    }

    @Test
    public void guidesShowOnce() throws Exception {
        AppDriver.prepareHost();
        MainActivity main = AppDriver.startMain(500);
        AppDriver.run(2000);
        GuideActivity guide = AppDriver.follow(main, GuideActivity.class);
        assertEquals(GuideActivity.TYPE_GUIDE1, guide.getIntent().getIntExtra(GuideActivity.EXTRA_TYPE, 0));
        guide.findViewById(R.id.ivButton).performClick();
        shadowOf(main).receiveResult(guide.getIntent(), shadowOf(guide).getResultCode(), null);
        AppDriver.run(500);
        assertTrue(main.r().j()); // the guide's button opens the menu it points at

        AppDriver.selectMenu(main, 4);
        AppDriver.run(2500);
        guide = AppDriver.follow(main, GuideActivity.class);
        assertEquals(GuideActivity.TYPE_GUIDE3, guide.getIntent().getIntExtra(GuideActivity.EXTRA_TYPE, 0));
        guide.findViewById(R.id.rlRoot).performClick();
        assertTrue(PreferenceUtil.getBoolean("guide_show_state_3"));

        MainActivity again = AppDriver.onTop(Robolectric.buildActivity(MainActivity.class).setup().get());
        AppDriver.run(2500);
        AppDriver.selectMenu(again, 5);
        AppDriver.run(2500);
        Intent next;
        while ((next = shadowOf(again).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), GuideActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void backClosesTheMenuThenAsksBeforeExit() throws Exception {
        AppDriver.prepareHost();
        MainActivity main = AppDriver.startMain(500);
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivTitleMenu).performClick();
        AppDriver.run(500);
        assertTrue(main.r().j());
        back(main);
        assertFalse(main.r().j());
        assertNull(ShadowToast.getLatestToast());
        back(main);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(main.isFinishing()); // (a second back within 2 s ends the process: not run here)
    }

    private static Fragment shownContent(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content_frame && f.isVisible()) {
                assertNull("one page at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.run(500);
    }
}
