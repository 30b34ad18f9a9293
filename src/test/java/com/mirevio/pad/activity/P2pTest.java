/*
 * Drives the main screen under Robolectric, with the engine class's Init, CleanCache and Clear
 * methods replaced by EngineCalls, which records each call as a string in one static list. The
 * test checks that list at three points. Starting main must record exactly one Init. Confirming
 * the settings' cache wipe must add CleanCache. Back presses that end in System.exit must leave
 * Clear as the last entry.
 */
package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.yunfan.net.Yfnet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * P2P: main starts the engine, clearing the cache in the settings cleans the engine's cache, and the
 * double-back exit stops it. (Tasks for ads and video: VideoAdTest plays through the engine's local address.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", instrumentedPackages = "com.yunfan.net", shadows = P2pTest.EngineCalls.class)
public class P2pTest {

    @Test
    public void mainStartsEngineSettingsCleanItsCacheExitStopsIt() throws Exception {
        AppDriver.prepareHost();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // The list is static and outlives earlier tests in the same class loader, so it is cleared
        // before main starts, making index 0 this start's Init.
        EngineCalls.calls.clear();
        MainActivity main = AppDriver.startMain(0);
        assertEquals(1, EngineCalls.calls.size());
        // The regex accepts any prefix before the cache directory but requires the exact port and
        // size arguments that Init recorded.
        assertTrue(EngineCalls.calls.get(0), EngineCalls.calls.get(0).matches("Init .*/cache/p2p/cache/ 30107 700"));

        main.findViewById(R.id.ivUserInfo).performClick();
        AppDriver.run(1000);
        main.findViewById(R.id.imgUsersettingIcon).performClick();
        AppDriver.run(1000);
        main.findViewById(R.id.rlWipeCacheFrame).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(300);
        // Index 1 holds only if nothing else reached the shadowed engine methods between startup
        // and the confirmed wipe.
        assertEquals("CleanCache", EngineCalls.calls.get(1));

        SecurityException exit = null;
        // checkPermission allows everything so installing and removing this manager succeeds,
        // while checkExit throws so System.exit surfaces here as a SecurityException instead of
        // ending the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Each pass sends a full back press and then advances time by 500 ms; the exception
            // thrown on exit leaves the loop through the catch.
            for (int i = 0; i < 4 && exit == null; i++) {
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                AppDriver.run(500);
            }
        } catch (SecurityException e) {
            exit = e;
        } finally {
            // The manager is removed even when no exit happens.
            System.setSecurityManager(null);
        }
        assertNotNull("the app exits", exit);
        assertEquals("Clear", EngineCalls.calls.get(EngineCalls.calls.size() - 1));
    }

    /** Notes the app's calls into the engine that change its state as a whole. */
    @Implements(Yfnet.class)
    public static class EngineCalls {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static int Init(String configPath, String cachePath, int httpPort, int maxUseSpaceMb) {
            // Only the cache path, port and space limit are recorded; the config path is dropped.
            calls.add("Init " + cachePath + " " + httpPort + " " + maxUseSpaceMb);
            return 0;
        }

        @Implementation
        protected static int CleanCache() {
            calls.add("CleanCache");
            return 0;
        }

        @Implementation
        protected static int Clear() {
            calls.add("Clear");
            return 0;
        }
    }
}
