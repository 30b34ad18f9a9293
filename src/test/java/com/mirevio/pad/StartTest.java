package com.mirevio.pad;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.WelcomeActivity;
import com.mirevio.pad.util.AppGlobals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** From the launcher at tablet size, the splash (with the version) prefetches, binds push and runs on to main with the server's home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {

    @Test
    public void splashEndsInMainShowingHome() throws Exception {
        AppDriver.prepareHost();
        int before = StubServer.received().size();
        WelcomeActivity welcome = AppDriver.launch(WelcomeActivity.class);
        assertTrue(AppDriver.texts(welcome.getWindow().getDecorView()).toString().contains("1.0.0"));
        AppDriver.run(2500);
        // prefetch chain, each step after the one before; push bound
        assertTrue(AppDriver.waitFor(() -> String.join("\n", StubServer.received().subList(before, StubServer.received().size()))
                .contains(" /pad/getRsaKey")));
        String sent = String.join("\n", StubServer.received().subList(before, StubServer.received().size()));
        int recommend = sent.indexOf(" /pad/recommend?");
        int categories = sent.indexOf(" /pad/getCategorys?");
        assertTrue(sent, recommend >= 0 && categories > recommend && sent.indexOf(" /pad/getRsaKey") > categories);
        assertTrue(AppGlobals.isPushBound(welcome));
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
