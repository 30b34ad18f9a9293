package com.mirevio.pad;

import android.app.Activity;

import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server and the app from its launcher at
 * tablet size, lets the splash run on to the main screen, prints each screen's visible texts and
 * saves its screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.prepareHost();
        WelcomeActivity welcome = AppDriver.launch(WelcomeActivity.class);
        show(welcome, "1-welcome");
        AppDriver.run(2500);
        MainActivity main = AppDriver.follow(welcome, MainActivity.class);
        AppDriver.run(3000);
        show(main, "2-main");
    }

    static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        System.out.println("   screenshot: " + AppDriver.shot(activity, name));
    }
}
