package com.mirevio.pad;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.WelcomeActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: from the launcher at tablet size, the splash runs on to main with the server's home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {

    @Test
    public void splashEndsInMainShowingHome() throws Exception {
        AppDriver.prepareHost();
        WelcomeActivity welcome = AppDriver.launch(WelcomeActivity.class);
        AppDriver.run(2500);
        final MainActivity main = AppDriver.follow(welcome, MainActivity.class);
        JSONObject home = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/home.json")),
                StandardCharsets.UTF_8));
        final String firstRow = home.getJSONArray("rows").getJSONObject(0).getString("displayName");
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView()).contains(firstRow)));
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        for (Object row : home.getJSONArray("rows")) {
            String name = ((JSONObject) row).getString("displayName");
            assertTrue(name + " in " + texts, texts.contains(name));
        }
    }
}
