/*
 * Sends the push SDK's broadcast actions to the app's own package and checks that the receiver
 * starts MainActivity as a new task each time. This covers a tapped notification with JSON custom
 * content and a pass-through message whose custom content is not JSON. The intent from the first
 * delivery is then used to build MainActivity, which must show its home content.
 */
package com.mirevio.pad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A push, delivered to the manifest's receiver as the push SDK delivers it, opens the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ImgoPushMessageReceiverTest {

    @Test
    public void tappedNotificationAndMessageOpenMain() throws Exception {
        AppDriver.prepareHost();
        Intent opened = deliver(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_TITLE, "新剧上线")
                .putExtra(FrontiaPushMessageReceiver.EXTRA_DESCRIPTION, "宫墙柳 更新至12集")
                .putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"mykey\":\"501\"}"));
        // The receiver records the notification's description in AppGlobals.pushLog.
        assertTrue(AppGlobals.pushLog.contains("宫墙柳 更新至12集"));
        // a pass-through message, its custom content not JSON
        deliver(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, "hello").putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, "x"));

        // Builds MainActivity from the very intent the receiver started, as the system would
        // launch it.
        final MainActivity main = AppDriver.onTop(Robolectric.buildActivity(MainActivity.class, opened).setup().get());
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main.findViewById(R.id.content_frame)).contains("热门电影")));
    }

    private static Intent deliver(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(push.setPackage(app.getPackageName()));
        // Gives the receiver 100 ms to handle the broadcast before the started activity is read.
        AppDriver.run(100);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so its
        // absence fails here.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return opened;
    }
}
