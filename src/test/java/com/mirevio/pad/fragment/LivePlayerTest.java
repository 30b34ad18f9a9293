/*
 * Exercises the live TV page of the main screen and checks what it sends to the stub server. Each
 * test goes from the launcher into main and picks menu row 1. After the player's surfaces are
 * created it waits for the first channel to play. The mark field holds the size of the server's
 * log at the last menu or channel pick. arrived then waits for one URL-decoded request line after
 * that mark that holds every given part, which is how play statistics, beacons and error reports
 * are checked.
 */
package com.mirevio.pad.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.util.PreferenceUtil;
import com.player.core.Tracker;
import com.rallerel.common.widget.ImgoPlayer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Live TV and its play statistics, from the launcher through the menu's 直播. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LivePlayerTest {
    /**
     * Prefix of every stream URL compared against player.getUrl().
     */
    private static final String MEDIA = "http://media.videoservice.example/live/";

    private MainActivity main;
    /**
     * Index into StubServer.received(), set by selectMenu and pickChannel; arrived scans only
     * requests from there on.
     */
    private int mark;

    @Test
    public void playsTheServersChannelsAndReportsThePlay() throws Exception {
        ImgoPlayer player = startLive();
        // The channel data file under stubs/server, read as UTF-8 from the working directory; list
        // row i must show entry i's channelName.
        JSONArray live = JSON.parseArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/live.json")),
                StandardCharsets.UTF_8));
        tap(player);
        List<String> texts = AppDriver.texts(main.findViewById(R.id.lvPlayerChannel));
        for (int i = 0; i < live.size(); i++) {
            assertEquals(live.getJSONObject(i).getString("channelName"), texts.get(i));
        }
        assertEquals(MEDIA + "hntv.mp4", player.getUrl());
        assertTrue(player.isPlaying());
        // rows of 52dp, the playing channel's marked
        View row = ((ListView) main.findViewById(R.id.lvPlayerChannel)).getChildAt(0);
        // At mdpi the density is 1.0, so the row must be Math.round(52 * 1.0) = 52 pixels high,
        // and the marker as tall as the row.
        assertEquals(Math.round(52 * main.getResources().getDisplayMetrics().density), row.getHeight());
        assertEquals(View.VISIBLE, row.findViewById(R.id.vLeftTag).getVisibility());
        assertEquals(row.getHeight(), row.findViewById(R.id.vLeftTag).getHeight());
        // a pause and a play go into the channel's record
        main.findViewById(R.id.ivPlayPause).performClick();
        AppDriver.run(200);
        main.findViewById(R.id.ivPlayPause).performClick();

        // From here this device falls in the tracker's sample (the page set 0.2 when it was made;
        // BufferConfig.shouldSample's rule is left as it is), so the next play sends its beacons.
        Tracker.setSampleRate(1);
        pickChannel(2);
        // Picking row 2 switches to the news stream; the wait covers both the URL change and the
        // restart of playback.
        assertTrue(AppDriver.waitFor(() -> player.isPlaying() && (MEDIA + "news.mp4").equals(player.getUrl())));
        assertEquals("新闻频道", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        // The record of the channel just left: data_type live, with the first channel's URL and
        // name and one pause.
        assertTrue(arrived("stats.example /data.cgi", "\"data_type\":\"live\"", "\"play_url\":\"" + MEDIA + "hntv.mp4\"",
                "\"channel_name\":\"湖南卫视\"", "\"play_end_time\":\"2", "\"play_pause_times\":\"1\""));
        // Both beacon hosts must get a collect request after the pick.
        assertTrue(arrived("recv-a.example /collect.gif") && arrived("recv-b.example /collect.gif"));
    }

    @Test
    public void playsTheLastChannelOnReturn() throws Exception {
        // an index saved when the list was longer plays the last channel
        PreferenceUtil.putInt("default_live_channel", 9);
        ImgoPlayer player = startLive();
        assertEquals(MEDIA + "music.mp4", player.getUrl());
        tap(player);
        // Channel 1 is picked, then home, then live again: the pick is kept and jjtv plays.
        pickChannel(1);
        selectMenu(0);
        player = openLive();
        assertEquals(MEDIA + "jjtv.mp4", player.getUrl());
        assertTrue(player.isPlaying());
    }

    @Test
    public void controlsAndVolumeGestureActOnThePlayer() throws Exception {
        ImgoPlayer player = startLive();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0 so that any rise from the gesture shows.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View volumeView = main.findViewById(R.id.llVolumeGestureView);
        long t = SystemClock.uptimeMillis();
        // A drag at fixed x from y 600 up to y 200, in two moves 50 ms apart; moving up must raise
        // the music volume.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 600, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 600, 400, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 600, 200, 0));
        AppDriver.run(500);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertEquals(View.VISIBLE, volumeView.getVisibility());
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 600, 200, 0));
        // The volume view hides only some time after the finger lifts, hence the wait.
        assertTrue(AppDriver.waitFor(() -> volumeView.getVisibility() == View.INVISIBLE));

        tap(player);
        main.findViewById(R.id.ivPlayPause).performClick();
        AppDriver.run(200);
        assertFalse(player.isPlaying());
        main.findViewById(R.id.ivPlayPause).performClick();
        AppDriver.run(200);
        assertTrue(player.isPlaying());
        // the channel button turns the channel list over (its first tap also brings the panel back, if it had hidden)
        View channels = main.findViewById(R.id.rlRightLayout);
        main.findViewById(R.id.llChannelButton).performClick();
        int once = channels.getVisibility();
        main.findViewById(R.id.llChannelButton).performClick();
        // Whatever the first tap left, the second must flip it: VISIBLE after one tap means
        // INVISIBLE after two, and the reverse.
        assertEquals(once == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, channels.getVisibility());
    }

    @Test
    public void failedChannelRequestAndStreamAreReported() throws Exception {
        AppDriver.prepareHost();
        // Preparing the jjtv stream throws, so picking that channel later fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "jjtv.mp4"), new IOException("stream down"));
        main = AppDriver.startMain(1000);
        String base = AppConstants.ApiEndpoints.BASE_URL;
        // Swapped before selectMenu so the live page's channel request goes to an unreachable host
        // and its error report names that URL; finally restores it for later tests.
        AppConstants.ApiEndpoints.BASE_URL = "http://unreachable.example";
        try {
            selectMenu(1);
            assertTrue(arrived("stats.example /data.cgi", "\"error_code\":\"01.10002\"", "unreachable.example/video/getLiveChannel"));
        } finally {
            AppConstants.ApiEndpoints.BASE_URL = base;
        }
        // With no channel list nothing plays, and the loading text stays in the player.
        AppDriver.run(500);
        ImgoPlayer player = (ImgoPlayer) main.findViewById(R.id.player);
        assertFalse(player.isPlaying());
        assertTrue(AppDriver.texts(player).contains("正在加载..."));

        // With the URL restored, going home and back to live loads the channels and plays the
        // first one again.
        selectMenu(0);
        player = openLive();
        tap(player);
        pickChannel(1);
        // Channel 1's stream failure must be reported with its URL and its channel name.
        assertTrue(arrived("stats.example /data.cgi", "\"error_code\":\"06.1\"", "\"url\":\"" + MEDIA + "jjtv.mp4\"",
                "\"videoInfo\":\"金鹰卡通\""));
        assertFalse(player.isPlaying());
    }

    /** From the launcher to main, then the menu's 直播, with the first channel playing. */
    private ImgoPlayer startLive() throws Exception {
        AppDriver.prepareHost();
        main = AppDriver.startMain(1000);
        return openLive();
    }

    private ImgoPlayer openLive() {
        selectMenu(1);
        // This wait's result is not asserted; the assert on playback below decides instead.
        AppDriver.waitFor(() -> main.findViewById(R.id.player) != null);
        ImgoPlayer player = (ImgoPlayer) main.findViewById(R.id.player);
        // the host's part: the system hands the player's core its surface
        AppDriver.createSurfaces(player);
        // Callers rely on this: openLive returns only once playback has started.
        assertTrue(AppDriver.waitFor(player::isPlaying));
        return player;
    }

    private void selectMenu(int position) {
        // The mark is taken before the click so that requests caused by the click fall inside
        // arrived's window.
        mark = StubServer.received().size();
        ListView menu = (ListView) main.getMenuFragment().getView().findViewById(R.id.lvMenus);
        // The row view is taken by child index, which equals the position only while the list is
        // not scrolled; the position is also passed as the id.
        menu.performItemClick(menu.getChildAt(position), position, position);
        AppDriver.run(300);
    }

    private void pickChannel(int position) {
        mark = StubServer.received().size();
        ListView channels = (ListView) main.findViewById(R.id.lvPlayerChannel);
        channels.performItemClick(channels.getChildAt(position), position, position);
        AppDriver.run(500);
    }

    /** A tap on the picture: the controls with the channel list come up. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point; run(500) gives the controls time to appear.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 600, 300, 0));
        AppDriver.run(500);
    }

    /** Whether a request holding all the parts reached the stand-in server since the last step. */
    private boolean arrived(String... parts) {
        return AppDriver.waitFor(() -> {
            List<String> all = StubServer.received();
            // Iterates a copy of the window after mark rather than the live subList view.
            for (String line : new ArrayList<>(all.subList(mark, all.size()))) {
                // Lines are URL-decoded so that encoded quotes and Chinese names in a query match
                // the plain parts.
                String text = URLDecoder.decode(line, "UTF-8");
                boolean hit = true;
                for (String part : parts) {
                    // &= leaves hit true only if every part is in this one line; parts spread over
                    // several lines do not count.
                    hit &= text.contains(part);
                }
                if (hit) {
                    return true;
                }
            }
            return false;
        });
    }
}
