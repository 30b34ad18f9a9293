/*
 * Drives the settings panel of MainActivity through PanelDriver's static helpers in a landscape
 * tablet configuration, and checks each action by what it leaves behind: a stored preference, a
 * deleted cache file, a toast or a request the server recorded. The first test walks the panel in
 * one fixed order that its assertions rely on. The cache size is read before and after the wipe,
 * and feedback requests are counted from the total received just before the submit. The second
 * test, logged in, opens settings through MainActivity.showSettingsMenubar and checks that logout
 * closes the user menubar and clears the login state.
 */
package com.mirevio.pad.fragment;

import static com.mirevio.pad.fragment.PanelDriver.arrived;
import static com.mirevio.pad.fragment.PanelDriver.panel;
import static com.mirevio.pad.fragment.PanelDriver.received;
import static com.mirevio.pad.fragment.PanelDriver.shows;
import static com.mirevio.pad.fragment.PanelDriver.tap;
import static com.mirevio.pad.fragment.PanelDriver.toast;
import static com.mirevio.pad.fragment.PanelDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings reached from the user panel: switches, clear cache, update check, feedback, version. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTest {

    /** A finger down on the switch's left end, up at x (its left or right end). */
    private static void slide(MainActivity main, int id, boolean on) {
        // The view must already be laid out, because the up position comes from its width; with a
        // width of 0 the "on" slide would lift at x = -1.
        View view = main.findViewById(id);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The finger lifts at width - 1 to turn the switch on and at 1 to turn it off, so on a
        // 200-pixel-wide switch it lifts at 199. Both events share the down time t, and the up
        // event is stamped 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, on ? view.getWidth() - 1 : 1, 1, 0));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsStoreTheSwitchesClearTheCacheCheckForUpdatesAndSendFeedback() throws Exception {
        MainActivity main = PanelDriver.start();
        // Writes 2048 bytes into the image loader's cache directory, so the reported size starts
        // above "0B" and the wipe has a file whose removal can be checked.
        File cached = new File(StorageUtils.getCacheDirectory(main), "cached-image");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        PanelDriver.tapUserIcon(main);
        tap(main, R.id.imgUsersettingIcon);
        // The panel must show both its title and the version string once the settings icon is
        // tapped.
        assertTrue(panel(main).containsAll(java.util.Arrays.asList("设置", "1.0.0")));

        // The defaults passed to getBoolean below are the opposite of the expected values, so each
        // assertion fails if the slide stored nothing.
        slide(main, R.id.switchInternetPro, false);
        slide(main, R.id.switchDownloadPro, true);
        assertFalse(PreferenceUtil.getBoolean("remind_play", true));
        assertTrue(PreferenceUtil.getBoolean("unwifi_download", false));

        assertNotEquals("0B", text(main, R.id.txtCacheSize));
        tap(main, R.id.rlWipeCacheFrame);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper for 300 ms so that the wipe confirmed by the dialog's positive
        // button finishes before the size, the file and the toast are checked.
        AppDriver.run(300);
        assertEquals("0B", text(main, R.id.txtCacheSize));
        assertFalse(cached.exists());
        assertEquals("清理成功", toast());

        tap(main, R.id.rlUpdateAppFrame);
        assertEquals("当前已是最新版本！", toast());

        tap(main, R.id.rlAccountAdvicesFrame);
        // received() is the server's request count at this point; arrived(before, ...) counts only
        // matching requests after it, so traffic from opening the panel does not count.
        int before = received();
        tap(main, R.id.btnAdviceCommit);
        // An empty description is rejected with a toast, and the test then fills in both fields.
        assertEquals("请输入问题描述", toast());
        type(main, R.id.editQuestionDes, "播放卡顿");
        type(main, R.id.editContactWay, "qq 12345");
        tap(main, R.id.btnAdviceCommit);
        // The submit completes asynchronously, so the test polls for the success toast instead of
        // reading it once.
        assertTrue(AppDriver.waitFor(() -> "提交成功,感谢您的参与.".equals(toast())));
        // Exactly one feedback request must have arrived since the count taken before the first,
        // rejected submit.
        assertEquals(1, arrived(before, "/pad/feedback?"));
        assertEquals(1, arrived(before, "content=%E6%92%AD%E6%94%BE%E5%8D%A1%E9%A1%BF"));
        // After a successful submit the panel still shows the settings title.
        assertTrue(shows(main, "设置"));
    }

    @Test
    public void logoutFromSettingsOpenedByTheDownloadPanelClosesIt() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.login(main, "test@example.com", "123456");
        assertTrue(shows(main, "测试用户"));
        PanelDriver.tapUserIcon(main);
        // what the download panel's "no Wi-Fi" dialog calls on its "设置" button
        main.showSettingsMenubar();
        // Gives the menubar 800 ms to open before logout is tapped.
        AppDriver.run(800);
        int before = received();
        tap(main, R.id.btnLoginOut);
        // Logout completes asynchronously, so the test waits until the user menubar is no longer
        // shown before checking the request and the login flag.
        assertTrue(AppDriver.waitFor(() -> !main.isUserMenubarShown()));
        assertEquals(1, arrived(before, "/user/logout?"));
        assertFalse(AppInfoUtil.isUserLoggedIn());
    }
}
