/*
 * Robolectric tests run the welcome activity at a phone-sized screen and check that it shows a
 * dialog mentioning "HD版" and that the dialog's positive button starts an ACTION_VIEW intent. Both
 * tests share tapDialogButton, which launches the activity, taps the button and returns the
 * started intent. One test expects the link served by the stub server's download-URL endpoint and
 * checks that no recommend request follows. The other points the API base at a host that cannot be
 * reached and expects the built-in link instead.
 */
package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.global.AppConstants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** At phone size, the launcher says the app is for tablets and offers the phone app's download. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-port-mdpi")
public class WelcomeTest {

    @Test
    public void phoneGetsTheHdOnlyDialogAndTheServersDownloadLink() throws Exception {
        // The stub server's log spans the whole run, so the count taken here marks where this
        // test's own requests begin.
        int before = StubServer.received().size();
        Intent view = tapDialogButton();
        assertEquals("http://download.vendor.example/app/android/player-2.0.apk", view.getDataString());
        List<String> sent = StubServer.received();
        // The requests are joined into one string so that a failed assertion prints every request
        // made during the test.
        String asked = String.join("\n", sent.subList(before, sent.size()));
        assertTrue(asked, asked.contains(" /pad/getDownloadUrl?"));
        assertTrue(asked, !asked.contains(" /pad/recommend?")); // a phone goes no further than the dialog
    }

    @Test
    public void failedLinkRequestOpensTheBuiltInLink() throws Exception {
        String api = AppConstants.ApiEndpoints.BASE_URL;
        try {
            // The ".invalid" top-level domain is reserved and never resolves, so the link request
            // is certain to fail.
            AppConstants.ApiEndpoints.BASE_URL = "http://unreachable.invalid";
            assertEquals("http://download.vendor.example/app/android/player.apk", tapDialogButton().getDataString());
        } finally {
            // BASE_URL is a shared static, so it is restored even when the assertion fails;
            // otherwise later tests would also reach the unreachable host.
            AppConstants.ApiEndpoints.BASE_URL = api;
        }
    }

    private static Intent tapDialogButton() {
        AppDriver.prepareHost();
        final WelcomeActivity welcome = AppDriver.launch(WelcomeActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("HD版"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent, because a lambda can only capture
        // effectively final locals; waitFor retries until the activity has started something.
        assertTrue(AppDriver.waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }
}
