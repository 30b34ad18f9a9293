package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;

import java.net.URLDecoder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A start fetches the next boot ad; the next start shows it on the splash and reports its impressions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BootAdTest {

    @Test
    public void storedBootAdShowsOnNextStart() throws Exception {
        AppDriver.prepareHost();
        WelcomeActivity first = AppDriver.launch(WelcomeActivity.class);
        AppDriver.run(2500);
        AppDriver.follow(first, MainActivity.class);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MGTVCommon", Context.MODE_PRIVATE);
        assertTrue(AppDriver.waitFor(() -> prefs.getString("ad_file_path", null) != null));
        AppDriver.run(1000);
        String image = URLDecoder.decode(prefs.getString("ad_url", ""), "UTF-8");
        String id = image.substring(image.lastIndexOf('/') + 1, image.indexOf('_', image.lastIndexOf('/')));

        int before = StubServer.received().size();
        WelcomeActivity next = AppDriver.launch(WelcomeActivity.class);
        AppDriver.run(2300);
        ImageView ad = (ImageView) next.findViewById(R.id.ad_image);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.getDrawable());
        assertTrue(AppDriver.waitFor(() -> StubServer.received().subList(before, StubServer.received().size())
                .containsAll(Arrays.asList("ad-server.example /track/impression?ad=" + id,
                        "ad-server.example /track/impression?ad=" + id + "&party=3"))));
        // a tap on it reaches its click tracking
        ad.performClick();
        assertTrue(AppDriver.waitFor(() -> StubServer.received().subList(before, StubServer.received().size())
                .contains("ad-server.example /track/click?ad=" + id)));

        AppDriver.run(1500);
        AppDriver.follow(next, MainActivity.class);
        assertTrue(AppDriver.waitFor(() -> StubServer.received().subList(before, StubServer.received().size())
                .contains("ad-server.example /json/app/boot?os=4620&vt=0&vid=&num=&dt=")));
    }
}
