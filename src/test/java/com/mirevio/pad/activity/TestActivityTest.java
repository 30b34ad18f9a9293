/*
 * Covers the hidden developer screen. Ten quick taps on the title bar's title while the news menu
 * is selected open a password dialog, and the right password starts TestActivity. One test turns
 * on all three switches and restarts the application by calling its onCreate again. It then checks
 * that the switches held and that they changed the API host, the request logging and the player
 * core, and finally turns them off and checks the effect is immediate. The other test checks that
 * taps on another menu, taps split by a pause, and a wrong password never reach the screen.
 * tapTitle sends real touch events through the window, and request checks read the StubServer log
 * from a marked count.
 */
package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.fragment.VideoListFragment;
import com.mirevio.pad.global.AppConstants;
import com.rallerel.common.widget.ImgoPlayer;
import com.rallerel.common.widget.VideoView2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** The developer switches, opened by tapping the news title ten times and giving the password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TestActivityTest {

    /**
     * Index of the news entry, used both for selectMenu and as the key into the menu fragment
     * cache.
     */
    private static final int NEWS = 9;
    /** Test server, debug output, player core. */
    private static final int[] SWITCHES = {R.id.tB1, R.id.tB2, R.id.tB3};

    @Test
    public void switchesHoldFromTheNextStartAndTurnTheApiServerThePlayerCoreAndTheDebugOutput() throws Exception {
        AppDriver.prepareHost();
        MainActivity main = AppDriver.startMain(500);
        AppDriver.selectMenu(main, NEWS);
        TestActivity test = open(main, "DEVELOPER_PASSWORD");
        // Each switch starts off here, so one click turns it on; after the restart below all three
        // must read checked.
        for (int id : SWITCHES) {
            test.findViewById(id).performClick();
        }

        // the app started again opens the developer screen on what it keeps
        RuntimeEnvironment.getApplication().onCreate();
        // A fresh main screen after the restart, so the switches are read back from what was
        // stored rather than from the earlier screen.
        main = AppDriver.startMain(500);
        AppDriver.selectMenu(main, NEWS);
        test = open(main, "DEVELOPER_PASSWORD");
        for (int id : SWITCHES) {
            assertTrue(((ToggleButton) test.findViewById(id)).isChecked());
        }

        // the next requests go to the test server, and the debug output tells of them
        VideoListFragment news = (VideoListFragment) main.getMenuFragment().fragmentCache.get(NEWS);
        // The log size before the tap, so sentSince sees only requests sent after it; each log
        // line is the host, a space, then the path.
        int before = StubServer.received().size();
        news.getView().findViewById(R.id.tvHot).performClick();
        assertTrue(AppDriver.waitFor(() -> sentSince(before).contains("apitest.videoservice.example /list?")));
        // With debug output on, each request URL is logged under the JsonRequest tag, which
        // debugSays searches.
        assertTrue(debugSays("url: http://apitest.videoservice.example/list"));
        // so does the QQ login page
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivUserInfo).performClick();
        // The fixed pauses let each panel open before the next tap reaches it.
        AppDriver.run(800);
        main.findViewById(R.id.selectorImg).performClick();
        AppDriver.run(600);
        main.findViewById(R.id.imgQQlog).performClick();
        AppDriver.run(600);
        assertEquals("http://apitest.videoservice.example/user/qqLogin",
                shadowOf((WebView) main.findViewById(R.id.wvWeb)).getLastLoadedUrl());

        // the player opens on the other core
        ViewGroup grid = (ViewGroup) news.getView().findViewById(R.id.gvContent);
        AppDriver.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
        VideoPlayerActivity player = AppDriver.follow(main, VideoPlayerActivity.class);
        AppDriver.run(500);
        ImgoPlayer imgo = (ImgoPlayer) player.findViewById(R.id.player);
        // Set if any direct child of the player is a VideoView2; nested views are not searched.
        boolean core = false;
        for (int i = 0; i < imgo.getChildCount(); i++) {
            core |= imgo.getChildAt(i) instanceof VideoView2;
        }
        assertTrue(core);

        // A second click turns each switch off, and the API base and the debug flag change at
        // once, without a restart.
        for (int id : SWITCHES) {
            test.findViewById(id).performClick();
        }
        assertEquals("http://pad.api.videoservice.example", AppConstants.ApiEndpoints.BASE_URL);
        assertFalse(AppConstants.TAG_P_ENABLED);
        // Cleared so debugSays sees only log entries written after the switches went off.
        ShadowLog.clear();
        news.getView().findViewById(R.id.tvNew).performClick();
        // sentSince(before) still holds the earlier test-host lines, so the check looks for a
        // production-host line among them.
        assertTrue(AppDriver.waitFor(() -> sentSince(before).contains("pad.api.videoservice.example /list?")));
        assertFalse(debugSays("url: "));
    }

    @Test
    public void theDialogNeedsTheNewsTitleAndThePassword() throws Exception {
        AppDriver.prepareHost();
        MainActivity main = AppDriver.startMain(500);
        // Ten taps on a menu other than NEWS open no dialog.
        AppDriver.selectMenu(main, 4);
        tapTitle(main, 10);
        assertNull(ShadowDialog.getLatestDialog());
        AppDriver.selectMenu(main, NEWS);
        // Nine taps, a 1500 ms pause that restarts the count, nine more, then one more: only the
        // last ten are consecutive, so the dialog appears on the tenth tap after the pause.
        tapTitle(main, 9);
        AppDriver.run(1500); // a pause of a second starts the count again
        tapTitle(main, 9);
        assertNull(ShadowDialog.getLatestDialog());
        tapTitle(main, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("guess");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        // Drains every started intent; after the wrong password none may be TestActivity.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null;) {
            assertFalse(TestActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    private static TestActivity open(MainActivity main, String password) {
        tapTitle(main, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.findViewById(R.id.btnConfirm).performClick();
        return AppDriver.follow(main, TestActivity.class);
    }

    private static void tapTitle(MainActivity main, int times) {
        View title = main.getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // The centre of the title in window coordinates: its location plus half its width and
        // height.
        float x = at[0] + title.getWidth() / 2f;
        float y = at[1] + title.getHeight() / 2f;
        for (int i = 0; i < times; i++) { // through the window, as a finger's taps arrive
            long t = SystemClock.uptimeMillis();
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Each tap's DOWN and UP are 50 ms apart, and 100 ms pass between taps, far shorter
            // than the pause that restarts the count.
            AppDriver.run(100);
        }
    }

    private static boolean debugSays(String text) {
        return ShadowLog.getLogsForTag("JsonRequest").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The requests the stand-in server received since the given count, one a line. */
    private static String sentSince(int from) {
        List<String> sent = StubServer.received();
        // from must not exceed the log size, or subList throws IndexOutOfBoundsException.
        return String.join("\n", sent.subList(from, sent.size()));
    }
}
